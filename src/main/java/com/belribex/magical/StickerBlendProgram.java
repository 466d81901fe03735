/*
 * Holds a shader program for blending up to five sticker layers over an input image, along with
 * the state of each layer. Every slot from 0 to 4 has its own texture sampler and its own enabled,
 * size, centre, opacity and blend mode uniforms, with matching fields that other code uploads.
 * setStickerEnabled writes the 0 or 1 flag of a slot, hasAnyStickerEnabled checks whether any slot
 * is on, and parseBlendMode turns a mode name into the integer stored in the blend mode fields. No
 * drawing happens here.
 */
package com.belribex.magical;

import android.opengl.GLES20;

public final class StickerBlendProgram {
    final int positionLocation;
    final int programId;
    final int textureCoordLocation;
    final int textureTarget = GLES20.GL_TEXTURE_2D;
    final int inputImageTextureLocation;
    final int inputTexture0Location;
    final int inputTexture1Location;
    final int inputTexture2Location;
    final int inputTexture3Location;
    final int inputTexture4Location;
    final int stickerEnabled0Location;
    final int stickerSize0Location;
    final int stickerCenter0Location;
    final int stickerOpacity0Location;
    final int stickerBlendMode0Location;
    final int stickerEnabled1Location;
    final int stickerSize1Location;
    final int stickerCenter1Location;
    final int stickerOpacity1Location;
    final int stickerBlendMode1Location;
    final int stickerEnabled2Location;
    final int stickerSize2Location;
    final int stickerCenter2Location;
    final int stickerOpacity2Location;
    final int stickerBlendMode2Location;
    final int stickerEnabled3Location;
    final int stickerSize3Location;
    final int stickerCenter3Location;
    final int stickerOpacity3Location;
    final int stickerBlendMode3Location;
    final int stickerEnabled4Location;
    final int stickerSize4Location;
    final int stickerCenter4Location;
    final int stickerOpacity4Location;
    final int stickerBlendMode4Location;
    /**
     * Plain state for the drawing code; none of the methods here read or write it.
     */
    boolean hasSticker;
    int inputWidth;
    int inputHeight;
    int outputWidth;
    int outputHeight;
    /**
     * Each slot's size and centre are two-float arrays, allocated once and reused rather than
     * replaced.
     */
    float[] sticker0Size = new float[2];
    float[] sticker0Center = new float[2];
    /**
     * Enabled flags are ints holding 0 or 1 so they can be uploaded with glUniform1i, and
     * hasAnyStickerEnabled compares them against 1.
     */
    int sticker0Enabled;
    float sticker0Opacity;
    int sticker0BlendMode;
    float[] sticker1Size = new float[2];
    float[] sticker1Center = new float[2];
    int sticker1Enabled;
    float sticker1Opacity;
    int sticker1BlendMode;
    float[] sticker2Size = new float[2];
    float[] sticker2Center = new float[2];
    int sticker2Enabled;
    float sticker2Opacity;
    int sticker2BlendMode;
    float[] sticker3Size = new float[2];
    float[] sticker3Center = new float[2];
    int sticker3Enabled;
    float sticker3Opacity;
    int sticker3Count;
    int sticker3BlendMode;
    float[] sticker4Size = new float[2];
    float[] sticker4Center = new float[2];
    int sticker4Enabled;
    float sticker4Opacity;
    int sticker4BlendMode;

