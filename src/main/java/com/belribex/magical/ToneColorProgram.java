/*
 * Runs one shader pass that samples a 2D texture with an intensity uniform and a three-component
 * tone color, drawing a four-vertex strip. setToneColor and intensity are held on the instance and
 * uploaded on each draw. draw binds, draws, calls GlUtil.readPixels with no output buffer, and
 * then unbinds everything it set.
 */
package com.belribex.magical;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public final class ToneColorProgram {
    float intensity;
    private final int textureTarget = GLES20.GL_TEXTURE_2D;
    private final int program;
    private final int positionAttrib;
    private final int texCoordAttrib;
    private final int inputTextureUniform;
    private final int intensityUniform;
    private final int toneColorUniform;
    /**
     * An owned three-float array, zero on creation, so a draw before setToneColor uploads 0, 0, 0.
     */
    private float[] toneColor = new float[3];
    private boolean released;

    public ToneColorProgram(String vertexShaderCode, String fragmentShaderCode) {
        this.program = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode);
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "a_TextureCoordinates");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.program, "inputTexture");
        this.intensityUniform = GLES20.glGetUniformLocation(this.program, "intensity");
        this.toneColorUniform = GLES20.glGetUniformLocation(this.program, "toneColor");
    }

    /**
     * Copies the values without range checks; they reach the shader unchanged on the next draw.
     */
    public final void setToneColor(float r, float g, float b) {
        this.toneColor[0] = r;
        this.toneColor[1] = g;
        this.toneColor[2] = b;
    }

    public final int draw(int textureId, FloatBuffer vertexFloatBuffer, FloatBuffer textureFloatBuffer, int width, int height, int frameBufferTextureId, int frameBufferId) {
        if (this.released) {
            throw new IllegalStateException("GL program has been released.");
        } else if (vertexFloatBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        } else if (textureFloatBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        } else {
            boolean outputFrameBufferEnable;
            // Either id at -1 keeps the currently bound framebuffer as the target, and draw then
            // returns textureId.
            if (frameBufferTextureId == -1 || frameBufferId == -1) {
                outputFrameBufferEnable = false;
            } else {
                outputFrameBufferEnable = true;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("draw(").append(textureId).append(")");
            GLES20.glUseProgram(this.program);
            StringBuilder builder2 = new StringBuilder();
            builder2.append("glUseProgram(").append(this.program).append(")");
            ((Buffer) vertexFloatBuffer).position(0);
            // Rewinding to 0 matters because the binding reads from the buffer's current position.
            GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexFloatBuffer);
            GLES20.glEnableVertexAttribArray(this.positionAttrib);
            ((Buffer) textureFloatBuffer).position(0);
            // Two floats per vertex.
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureFloatBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, textureId);
            // Sampler value 0 pairs inputTexture with unit GL_TEXTURE0, which is activated above.
            GLES20.glUniform1i(this.inputTextureUniform, 0);
            GLES20.glUniform1f(this.intensityUniform, this.intensity);
            // Uploads one vec3 starting at array index 0, read from toneColor as it stands now.
            GLES20.glUniform3fv(this.toneColorUniform, 1, this.toneColor, 0);
            if (outputFrameBufferEnable) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            }
            // Non-positive sizes keep the existing viewport.
            if (width > 0 && height > 0) {
                GLES20.glViewport(0, 0, width, height);
            }
            // Each buffer needs at least eight floats: four vertices, two floats apiece.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Called while the output framebuffer is still bound.
            GlUtil.readPixels(width, height, null);
            GLES20.glDisableVertexAttribArray(this.positionAttrib);
            GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
            // Unbinding the texture, framebuffer and program keeps them out of later GL work.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, 0);
            if (outputFrameBufferEnable) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            GLES20.glUseProgram(0);
            // Example: frameBufferTextureId 12 with frameBufferId 3 returns 12; textureId 7 with
            // either id at -1 returns 7.
            return !outputFrameBufferEnable ? textureId : frameBufferTextureId;
        }
    }
}
