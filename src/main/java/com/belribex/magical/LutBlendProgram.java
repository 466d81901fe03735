/*
 * Draws a full-viewport quad that applies a LUT and a blend layer in one pass, then reads the
 * pixels back. The constructor compiles the program and caches every location. Callers set the
 * public intensities, enable flags and two texture ids, and call setBlendMode, before draw. draw
 * binds the input, LUT and blend textures to units 0, 1 and 2, pushes the uniforms, optionally
 * targets a framebuffer, draws, reads pixels, and resets the state it changed.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * LUT滤镜和混合模式滤镜 着色器
 */
public final class LutBlendProgram {

    private final int textureTarget = GLES20.GL_TEXTURE_2D;

    private final int programId;                // 着色器程序ID

    // 顶点着色器中的属性
    private final int positionLocation;         // 位置属性
    private final int texCoordLocation;         // 纹理坐标属性

    // 片段着色器中的uniform变量
    private final int inputImageTextureLocation;    // 输入纹理
    private final int inputImageTexture2Location;   // 第二个输入纹理

    // lut滤镜
    private final int lutIntensityLocation;         // lut滤镜强度
    private final int lutEnabledLocation;           // 是否启用lut滤镜

    // 滤镜混合
    private final int inputImageTexture3Location;   // 第三个输入纹理
    private final int blendModeLocation;            // 混合模式
    private final int blendIntensityLocation;       // 混合模式强度
    private final int blendEnabledLocation;         // 是否启用混合模式滤镜

    private boolean released;                   // 是否已释放资源

    // Uniform变量
    public float lutIntensity = 0.0f;           // LUT强度
    public float blendIntensity = 0.0f;         // 混合强度
    /**
     * Integer code sent unchanged to the blendMode uniform: 0 default, 1 screen, 2 normal, 3
     * overlay, as mapped by setBlendMode.
     */
    private int blendMode;                      // 混合模式
    public boolean lutEnabled;                    // 是否启用LUT
    public boolean blendEnabled;                  // 是否启用混合
    /**
     * inputTexture is sampled through inputImageTexture2 on unit 1, and inputTexture2 through
     * inputImageTexture3 on unit 2, so the field and sampler names are offset by one.
     */
    public int inputTexture;                      // 输入纹理
    public int inputTexture2;                     // 第二个输入纹理

    /**
     * 构造函数，创建着色器程序并获取所有uniform和attribute位置
     * @param vertexShaderSource 顶点着色器源码
     * @param fragmentShaderSource 片段着色器源码
     */
    public LutBlendProgram(String vertexShaderSource, String fragmentShaderSource) {
        programId = GlUtil.createProgram(vertexShaderSource, fragmentShaderSource);

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        inputImageTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputImageTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        lutIntensityLocation = GLES20.glGetUniformLocation(programId, "lutIntensity");
        lutEnabledLocation = GLES20.glGetUniformLocation(programId, "lutEnabled");
        inputImageTexture3Location = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
        blendModeLocation = GLES20.glGetUniformLocation(programId, "blendMode");
        blendIntensityLocation = GLES20.glGetUniformLocation(programId, "blendIntensity");
        blendEnabledLocation = GLES20.glGetUniformLocation(programId, "blendEnabled");
    }

    public final void setBlendMode(String blendMode) {
        // Calling equals on the literal means a null name doesn't throw and falls to 0; matching
        // is case-sensitive, so "Screen" also gives 0.
        if ("screen".equals(blendMode)) { // 滤色模式
            this.blendMode = 1;
        } else if ("normal".equals(blendMode)) { // 普通模式
            this.blendMode = 2;
        } else if ("overlay".equals(blendMode)) { // 叠加模式
            this.blendMode = 3;
        } else { // 默认模式
            this.blendMode = 0;
        }
    }


    /**
     * 绘制方法，应用LUT和混合效果并渲染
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

        // 调试日志
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("draw(").append(textureId).append(")");

        // 启用着色器程序
        GLES20.glUseProgram(programId);
        logMsg.append("glUseProgram(").append(programId).append(")");

        // 设置位置属性
        position.position(0);
        // position was rewound because GL reads from the buffer's current position; each vertex is
        // two tightly packed floats (stride 0).
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // 处理纹理坐标,设置纹理坐标属性
        texture.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texture);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // 获取输入纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Sampler uniforms take the unit index, not the texture id, so 0 here pairs with
        // GL_TEXTURE0 above.
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        // lutColor 纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Unit 1 holds the LUT, matching the uniform value 1 set next.
        GLES20.glBindTexture(textureTarget, inputTexture);
        GLES20.glUniform1i(inputImageTexture2Location, 1);

        // second input 纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // Unit 2 holds the blend layer for the blendMode and blendIntensity uniforms.
        GLES20.glBindTexture(textureTarget, inputTexture2);
        GLES20.glUniform1i(inputImageTexture3Location, 2);

        // 设置 LUT 强度
        GLES20.glUniform1f(lutIntensityLocation, lutIntensity);
        GLES20.glUniform1f(blendIntensityLocation, blendIntensity);

        // 设置混合模式
        GLES20.glUniform1i(blendModeLocation, blendMode);

        // 设置启用标志
        GLES20.glUniform1i(lutEnabledLocation, lutEnabled ? 1 : 0);
        // Booleans go to the shader as ints, 1 for true and 0 for false.
        GLES20.glUniform1i(blendEnabledLocation, blendEnabled ? 1 : 0);

        // 渲染到帧缓冲
        if (renderToBuffer) {
            // Rendering goes offscreen only when both frameBufferTexture and frameBuffer are other
            // than -1; if either is -1, drawing uses whichever framebuffer is already bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }

        // 设置视口
        if (width > 0 && height > 0) {
            // A zero or negative size keeps the previous viewport, but the same width and height
            // are still passed to readPixels.
            GLES20.glViewport(0, 0, width, height);
        }

        // 执行绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 读取输出纹理数据
        GlUtil.readPixels(width, height, outData);

        // 清理资源
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Only unit 0 is unbound; units 1 and 2 keep the LUT and blend textures after return.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (renderToBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        // With a framebuffer the result lives in frameBufferTexture; otherwise the input id is
        // returned unchanged.
        return renderToBuffer ? frameBufferTexture : textureId;
    }

}
