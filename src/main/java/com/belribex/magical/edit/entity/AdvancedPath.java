package com.belribex.magical.edit.entity;

import android.graphics.Path;

/**
 * A brush stroke with the scale it was committed at, so its width can be redrawn to match.
 */
public class AdvancedPath extends Path implements Cloneable {

    private float scaleX = 1f;
    private float scaleY = 1f;

    public AdvancedPath() {
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * A new path with the same outline and scales.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AdvancedPath copy = new AdvancedPath();
        copy.set(this);
        copy.scaleX = scaleX;
        copy.scaleY = scaleY;
        return copy;
    }
}
