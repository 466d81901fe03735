/*
 * Rotates the canvas about the centre of the bounds, lets the wrapper draw the wrapped drawable,
 * then restores the canvas so later drawing is not rotated.
 */
package com.belribex.magical;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

/**
 * Draws the wrapped drawable turned by rotation degrees around its centre.
 */
public class RotatingDrawable extends DrawableWrapper {

    /**
     * In degrees, read on each draw. For example, 90 turns the drawable a quarter turn clockwise.
     */
    float rotation;

    public RotatingDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
