/*
 * Applies a LUT to a base texture by drawing a full-viewport quad, then reads the result into a
 * caller buffer. GlFilterRenderer.FilterRenderer creates it in onSurfaceCreated, sets lutTextureId
 * and intensity, and calls draw with -1 framebuffer arguments so it renders to the current
 * surface. draw binds the base to unit 0 and the LUT to unit 1, clears, draws, reads pixels and
 * restores default bindings.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * lut 调色着色器
 */
public final class LutProgram {

    private final int textureTarget = GLES20.GL_TEXTURE_2D;

    //着色器程序ID
    private final int programId;

    // 顶点着色器中的属性
    private final int positionLocation;     // 位置属性
    private final int texCoordLocation;     // 纹理坐标属性

    // 片段着色器中的uniform变量
    private final int baseTextureLocation;          // 基础纹理
    private final int lutTextureLocation;           // LUT 纹理
    private final int lutIntensityLocation;         // LUT 强度

    // Uniform变量
    int lutTextureId;                 // LUT纹理,用于存储调色用的lut
    private boolean released;         // 是否已释放资源

    /**
     * Package-private so GlFilterRenderer.process can set it directly on the GL thread; it is sent
     * to the shader on the next draw.
     */
    float intensity = 0.0f;          // LUT强度


    public LutProgram(String vertexShaderSource, String fragmentShaderSource) {
        programId = GlUtil.createProgram(vertexShaderSource, fragmentShaderSource);

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        baseTextureLocation = GLES20.glGetUniformLocation(programId, "baseTexture");
        lutTextureLocation = GLES20.glGetUniformLocation(programId, "lutTexture");
        lutIntensityLocation = GLES20.glGetUniformLocation(programId, "lutIntensity");
    }

    /**
     * 设置 LUT 纹理
     * @param textureId 纹理ID
     */
    public final void setLutTextureId(int textureId) {
        // FilterRenderer assigns lutTextureId directly instead of through this setter; either way
        // the id takes effect at the next draw.
        this.lutTextureId = textureId;
    }

    /**
     * 设置 LUT 强度
     * @param intensity 强度
     */
    public final void setIntensity(float intensity) {
        this.intensity = intensity;
    }


    /**
     * 绘制方法，应用LUT效果并渲染
     * @param textureId 输入纹理ID
     * @param position 位置顶点数据
     * @param texture 纹理坐标顶点数据
     * @param width 渲染宽度
     * @param height 渲染高度
     * @param frameBufferTexture 帧缓冲纹理
     * @param frameBuffer 帧缓冲对象
     * @param outData 输出数据缓冲区
     * @return 渲染后的纹理ID
     */
    public final int draw(int textureId, FloatBuffer position, FloatBuffer texture,
                          int width, int height, int frameBufferTexture, int frameBuffer,
                          ByteBuffer outData) {
        // 参数验证
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (position == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texture == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // 是否使用帧缓冲
        boolean renderToBuffer = frameBufferTexture != -1 && frameBuffer != -1;

        // 启用着色器程序
        GLES20.glUseProgram(programId);

        // 设置位置属性
        position.position(0);
        // position was rewound because GL reads from the buffer's current position; each vertex is
        // two packed floats.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // 处理纹理坐标,设置纹理坐标属性
        texture.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texture);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // 获取输入纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Sampler uniforms take the unit index, so 0 pairs with GL_TEXTURE0.
        GLES20.glUniform1i(baseTextureLocation, 0);

        // 绑定LUT纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Unit 1 holds the LUT for lutTexture.
        GLES20.glBindTexture(textureTarget, lutTextureId);
        GLES20.glUniform1i(lutTextureLocation, 1);

        // 设置 LUT 强度
        GLES20.glUniform1f(lutIntensityLocation, intensity);

        // Only when both arguments are other than -1; GlFilterRenderer passes -1 for both, so the
        // draw goes to its pbuffer surface.
        if (renderToBuffer) {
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
        GlUtil.readPixels(width, height, outData);

        // 清理资源
        GLES20.glDisableVertexAttribArray(positionLocation);
        // Pixels were read before this reset, while the draw target was still bound;
        // FilterRenderer supplies an outData of width*height*4 bytes.
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only unit 0 is unbound; unit 1 keeps the LUT bound.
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
