/*
 * Implements the floating button shadow with platform elevation and translationZ. On API 21
 * setShadowSize sets the values directly; on other levels it installs a StateListAnimator that
 * raises the view when pressed or focused and lowers it otherwise. In both cases it then refreshes
 * padding if the delegate enables compat padding. getPadding derives that padding from elevation
 * and radius, and onPaddingChanged applies it by wrapping the stored drawable in an InsetDrawable.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class FabImplLollipop extends FloatingShadowImpl {

    private InsetDrawable shadowInset;

    public FabImplLollipop(ShadowConfig shadowViewDelegate, ShadowBounds drawableBounds) {
        super(shadowViewDelegate, drawableBounds);
    }

    @Override
    public final void jumpDrawableToCurrentState() {
    }

    @Override
    public final void setBackgroundTintColor(int tintColor) {
        // Ripple backgrounds are tinted through their ripple colour; other drawables use the base
        // behaviour.
        if (inputtedDrawable instanceof RippleDrawable) {
            ((RippleDrawable) inputtedDrawable).setColor(ColorStateList.valueOf(tintColor));
        } else {
            super.setBackgroundTintColor(tintColor);
        }
    }

    /**
     * The second argument is used as the extra translationZ for the pressed or focused state, not
     * as a radius.
     */
    @Override
    public final void setShadowSize(float shadowSize, float shadowCornerRadius) {
        // On API 21 the values are set once from the current state, so no animator updates them
        // when press or focus changes later.
        if (Build.VERSION.SDK_INT == 21) {
            if (view.isEnabled()) {
                view.setElevation(shadowSize);
                if (view.isFocused() || view.isPressed()) {
                    view.setTranslationZ(shadowCornerRadius);
                } else {
                    view.setTranslationZ(0.0f);
                }
            } else {
                view.setElevation(0.0f);
                view.setTranslationZ(0.0f);
            }
        } else {
            // A StateListAnimator runs the set of the first added state that matches the view, so
            // the order is pressed, focused, enabled, then the empty set; the empty set matches
            // any state and so covers disabled.
            StateListAnimator stateListAnimator = new StateListAnimator();
            AnimatorSet pressedAnimatorSet = new AnimatorSet();
            Animator[] animators = new Animator[2];
            // Elevation changes at once (duration 0) while translationZ animates over 100 ms; play
            // with runs both together.
            animators[0] = ObjectAnimator.ofFloat(view, "elevation", shadowSize).setDuration(0);
            animators[1] = ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, shadowCornerRadius).setDuration(100);
            pressedAnimatorSet.play(animators[0]).with(animators[1]);
            pressedAnimatorSet.setInterpolator(INTERPOLATOR);
            stateListAnimator.addState(PRESSED_STATE_SET, pressedAnimatorSet);
            AnimatorSet focusedAnimatorSet = new AnimatorSet();
            Animator[] animators1 = new Animator[2];
            animators1[0] = ObjectAnimator.ofFloat(view, "elevation", shadowSize).setDuration(0);
            animators1[1] = ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, shadowCornerRadius).setDuration(100);
            focusedAnimatorSet.play(animators1[0]).with(animators1[1]);
            focusedAnimatorSet.setInterpolator(INTERPOLATOR);
            stateListAnimator.addState(FOCUSED_STATE_SET, focusedAnimatorSet);
            AnimatorSet normalAnimatorSet = new AnimatorSet();
            List<ObjectAnimator> animatorList = new ArrayList<>();
            animatorList.add(ObjectAnimator.ofFloat(view, "elevation", shadowSize).setDuration(0));
            // On API 22 to 24 the enabled set first animates translationZ to the value it had when
            // this animator was built, then to 0, one after the other.
            if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                animatorList.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ()).setDuration(100));
            }
            animatorList.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0.0f).setDuration(100));
            normalAnimatorSet.playSequentially(animatorList.toArray(new ObjectAnimator[0]));
            normalAnimatorSet.setInterpolator(INTERPOLATOR);
            stateListAnimator.addState(ENABLED_STATE_SET, normalAnimatorSet);
            AnimatorSet disableAnimatorSet = new AnimatorSet();
            Animator[] animators2 = new Animator[2];
            // Disabled: both values drop to 0 with no animation.
            animators2[0] = ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0);
            animators2[1] = ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0).setDuration(0);
            disableAnimatorSet.play(animators2[0]).with(animators2[1]);
            disableAnimatorSet.setInterpolator(INTERPOLATOR);
            stateListAnimator.addState(EMPTY_STATE_SET, disableAnimatorSet);
            view.setStateListAnimator(stateListAnimator);
        }

        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    @Override
    public final void onCompatShadowChanged() {
        updatePadding();
    }

    @Override
    public final void onPaddingChanged(Rect padding) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            // The stored drawable is wrapped with the given insets; without compat padding the
            // unwrapped drawable is set back.
            shadowInset = new InsetDrawable(inputtedDrawable, padding.left, padding.top, padding.right, padding.bottom);
            shadowViewDelegate.setBackgroundDrawable(shadowInset);
        } else {
            shadowViewDelegate.setBackgroundDrawable(inputtedDrawable);
        }
    }

    @Override
    public final void setState(int[] state) {
    }

    @Override
    public final boolean isCompatPaddingEnabled() {
        // Always false for this implementation; the other methods check the delegate's setting
        // instead.
        return false;
    }

    @Override
    public final float getElevation() {
        return view.getElevation();
    }

    @Override
    public final void getPadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            float radius = shadowViewDelegate.getRadius();
            // Adds the base class's translationZ field to the view elevation, and each padding is
            // rounded up, so 3.2 becomes 4.
            float elevation = view.getElevation() + translationZ;
            int hPadding = (int) Math.ceil(ShadowDrawable.calculateHorizontalPadding(elevation, radius, false));
            int vPadding = (int) Math.ceil(ShadowDrawable.calculateVerticalPadding(elevation, radius, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

}
