/*
 * Compiles a shader pair and caches the locations of its position and texture-coordinate
 * attributes, the uTexture0 sampler, and the ySteps and uStrength uniforms. It also holds mutable
 * yStep and blurRadius values; no draw call is made here.
 */
package com.belribex.magical;

import android.opengl.GLES20;

public final class VerticalBlurProgram {
    float yStep = 0.003125f;
    boolean released;
    final int program;
    final int positionAttrib;
    final int texCoordAttrib;
    final int textureUniform;
    final int yStepsUniform;
    final int strengthUniform;
    int blurRadius = 5;
    final int textureTarget = GLES20.GL_TEXTURE_2D;

    public VerticalBlurProgram(String vertexShaderCode, String fragmentShaderCode) {
        this.program = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);
        // glGetAttribLocation returns -1 when the name is not an active attribute of the linked
        // program.
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        this.textureUniform = GLES20.glGetUniformLocation(this.program, "uTexture0");
        this.yStepsUniform = GLES20.glGetUniformLocation(this.program, "ySteps");
        this.strengthUniform = GLES20.glGetUniformLocation(this.program, "uStrength");
    }

}
