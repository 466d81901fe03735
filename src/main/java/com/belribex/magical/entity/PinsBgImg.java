/*
 * Holds a background image reference, an int lock state and an id, and can travel in an Android
 * Parcel or through Java serialization. The Parcel constructor reads bgImg, lock and bid in
 * exactly the order writeToParcel writes them, so a new field has to go in at the same position in
 * both.
 */
package com.belribex.magical.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PinsBgImg implements Parcelable,Serializable,Cloneable {

    private static final long serialVersionUID = 7414239935495280922L;

    public static final int FREE = 1;
    /**
     * The lock values are 1 and 3; setLock accepts any int without checking it against these.
     */
    public static final int LOCK = 3;

    public static final String PURE_COLOR = "pureColor";
    public static final String GRADUAL_COLOR = "gradualColor";

    private String bgImg;
    /**
     * New instances, including those made by the no-argument constructor, start as FREE until
     * setLock changes them.
     */
    private int lock = FREE;
    private String bid;

    public PinsBgImg() {
    }

    /**
     * Must mirror writeToParcel: swapping two reads would misread the parcel bytes.
     */
    protected PinsBgImg(Parcel in) {
        bgImg = in.readString();
        lock = in.readInt();
        bid = in.readString();
    }

    public static final Creator<PinsBgImg> CREATOR = new Creator() {
        @Override
        public PinsBgImg createFromParcel(Parcel source) {
            return new PinsBgImg(source);
        }

        @Override
        public PinsBgImg[] newArray(int size) {
            return new PinsBgImg[size];
        }
    };

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bgImg);
        dest.writeInt(lock);
        dest.writeString(bid);
    }
}
