/*
 * Compiles a shader program and looks up the locations of its vertex attributes and of its input
 * texture, intensity, two positions, two radii, image size and mode uniforms. The plain fields
 * hold the values that other code uploads: two-element position and image size arrays, the radius
 * and centre values, and the intensity. No drawing happens here, and each location is -1 when the
 * linked shader has no active variable of that name.
 */
package com.belribex.magical;

import android.opengl.GLES20;

public final class RadialBlurProgram {
    final int positionLocation;
    final int programId;
    final int textureCoordLocation;
    final int textureTarget = GLES20.GL_TEXTURE_2D;
    final int inputTextureLocation;
    final int intensityLocation;
    final int unnormalizedPosition0Location;
    final int unnormalizedPosition1Location;
    final int unnormalizedRadius0Location;
    final int unnormalizedRadius1Location;
    final int imageSizeLocation;
    final int modeLocation;
    /**
     * Two floats each, uploaded to the unnormalizedPosition0 and unnormalizedPosition1 uniforms by
     * the drawing code.
     */
    float[] position0 = new float[2];
    float[] position1 = new float[2];
    float radius;
    float centerX;
    float centerY;
    float[] imageSizeValue = new float[2];
    boolean released;
    float intensity;
    float firstRadius;
    float secondRadius;

    public RadialBlurProgram(String vertexShader, String fragmentShader) {
        this.programId = GlUtil.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.textureCoordLocation = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        this.inputTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputTexture");
        this.intensityLocation = GLES20.glGetUniformLocation(this.programId, "intensity");
        this.unnormalizedPosition0Location = GLES20.glGetUniformLocation(this.programId, "unnormalizedPosition0");
        this.unnormalizedPosition1Location = GLES20.glGetUniformLocation(this.programId, "unnormalizedPosition1");
        this.unnormalizedRadius0Location = GLES20.glGetUniformLocation(this.programId, "unnormalizedRadius0");
        this.unnormalizedRadius1Location = GLES20.glGetUniformLocation(this.programId, "unnormalizedRadius1");
        this.imageSizeLocation = GLES20.glGetUniformLocation(this.programId, "imageSize");
        this.modeLocation = GLES20.glGetUniformLocation(this.programId, "mode");
    }
}
