/*
 * Draws a full-viewport quad that samples a base, an effect and a mask texture together with an
 * intensity uniform. The constructor compiles the program and caches its locations. Callers set
 * the package-private effectTextureId, maskTextureId and intensity before draw. draw binds the
 * three textures to units 0, 1 and 2, optionally targets a framebuffer, clears, draws and resets
 * bindings. Unlike the LUT programs, draw takes no output buffer, and with a framebuffer it
 * returns the texture that holds the result.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 遮罩效果着色器
 */
public final class MaskedEffectProgram {

    private final int textureTarget = GLES20.GL_TEXTURE_2D;

    //着色器程序ID
    private final int programId;

    // 顶点着色器中的属性
    private final int positionLocation;     // 位置属性
    private final int texCoordLocation;     // 纹理坐标属性

    // 片段着色器中的uniform变量
    private final int baseTextureLocation;          // 基础纹理
    private final int effectTextureLocation;        // effectTexture
    private final int maskTextureLocation;          // maskTexture
    private final int intensityLocation;         // 效果强度

    // Uniform变量
    int effectTextureId;         // 效果纹理
    /**
     * Read only at draw time, so changing it affects the next draw only.
     */
    int maskTextureId;         // 遮罩纹理
    private boolean released;    // 是否已释放资源

    float intensity = 0.0f;       // 效果强度


    public MaskedEffectProgram(String vertexShaderSource, String fragmentShaderSource) {
        programId = GlUtil.createProgram(vertexShaderSource, fragmentShaderSource);

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        baseTextureLocation = GLES20.glGetUniformLocation(programId, "baseTexture");
        effectTextureLocation = GLES20.glGetUniformLocation(programId, "effectTexture");
        maskTextureLocation = GLES20.glGetUniformLocation(programId, "maskTexture");
        intensityLocation = GLES20.glGetUniformLocation(programId, "intensity");
    }

    /**
     * 绘制方法，应用遮罩效果并渲染
     * @param textureId 输入纹理ID
     * @param position 位置顶点数据
     * @param texCoordBuffer 纹理坐标顶点数据
     * @param width 渲染宽度
     * @param height 渲染高度
     * @param frameBufferTexture 帧缓冲纹理
     * @param frameBuffer 帧缓冲对象
     * @return 渲染后的纹理ID
     */
    public final int draw(int textureId, FloatBuffer position, FloatBuffer texCoordBuffer,
                                 int width, int height, int frameBufferTexture, int frameBuffer) {
        // 参数验证
        if (released) {
            // The checks run before any GL state is touched, so a rejected call leaves bindings
            // unchanged.
            throw new IllegalStateException("GL program has been released.");
        }
        if (position == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // 是否使用帧缓冲
        boolean renderToBuffer = frameBufferTexture != -1 && frameBuffer != -1;

        // 调试日志
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("draw(").append(textureId).append(")");

        // 启用着色器程序
        GLES20.glUseProgram(programId);
        logMsg.append("glUseProgram(").append(programId).append(")");

        // 设置位置属性
        position.position(0);
        // position was rewound because GL reads from the buffer's current position; each vertex is
        // two packed floats.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // 处理纹理坐标,设置纹理坐标属性
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // 获取baseTexture纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Sampler uniforms take the unit index, so 0 pairs with GL_TEXTURE0.
        GLES20.glUniform1i(baseTextureLocation, 0);

        // 绑定effectTexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, effectTextureId);
        // The effect texture sits on unit 1.
        GLES20.glUniform1i(effectTextureLocation, 1);

        // 绑定maskTexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(textureTarget, maskTextureId);
        // The mask sits on unit 2, which makes three units in use during the draw.
        GLES20.glUniform1i(maskTextureLocation, 2);

        // 设置效果强度
        GLES20.glUniform1f(intensityLocation, intensity);

        // 渲染到帧缓冲
        if (renderToBuffer) {
            // Offscreen only when both frameBufferTexture and frameBuffer are other than -1; if
            // either is -1, drawing uses the currently bound framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }

        // 设置视口
        if (width > 0 && height > 0) {
            // A zero or negative size keeps the previous viewport.
            GLES20.glViewport(0, 0, width, height);
        }

        // 清除颜色缓冲和深度缓冲
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // The clear to transparent black makes any area the quad leaves uncovered read back as
        // zero.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // 执行绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 读取输出纹理数据
        GlUtil.readPixels(width, height, null);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only unit 0 is unbound; units 1 and 2 keep the effect and mask textures.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (renderToBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // With a framebuffer the result is in frameBufferTexture; otherwise the input id comes
        // back unchanged.
        return renderToBuffer ? frameBufferTexture : textureId;
    }

}
