/*
 * Holds the full state of a collage: source image paths, the layout, spacing and corner radius,
 * background colours or image, canvas size and margin, a window rectangle and the sub-canvases.
 * The getters for the image list, layout, background image, canvas margin and window rectangle
 * create and store an empty default on first call, so they never return null. getSubCanvasList can
 * still return null. The Parcel constructor reads fields in the order writeToParcel writes them,
 * with rlWindowRect before subCanvasList in both, unlike the declaration order.
 */
package com.belribex.magical.entity;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼接数据
 */
public class PinsData implements Parcelable,Serializable,Cloneable {

    private static final long serialVersionUID = -8598526785642928662L;

    private List<String> pinsImgList;
    private PinsLayout pinsLayout;                          //拼图布局
    /**
     * Defaults to 1, which under the width/height reading means a square layout; for example, 1.5
     * with a width of 900 gives a height of 600.
     */
    private float pinsLayoutScale =1;                       //拼图布局比例 (宽/高)
    private float pinsMargin;                               //拼图切图外边距
    private float pinsInternal;                             //拼图切图内圈距
    private float pinsRadius;                               //拼图切图圆角半径
    private String pinsBgStartColor;                        //拼图背景色1
    private String pinsBgEndColor;                          //拼图背景色2
    private PinsBgImg pinsBgImg;                            //拼图背景图(纯色/渐变色也当背景图)
    private int canvasWidth;                                //画布layout 宽度，对应原图
    private int canvasHeight;                               //画布layout 高度，对应原图
    private Rect canvasMargin;                              //画布拼图外边框

    private List<PinsSubCanvas> subCanvasList;              //拼图子画布
    private RectF rlWindowRect;

    public PinsData() {
    }

    /**
     * Must keep exactly the writeToParcel order; for example, reading subCanvasList before
     * rlWindowRect would misread the bytes or fail.
     */
    protected PinsData(Parcel in) {
        // A null list written by writeStringList comes back null here, and getPinsImgList then
        // replaces it lazily.
        pinsImgList = in.createStringArrayList();
        pinsLayout = in.readParcelable(PinsLayout.class.getClassLoader());
        pinsLayoutScale = in.readFloat();
        pinsMargin = in.readFloat();
        pinsInternal = in.readFloat();
        pinsRadius = in.readFloat();
        pinsBgStartColor = in.readString();
        pinsBgEndColor = in.readString();
        pinsBgImg = in.readParcelable(PinsBgImg.class.getClassLoader());
        canvasWidth = in.readInt();
        canvasHeight = in.readInt();
        // Rect and RectF are platform Parcelables, so they are read with their own class loaders,
        // like the app types.
        canvasMargin = in.readParcelable(Rect.class.getClassLoader());
        rlWindowRect = in.readParcelable(RectF.class.getClassLoader());
        // Rebuilds each element through PinsSubCanvas.CREATOR, pairing with the writeTypedList
        // call at the end of writeToParcel.
        subCanvasList = in.createTypedArrayList(PinsSubCanvas.CREATOR);
    }

    public static final Creator<PinsData> CREATOR = new Creator<PinsData>() {
        @Override
        public PinsData createFromParcel(Parcel in) {
            return new PinsData(in);
        }

        @Override
        public PinsData[] newArray(int size) {
            return new PinsData[size];
        }
    };

    public List<String> getPinsImgList() {
        // The new empty list is stored, so items added through the returned list stay in this
        // object.
        if(pinsImgList==null){
            pinsImgList = new ArrayList<String>();
        }
        return pinsImgList;
    }

    public void setPinsImgList(List<String> pinsImgList) {
        this.pinsImgList = pinsImgList;
    }

    public PinsLayout getPinsLayout() {
        // Same lazy pattern: one default PinsLayout is created and kept, so repeated calls return
        // the same object.
        if(pinsLayout==null){
            pinsLayout = new PinsLayout();
        }
        return pinsLayout;
    }

    public void setPinsLayout(PinsLayout pinsLayout) {
        this.pinsLayout = pinsLayout;
    }

    public float getPinsLayoutScale() {
        return pinsLayoutScale;
    }

    public void setPinsLayoutScale(float pinsLayoutScale) {
        this.pinsLayoutScale = pinsLayoutScale;
    }

    public float getPinsMargin() {
        return pinsMargin;
    }

    public void setPinsMargin(float pinsMargin) {
        this.pinsMargin = pinsMargin;
    }

    public float getPinsInternal() {
        return pinsInternal;
    }

    public void setPinsInternal(float pinsInternal) {
        this.pinsInternal = pinsInternal;
    }

    public float getPinsRadius() {
        return pinsRadius;
    }

    public void setPinsRadius(float pinsRadius) {
        this.pinsRadius = pinsRadius;
    }

    public String getPinsBgStartColor() {
        return pinsBgStartColor;
    }

    public void setPinsBgStartColor(String pinsBgStartColor) {
        this.pinsBgStartColor = pinsBgStartColor;
    }

    public String getPinsBgEndColor() {
        return pinsBgEndColor;
    }

    public void setPinsBgEndColor(String pinsBgEndColor) {
        this.pinsBgEndColor = pinsBgEndColor;
    }

    public PinsBgImg getPinsBgImg() {
        // Returns a stored PinsBgImg that starts as FREE, with a null image and id.
        if(pinsBgImg==null){
            pinsBgImg = new PinsBgImg();
        }
        return pinsBgImg;
    }

    public void setPinsBgImg(PinsBgImg pinsBgImg) {
        this.pinsBgImg = pinsBgImg;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public Rect getCanvasMargin() {
        // An all-zero Rect is created on first access and kept, so callers can set its sides in
        // place.
        if(canvasMargin==null){
            canvasMargin = new Rect();
        }
        return canvasMargin;
    }

    public void setCanvasMargin(Rect canvasMargin) {
        this.canvasMargin = canvasMargin;
    }

    public List<PinsSubCanvas> getSubCanvasList() {
        // Has no lazy default, unlike the other list getter, so callers must handle null.
        return subCanvasList;
    }

    public void setSubCanvasList(List<PinsSubCanvas> subCanvasList) {
        this.subCanvasList = subCanvasList;
    }

    public RectF getRlWindowRect() {
        if(rlWindowRect==null){
            rlWindowRect = new RectF();
        }
        return rlWindowRect;
    }

    public void setRlWindowRect(RectF rlWindowRect) {
        this.rlWindowRect = rlWindowRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields never touched by the lazy getters are still null here; they are written as null
        // markers and read back as null.
        dest.writeStringList(pinsImgList);
        dest.writeParcelable(pinsLayout, flags);
        dest.writeFloat(pinsLayoutScale);
        dest.writeFloat(pinsMargin);
        dest.writeFloat(pinsInternal);
        dest.writeFloat(pinsRadius);
        dest.writeString(pinsBgStartColor);
        dest.writeString(pinsBgEndColor);
        dest.writeParcelable(pinsBgImg, flags);
        dest.writeInt(canvasWidth);
        dest.writeInt(canvasHeight);
        dest.writeParcelable(canvasMargin, flags);
        dest.writeParcelable(rlWindowRect, flags);
        dest.writeTypedList(subCanvasList);
    }
}
