/*
 * Compiles a shader pair through GlUtil.createProgram and caches the locations of its position and
 * texture-coordinate attributes, its uTexture0 sampler and its xSteps uniform. The class makes no
 * draw call of its own, so binding the texture and uploading xStep happen outside it.
 */
package com.belribex.magical;

import android.opengl.GLES20;

public final class HorizontalBlurProgram {
    float xStep = 0.005555556f;
    final int textureTarget = GLES20.GL_TEXTURE_2D;
    final int program;
    final int positionAttrib;
    final int texCoordAttrib;
    final int textureUniform;
    final int xStepsUniform;
    boolean released;

    public HorizontalBlurProgram(String vertexShaderCode, String fragmentShaderCode) {
        this.program = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "aPosition");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
        this.textureUniform = GLES20.glGetUniformLocation(this.program, "uTexture0");
        this.xStepsUniform = GLES20.glGetUniformLocation(this.program, "xSteps");
    }
}
