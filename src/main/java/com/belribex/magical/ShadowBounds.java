package com.belribex.magical;

import android.graphics.drawable.Drawable;

/**
 * What FloatingShadowImpl needs from its view: corner radius, padding for the shadow and the
 * background it builds.
 */
public interface ShadowBounds {

    float getRadius();

    void setShadowPadding(int left, int top, int right, int bottom);

    void setBackgroundDrawable(Drawable background);

    boolean isCompatPaddingEnabled();
}
