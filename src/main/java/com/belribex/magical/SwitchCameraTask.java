package com.belribex.magical;

/**
 * Runs on the engine's camera thread and opens the next camera (front/back switch).
 */
public final class SwitchCameraTask implements Runnable {
    private final CameraEngine engine;

    public SwitchCameraTask(CameraEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.switchCamera();
    }
}
