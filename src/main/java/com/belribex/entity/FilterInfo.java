/*
 * Plain Serializable description of a filter: id, order index, name, a free flag and an unlock
 * type, plus a filter file path, a scale type, LUT and blend settings stored as strings with float
 * intensities, and a blur intensity. It only holds values through getters and setters, and no
 * method checks or converts them. It has no Parcel support, so it travels only through Java
 * serialization.
 */
package com.belribex.entity;

import java.io.Serializable;

public class FilterInfo implements Serializable {

    /**
     * Must stay unchanged for instances serialized earlier to load; a different value makes
     * deserialization throw InvalidClassException.
     */
    private static final long serialVersionUID = -7940860082320594485L;

    /**
     * filter id
     */
    private int id;

    /**
     * filter 排序
     */
    private int index;

    /**
     * 滤镜名字
     */
    private String name;

    /**
     * 是否免费
     */
    private boolean free;

    /**
     *解锁方式
     */
    private String unlockType;

    /**
     * 滤镜文件路径
     */
    private String filterPath;

    /**
     * 缩放类型
     */
    private String scaleType;

    /**
     * LUT图片
     */
    private String lutImage;

    /**
     * LUT强度
     */
    private float lutIntensity;

    /**
     * 混合图片
     */
    private String blendImage;

    /**
     * 混合模式
     */
    private String blendMode;

    /**
     * 混合强度
     */
    private float blendIntensity;

    /**
     * 模糊强度
     */
    private float blurIntensity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Stored and returned as any String; nothing here limits it to known values.
     */
    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    /**
     * The scale type is a String here, while FilterData keeps blendScaleType as an int.
     */
    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Returns the String the setter stored, not image bytes as FilterData.getLutImage does.
     */
    public String getLutImage() {
        return lutImage;
    }

    public void setLutImage(String lutImage) {
        this.lutImage = lutImage;
    }

    /**
     * Floats start at 0.0f, so an intensity reads as 0 until its setter is called.
     */
    public float getLutIntensity() {
        return lutIntensity;
    }

    public void setLutIntensity(float lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    public String getBlendImage() {
        return blendImage;
    }

    public void setBlendImage(String blendImage) {
        this.blendImage = blendImage;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public float getBlendIntensity() {
        return blendIntensity;
    }

    public void setBlendIntensity(float blendIntensity) {
        this.blendIntensity = blendIntensity;
    }

    /**
     * Blur intensity has no matching field in FilterData, so it is kept only on this class.
     */
    public float getBlurIntensity() {
        return blurIntensity;
    }

    public void setBlurIntensity(float blurIntensity) {
        this.blurIntensity = blurIntensity;
    }
}
