/*
 * Draws one texture through built-in pass-through shaders, either to a frame buffer or to the
 * current surface. The constructor compiles the program and looks up its locations, so it needs a
 * current GL context. draw sets the attributes, matrices and sampler, draws four vertices as a
 * triangle strip, can read the pixels back, and then unbinds everything, so the next pass starts
 * from default GL state.
 */
package com.belribex.magical;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws a texture as it is, by default to the screen. This last pass has no raw shader resource;
 * it carries its own pass-through shaders.
 */
public final class ScreenRenderer {

    private static final String VERTEX_SHADER =
            "uniform mat4 uPositionMatrix;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uPositionMatrix * aPosition;\n" +
            "    vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Stands in for any null matrix passed to draw. It is filled once here.
     */
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    // 绘制前是否清屏
    private final boolean clearBeforeDraw;
    private final int program;
    private final int positionLocation;
    private final int textureCoordLocation;
    private final int positionMatrixLocation;
    private final int textureMatrixLocation;
    private final int textureLocation;

    public ScreenRenderer(boolean clearBeforeDraw) {
        this.clearBeforeDraw = clearBeforeDraw;
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        positionMatrixLocation = GLES20.glGetUniformLocation(program, "uPositionMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
    }

    /**
     * Draws into the frame buffer when both ids are not -1, else into the current surface. Null
     * matrices mean identity; outData, when given, receives the drawn pixels.
     */
    public int draw(int texture, FloatBuffer position, FloatBuffer textureCoord, int width, int height,
                    int frameBufferTexture, int frameBuffer, ByteBuffer outData,
                    float[] positionMatrix, float[] textureMatrix) {
        // Both ids must be set. If only one is -1, the draw goes to the current surface.
        boolean toFrameBuffer = frameBufferTexture != -1 && frameBuffer != -1;
        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from the buffer's current position, so it is reset to 0
        // first.
        position.position(0);
        // Two floats per vertex with a stride of 0 (tightly packed), so four vertices take eight
        // floats.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureCoord.position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoord);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glUniformMatrix4fv(positionMatrixLocation, 1, false, positionMatrix != null ? positionMatrix : IDENTITY, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix != null ? textureMatrix : IDENTITY, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Points the sampler at unit 0, which glActiveTexture selected above.
        GLES20.glUniform1i(textureLocation, 0);
        if (toFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        // A zero or negative size leaves the previous viewport in place.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        if (clearBeforeDraw) {
            // Clears to fully transparent black.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // Four vertices in strip order make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Reads before the frame buffer is unbound, so a frame-buffer draw reads the frame
        // buffer's pixels.
        GlUtil.readPixels(width, height, outData);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (toFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        // Returns the texture that holds the result. For example, draw(5, …, 7, 3, …) returns 7,
        // and with frameBuffer set to -1 it returns 5.
        return toFrameBuffer ? frameBufferTexture : texture;
    }
}
