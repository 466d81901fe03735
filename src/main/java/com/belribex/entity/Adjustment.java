/*
 * Plain mutable holder for one adjustment option: an integer mode taken from the constants below,
 * an intensity, an overlay resource id, two drawable ids and a flag for two-sided intensity.
 * Setters store values as given, and nothing links or validates the fields.
 */
package com.belribex.entity;

public class Adjustment {
    /**
     * Mode codes run contiguously from 0 to 14, one per kind; setMode takes any int, so a value
     * outside that range is stored unchecked.
     */
    public static final int NONE = 0;/*不需要调节*/
    public static final int AUTO = 1;/*自动*/
    public static final int BRIGHTNESS = 2;/*亮度*/
    public static final int CONTRAST = 3;/*对比度*/
    public static final int STRUCTURE = 4;/*结构*/
    public static final int TEMPERATURE = 5;/*色温*/
    public static final int SATURATION = 6;/*饱和度*/
    public static final int SHARPEN = 7;/*锐化*/
    public static final int SHADOW = 8;/*暗影*/
    public static final int VIGNETTE = 9;/*晕影*/
    public static final int ABERRATION = 10;/*色差*/
    public static final int BEAUTIFY = 11;/*美化*/
    public static final int BLUR = 12;/*模糊*/
    public static final int GRAIN = 13;/*颗粒*/
    public static final int FADE = 14;/*褪色*/
    /**
     * Starts at 0, which equals NONE, until setMode is called.
     */
    private int mode;
    private int resId;/*颗粒，模糊 叠加图片*/
    private float intensity;/*强度*/
    private int selectedDrawableId;/*所选的小图*/
    private int normalDrawableId;/*资源文件中的小图*/
    private boolean isDoubleEndIntensity;/*是否是双向强度*/

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public boolean isDoubleEndIntensity() {
        return isDoubleEndIntensity;
    }

    /**
     * The setter drops the is prefix of the field name, while the getter keeps it.
     */
    public void setDoubleEndIntensity(boolean doubleEndIntensity) {
        isDoubleEndIntensity = doubleEndIntensity;
    }
}
