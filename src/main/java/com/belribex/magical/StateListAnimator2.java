package com.belribex.magical;

import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * State specs with the animator each one runs; FloatingShadowImpl picks the first matching entry.
 */
final class StateListAnimator2 {

    final ArrayList<StateEntry> entries = new ArrayList<>();
    StateEntry lastEntry;
    ValueAnimator runningAnimator;

    void addState(int[] specs, ValueAnimator animator) {
        entries.add(new StateEntry(specs, animator));
    }

    static final class StateEntry {
        final int[] stateSpec;
        final ValueAnimator animator;

        StateEntry(int[] stateSpec, ValueAnimator animator) {
            this.stateSpec = stateSpec;
            this.animator = animator;
        }
    }
}
