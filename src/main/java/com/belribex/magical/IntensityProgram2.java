/*
 * Runs one shader pass that samples a single 2D texture with a float intensity uniform over a
 * four-vertex strip. The constructor compiles the shaders and caches their locations. draw binds
 * the program, attributes, texture and an optional output framebuffer, draws, calls
 * GlUtil.readPixels, then unbinds all of it. Like every GLES20 call, it needs a current GL context
 * on the calling thread.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class IntensityProgram2 {
    /**
     * Uploaded afresh on each draw, so a change applies from the next pass on.
     */
    float intensity;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int intensityUniform;
    private boolean released;

    public IntensityProgram2(String vertexShaderCode, String fragmentShaderCode) {
        this.program = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "a_TextureCoordinates");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputTexture");
        this.intensityUniform = GLES20.glGetUniformLocation(this.program, "intensity");
    }

    public final int draw(int textureId, FloatBuffer vertexFloatBuffer, FloatBuffer textureFloatBuffer, int width, int height, int frameBufferTextureId, int frameBufferId) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (vertexFloatBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureFloatBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean outputFrameBufferEnable;
            // Either id being -1 means there is no output target, and the pass draws into whatever
            // framebuffer is already bound.
            if (frameBufferTextureId == -1 || frameBufferId == -1) {
                outputFrameBufferEnable = false;
            } else {
                outputFrameBufferEnable = true;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("draw(").append(textureId).append(")");
            GLES20.glUseProgram(this.program);
            StringBuilder builder2 = new StringBuilder();
            builder2.append("glUseProgram(").append(this.program).append(")");
            ((Buffer) vertexFloatBuffer).position(0);
            // Android's glVertexAttribPointer reads from the buffer's current position, which is
            // why the buffer is rewound to 0 first. The data is two tightly packed floats per
            // vertex.
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexFloatBuffer);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);
            ((Buffer) textureFloatBuffer).position(0);
            // The same type as the position attribute above.
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureFloatBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, textureId);
            // Sampler value 0 ties inputTexture to texture unit 0, which is activated just above.
            GLES20.glUniform1i(this.inputTextureUniform, 0);
            GLES20.glUniform1f(this.intensityUniform, this.intensity);
            if (outputFrameBufferEnable) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            }
            // A non-positive size keeps the existing viewport.
            if (width > 0 && height > 0) {
                GLES20.glViewport(0, 0, width, height);
            }
            // Four vertices are read from each attribute, so both buffers need at least eight
            // floats.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtil.readPixels(width, height, null);
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            // Unbinding returns to the default framebuffer and program 0, so a later pass does not
            // inherit these bindings.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (outputFrameBufferEnable) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            // Example: textureId 7 with output ids 12 and 3 returns 12. With either output id at
            // -1 it returns 7.
            return !outputFrameBufferEnable ? textureId : frameBufferTextureId;
        }
    }
}
