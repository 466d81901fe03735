/*
 * Gson-mapped description of a canvas layout: its size, default padding and margin, a lock value
 * read from "unlockType", a list of shape entries, a freedom int and a layout id. It implements
 * Serializable so a whole parsed canvas, including its shape list, can be put into an Intent extra
 * or a Bundle.
 */
package com.belribex.magical.pins.hd;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HdCanvasJson implements Serializable {
    /**
     * A fixed UID keeps Java-serialized instances readable by newer builds of this class as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = -7068173941829491631L;
    /**
     * Fields without annotations match JSON keys of exactly the same spelling, so renaming one
     * breaks parsing of that key.
     */
    private int canvas_width;
    private int canvas_height;
    private int default_padding;
    private int default_margin;
    @SerializedName("unlockType")
    private int lock;
    /**
     * Java serialization writes each element of this list too, so SubHdCanvasJson must also be
     * Serializable for this object to serialize.
     */
    private List<SubHdCanvasJson> shapes;
    private int freedom;
    private String layout_id;

    public int getCanvas_width() {
        return canvas_width;
    }

    public void setCanvas_width(int canvas_width) {
        this.canvas_width = canvas_width;
    }

    public int getCanvas_height() {
        return canvas_height;
    }

    public void setCanvas_height(int canvas_height) {
        this.canvas_height = canvas_height;
    }

    public int getDefault_padding() {
        return default_padding;
    }

    public void setDefault_padding(int default_padding) {
        this.default_padding = default_padding;
    }

    public int getDefault_margin() {
        return default_margin;
    }

    public void setDefault_margin(int default_margin) {
        this.default_margin = default_margin;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public List<SubHdCanvasJson> getShapes() {
        return shapes;
    }

    public void setShapes(List<SubHdCanvasJson> shapes) {
        this.shapes = shapes;
    }

    public int getFreedom() {
        return freedom;
    }

    public void setFreedom(int freedom) {
        this.freedom = freedom;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }
}
