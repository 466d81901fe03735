package com.belribex.magical;

import android.hardware.Camera;

/**
 * Runs on the camera thread and starts an autofocus of the open camera.
 */
public final class FocusCallback implements Runnable {
    private final CaptureFragment fragment;

    public FocusCallback(CaptureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Camera camera = CameraManager.camera;
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.autoFocus(new CaptureAutoFocusCallback(fragment));
        }
    }
}
