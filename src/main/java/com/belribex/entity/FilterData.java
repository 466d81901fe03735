/*
 * Holds one filter's settings: id, order index, name and a free flag, a LUT image with its
 * intensity, a blend image with its mode, intensity and scale type, and a list of RainbowData
 * entries. Instances travel as a Parcel, through Java serialization, or as copies made by clone.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * and CREATOR joins them for the platform.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterData implements Parcelable, Serializable, Cloneable {

    /**
     * Kept fixed so serialized instances stay readable while the class changes compatibly; if the
     * stored and current values differ, Java deserialization throws InvalidClassException.
     */
    private static final long serialVersionUID = 409149676603598394L;

    /**
     * 滤镜的id
     */
    private int id;

    /**
     * 滤镜的排序
     */
    private int index;

    /**
     * 滤镜名字
     */
    private String name;

    /**
     * 滤镜是否免费
     */
    private boolean free;

    /**
     * LUT滤镜图片的路径
     */
    private String lutImagePath;

    /**
     * LUT滤镜数据
     */
    private byte[] lutImage;

    /**
     * LUT滤镜强度
     */
    private float lutIntensity;

    /**
     * 高级混合图片的路径
     */
    private String blendImagePath;

    /**
     * 高级混合图片数据
     */
    private byte[] blendImage;

    /**
     * 高级混合模式
     */
    private String blendMode;

    /**
     * 高级混合模式的强度
     */
    private float blendIntensity;

    /**
     * 高级混合模式图片的缩放类型
     */
    private int blendScaleType;

    /**
     * 彩虹数据
     */
    private List<RainbowData> rainbows;

    /**
     * Object.clone makes a shallow copy, so the lutImage and blendImage arrays stay shared with
     * the original and writes into one array show in both. Only the rainbow list is rebuilt, as a
     * new list holding copy() of each entry, so adding or removing rainbows on one filter leaves
     * the other's list alone. A null list stays null in the clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FilterData filterData = (FilterData) super.clone();
        // 复制彩虹数据
        if (rainbows != null) {
            // Replaces the shallow-copied reference, which still points at this object's list,
            // before it is filled.
            filterData.setRainbow(new ArrayList<RainbowData>());
            for (RainbowData rainbowData : rainbows) {
                filterData.getRainbow().add(rainbowData.copy());
            }
        }
        return filterData;
    }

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

    public String getLutImagePath() {
        return lutImagePath;
    }

    public void setLutImagePath(String lutImagePath) {
        this.lutImagePath = lutImagePath;
    }

    public byte[] getLutImage() {
        return lutImage;
    }

    public void setLutImage(byte[] lutImage) {
        this.lutImage = lutImage;
    }

    public float getLutIntensity() {
        return lutIntensity;
    }

    public void setLutIntensity(float lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    public String getBlendImagePath() {
        return blendImagePath;
    }

    public void setBlendImagePath(String blendImagePath) {
        this.blendImagePath = blendImagePath;
    }

    public byte[] getBlendImage() {
        return blendImage;
    }

    public void setBlendImage(byte[] blendImage) {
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

    public int getBlendScaleType() {
        return blendScaleType;
    }

    public void setBlendScaleType(int blendScaleType) {
        this.blendScaleType = blendScaleType;
    }

    /**
     * Returns the live list, not a copy, so changes made through it go straight into this filter.
     */
    public List<RainbowData> getRainbow() {
        return rainbows;
    }

    public void setRainbow(List<RainbowData> rainbows) {
        this.rainbows = rainbows;
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format. The Parcel constructor reads in exactly this order, so
     * adding, removing or reordering a field must be done in both places, or every later field is
     * misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.name);
        // The boolean is sent as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeString(this.lutImagePath);
        // A null array is accepted here and comes back as null from createByteArray, so images
        // that were never loaded stay null.
        dest.writeByteArray(this.lutImage);
        dest.writeFloat(this.lutIntensity);
        dest.writeString(this.blendImagePath);
        dest.writeByteArray(this.blendImage);
        dest.writeString(this.blendMode);
        dest.writeFloat(this.blendIntensity);
        dest.writeInt(this.blendScaleType);
        // A null list is written as a marker and read back as null, so a null list and an empty
        // list stay distinct after unparceling.
        dest.writeTypedList(this.rainbows);
    }

    public FilterData() {
    }

    protected FilterData(Parcel in) {
        this.id = in.readInt();
        this.index = in.readInt();
        this.name = in.readString();
        this.free = in.readByte() != 0;
        this.lutImagePath = in.readString();
        this.lutImage = in.createByteArray();
        this.lutIntensity = in.readFloat();
        this.blendImagePath = in.readString();
        this.blendImage = in.createByteArray();
        this.blendMode = in.readString();
        this.blendIntensity = in.readFloat();
        this.blendScaleType = in.readInt();
        // Each element is rebuilt through RainbowData.CREATOR, and the count written by
        // writeTypedList decides how many are read.
        this.rainbows = in.createTypedArrayList(RainbowData.CREATOR);
    }

    /**
     * The platform looks up this exact field name when it rebuilds a FilterData from a Parcel.
     */
    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel source) {
            return new FilterData(source);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    /**
     * Arrays.toString prints every byte of both image arrays, so the output grows with image size.
     */
    @Override
    public String toString() {
        return "FilterData{" +
                "id=" + id +
                ", index=" + index +
                ", name='" + name + '\'' +
                ", free=" + free +
                ", lutImagePath='" + lutImagePath + '\'' +
                ", lutImage=" + Arrays.toString(lutImage) +
                ", lutIntensity=" + lutIntensity +
                ", blendImagePath='" + blendImagePath + '\'' +
                ", blendImage=" + Arrays.toString(blendImage) +
                ", blendMode='" + blendMode + '\'' +
                ", blendIntensity=" + blendIntensity +
                ", blendScaleType=" + blendScaleType +
                ", rainbows=" + rainbows +
                '}';
    }
}
