/*
 * Links a hue, saturation and lightness shader and looks up its two texture samplers and four
 * adjustment uniforms once, so later draws can set them by location. The mutable fields hold
 * per-draw state: the enabled and released flags, a texture id, the three coefficients and a
 * four-element hslValues array.
 */
package com.belribex.magical;

import android.opengl.GLES20;

/**
 * 色相、饱和度、明度调节  Shader
 */
public final class HslProgram {

    final int textureTarget = GLES20.GL_TEXTURE_2D;

    final int program;
    final int positionLocation;
    final int texCoordLocation;
    final int inputTextureLocation;
    final int inputTexture2Location;
    final int hueLocation;
    final int saturationLocation;
    final int lightnessLocation;
    final int hueRangeLocation;

    boolean enabled;            // 是否启用效果
    boolean released;
    int textureId;              // 纹理ID
    float hue;                  // 色相调节系数
    float saturation;           // 饱和度调节系数
    float lightness;            // 亮度调节系数
    float[] hslValues = new float[4];

    public HslProgram(String vertexShader, String fragmentShader) {
        // The constructor makes GL calls, so it needs a thread with a current GL context;
        // glGetUniformLocation returns -1 for any name the linked shader lacks, and setting a
        // uniform at -1 is ignored by GL.
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputTexture2");
        hueLocation = GLES20.glGetUniformLocation(program, "hue");
        saturationLocation = GLES20.glGetUniformLocation(program, "saturation");
        lightnessLocation = GLES20.glGetUniformLocation(program, "lightness");
        hueRangeLocation = GLES20.glGetUniformLocation(program, "hueRange");
    }
}
