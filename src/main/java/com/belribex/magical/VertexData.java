package com.belribex.magical;

/**
 * Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
 */
public final class VertexData {

    public static final float[] POSITION_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Texture coordinates upside down, for drawing a frame-buffer texture to the screen.
     */
    public static final float[] FLIP_TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private VertexData() {
    }
}
