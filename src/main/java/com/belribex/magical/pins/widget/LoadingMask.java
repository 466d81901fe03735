/*
 * A half-transparent dark grey rectangle covering the lower part of the view, shrinking toward the
 * bottom as progress rises. setProgress recomputes the rectangle from the current view size and
 * redraws, and onDraw only paints that stored rectangle.
 */
package com.belribex.magical.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载的遮罩
 * 显示一个从下到上的遮罩，从视图高度的100%到视图高度的0
 * 透明度由内部判断
 */

public class LoadingMask extends View {
    /**
     * With max 100, progress 0 covers the whole view and 100 covers none.
     */
    private int progress = 0;
    private int max = 100;
    private RectF rect = new RectF();
    /**
     * Dark grey at alpha 128 out of 255.
     */
    private Paint paint;
    public LoadingMask(Context context) {
        this(context,null);
    }

    public LoadingMask(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LoadingMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setAlpha(128);
    }

    /**
     * Rectangle top is progress/max of the height. Example: height 400, progress 25 of 100 gives a
     * top of 100, so the bottom 300 px stay covered. Max of zero or less puts the top at the
     * bottom and leaves nothing covered. Calling before layout yields an empty rectangle.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        float height = 0;
        if (max <= 0){
            height = getHeight();
        }else {
            height = ((float)this.progress/(float)this.max)*getHeight();
        }
        rect.set(0,height,getWidth(),getHeight());
        invalidate();
    }

    /**
     * Takes effect only at the next setProgress call, which is what rebuilds the rectangle.
     */
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       canvas.drawRect(rect,paint);
    }
}
