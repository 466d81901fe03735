/*
 * Describes a whole collage output as data: canvas size, margins, a longest-side limit, the output
 * path and the pieces drawn onto it. It travels only as a Parcelable, not through Java
 * serialization, and each piece is a SubHdCanvas parcelled inside it.
 */
package com.belribex.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 拼图高清输出的画布：尺寸、边距、最长边、输出路径和子画布列表
 */
public class HdCanvas implements Parcelable {

    private Rect margins;
    private int maxDimension;
    private int width;
    private int height;
    private String outputPath;
    private List<SubHdCanvas> subHdList;

    public HdCanvas() {
    }

    protected HdCanvas(Parcel in) {
        // readParcelable rebuilds the Rect, or returns null if null was written; the class loader
        // lets it find the Rect class.
        margins = in.readParcelable(Rect.class.getClassLoader());
        maxDimension = in.readInt();
        width = in.readInt();
        height = in.readInt();
        outputPath = in.readString();
        // createTypedArrayList rebuilds each piece through SubHdCanvas.CREATOR into a new
        // ArrayList, or returns null when a null list was written.
        subHdList = in.createTypedArrayList(SubHdCanvas.CREATOR);
    }

    public Rect getMargins() {
        return margins;
    }

    public void setMargins(Rect margins) {
        this.margins = margins;
    }

    public int getMaxDimension() {
        return maxDimension;
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public List<SubHdCanvas> getSubHdList() {
        return subHdList;
    }

    public void setSubHdList(List<SubHdCanvas> subHdList) {
        this.subHdList = subHdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since values are read back
        // by position.
        dest.writeParcelable(margins, flags);
        dest.writeInt(maxDimension);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(outputPath);
        dest.writeTypedList(subHdList);
    }

    public static final Creator<HdCanvas> CREATOR = new Creator<HdCanvas>() {
        @Override
        public HdCanvas createFromParcel(Parcel source) {
            return new HdCanvas(source);
        }

        @Override
        public HdCanvas[] newArray(int size) {
            return new HdCanvas[size];
        }
    };
}
