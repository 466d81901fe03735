package com.belribex.magical;

/**
 * Runs on the GL thread and sets the preview's LUT and blend intensities.
 */
public final class LutIntensityTask implements Runnable {
    private final LutRenderer renderer;
    private final float lutIntensity;
    private final float blendIntensity;

    public LutIntensityTask(LutRenderer renderer, float lutIntensity, float blendIntensity) {
        this.renderer = renderer;
        this.lutIntensity = lutIntensity;
        this.blendIntensity = blendIntensity;
    }

    @Override
    public void run() {
        renderer.setIntensity(lutIntensity, blendIntensity);
    }
}
