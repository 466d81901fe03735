/*
 * Wraps another drawable and reports padding sized from maxShadowSize, so the view using it leaves
 * room for a shadow. The static helpers compute that padding, with an optional extra for rounded
 * corners. setShadowSize stores the sizes and asks for a redraw, and setShadowElevation changes
 * only the first of them.
 */
package com.belribex.magical;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

/**
 * Wraps a background and reserves padding for its shadow (1.5x the shadow size vertically); the
 * shadow itself is not drawn.
 */
public class ShadowDrawable extends DrawableWrapper {

    /**
     * (1 - COS_45) * radius is how far the 45-degree point of a rounded corner lies inside the
     * square corner, about 0.29 of the radius.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45));
    /**
     * Vertical padding is 1.5 times the shadow size: with maxShadowSize 8 and radius 10 plus
     * corners, 12 + 2.93 = 14.93.
     */
    static final float SHADOW_MULTIPLIER = 1.5f;

    float shadowElevation;
    float maxShadowSize;
    float rotation;

    public ShadowDrawable(Drawable drawable) {
        super(drawable);
    }

    public static float calculateVerticalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius)
                : maxShadowSize * SHADOW_MULTIPLIER;
    }

    public static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (maxShadowSize + (1 - COS_45) * cornerRadius) : maxShadowSize;
    }

    public void setShadowSize(float shadowSize, float maxShadowSize) {
        this.shadowElevation = shadowSize;
        this.maxShadowSize = maxShadowSize;
        invalidateSelf();
    }

    public void setShadowElevation(float elevation) {
        setShadowSize(elevation, maxShadowSize);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Radius 0 and no corner padding, so maxShadowSize 8 gives 12 top and bottom and 8 left
        // and right; ceil makes 8.2 into 9.
        int v = (int) Math.ceil(calculateVerticalPadding(maxShadowSize, 0, false));
        int h = (int) Math.ceil(calculateHorizontalPadding(maxShadowSize, 0, false));
        padding.set(h, v, h, v);
        return true;
    }
}
