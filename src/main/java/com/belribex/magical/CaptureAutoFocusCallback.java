/*
 * Serves as a camera autofocus callback bound to the capture fragment passed to its constructor.
 */
package com.belribex.magical;

import android.hardware.Camera;

final class CaptureAutoFocusCallback implements Camera.AutoFocusCallback {

    final CaptureFragment fragment;

    CaptureAutoFocusCallback(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }
}
