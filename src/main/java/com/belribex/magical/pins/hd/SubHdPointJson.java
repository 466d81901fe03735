package com.belribex.magical.pins.hd;

import java.io.Serializable;

/**
 * A point of a collage layout shape, as fractions of the canvas width and height.
 */
public class SubHdPointJson implements Serializable {

    private static final long serialVersionUID = 1L;

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
