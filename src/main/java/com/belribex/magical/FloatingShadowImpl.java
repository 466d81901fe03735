/*
 * Drives a floating view's shadow elevation from its drawable state and keeps the shadow padding
 * in step with the shadow drawable. The constructor builds one short animator per state spec.
 * setState runs the animator of the first spec that matches the view's state, and that animator's
 * listener moves the shadow drawable's elevation toward a target built from elevation and
 * translationZ. updatePadding pulls padding from the shadow drawable and hands it to the bounds
 * delegate. The rotation, shadow and rotating drawables are shared with RotationPreDrawListener,
 * and the show and hide listeners reset animationType.
 */
package com.belribex.magical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.StateSet;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

public class FloatingShadowImpl {

  static final Interpolator INTERPOLATOR = AnimUtils.easeOutInterpolator;
  /**
   * These specs are matched with StateSet, so a view must carry every listed state for a spec to
   * match.
   */
  static final int[] PRESSED_STATE_SET = {
      android.R.attr.state_pressed, android.R.attr.state_enabled
  };
  static final int[] FOCUSED_STATE_SET = {
      android.R.attr.state_focused, android.R.attr.state_enabled
  };
  static final int[] ENABLED_STATE_SET = {
      android.R.attr.state_enabled
  };
  /**
   * An empty spec matches any state set, so it acts as the catch-all entry.
   */
  static final int[] EMPTY_STATE_SET = new int[0];
  public final ShadowConfig            view;
  final ShadowBounds           shadowViewDelegate;
  /**
   * The last rotation seen by RotationPreDrawListener, which compares against it to skip frames
   * where nothing changed.
   */
  float           rotation;
  public       float           elevation;
  public       float           translationZ;
  ShadowDrawable  shadowDrawable;
  Drawable        borderDrawable;
  Drawable        inputtedDrawable;
  public       Drawable        contentBackground;
  public       RotatingDrawable rotateDrawable;
  public       Drawable        shapeDrawable;
  public ViewTreeObserver.OnPreDrawListener preDrawListener;
  public       int             animationType  = 0;
  private final Rect         tmpRect        = new Rect();
  private final StateListAnimator2 stateListAnimator;

  public FloatingShadowImpl(ShadowConfig view, ShadowBounds shadowViewDelegate) {
    this.view = view;
    this.shadowViewDelegate = shadowViewDelegate;

    // The order of addState matters because setState takes the first matching entry. Pressed and
    // focused both animate to elevation plus translationZ, and enabled animates to elevation. Any
    // other state falls through to the empty spec and animates to zero. Each call creates its own
    // animator and listener, so interpolation state is never shared between entries.
    stateListAnimator = new StateListAnimator2();
    stateListAnimator.addState(PRESSED_STATE_SET, createAnimator(new FocusedState()));
    stateListAnimator.addState(FOCUSED_STATE_SET, createAnimator(new FocusedState()));
    stateListAnimator.addState(ENABLED_STATE_SET, createAnimator(new EnabledState()));
    stateListAnimator.addState(EMPTY_STATE_SET, createAnimator(new PressedState()));
    rotation = view.getRotation();
  }

  public void setBackgroundTintColor(int tintColor) {

    if (borderDrawable != null) {
      Drawable border = borderDrawable;
      // The last, empty spec matches everything, so in any state other than focused or pressed the
      // border is tinted transparent.
      DrawableCompat.setTintList(border, new ColorStateList(
          new int[][]{FOCUSED_STATE_SET, PRESSED_STATE_SET, new int[0]},
          new int[]{tintColor, tintColor, Color.TRANSPARENT}
      ));
    }
  }

  public float getElevation() {
    return elevation;
  }

  public void setShadowSize(float radius, float dsRadius) {
    if (shadowDrawable != null) {
      // Passes radius and radius plus translationZ as the two sizes; radius 4 with translationZ 2
      // gives 4 and 6. The null check also guards getPadding, which reads from the shadow
      // drawable.
      shadowDrawable.setShadowSize(radius, radius + translationZ);
      // Now we need to update the padding
      updatePadding();
    }
  }

