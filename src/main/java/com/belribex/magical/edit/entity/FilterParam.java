/*
 * Plain mutable pair of an image path (lutImagePath) and a float value, with no checks; unlike the
 * other entities here, it is not Serializable.
 */
package com.belribex.magical.edit.entity;

public class FilterParam {

    private String lutImagePath;
    private float value;

    public String getLutImagePath() {
        return lutImagePath;
    }

    public void setLutImagePath(String lutImagePath) {
        this.lutImagePath = lutImagePath;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
