package com.belribex.magical;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shape backgrounds for list items; the shape comes from DrawableBuilder.
 */
public final class BackgroundHelper {

    public static DrawableBuilder.ShapeBuilder newBuilder() {
        return DrawableBuilder.create();
    }

    public static void applyBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
