/*
 * A sticker drawn from a bitmap-backed drawable. The constructor sizes the drawable to its
 * intrinsic size, and drawContent picks an alpha before drawing. Width and height drop to zero
 * once the bitmap is missing or recycled.
 */
package com.belribex.magical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xiaopo.flying.sticker.PaintConfig;

public class DrawableSticker extends Sticker {
    public Drawable  drawable;
    private Rect     bounds2;
    private Bitmap   bitmap;

    @Override
    public final Sticker self() {
        return this;
    }

    /**
     * A drawable that is not a BitmapDrawable makes the cast throw ClassCastException. Bounds are
     * set only here, from the intrinsic size at construction.
     */
    public DrawableSticker(Context context, Drawable drawable) {
        super(context);
        this.drawable = drawable;
        bitmap = ((BitmapDrawable) drawable).getBitmap();

        paintConfig = new PaintConfig(context);

        bounds2 = new Rect(0, 0, getWidth(), getHeight());
        drawable.setBounds(bounds2);
    }

    @Override
    public final Drawable getDrawable2() {
        return drawable;
    }

    @Override
    public final void drawContent(Canvas canvas, boolean editable) {
        if (drawable != null && bitmap != null && !bitmap.isRecycled()) {
            if (editable && !(this instanceof HandleSticker) && !this.editable) {
                drawable.setAlpha(0);
            }
            else if (this instanceof HandleSticker) {
                drawable.setAlpha(paintConfig.getAlpha());
            }
            else {
                drawable.setAlpha(255);
            }
            drawable.setFilterBitmap(true);
            drawable.draw(canvas);
        }
    }

    @Override
    public final int getWidth() {
        return (drawable != null && bitmap != null && !bitmap.isRecycled()) ? this.drawable.getIntrinsicWidth() : 0;
    }

    @Override
    public final int getHeight() {
        return (drawable != null && bitmap != null && !bitmap.isRecycled()) ? this.drawable.getIntrinsicHeight() : 0;
    }
}
