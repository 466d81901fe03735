/*
 * Measures the view with a height spec of EXACTLY the width spec's size, so the height follows the
 * width offered by the parent; e.g. a width size of 300 forces a height of 300.
 */
package com.belribex.magical.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Width2HeighImageView extends ImageView {
    public Width2HeighImageView(Context context) {
        super(context);
    }

    public Width2HeighImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY));
    }
}