    public StickerBlendProgram(String vertexShader, String fragmentShader) {
        this.programId = GlUtil.createProgram(vertexShader, fragmentShader);
        this.positionLocation = GLES20.glGetAttribLocation(this.programId, "a_Position");
        this.textureCoordLocation = GLES20.glGetAttribLocation(this.programId, "a_TextureCoordinates");
        // Up to six samplers are declared, one for the base image and five for the stickers; any
        // that the shader optimises away come back as -1.
        this.inputImageTextureLocation = GLES20.glGetUniformLocation(this.programId, "inputImageTexture");
        this.inputTexture0Location = GLES20.glGetUniformLocation(this.programId, "inputTexture0");
        this.inputTexture1Location = GLES20.glGetUniformLocation(this.programId, "inputTexture1");
        this.inputTexture2Location = GLES20.glGetUniformLocation(this.programId, "inputTexture2");
        this.inputTexture3Location = GLES20.glGetUniformLocation(this.programId, "inputTexture3");
        this.inputTexture4Location = GLES20.glGetUniformLocation(this.programId, "inputTexture4");
        this.stickerEnabled0Location = GLES20.glGetUniformLocation(this.programId, "stickerEnabled0");
        this.stickerSize0Location = GLES20.glGetUniformLocation(this.programId, "stickerSize0");
        this.stickerCenter0Location = GLES20.glGetUniformLocation(this.programId, "stickerCenter0");
        this.stickerOpacity0Location = GLES20.glGetUniformLocation(this.programId, "stickerOpacity0");
        this.stickerBlendMode0Location = GLES20.glGetUniformLocation(this.programId, "stickerBlendMode0");
        this.stickerEnabled1Location = GLES20.glGetUniformLocation(this.programId, "stickerEnabled1");
        this.stickerSize1Location = GLES20.glGetUniformLocation(this.programId, "stickerSize1");
        this.stickerCenter1Location = GLES20.glGetUniformLocation(this.programId, "stickerCenter1");
        this.stickerOpacity1Location = GLES20.glGetUniformLocation(this.programId, "stickerOpacity1");
        this.stickerBlendMode1Location = GLES20.glGetUniformLocation(this.programId, "stickerBlendMode1");
        this.stickerEnabled2Location = GLES20.glGetUniformLocation(this.programId, "stickerEnabled2");
        this.stickerSize2Location = GLES20.glGetUniformLocation(this.programId, "stickerSize2");
        this.stickerCenter2Location = GLES20.glGetUniformLocation(this.programId, "stickerCenter2");
        this.stickerOpacity2Location = GLES20.glGetUniformLocation(this.programId, "stickerOpacity2");
        this.stickerBlendMode2Location = GLES20.glGetUniformLocation(this.programId, "stickerBlendMode2");
        this.stickerEnabled3Location = GLES20.glGetUniformLocation(this.programId, "stickerEnabled3");
        this.stickerSize3Location = GLES20.glGetUniformLocation(this.programId, "stickerSize3");
        this.stickerCenter3Location = GLES20.glGetUniformLocation(this.programId, "stickerCenter3");
        this.stickerOpacity3Location = GLES20.glGetUniformLocation(this.programId, "stickerOpacity3");
        this.stickerBlendMode3Location = GLES20.glGetUniformLocation(this.programId, "stickerBlendMode3");
        this.stickerEnabled4Location = GLES20.glGetUniformLocation(this.programId, "stickerEnabled4");
        this.stickerSize4Location = GLES20.glGetUniformLocation(this.programId, "stickerSize4");
        this.stickerCenter4Location = GLES20.glGetUniformLocation(this.programId, "stickerCenter4");
        this.stickerOpacity4Location = GLES20.glGetUniformLocation(this.programId, "stickerOpacity4");
        this.stickerBlendMode4Location = GLES20.glGetUniformLocation(this.programId, "stickerBlendMode4");
    }

    /**
     * Selects the slot by index; any index outside 0 to 4 falls through to default and changes
     * nothing. For example, setStickerEnabled(true, 5) leaves all five flags as they were.
     */
    public final void setStickerEnabled(boolean enabled, int layerIndex) {
        switch (layerIndex) {
            case 0:
                this.sticker0Enabled = (enabled) ? 1 : 0;
                break;
            case 1:
                this.sticker1Enabled = (enabled) ? 1 : 0;
                break;
            case 2:
                this.sticker2Enabled = (enabled) ? 1 : 0;
                break;
            case 3:
                this.sticker3Enabled = (enabled) ? 1 : 0;
                break;
            case 4:
                this.sticker4Enabled = (enabled) ? 1 : 0;
                break;
            default:
                break;
        }
    }

    /**
     * Matches only exact lowercase names: "screen" gives 6, while "Screen", null or an unknown
     * name give 0, because a literal's equals(null) is false.
     */
    static int parseBlendMode(String blendMode) {
        if ("darken".equals(blendMode)) return 1;
        if ("multiply".equals(blendMode)) return 2;
        if ("colorburn".equals(blendMode)) return 3;
        if ("linearburn".equals(blendMode)) return 4;
        if ("lighten".equals(blendMode)) return 5;
        if ("screen".equals(blendMode)) return 6;
        if ("colordodge".equals(blendMode)) return 7;
        if ("lineardodge".equals(blendMode)) return 8;
        if ("overlay".equals(blendMode)) return 9;
        // 0 is the fallback for any name not listed above.
        return 0;
    }

    /**
     * Reads only the five enabled ints and never the hasSticker field, so a flag set directly to a
     * value other than 1 does not count as enabled.
     */
    public final boolean hasAnyStickerEnabled() {
        return (this.sticker0Enabled == 1)
                || (this.sticker1Enabled == 1)
                || (this.sticker2Enabled == 1)
                || (this.sticker3Enabled == 1)
                || (this.sticker4Enabled == 1);
    }
}
