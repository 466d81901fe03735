/*
 * Draws one quad that samples an input texture and secondTexture together, with the intensity
 * uniform, into a fixed 512x512 viewport. Callers set secondTexture and intensity directly, then
 * call draw on the GL thread. If both trailing arguments are not -1, outputHeight is bound as the
 * framebuffer and outputWidth is returned as the result texture id. Otherwise the current
 * framebuffer is used and textureId is returned.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class TextureBlendProgram {
    private final int positionLocation;
    private final int programId;
    private final int textureCoordLocation;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    /**
     * Uploaded with glUniform1f on every draw; it stays 0 until a caller sets it.
     */
    float intensity;
    private final int inputTexture2Location;
    private final int inputTextureLocation;
    private final int intensityLocation;
    /**
     * Bound to texture unit 1 during draw; it stays 0 until a caller sets it.
     */
    int secondTexture;
    private boolean released;

    public TextureBlendProgram(String vertexShader, String fragmentShader) {
        this.programId = GlUtil.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.textureCoordLocation = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        this.inputTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputTexture");
        this.inputTexture2Location = GLES20.glGetUniformLocation(this.programId, "inputTexture2");
        this.intensityLocation = GLES20.glGetUniformLocation(this.programId, "intensity");
    }

    public final int draw(int textureId, FloatBuffer vertexBuffer,
                                    FloatBuffer textureBuffer, int outputWidth, int outputHeight) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            // Framebuffer mode needs both arguments to be something other than -1. For example,
            // draw(4, v, t, 7, 2) binds framebuffer 2 and returns 7, while draw(4, v, t, 7, -1)
            // binds nothing and returns 4.
            boolean useFramebuffer = (outputWidth != -1) && (outputHeight != -1);
            new StringBuilder("draw(").append(textureId).append(")");
            GLES20.glUseProgram(this.programId);

            new StringBuilder("glUseProgram(").append(this.programId).append(")");

            // Rewound to index 0 because the attribute pointer reads from the buffer's current
            // position; each vertex takes 2 floats.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionLocation);

            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.textureCoordLocation);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, textureId);
            GLES20.glUniform1i(this.inputTextureLocation, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(this.textureTarget, this.secondTexture);
            GLES20.glUniform1i(this.inputTexture2Location, 1);

            GLES20.glUniform1f(this.intensityLocation, this.intensity);
            // outputHeight is the framebuffer to render into
            if (useFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputHeight);
            }
            // The viewport is always 512x512, whatever the arguments are, so the target has to be
            // at least that size for the whole quad to land in it.
            GLES20.glViewport(0, 0, 512, 512);
            // Clears to fully transparent black, clearing colour and depth only.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtil.readPixels(512, 512, null);
            GLES20.glDisableVertexAttribArray(this.positionLocation);
            GLES20.glDisableVertexAttribArray(this.textureCoordLocation);
            // Only unit 0 is unbound; unit 1 keeps secondTexture bound.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, GLES20.GL_NONE);
            if (useFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);
            }
            GLES20.glUseProgram(GLES20.GL_NONE);
            if (!useFramebuffer) {
                return textureId;
            }
            return outputWidth;
        }
    }
}
