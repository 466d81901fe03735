/*
 * Callback that receives the canSelect and isFront flags when a state changes.
 */
package com.belribex.magical;

public interface OnStateChangedListener {
    void onStateChanged(boolean canSelect, boolean isFront);
}
