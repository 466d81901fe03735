/*
 * Compiles a shader pair and draws one quad that samples an input texture on unit 0 and
 * originTexture on unit 1. It also passes a blur amount and a two-component resolution as
 * uniforms. Callers set originTexture, blur and setResolution, then call draw. draw renders into
 * the given framebuffer when both output values are not -1 and returns the texture that now holds
 * the result. isDefaultBlur lets a caller check whether blur still equals its initial value.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * GL program that draws a texture together with an original texture, a blur and a resolution
 * uniform.
 */
public final class BlurProgram {
    private final int program;
    private final int textureTarget;

    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int originTextureLocation;

    private final int blurLocation;
    private final int resolutionLocation;

    /**
     * Texture bound to originInputImageTexture on the GL_TEXTURE1 unit.
     */
    public int originTexture;

    /**
     * Reference value for isDefaultBlur and the starting value of blur.
     */
    private float defaultBlur = 0.0f;

    /**
     * Uploaded with glUniform1f on each draw; starts at 0.
     */
    public float blur = defaultBlur;

    /**
     * Two floats uploaded as a vec2; both stay 0 until setResolution is called.
     */
    private float[] resolution = new float[2];

    private boolean released;

    /**
     * Requires a current GL context. Names missing from the shaders give location -1, which GL
     * ignores on upload.
     */
    public BlurProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        originTextureLocation = GLES20.glGetUniformLocation(program, "originInputImageTexture");
        blurLocation = GLES20.glGetUniformLocation(program, "blur");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    }

    /**
     * Exact float comparison: 0.0f and -0.0f both count as default, while 0.0001f does not.
     */
    public final boolean isDefaultBlur() {
        return blur == defaultBlur;
    }

    /**
     * Only stores the values; they reach the shader on the next draw.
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
                          final int outputFramebuffer,
                          final ByteBuffer fragShaderBuffer) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Needs both output values to differ from -1; one alone does not switch the render target.
        final boolean useFbo = outputTextureUnit != -1
                && outputFramebuffer != -1;

        new StringBuilder().append("draw").append("(").append(textureUnit).append(")").toString();
        GLES20.glUseProgram(program);
        new StringBuilder().append("glUseProgram").append("(").append(program).append(")").toString();

        // Set positionBuffer to the positionLocation attribute of the program
        positionBuffer.position(0);
        // Two tightly packed floats per vertex, read from position 0 after the rewind above.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Set texCoordBuffer
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Set inputImageTexture to the GL_TEXTURE0 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The input texture goes on unit 0, and sampler inputImageTexture is set to 0 to match.
        GLES20.glBindTexture(textureTarget, textureUnit);
        GLES20.glUniform1i(inputTextureLocation, 0);

        // Set originInputImageTexture to the GL_TEXTURE1 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // originTexture goes on unit 1 and sampler originInputImageTexture is set to 1. An
        // unassigned field binds texture 0.
        GLES20.glBindTexture(textureTarget, originTexture);
        GLES20.glUniform1i(originTextureLocation, 1);

        GLES20.glUniform1f(blurLocation, blur);
        // Uploads one vec2 from the resolution array at offset 0.
        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);

        if (useFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // No clear comes before this draw, so pixels outside the quad keep the target's previous
        // contents.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The caller's fragShaderBuffer and the draw size are handed to GlUtil.readPixels.
        GlUtil.readPixels(width, height, fragShaderBuffer);

        // Release bound texture
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only unit 0 is unbound; originTexture stays bound on unit 1 after draw returns.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);

        if (useFbo) {
            // Release framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Returns the output texture when a framebuffer was used, otherwise the input texture.
        return useFbo ? outputTextureUnit : textureUnit;
    }

}
