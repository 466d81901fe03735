/*
 * Pairs a canvas's width and height with the image's rectangle on it; both are kept by reference,
 * as given.
 */
package com.belribex.entity;

import android.graphics.Rect;

import java.util.Arrays;

/**
 * 截图区域：画布宽高和图片在画布中的位置
 */
public class UV {

    private float[] canvasWH;
    private Rect imgLTRB;

    public UV() {
    }

    public void setCanvasWH(float[] canvasWH) {
        this.canvasWH = canvasWH;
    }

    public Rect getImgLTRB() {
        return imgLTRB;
    }

    public void setImgLTRB(Rect imgLTRB) {
        this.imgLTRB = imgLTRB;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null size array as "null".
        return "UV{canvasWH=" + Arrays.toString(canvasWH) + ", imgLTRB=" + imgLTRB + '}';
    }
}
