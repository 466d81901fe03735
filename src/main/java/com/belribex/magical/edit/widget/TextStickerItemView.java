/*
 * Image item that paints its picture and then, depending on three flags set from outside, adds
 * overlays. When hasDown is false, it dims the drawable; when selected is true, it strokes a white
 * rounded outline; when locked is true, it draws a lock icon in the top-right corner. The setters
 * only store the flags, so changes appear on the next draw.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belribex.artists.R;

public class TextStickerItemView extends ImageView {
    Paint paint;

    float density;

    RectF rect;

    boolean selected;
    boolean locked;
    Drawable lockDrawable;
    boolean hasDown;

    public TextStickerItemView(Context context) {
        this(context, null);
    }

    public TextStickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2f * density);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        lockDrawable = context.getResources().getDrawable(R.drawable.l6);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasDown && getDrawable() != null) {
            // DST_IN with a source alpha of 0x80 keeps the image at roughly half opacity. The
            // filter is set after super.onDraw has painted, so it shows from the following draw
            // onward.
            getDrawable().setColorFilter(0x80000000, PorterDuff.Mode.DST_IN);
        }

        if (selected) {
            if (rect == null) {
                // Inset by 1dp so the 2dp stroke stays inside the view. It is created once from
                // the size at the first selected draw.
                rect = new RectF(density * 1, density * 1, getWidth() - density * 1, getHeight() - density * 1);
            }
            canvas.drawRoundRect(rect, 2f * density, 2f * density, paint);
        }

        if (locked) {
            int w = (int) (16 * density);
            // A 16dp square, 2dp from the right and top; at density 2 this gives bounds (width-36,
            // 4, width-4, 36).
            int rightStart = (int) (getWidth() - density * 2);
            int top = (int) (density * 2);
            lockDrawable.setBounds(rightStart - w, top, rightStart, (int) (top + w));
            lockDrawable.draw(canvas);
        }
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }

    public void setHasDown(boolean b) {
        hasDown = b;
    }
}
