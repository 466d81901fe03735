/*
 * Animator callback that turns one sticker by a fraction of a fixed angle. Each frame it
 * multiplies the animated value by degrees, sets the pivot to the child's centre and writes the
 * result both to the stored rotation and to the view, so the layout's later rotation refresh keeps
 * it.
 */
package com.belribex.magical.pins.widget;

import android.animation.ValueAnimator;

final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ConstraintStickerLayout layout;
    final int degrees;
    final RoundFrameLayout child;

    RotationUpdateListener(ConstraintStickerLayout layout, int degrees, RoundFrameLayout child) {
        this.layout = layout;
        this.degrees = degrees;
        this.child = child;
    }

    public final void onAnimationUpdate(ValueAnimator it) {
        float rotateRatio = (float) degrees;
        // The animated value must be a Float, as from a float animator, or the cast throws.
        // Example: value 0.5 with degrees 90 gives 45.
        float rotate = ((float) it.getAnimatedValue() * rotateRatio);
        child.setPivotX(child.getWidth() / 2);
        child.setPivotY(child.getHeight() / 2);
        child.setCurrentRotate(rotate);
        child.setRotation(rotate);
    }
}
