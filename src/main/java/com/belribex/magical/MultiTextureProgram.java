/*
 * Compiles a shader pair and caches the attribute locations plus three sampler uniforms and an
 * intensity uniform, so one pass can sample up to three textures. width, height, intensityValue
 * and the two texture ids are plain mutable state, and the class has no draw method.
 */
package com.belribex.magical;

import android.opengl.GLES20;

public final class MultiTextureProgram {
    final int positionAttrib;
    final int texCoordAttrib;
    final int inputTexture2Uniform;
    final int textureTarget = GLES20.GL_TEXTURE_2D;
    final int program;
    int height;
    boolean released;
    final int intensityUniform;
    final int inputTextureUniform;
    final int inputTexture3Uniform;
    float intensityValue;
    int width;
    int brightnessTexture;
    int blurredTexture;

    public MultiTextureProgram(String vertexShaderCode, String fragmentShaderCode) {
        this.program = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "a_TextureCoordinates");
        // Each lookup yields -1 if the shader does not use that uniform, and GL ignores uniform
        // uploads to location -1.
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputTexture");
        this.inputTexture2Uniform = GLES20.glGetUniformLocation(this.program, "inputTexture2");
        this.inputTexture3Uniform = GLES20.glGetUniformLocation(this.program, "inputTexture3");
        this.intensityUniform = GLES20.glGetUniformLocation(this.program, "intensity");
    }
}
