package com.belribex.magical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The button view whose elevation and shadow FloatingShadowImpl drives.
 */
public class ShadowConfig extends ImageButton {

    public ShadowConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
