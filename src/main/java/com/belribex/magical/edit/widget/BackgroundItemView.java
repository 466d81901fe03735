/*
 * An ImageView that draws its image, then a translucent dark wash over the whole view unless
 * hasDown is set, then a lock icon in the top-right corner when locked is set.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belribex.artists.R;

public class BackgroundItemView extends ImageView {
    boolean locked;
    boolean hasDown;
    float density;
    Drawable lockIcon;

    public BackgroundItemView(Context context) {
        this(context, null);
    }

    public BackgroundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts the dp sizes used for the lock icon into pixels.
        density = context.getResources().getDisplayMetrics().density;
        lockIcon = context.getResources().getDrawable(R.drawable.l6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasDown) {
            // 叠加半透明黑色遮罩
            canvas.drawColor(Integer.MIN_VALUE);
        }
        if (locked) {
            // Icon is 16dp square, inset 2dp from the top and right edges: at density 3 it spans
            // 48 pixels wide, ends 6 pixels from the right edge, and runs from y 6 to 54.
            int width = (int)(density * 16);
            int right = (int)(getWidth() - 2 * density);
            getHeight();
            lockIcon.setBounds(right - width, (int)(2 * density), right, (int)(18 * density));
            lockIcon.draw(canvas);
        }
    }

    /**
     * Setters only store the flag and do not invalidate; the change appears on the next draw.
     */
    public void setLock(boolean lock) {
        locked = lock;
    }

    public void setHasDown(boolean hasDown) {
        this.hasDown = hasDown;
    }
}
