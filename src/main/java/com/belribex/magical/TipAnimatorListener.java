/*
 * Hides FloatingTipController's tip view and removes it from the window when the animation ends
 * without being cancelled.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.view.View;

/**
 * 动画监听器
 */

public final class TipAnimatorListener implements Animator.AnimatorListener {
    /**
     * onAnimationCancel sets this flag and each start clears it, so a cancelled run leaves the tip
     * attached.
     */
    private boolean cancelled;
    final FloatingTipController controller;

    public TipAnimatorListener(FloatingTipController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!cancelled && controller.tipView != null) {
            controller.tipView.setVisibility(View.INVISIBLE);
            try {
                // removeView throws if the view is not attached to the window manager. The error
                // is ignored so that the reference below is still cleared.
                controller.windowManager.removeView(controller.tipView);
            } catch (Exception ignored) {
            }
            // With the reference cleared, a later end callback skips removal.
            controller.tipView = null;
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