  public void setState(int[] mState) {

    StateListAnimator2 listAnimator = stateListAnimator;
    // find the first entry whose state spec matches
    StateListAnimator2.StateEntry nextState = null;
    for (int i = 0, count = listAnimator.entries.size(); i < count; i++) {
      StateListAnimator2.StateEntry entry = listAnimator.entries.get(i);
      if (StateSet.stateSetMatches(entry.stateSpec, mState)) {
        nextState = entry;
        break;
      }
    }
    // ignore if this is already the current entry
    if (nextState == listAnimator.lastEntry) {
      // Entries are compared by reference, so a state change that still matches the same entry
      // neither restarts nor cancels its animation.
      return;
    }
    // stop the current animator
    if (listAnimator.lastEntry != null && listAnimator.runningAnimator != null) {
      // Cancelling first keeps two animators from writing the shadow elevation at the same time.
      listAnimator.runningAnimator.cancel();
      listAnimator.runningAnimator = null;
    }

    listAnimator.lastEntry = nextState;

    // if there is a new animator for this state, start it
    if (nextState != null) {
      listAnimator.runningAnimator = nextState.animator;
      listAnimator.runningAnimator.start();
    }
  }

  /**
   * Ends rather than cancels, so the animator jumps to fraction 1 and its listener puts the shadow
   * at the target elevation at once.
   */
  public void jumpDrawableToCurrentState() {
    StateListAnimator2 listAnimator = stateListAnimator;
    if (listAnimator.runningAnimator != null) {
      listAnimator.runningAnimator.end();
      listAnimator.runningAnimator = null;
    }
  }

  public void onCompatShadowChanged() {
  }

  /**
   * Reuses tmpRect, which is overwritten on every call, and requires shadowDrawable to be set.
   * onPaddingChanged runs before the delegate sees the values, so an override can adjust them
   * first.
   */
  public final void updatePadding() {
    Rect rect = tmpRect;
    getPadding(rect);
    onPaddingChanged(rect);
    shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
  }

  void getPadding(Rect rect) {
    shadowDrawable.getPadding(rect);
  }

  void onPaddingChanged(Rect rect) {

  }

  public boolean isCompatPaddingEnabled() {
    return true;
  }

  /**
   * Every state animator runs from 0 to 1 over 100 ms with the ease-out interpolator. The same
   * listener handles lifecycle events and reads the fraction on each frame.
   */
  private static ValueAnimator createAnimator(StateAnimationListener listener) {
    final ValueAnimator animator = new ValueAnimator();
    animator.setInterpolator(INTERPOLATOR);
    animator.setDuration(100);
    animator.addListener(listener);
    animator.addUpdateListener(listener);
    animator.setFloatValues(0, 1);
    return animator;
  }

  public final boolean isLaidOutCompat() {
    // True only when the view has been laid out and is not being drawn in the layout editor's edit
    // mode.
    return ViewCompat.isLaidOut(view) && !view.isInEditMode();
  }

  public interface ShadowListener {

  }

  /**
   * The start elevation is captured from the shadow drawable on the first frame, so an animation
   * that interrupts another starts from wherever the shadow currently is.
   */
  abstract class StateAnimationListener extends AnimatorListenerAdapter
      implements ValueAnimator.AnimatorUpdateListener {

    private       boolean initialized;
    private float fromElevation;
    private float toElevation;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
      if (!initialized) {
        fromElevation = shadowDrawable.shadowElevation;
        toElevation = getTargetElevation();
        initialized = true;
      }

      final float value = animator.getAnimatedFraction();
      // This is a linear blend by the interpolated fraction: going from 2 to 8, a fraction of 0.5
      // gives 2 + 6 × 0.5 = 5.
      float newElevation = fromElevation + (toElevation - fromElevation) * value;
      shadowDrawable.setShadowElevation(newElevation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      // Writes the exact target, then clears initialized so the next run of this reused animator
      // captures both endpoints again.
      shadowDrawable.setShadowElevation(toElevation);
      initialized = false;
    }

    /**
     * @return the elevation that we need to animate to.
     */
    protected abstract float getTargetElevation();
  }

  /**
   * Attached to the catch-all empty spec, so any state without a more specific match settles the
   * shadow at zero.
   */
  final class PressedState extends StateAnimationListener {

    @Override
    protected float getTargetElevation() {
      return 0f;
    }
  }

  final class EnabledState extends StateAnimationListener {

    @Override
    protected float getTargetElevation() {
      return elevation;
    }
  }

  /**
   * Attached to both the pressed and the focused spec, so the target adds translationZ on top of
   * the resting elevation.
   */
  final class FocusedState extends StateAnimationListener {

    FocusedState() {
    }

    @Override
    protected float getTargetElevation() {
      return elevation + translationZ;
    }
  }
}
