/*
 * Draws one full-screen quad that combines a base texture and an overlay texture, either into the
 * current target or into a caller-supplied framebuffer. Callers first set the overlay texture,
 * both 3x3 matrices, the colour flag and the public baseColor, then call draw on the thread that
 * owns the GL context. These values stay in fields and are uploaded as uniforms again on every
 * draw call. draw returns the texture id that holds the result, so calls can be chained.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class OverlayBlendProgram {
    /**
     * RGBA colour uploaded to the colorBase uniform on every draw; it starts as four zeros and
     * callers write it directly.
     */
    float[] baseColor = new float[4];
    /**
     * Stored as 0 or 1 rather than a boolean because it is uploaded with glUniform1i.
     */
    private int bgColorOnly;
    private boolean released;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private final int programId;
    private final int positionLocation;
    private final int textureCoordLocation;
    private final int texBaseLocation;
    private final int colorBaseLocation;
    private final int onlyBgColorLocation;
    private final int texOverlayLocation;
    private final int matrixOverlayLocation;
    private final int matrixContentLocation;
    /**
     * Texture bound to unit 1 during draw; it stays 0 until setOverlayTexture is called.
     */
    private int overlayTexture;
    /**
     * Both matrices are stored by reference, so later edits to the caller's arrays reach the next
     * draw; each needs at least 9 floats, because one 3x3 matrix is read from offset 0.
     */
    private float[] matrixOverlay;
    private float[] matrixContent;

    public OverlayBlendProgram(String vertexShader, String fragmentShader) {
        // A lookup returns -1 when the linked program has no active variable of that name, and GL
        // ignores uploads to location -1.
        this.programId = GlUtil.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.textureCoordLocation = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        this.texBaseLocation = GLES20.glGetUniformLocation(this.programId, "texBase");
        this.colorBaseLocation = GLES20.glGetUniformLocation(this.programId, "colorBase");
        this.onlyBgColorLocation = GLES20.glGetUniformLocation(this.programId, "onlyBgColor");
        this.texOverlayLocation = GLES20.glGetUniformLocation(this.programId, "texOverlay");
        this.matrixOverlayLocation = GLES20.glGetUniformLocation(this.programId, "matrixOverlay");
        this.matrixContentLocation = GLES20.glGetUniformLocation(this.programId, "matrixContent");
    }

    public final void setOnlyBgColor(boolean onlyBgColor) {
        this.bgColorOnly = (onlyBgColor) ? 1 : 0;
    }

    public final void setOverlayTexture(int textureId) {
        this.overlayTexture = textureId;
    }

    public final void setMatrixOverlay(float[] matrixOverlay) {
        this.matrixOverlay = matrixOverlay;
    }

    public final void setMatrixContent(float[] matrixContent) {
        this.matrixContent = matrixContent;
    }

    /**
     * Returns outputTexture when both outputTexture and framebufferId are not -1; otherwise it
     * draws into whatever framebuffer is bound and returns textureId. For example, draw(5, v, t,
     * 720, 1280, 9, 3) renders into framebuffer 3 and returns 9, and draw(5, v, t, 720, 1280, -1,
     * 3) returns 5.
     */
    public final int draw(int textureId, FloatBuffer vertexBuffer,
                          FloatBuffer textureBuffer, int outputWidth, int outputHeight, int outputTexture,
                          int framebufferId) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean useFramebuffer = (outputTexture != -1) && (framebufferId != -1);
            GLES20.glUseProgram(this.programId);

            // Both buffers are rewound to index 0 because glVertexAttribPointer reads from the
            // buffer's current position; each vertex takes 2 floats.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionLocation);

            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.textureCoordLocation);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, textureId);
            GLES20.glUniform1i(this.texBaseLocation, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(this.textureTarget, this.overlayTexture);
            GLES20.glUniform1i(this.texOverlayLocation, 1);

            // GL_NONE is zero here and serves as the array offset.
            GLES20.glUniform4fv(this.colorBaseLocation, 1, this.baseColor, GLES20.GL_NONE);
            GLES20.glUniform1i(this.onlyBgColorLocation, this.bgColorOnly);
            GLES20.glUniformMatrix3fv(this.matrixOverlayLocation, 1, false, this.matrixOverlay, GLES20.GL_NONE);
            GLES20.glUniformMatrix3fv(this.matrixContentLocation, 1, false, this.matrixContent, GLES20.GL_NONE);

            if (useFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            }
            // If either size is 0 or below, the viewport is left as it was.
            if ((outputWidth > 0) && (outputHeight > 0)) {
                GLES20.glViewport(0, 0, outputWidth, outputHeight);
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
            // Four vertices in a triangle strip make the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtil.readPixels(outputWidth, outputHeight, null);
            GLES20.glDisableVertexAttribArray(this.positionLocation);
            GLES20.glDisableVertexAttribArray(this.textureCoordLocation);
            // Only unit 0 is unbound; texture unit 1 keeps the overlay texture, and unit 0 is left
            // active.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, GLES20.GL_NONE);
            if (useFramebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE);
            }
            GLES20.glUseProgram(GLES20.GL_NONE);
            if (!useFramebuffer) {
                return textureId;
            }
            return outputTexture;
        }
    }
}
