/*
 * Compiles a shader pair and draws one quad that combines a base texture on unit 0 with an overlay
 * texture on unit 1. setBlendMode turns a mode name into an integer index. Base, overlay and
 * content matrices, together with opacity, alpha and hue values, are also passed as uniforms.
 * Callers assign the three matrices and overlayTexture, pick a mode, then call draw, which uploads
 * everything and renders either into the given framebuffer or into the one already bound. The
 * matrices must be set to arrays of at least nine floats before drawing.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that blends an overlay texture onto a base texture with a selectable blend mode.
 */
public final class BlendModeProgram {

    private final int textureTarget;
    float[] overlayMatrix;
    /**
     * GL texture name bound to GL_TEXTURE1 as texOverlay. Left at 0, it binds the default texture
     * object.
     */
    int overlayTexture;
    float[] baseMatrix;
    float[] contentMatrix;
    private boolean released;
    /**
     * 0 until setBlendMode matches a known name.
     */
    private int blendMode;
    /**
     * Defaults uploaded unless changed: opacity 0, alpha 1, hue adjustment 0.
     */
    float blendOpacity = 0.0f;
    float blendAlpha = 1.0f;
    float hueAdjust = 0.0f;

    private final int program;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int texBgLocation;
    private final int texOverlayLocation;
    private final int matrixOverlayLocation;
    private final int matrixBaseLocation;
    private final int matrixContentLocation;
    private final int blendModeLocation;
    private final int blendOpacityLocation;
    private final int blendAlphaLocation;
    private final int hueAdjustLocation;

    /**
     * Must run with a current GL context. All eleven locations are looked up once here and reused
     * on every draw.
     */
    public BlendModeProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

        texBgLocation = GLES20.glGetUniformLocation(program, "texBg");
        matrixBaseLocation = GLES20.glGetUniformLocation(program, "matrixBase");
        texOverlayLocation = GLES20.glGetUniformLocation(program, "texOverlay");
        matrixOverlayLocation = GLES20.glGetUniformLocation(program, "matrixOverlay");
        matrixContentLocation = GLES20.glGetUniformLocation(program, "matrixContent");
        blendModeLocation = GLES20.glGetUniformLocation(program, "blendMode");
        blendOpacityLocation = GLES20.glGetUniformLocation(program, "blendOpacity");
        blendAlphaLocation = GLES20.glGetUniformLocation(program, "blendAlpha");
        hueAdjustLocation = GLES20.glGetUniformLocation(program, "hueAdjust");
    }

    /**
     * Maps a blend mode name to the shader's blend mode index; unknown names give 0.
     */
    public final void setBlendMode(final String shader) {
        // Exact, case-sensitive matches against 27 names, numbered 1 to 27 in the order listed.
        // For example, "screen" gives 9 and "luminosity" gives 27. Calling equals on the literal
        // makes null safe: null, "Screen" or any unlisted name falls through to 0. The numbers
        // must stay in step with the fragment shader's own mode indices.
        if ("normal".equals(shader)) {
            blendMode = 1;
        } else if ("dissolve".equals(shader)) {
            blendMode = 2;
        } else if ("darken".equals(shader)) {
            blendMode = 3;
        } else if ("multiply".equals(shader)) {
            blendMode = 4;
        } else if ("colorburn".equals(shader)) {
            blendMode = 5;
        } else if ("linearburn".equals(shader)) {
            blendMode = 6;
        } else if ("darkercolor".equals(shader)) {
            blendMode = 7;
        } else if ("lighten".equals(shader)) {
            blendMode = 8;
        } else if ("screen".equals(shader)) {
            blendMode = 9;
        } else if ("colordodge".equals(shader)) {
            blendMode = 10;
        } else if ("lineardodge".equals(shader)) {
            blendMode = 11;
        } else if ("lightercolor".equals(shader)) {
            blendMode = 12;
        } else if ("overlay".equals(shader)) {
            blendMode = 13;
        } else if ("softlight".equals(shader)) {
            blendMode = 14;
        } else if ("hardlight".equals(shader)) {
            blendMode = 15;
        } else if ("vividlight".equals(shader)) {
            blendMode = 16;
        } else if ("linearlight".equals(shader)) {
            blendMode = 17;
        } else if ("pinlight".equals(shader)) {
            blendMode = 18;
        } else if ("hardmix".equals(shader)) {
            blendMode = 19;
        } else if ("difference".equals(shader)) {
            blendMode = 20;
        } else if ("exclusion".equals(shader)) {
            blendMode = 21;
        } else if ("subtract".equals(shader)) {
            blendMode = 22;
        } else if ("divide".equals(shader)) {
            blendMode = 23;
        } else if ("hue".equals(shader)) {
            blendMode = 24;
        } else if ("saturation".equals(shader)) {
            blendMode = 25;
        } else if ("color".equals(shader)) {
            blendMode = 26;
        } else if ("luminosity".equals(shader)) {
            // Fallback index 0 for null or unknown names.
            blendMode = 27;
        } else blendMode = 0;
    }

    /**
     * Draws the blend, into the given framebuffer when both output values are not -1.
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
        // Framebuffer output happens only when neither value is -1. Otherwise the input texture
        // name is returned unchanged.
        final boolean useFbo = outputTextureUnit != -1
                && outputFramebuffer != -1;

        // Set program
        GLES20.glUseProgram(program);

        // Set positionBuffer to the positionLocation attribute of the program
        positionBuffer.position(0);
        // Positions are two floats per vertex with no stride; the buffer position is rewound first
        // so GL reads from the start.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Set texCoordBuffer
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Set texBg to the GL_TEXTURE0 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The base texture goes on unit 0, and sampler texBg is set to 0 to match.
        GLES20.glBindTexture(textureTarget, textureUnit);
        GLES20.glUniform1i(texBgLocation, 0);

        // Set texOverlay to the GL_TEXTURE1 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // The overlay goes on unit 1; the active unit stays 1 until it is switched back after the
        // draw.
        GLES20.glBindTexture(textureTarget, overlayTexture);
        GLES20.glUniform1i(texOverlayLocation, 1);

        // Set matrix
        GLES20.glUniformMatrix3fv(matrixOverlayLocation, 1, false, overlayMatrix, 0);
        GLES20.glUniformMatrix3fv(matrixBaseLocation, 1, false, baseMatrix, 0);
        GLES20.glUniformMatrix3fv(matrixContentLocation, 1, false, contentMatrix, 0);

        // Set blend mode
        GLES20.glUniform1f(blendOpacityLocation, blendOpacity);
        // The mode is an integer uniform; opacity, alpha and hue are float uniforms.
        GLES20.glUniform1i(blendModeLocation, blendMode);
        GLES20.glUniform1f(blendAlphaLocation, blendAlpha);
        GLES20.glUniform1f(hueAdjustLocation, hueAdjust);

        if (useFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        // Non-positive dimensions leave the existing viewport in place.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }

        // Color, depth and stencil of the target are cleared before the single quad is drawn.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        // Four vertices form one quad as a triangle strip, which needs eight floats per buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlUtil.readPixels(width, height, null);

        // Release bound texture
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only unit 0 is unbound here; unit 1 keeps overlayTexture bound after draw returns.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (useFbo) {
            // Release framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Leaves no program current, so the next pass must call glUseProgram itself.
        GLES20.glUseProgram(0);

        // Returns outputTextureUnit when a framebuffer was bound, otherwise the same textureUnit
        // that came in.
        return useFbo ? outputTextureUnit : textureUnit;
    }
}
