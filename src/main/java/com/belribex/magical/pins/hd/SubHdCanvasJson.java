package com.belribex.magical.pins.hd;

import java.io.Serializable;
import java.util.List;

/**
 * One shape of a collage layout JSON: its corner points as fractions of the canvas.
 */
public class SubHdCanvasJson implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SubHdPointJson> points;

    public List<SubHdPointJson> getPoints() {
        return points;
    }
}
