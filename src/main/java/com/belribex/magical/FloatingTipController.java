/*
 * Positions a square tip view above a SeekBar's thumb by setting WindowManager layout parameters.
 * The tip view, animator and window manager are public so that TipAnimatorListener can hide and
 * remove the view when its animation ends.
 */
package com.belribex.magical;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar 进度浮动提示
 */

public final class FloatingTipController {
    public TextView tipView;
    public AnimatorSet animatorSet;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    private int[] seekBarLocation;

    public final void updateTipPosition(SeekBar seekBar, int progress) {
        int tipWidth = DensityUtils.dpToPx(seekBar.getContext(), 48.0f);
        int pw = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // Maps progress onto the track width minus padding and centers the tip on that point. For
        // example, a 500px track with max 100 and progress 40 gives 200 + left padding -
        // tipWidth/2. A max of 0 throws ArithmeticException.
        int x = ((pw * progress) / seekBar.getMax()) + seekBar.getPaddingLeft() - (tipWidth / 2);
        layoutParams.width = tipWidth;
        layoutParams.height = tipWidth;
        layoutParams.x = x;
        // Only on the first call, the bar's window position is cached and y is set 62dp above it
        // with a 32dp height. Later calls keep that y but leave height at the tip width.
        if (seekBarLocation == null) {
            layoutParams.height = dpToPx(seekBar.getContext(), 32.0f);
            seekBarLocation = new int[2];
            seekBar.getLocationInWindow(seekBarLocation);
            layoutParams.y = seekBarLocation[1] - dpToPx(seekBar.getContext(), 62.0f);
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 62dp at density
        // 2.625 is 162.75, which becomes 163.
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
