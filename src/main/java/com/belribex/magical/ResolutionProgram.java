/*
 * Compiles a shader pair and draws one quad that samples an input texture on unit 0, with a
 * two-component resolution as the only extra uniform. setResolution stores the values and draw
 * uploads them, renders into the given framebuffer when both output values are not -1, and returns
 * the texture that holds the result. The program, texture and framebuffer bindings are reset after
 * each draw.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws a texture with a resolution uniform.
 */
public final class ResolutionProgram {
    private final int program;
    private final int textureTarget;

    private boolean released;

    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int resolutionLocation;

    /**
     * Two floats sent as a vec2; both are 0 until setResolution is called.
     */
    private float[] resolution = new float[2];

    /**
     * Must run on a thread with a current GL context. A missing name gives location -1, and GL
     * ignores uploads to it.
     */
    public ResolutionProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    }

    /**
     * Takes effect on the next draw, not immediately.
     */
    public final void setResolution(float r0, float r1) {
        resolution[0] = r0;
        resolution[1] = r1;
    }

    /**
     * Draws the input texture, into the given framebuffer when both output values are not -1.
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
        // Both values must differ from -1 for the framebuffer to be bound and its texture
        // returned.
        final boolean useFbo = outputTextureUnit != -1
                && outputFramebuffer != -1;

        new StringBuilder().append("draw").append("(").append(textureUnit).append(")").toString();
        GLES20.glUseProgram(program);
        new StringBuilder().append("glUseProgram").append("(").append(program).append(")").toString();

        // Set positionBuffer to the positionLocation attribute of the program
        positionBuffer.position(0);
        // Two floats per vertex, read from the start because the buffer was rewound to position 0.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Set texCoordBuffer
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Set inputImageTexture to the GL_TEXTURE0 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureUnit);
        // Sampler 0 ties inputImageTexture to the GL_TEXTURE0 unit bound just above.
        GLES20.glUniform1i(inputTextureLocation, 0);

        // One vec2 read from resolution starting at index 0.
        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);

        if (useFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        // A non-positive width or height keeps the current viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // Nothing is cleared first, so pixels outside the quad keep whatever the target already
        // held.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlUtil.readPixels(width, height, null);

        // Release bound texture
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0 is the only unit this program binds, so it is the only one reset.
        GLES20.glBindTexture(textureTarget, 0);

        if (useFbo) {
            // Release framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // No program is left current after draw.
        GLES20.glUseProgram(0);

        // Returns outputTextureUnit when drawing into a framebuffer, else textureUnit unchanged.
        return useFbo ? outputTextureUnit : textureUnit;
    }

}
