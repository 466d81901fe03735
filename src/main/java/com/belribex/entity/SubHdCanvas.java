/*
 * Describes one piece of an HD collage canvas: its area and paddings, the image inside it, and how
 * that image is coloured, faded, tiled, rounded and rotated. It moves only as a Parcelable, for
 * example inside HdCanvas's list. Enum fields are parcelled as their ordinal, with -1 for null.
 * Arrays and Parcelable fields use Parcel's null-aware writers, so each object field may be null
 * on either side.
 */
package com.belribex.entity;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 高清画布中的一块：所在区域和内边距、图片区域、角度、透明度、背景色或渐变、图片（路径或字节）、
 * 平铺方式、圆角、旋转中心。postProcess 0 为背景，1 为相框（要加滤镜）。
 */
public class SubHdCanvas implements Parcelable {

    /**
     * Both enums travel by ordinal, so reordering or inserting constants changes what an already
     * written parcel decodes to.
     */
    public enum GradientMode {
        LINEAR_GRADIENT
    }

    public enum Orientation {
        TOP_BOTTOM, LEFT_RIGHT
    }

    private Rect canvasLTRB;
    private Rect canvasPaddings;
    private RectF imageLTRB;
    private float imageAngle;
    /**
     * Starts at 1, full opacity, when never set.
     */
    private float imageAlpha = 1f;
    private int postProcess;
    private boolean fullHdCanvas;
    private int[] imageBgColor;
    private GradientMode gradientMode;
    private Orientation orientation;
    private byte[] imageByte;
    private Shader.TileMode imageTileMode;
    private float[] roundCorners;
    private PointF rotationPoint;
    private String imagePath;

    public SubHdCanvas() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, because the parcel holds no field
     * names.
     */
    protected SubHdCanvas(Parcel in) {
        canvasLTRB = in.readParcelable(Rect.class.getClassLoader());
        canvasPaddings = in.readParcelable(Rect.class.getClassLoader());
        imageLTRB = in.readParcelable(RectF.class.getClassLoader());
        imageAngle = in.readFloat();
        imageAlpha = in.readFloat();
        postProcess = in.readInt();
        fullHdCanvas = in.readByte() != 0;
        imageBgColor = in.createIntArray();
        int mode = in.readInt();
        // -1 restores null. Any other value indexes values(), so an ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        gradientMode = mode < 0 ? null : GradientMode.values()[mode];
        int orient = in.readInt();
        // For example LEFT_RIGHT is written as 1 and comes back as Orientation.values()[1].
        orientation = orient < 0 ? null : Orientation.values()[orient];
        imageByte = in.createByteArray();
        int tile = in.readInt();
        // TileMode is the platform's enum, so the ordinal decodes right only when writer and
        // reader share its constant order.
        imageTileMode = tile < 0 ? null : Shader.TileMode.values()[tile];
        roundCorners = in.createFloatArray();
        rotationPoint = in.readParcelable(PointF.class.getClassLoader());
        imagePath = in.readString();
    }

    public Rect getCanvasLTRB() {
        return canvasLTRB;
    }

    public void setCanvasLTRB(Rect canvasLTRB) {
        this.canvasLTRB = canvasLTRB;
    }

    public Rect getCanvasPaddings() {
        return canvasPaddings;
    }

    public void setCanvasPaddings(Rect canvasPaddings) {
        this.canvasPaddings = canvasPaddings;
    }

    public RectF getImageLTRB() {
        return imageLTRB;
    }

    public void setImageLTRB(RectF imageLTRB) {
        this.imageLTRB = imageLTRB;
    }

    public float getImageAngle() {
        return imageAngle;
    }

    public void setImageAngle(float imageAngle) {
        this.imageAngle = imageAngle;
    }

    public float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public int getPostProcess() {
        return postProcess;
    }

    public void setPostProcess(int postProcess) {
        this.postProcess = postProcess;
    }

    public boolean isFullHdCanvas() {
        return fullHdCanvas;
    }

    public void setFullHdCanvas(boolean fullHdCanvas) {
        this.fullHdCanvas = fullHdCanvas;
    }

    public int[] getImageBgColor() {
        return imageBgColor;
    }

    public void setImageBgColor(int[] imageBgColor) {
        this.imageBgColor = imageBgColor;
    }

    public void setGradientMode(GradientMode gradientMode) {
        this.gradientMode = gradientMode;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public Shader.TileMode getImageTileMode() {
        return imageTileMode;
    }

    public void setImageTileMode(Shader.TileMode imageTileMode) {
        this.imageTileMode = imageTileMode;
    }

    public float[] getRoundCorners() {
        return roundCorners;
    }

    public void setRoundCorners(float[] roundCorners) {
        this.roundCorners = roundCorners;
    }

    public PointF getRotationPoint() {
        return rotationPoint;
    }

    public void setRotationPoint(PointF rotationPoint) {
        this.rotationPoint = rotationPoint;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(canvasLTRB, flags);
        dest.writeParcelable(canvasPaddings, flags);
        dest.writeParcelable(imageLTRB, flags);
        dest.writeFloat(imageAngle);
        dest.writeFloat(imageAlpha);
        dest.writeInt(postProcess);
        dest.writeByte((byte) (fullHdCanvas ? 1 : 0));
        dest.writeIntArray(imageBgColor);
        // Writes -1 for a null mode, so the reader can tell it apart from ordinal 0,
        // LINEAR_GRADIENT.
        dest.writeInt(gradientMode == null ? -1 : gradientMode.ordinal());
        dest.writeInt(orientation == null ? -1 : orientation.ordinal());
        // The image bytes are copied whole into the parcel. A null array writes a marker and reads
        // back as null.
        dest.writeByteArray(imageByte);
        dest.writeInt(imageTileMode == null ? -1 : imageTileMode.ordinal());
        dest.writeFloatArray(roundCorners);
        dest.writeParcelable(rotationPoint, flags);
        dest.writeString(imagePath);
    }

    public static final Creator<SubHdCanvas> CREATOR = new Creator<SubHdCanvas>() {
        @Override
        public SubHdCanvas createFromParcel(Parcel source) {
            return new SubHdCanvas(source);
        }

        @Override
        public SubHdCanvas[] newArray(int size) {
            return new SubHdCanvas[size];
        }
    };
}
