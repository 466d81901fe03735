/*
 * Runs one shader pass over a 2D texture with an intensity uniform and per-pixel step uniforms
 * taken from the size given to setSize. draw binds the program, both vertex buffers, the texture
 * on unit 0 and an optional output framebuffer. It then draws a four-vertex strip, hands the
 * viewport size and a caller buffer to GlUtil.readPixels, and unbinds. setSize must come before
 * draw for the step uniforms to match the image.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class TextureFilterProgram {
    private final int positionAttrib;
    /**
     * The input must be a plain 2D texture.
     */
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private final int texCoordAttrib;
    private final int program;
    private final int imageWidthFactorUniform;
    private final int imageHeightFactorUniform;
    private final int inputImageTextureUniform;
    private final int intensityUniform;
    /**
     * Set only through setSize; draw uploads their reciprocals, not the raw values.
     */
    private int width;
    private int height;
    private float defaultIntensity = 0.0f;
    float intensity = defaultIntensity;
    private boolean released;

    public TextureFilterProgram(String shader1Source, String shader2Source) {
        this.program = GlUtil.createProgram(shader1Source, shader2Source);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "inputTextureCoordinate");
        this.inputImageTextureUniform = GLES20.glGetUniformLocation(this.program, "inputImageTexture");
        this.intensityUniform = GLES20.glGetUniformLocation(this.program, "intensity");
        this.imageWidthFactorUniform = GLES20.glGetUniformLocation(this.program, "imageWidthFactor");
        this.imageHeightFactorUniform = GLES20.glGetUniformLocation(this.program, "imageHeightFactor");
    }

    /**
     * Exact float comparison against 0.0, so any nonzero intensity, however small, counts as
     * changed.
     */
    public final boolean hasDefaultIntensity() {
        return this.intensity == this.defaultIntensity;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int draw(
            int textureId,
            FloatBuffer vertexBuffer,
            FloatBuffer textureBuffer,
            int viewportWidth,
            int viewportHeight,
            int outputTextureId,
            int outputFramebufferId,
            ByteBuffer outputByteBuffer) {
        int openGlTexture = textureId;
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean outputFramebuffer;
            // Either id being -1 disables the output framebuffer, and draw then returns the input
            // texture id.
            if (outputTextureId == -1 || outputFramebufferId == -1) {
                outputFramebuffer = false;
            } else {
                outputFramebuffer = true;
            }
            // Debug messages are built but never logged.
            StringBuilder builder = new StringBuilder();
            builder.append("draw(").append(textureId).append(")");
            GLES20.glUseProgram(this.program);
            StringBuilder append = new StringBuilder();
            append.append("glUseProgram(").append(this.program).append(")");

            ((Buffer) vertexBuffer).position(0);
            // Rewinding to 0 matters because the binding reads from the buffer's current position.
            // The data is two floats per vertex, tightly packed.
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);
            ((Buffer) textureBuffer).position(0);
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            // Texture unit 0 matches the sampler value 0 set below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, openGlTexture);
            GLES20.glUniform1i(this.inputImageTextureUniform, 0);
            GLES20.glUniform1f(this.intensityUniform, this.intensity);
            // Example: after setSize(720, 1280) the uniforms get about 0.0013889 and 0.00078125. A
            // size of 0 uploads Infinity, since float division does not throw.
            GLES20.glUniform1f(this.imageWidthFactorUniform, 1.0f / ((float) this.width));
            GLES20.glUniform1f(this.imageHeightFactorUniform, 1.0f / ((float) this.height));
            if (outputFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebufferId);
            }
            // The viewport size is independent of setSize; non-positive values keep the current
            // viewport.
            if (viewportWidth > 0 && viewportHeight > 0) {
                GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            }
            // Four vertices are read per attribute, so each buffer needs at least eight floats.
            GLES20.glDrawArrays(5, 0, 4);
            // Passes the caller's outputByteBuffer, unlike the programs that pass null, while the
            // output framebuffer is still bound.
            GlUtil.readPixels(viewportWidth, viewportHeight, outputByteBuffer);
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            // Unbinds the texture, framebuffer and program so later GL work does not inherit them.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (outputFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            // Example: outputs 12 and 3 return 12; textureId 7 with -1 outputs returns 7.
            return !outputFramebuffer ? openGlTexture : outputTextureId;
        }
    }
}
