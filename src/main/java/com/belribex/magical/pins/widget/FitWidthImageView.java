/*
 * An ImageView that keeps the width it is offered and derives its height from the drawable's
 * aspect ratio. When there is no drawable, or it reports no intrinsic size, both sizes are taken
 * straight from the measure specs.
 */
package com.belribex.magical.pins.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getDrawable()!=null){
            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();
            if (drawableWidth > 0 && drawableHeight > 0){
                // Integer arithmetic, multiplied before dividing. Example: width 1080 with an
                // 800×600 drawable gives 1080*600/800 = 810.
                height = (int) (width*drawableHeight/drawableWidth);
            }
        }
        setMeasuredDimension(width,height);
    }
}
