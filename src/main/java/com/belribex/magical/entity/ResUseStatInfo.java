package com.belribex.magical.entity;

/**
 * One used resource of a saved work, e.g. ("filterId", "12"), sent to the resource-use stat.
 */
public class ResUseStatInfo {

    private final String resName;
    private final String resId;

    public ResUseStatInfo(String resName, String resId) {
        this.resName = resName;
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public String getResId() {
        return resId;
    }
}
