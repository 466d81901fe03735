/*
 * Composes an android.graphics.Matrix from view size, crop offset, image size, rotation, flips and
 * per-axis scale. Callers set the fields, call updateMatrix, then read the nine values with
 * getMatrixValues. Both methods lock on the instance, so a read never sees a half-built matrix.
 */
package com.belribex.magical;

import android.graphics.Matrix;

public final class ImageTransformer2 {
    float viewWidth;
    float viewHeight;
    float cropX;
    float cropY;
    float imageWidth;
    float imageHeight;
    float rotation;
    boolean flipHorizontal;
    boolean flipVertical;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    private boolean cropToFill = true;
    private Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];

    public final synchronized void updateMatrix() {
        float aspectScale = 1.0f;
        if (this.cropToFill) {
            // Example: a 1080 by 1920 view gives 0.5625, which shrinks x before the translation. A
            // zero viewHeight gives Infinity rather than an exception.
            aspectScale = this.viewWidth / this.viewHeight;
        }

        float translationX = (this.cropX + ((this.imageWidth * this.scaleX) / 2.0f)) / this.viewWidth * aspectScale;
        float translationY = (this.cropY + ((this.imageHeight * this.scaleY) / 2.0f)) / this.viewHeight;

        float scaleXFactor = 1.0f / (((this.imageWidth / this.viewWidth) * aspectScale) * this.scaleX);
        float scaleYFactor = 1.0f / ((this.imageHeight / this.viewHeight) * this.scaleY);
        this.matrix.reset();
        this.matrix.postScale(aspectScale, 1.0f);
        this.matrix.postTranslate(-translationX, -translationY);
        this.matrix.postRotate(-this.rotation);
        this.matrix.postScale(scaleXFactor, scaleYFactor);
        float flipX = this.flipHorizontal ? -1.0f : 1.0f;
        float flipY = this.flipVertical ? -1.0f : 1.0f;
        this.matrix.postScale(flipX, flipY);
    }

    public final synchronized float[] getMatrixValues() {
        this.matrix.getValues(this.matrixValues);
        // The same array is refilled and returned on every call, so a caller that keeps it sees
        // later results.
        return this.matrixValues;
    }
}
