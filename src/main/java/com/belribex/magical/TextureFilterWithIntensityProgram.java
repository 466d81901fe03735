/*
 * Runs one shader pass that samples a 2D texture with an intensity uniform, and tracks whether
 * intensity still equals a default that resetIntensity can move. draw follows the same bind, draw,
 * readPixels, unbind sequence as the other programs, with an optional output framebuffer and a
 * caller byte buffer.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class TextureFilterWithIntensityProgram {
    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private final int intensityUniform;
    private final int inputImageTextureUniform;
    /**
     * Public and read on every draw; assigning it is the only way to set intensity apart from
     * resetIntensity.
     */
    public float intensity;
    private float defaultIntensity = 0.0f;
    private boolean released;

    public TextureFilterWithIntensityProgram(String vertexShaderCode, String fragmentShaderCode) {

        this.program = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "a_TextureCoordinates");
        this.inputImageTextureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.intensityUniform = GLES20.glGetUniformLocation(this.program, "intensity");

        // Starts equal to defaultIntensity, 0.0, so isDefaultIntensity is true right after
        // construction.
        this.intensity = this.defaultIntensity;

    }

    /**
     * Raises the default to 1.0 and sets intensity to it. From then on, isDefaultIntensity
     * compares against 1.0, not 0.0.
     */
    public final void resetIntensity() {
        this.defaultIntensity = 1.0f;
        this.intensity = this.defaultIntensity;
    }

    public final boolean isDefaultIntensity() {
        // Example: before any reset, intensity 0.0 gives true. After resetIntensity, intensity 0.0
        // gives false and 1.0 gives true.
        return this.intensity == this.defaultIntensity;
    }

    public final int draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int viewportWidth, int viewportHeight, int outputTextureId, int outputFramebufferId, ByteBuffer outputByteBuffer) {
        int inputTexture = textureId;
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean outputFramebuffer;
            // Either id at -1 means the pass draws into the already bound framebuffer and returns
            // inputTexture.
            if (outputTextureId == -1 || outputFramebufferId == -1) {
                outputFramebuffer = false;
            } else {
                outputFramebuffer = true;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("draw(").append(textureId).append(")");
            GLES20.glUseProgram(this.program);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("glUseProgram(").append(this.program).append(")");

            ((Buffer) vertexBuffer).position(0);
            // The binding reads from the buffer's current position, which is why the buffer is
            // rewound to 0. The data is two floats per vertex.
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);
            ((Buffer) textureBuffer).position(0);
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, inputTexture);
            // Sampler 0 matches unit GL_TEXTURE0, which is activated above.
            GLES20.glUniform1i(this.inputImageTextureUniform, 0);
            GLES20.glUniform1f(this.intensityUniform, this.intensity);
            if (outputFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebufferId);
            }
            // Non-positive sizes leave the viewport as it was.
            if (viewportWidth > 0 && viewportHeight > 0) {
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            }
            // Four vertices are read per attribute, so each buffer needs at least eight floats.
            GLES20.glDrawArrays(5, 0, 4);
            // Runs while the output framebuffer is still bound, with the caller's byte buffer.
            GlUtil.readPixels(viewportWidth, viewportHeight, outputByteBuffer);
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            // Unbinding here keeps these bindings out of later GL work.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (outputFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            return !outputFramebuffer ? inputTexture : outputTextureId;
        }
    }
}
