/*
 * Holds one set of beauty-filter values: an action tip string plus six float settings for redden,
 * smooth, whiten and the eye, face and jaw ratios. It is a plain bean with no logic or range
 * checks. Floats read 0 when never set, and any value, negatives included, is stored as given.
 */
package com.belribex.magical.entity;

public class StBeautyInfo {
    /**
     * The underscore name carries through to getAction_tip and setAction_tip.
     */
    private String action_tip;
    private float redden;
    private float smooth;
    private float whiten;
    /**
     * The three ratio fields are independent floats; nothing here links them or bounds them to a
     * range.
     */
    private float eyeRatio;
    private float faceRatio;
    private float jawRatio;

    public String getAction_tip() {
        return action_tip;
    }

    public void setAction_tip(String action_tip) {
        this.action_tip = action_tip;
    }

    public float getRedden() {
        return redden;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public float getSmooth() {
        return smooth;
    }

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    public float getWhiten() {
        return whiten;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public float getEyeRatio() {
        return eyeRatio;
    }

    public void setEyeRatio(float eyeRatio) {
        this.eyeRatio = eyeRatio;
    }

    public float getFaceRatio() {
        return faceRatio;
    }

    public void setFaceRatio(float faceRatio) {
        this.faceRatio = faceRatio;
    }

    public float getJawRatio() {
        return jawRatio;
    }

    public void setJawRatio(float jawRatio) {
        this.jawRatio = jawRatio;
    }
}
