/*
 * Gson model for one backdrop entry. The JSON keys "image", "bgColor" and "unlockType" are mapped
 * onto differently named fields, and bid is matched by its own name.
 */
package com.belribex.magical.pins.entity;

import com.google.gson.annotations.SerializedName;

public class BgImg {
    @SerializedName("image")
    private String backdropImage;
    @SerializedName("bgColor")
    private String backdropColor;
    /**
     * Stays 0 when "unlockType" is absent, because Gson leaves unmatched primitive fields at their
     * default.
     */
    @SerializedName("unlockType")
    private int lock;
    private String bid;

    public String getBackdropImage() {
        return backdropImage;
    }

    public void setBackdropImage(String backdropImage) {
        this.backdropImage = backdropImage;
    }

    public String getBackdropColor() {
        return backdropColor;
    }

    public void setBackdropColor(String backdropColor) {
        this.backdropColor = backdropColor;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }
}
