package com.belribex.magical;

import android.graphics.RectF;

/**
 * Rect helpers for sticker hit tests.
 */
public final class RectMapper {

    private RectMapper() {
    }

    /**
     * Sets out to the bounding box of the x,y pairs in pts.
     */
    public static void trapToRect(RectF out, float[] pts) {
        out.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < pts.length; i += 2) {
            float x = pts[i - 1];
            float y = pts[i];
            out.left = Math.min(out.left, x);
            out.top = Math.min(out.top, y);
            out.right = Math.max(out.right, x);
            out.bottom = Math.max(out.bottom, y);
        }
    }
}
