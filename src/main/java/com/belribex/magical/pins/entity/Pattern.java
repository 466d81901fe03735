/*
 * Plain value holder for a background pattern: two colour strings, an image string, a lock int and
 * an id. The constructor sets all five at once, and each can be replaced later through its setter.
 * It has no Gson annotations, so any JSON mapping would use the field names as they are.
 */
package com.belribex.magical.pins.entity;

public class Pattern {
    private String startColor;
    private String endColor;
    private String backgroundImg;
    private int lock;
    private String bid;

    /**
     * No argument is checked, so nulls and empty strings are stored exactly as given.
     */
    public Pattern(String startColor, String endColor, String backgroundImg, int lock, String bid) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.backgroundImg = backgroundImg;
        this.lock = lock;
        this.bid = bid;
    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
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
