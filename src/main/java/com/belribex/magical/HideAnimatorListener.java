/*
 * Animator listener for hiding the floating view. It keeps the view shown while the animation
 * runs. At the end it clears the shared animationType and hides the view, unless the run was
 * cancelled.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideAnimatorListener extends AnimatorListenerAdapter {

  final         boolean              visible;
  final         FloatingShadowImpl target;
  final         FloatingShadowImpl.ShadowListener listener;
  private       boolean              canceled;

  public HideAnimatorListener(FloatingShadowImpl view,
      FloatingShadowImpl.ShadowListener listener) {
    target = view;
    visible = false;
    this.listener = listener;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    target.view.setVisibility(View.VISIBLE);
    // Reset on each start, so a cancel from an earlier run cannot block hiding this one.
    canceled = false;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    canceled = true;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    target.animationType = 0;

    // ValueAnimator reports a cancel before the end, so a cancelled hide leaves the view shown.
    // Because visible is set to false, a finished hide uses INVISIBLE.
    if (!canceled) {
      target.view.setVisibility((visible) ? View.GONE : View.INVISIBLE);
    }
  }
}
