/*
 * Compiles a vertex and fragment shader pair and draws one textured quad that samples a background
 * texture through a 3x3 matrix, alongside a second matrix, an RGBA color and a color-only flag
 * passed as uniforms. The constructor looks up every attribute and uniform location once. Callers
 * then assign bgMatrix, contentMatrix and bgColor, optionally call setOnlyBgColor, and call draw,
 * which uploads all of them and issues the draw call. Because draw hands bgMatrix and
 * contentMatrix straight to glUniformMatrix3fv, both must hold at least nine floats before the
 * first draw. Afterwards the program, unit 0 and any framebuffer it bound are unbound again.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws a background texture or a background color.
 */
public final class BackgroundColorProgram {

    /**
     * Fixed to GL_TEXTURE_2D in the constructor and used for both the bind and the unbind in draw,
     * so the input must be a 2D texture.
     */
    private final int textureTarget;
    float[] bgMatrix;
    /**
     * RGBA components uploaded with glUniform4fv; all four start at 0 until a caller writes into
     * the array.
     */
    float[] bgColor = new float[4];
    float[] contentMatrix;
    private boolean released;

    /**
     * Kept as an int because the shader flag is set with glUniform1i; it is 0 until
     * setOnlyBgColor(true) is called.
     */
    private int onlyBgColorValue;
    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int texBgLocation;
    private final int matrixBgLocation;
    private final int bgColorLocation;
    private final int onlyBgColorLocation;
    private final int matrixContentLocation;

    /**
     * Needs a current GL context on the calling thread. A name the linked shaders lack gives
     * location -1, and GL ignores uniform uploads to -1.
     */
    public BackgroundColorProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

        texBgLocation = GLES20.glGetUniformLocation(program, "texBg");
        matrixBgLocation = GLES20.glGetUniformLocation(program, "matrixBg");
        bgColorLocation = GLES20.glGetUniformLocation(program, "bgColor");
        onlyBgColorLocation = GLES20.glGetUniformLocation(program, "onlyBgColor");
        matrixContentLocation = GLES20.glGetUniformLocation(program, "matrixContent");
    }

    /**
     * Only stores the value; it reaches the shader on the next draw.
     */
    public final void setOnlyBgColor(final boolean flag) {
        onlyBgColorValue = flag ? 1 : 0;
    }

    /**
     * Draws the background, into the given framebuffer when both output values are not -1.
     *
     * @return the output texture when a framebuffer was used, else the input texture.
     * @throws IllegalStateException if this program has been released.
     */
    public final int draw(final int textureUnit,
                          final FloatBuffer positionBuffer,
                          final FloatBuffer texCoordBuffer,
                          final int width,
                          final int height,
                          final int outputTextureUnit,
                          final int outputFramebuffer) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Both values must differ from -1 to switch targets. For example, framebuffer 5 with
        // output texture -1 draws into whatever framebuffer is already bound and returns
        // textureUnit.
        final boolean useFbo = outputTextureUnit != -1
                && outputFramebuffer != -1;

        GLES20.glUseProgram(program);

        // Set positionBuffer to the positionLocation attribute of the program
        positionBuffer.position(0);
        // Two floats per vertex, tightly packed (stride 0). Resetting the position to 0 first
        // makes the pointer start at the first vertex whatever earlier reads left behind.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Set texCoordBuffer
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Set texBg to the GL_TEXTURE0 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureUnit);
        // Sampler value 0 matches the GL_TEXTURE0 unit activated just above; the two must change
        // together.
        GLES20.glUniform1i(texBgLocation, 0);

        // Matrices are uploaded column-major (transpose false), one 3x3 matrix each.
        GLES20.glUniformMatrix3fv(matrixBgLocation, 1, false, bgMatrix, 0);
        GLES20.glUniformMatrix3fv(matrixContentLocation, 1, false, contentMatrix, 0);
        GLES20.glUniform4fv(bgColorLocation, 1, bgColor, 0);
        GLES20.glUniform1i(onlyBgColorLocation, onlyBgColorValue);

        if (useFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        // With a zero or negative width or height the viewport keeps its previous setting.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // Color, depth and stencil are all cleared, so nothing from an earlier frame shows through
        // where the quad does not cover.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT
                | GLES20.GL_STENCIL_BUFFER_BIT);
        // Four vertices as a triangle strip make one quad, so each buffer needs at least eight
        // floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlUtil.readPixels(width, height, null);

        // Release bound texture
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unit 0 is made active again before unbinding, because only that unit received a texture
        // in this draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (useFbo) {
            // Release framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Callers can chain passes by feeding this result into the next program's textureUnit.
        return useFbo ? outputTextureUnit : textureUnit;
    }

}
