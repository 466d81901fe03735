/*
 * Compiles a highlight and shadow shader and caches its attribute and uniform locations at
 * construction. lowerBound and upperBound hold the adjustment range, and isNeutral reports whether
 * that range is still the full 0 to 1 default.
 */
package com.belribex.magical;

import android.opengl.GLES20;

/**
 * 高光和阴影调整 Shader
 */
public final class HighlightShadowProgram {

    final int textureTarget = GLES20.GL_TEXTURE_2D;

    final int program;
    final int positionLocation;
    final int texCoordLocation;
    final int inputImageTextureLocation;
    int highlightsLocation;
    int shadowsLocation;

    boolean enabled;            // 是否启用效果
    float lowerBound = 0.0f;
    float upperBound = 1.0f;

    public HighlightShadowProgram(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        highlightsLocation = GLES20.glGetUniformLocation(program, "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(program, "shadows");
    }

    public final boolean isNeutral() {
        // Exact float comparison: true only for exactly 0.0 and 1.0, so even a 0.0001 shift counts
        // as non-neutral.
        return lowerBound == 0.0f && upperBound == 1.0f;
    }
}
