/*
 * Image tab that scales its picture to 80% about the view centre and, after setSelect(true),
 * strokes a 2dp rounded outline inset 1dp from the edges in a fixed colour. setSelect only stores
 * the flag, so the outline follows the next draw.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StickerMarketTabView extends ImageView {
    Paint paint;

    float density;
    
    RectF rect;

    boolean selected;

    public StickerMarketTabView(Context context) {
        this(context, null);
    }

    public StickerMarketTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(0xffffc44c);
        paint.setStrokeWidth(2f * density);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The image is shrunk inside the save/restore, while the outline below is drawn at full
        // size.
        canvas.scale(0.8f, 0.8f, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
        if (selected) {
            if (rect == null) {
                // Built once from the size at the first selected draw and reused afterwards.
                rect = new RectF(density , density , getWidth() - density , getHeight() - density );
            }
            canvas.drawRoundRect(rect, 4 * density , 4 * density , paint);
        }
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }
}
