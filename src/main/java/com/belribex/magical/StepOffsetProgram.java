/*
 * Compiles a shader pair and draws one quad that samples an input texture on unit 0, passing the
 * size of one pixel in texture coordinates as the stepOffset uniform. setImageSize turns a pixel
 * width and height into those step values, and draw uploads them. draw then clears the target to
 * transparent black, renders into the given framebuffer when both output values are not -1, and
 * returns the texture holding the result. setImageSize should be called before draw, since both
 * steps start at 0.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GL program that draws a texture with a per-pixel step offset uniform.
 */
public final class StepOffsetProgram {
    private final int program;
    private final int textureTarget;

    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int stepOffsetLocation;

    /**
     * Reciprocals of the image width and height, or 0 for a zero dimension; uploaded together as
     * stepOffset.
     */
    private float stepX;
    private float stepY;

    private boolean released;

    /**
     * Requires a current GL context. The sampler here is named inputTexture rather than
     * inputImageTexture.
     */
    public StepOffsetProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputTexture");
        stepOffsetLocation = GLES20.glGetUniformLocation(program, "stepOffset");
    }

    /**
     * For example, width 720 gives stepX = 1/720 ≈ 0.00139, and height 1280 gives stepY ≈ 0.00078.
     * A zero dimension gives step 0 because float division by 0 would produce Infinity instead of
     * throwing. Negative sizes give negative steps.
     */
    public final void setImageSize(int width, int height) {
        if (width == 0) stepX = 0;
        else stepX = 1.0f / width;
        if (height == 0) stepY = 0;
        else stepY = 1.0f / height;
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
        // Both values must differ from -1; otherwise the current render target is used and
        // textureUnit is returned.
        final boolean useFbo = outputTextureUnit != -1
                && outputFramebuffer != -1;

        new StringBuilder().append("draw").append("(").append(textureUnit).append(")").toString();
        GLES20.glUseProgram(program);
        new StringBuilder().append("glUseProgram").append("(").append(program).append(")").toString();

        // Set positionBuffer to the positionLocation attribute of the program
        positionBuffer.position(0);
        // Two floats per vertex, tightly packed, starting from the rewound position 0.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Set texCoordBuffer
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Set inputTexture to the GL_TEXTURE0 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureUnit);
        // Sampler 0 matches the GL_TEXTURE0 unit activated above.
        GLES20.glUniform1i(inputTextureLocation, 0);

        // Both step values are uploaded as a vec2 in one call.
        GLES20.glUniform2f(stepOffsetLocation, stepX, stepY);

        if (useFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        // Non-positive dimensions keep the previous viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // The clear color is global GL state, so transparent black stays set for later clears
        // after draw returns.
        GLES20.glClearColor(0, 0, 0, 0);
        // Only color and depth are cleared here; stencil is left untouched.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // One quad as a four-vertex triangle strip, so each buffer needs at least eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlUtil.readPixels(width, height, null);

        // Release bound texture
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unbinds the input from unit 0, the only unit this draw used.
        GLES20.glBindTexture(textureTarget, 0);

        if (useFbo) {
            // Release framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Returns outputTextureUnit after framebuffer output, else the input textureUnit.
        return useFbo ? outputTextureUnit : textureUnit;
    }

}
