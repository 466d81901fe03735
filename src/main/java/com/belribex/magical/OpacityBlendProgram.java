/*
 * Compiles a shader pair and records the locations of its position and texture-coordinate
 * attributes, two sampler uniforms and an opacity uniform. It has no draw method or setters. Its
 * package-private fields can be reached directly by classes in the same package.
 */
package com.belribex.magical;

import android.opengl.GLES20;

/**
 * GL program with two textures and an opacity uniform.
 */
public final class OpacityBlendProgram {

    final int textureTarget;
    float opacity;
    int textureSlot;
    boolean released;

    final int program;
    final int positionLocation;
    final int texCoordLocation;
    final int texture0Location;
    final int texture1Location;
    final int opacityLocation;

    /**
     * Requires a current GL context. The attribute names here are aPosition and aTextureCoord, not
     * the a_ prefix used by the other programs.
     */
    public OpacityBlendProgram(final String vsh, final String fsh) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        program = GlUtil.createProgram(vsh, fsh);

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        texture0Location = GLES20.glGetUniformLocation(program, "uTexture0");
        texture1Location = GLES20.glGetUniformLocation(program, "uTexture1");

        opacityLocation = GLES20.glGetUniformLocation(program, "uOpacity");
    }

}
