/*
 * Compiles a shader pair and draws one quad that samples a single input texture on unit 0. An
 * intensity float and a two-component resolution are passed as uniforms. Callers set intensity and
 * setResolution, then call draw. draw renders into the given framebuffer when both output values
 * are not -1, hands the caller's byte buffer to GlUtil.readPixels, and returns the texture that
 * holds the result. isDefaultIntensity reports whether intensity still equals its starting value.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * GL program that draws a texture with an intensity and a resolution uniform.
 */
public final class IntensityProgram {
    private final int program;
    private final int textureTarget;

    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;
    private final int intensityLocation;
    private final int resolutionLocation;

    /**
     * Starting value of intensity and the value isDefaultIntensity compares against.
     */
    private float defaultIntensity = 0.0f;

    /**
     * Uploaded with glUniform1f on each draw.
     */
    public float intensity = defaultIntensity;

    private boolean released;

    /**
     * Both components stay 0 until setResolution is called.
     */
    private float[] resolution = new float[2];

    /**
     * Requires a current GL context; the locations are looked up once and reused.
     */
    public IntensityProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");

        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    }

    /**
     * Uses exact == on floats, so 0.0f and -0.0f count as default and any nonzero value does not.
     */
    public final boolean isDefaultIntensity() {
        return intensity == defaultIntensity;
    }

    /**
     * Stored only; it is sent to the shader on the next draw.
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
        // True only when neither output value is -1.
        final boolean useFbo = outputTextureUnit != -1
                && outputFramebuffer != -1;

        new StringBuilder().append("draw").append("(").append(textureUnit).append(")").toString();
        GLES20.glUseProgram(program);
        new StringBuilder().append("glUseProgram").append("(").append(program).append(")").toString();

        // Set positionBuffer to the positionLocation attribute of the program
        positionBuffer.position(0);
        // Two floats per vertex, stride 0, starting at the rewound position 0.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Set texCoordBuffer
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Set inputImageTexture to the GL_TEXTURE0 unit
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureUnit);
        // Sampler 0 matches the GL_TEXTURE0 activation above.
        GLES20.glUniform1i(textureLocation, 0);

        // Current field values are uploaded each draw, so changes between draws take effect
        // without any other call.
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform2fv(resolutionLocation, 1, resolution, 0);

        if (useFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        // A zero or negative size leaves the viewport unchanged.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // There is no clear beforehand; areas outside the quad keep earlier contents.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Passes the caller's buffer and the draw size to GlUtil.readPixels.
        GlUtil.readPixels(width, height, fragShaderBuffer);

        // Release bound texture
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unbinds the input texture from unit 0, the only unit this draw used.
        GLES20.glBindTexture(textureTarget, 0);

        if (useFbo) {
            // Release framebuffer
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // Returns outputTextureUnit after framebuffer output, otherwise textureUnit.
        return useFbo ? outputTextureUnit : textureUnit;
    }

}
