/*
 * Animator listener for showing the floating view: it makes the view visible when the animation
 * starts and clears the shared animationType when it ends.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowAnimatorListener extends AnimatorListenerAdapter {

  final         boolean              visible;
  final         FloatingShadowImpl target;
  final         FloatingShadowImpl.ShadowListener listener;

  public ShowAnimatorListener(FloatingShadowImpl view, FloatingShadowImpl.ShadowListener listener) {
    target = view;
    visible = false;
    this.listener = listener;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    target.view.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    // ValueAnimator also reports an end after a cancel, so animationType is cleared either way.
    target.animationType = 0;

  }
}
