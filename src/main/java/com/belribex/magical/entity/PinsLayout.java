/*
 * Carries a saved work's layout choice through a Parcel or through Java serialization. The Parcel
 * constructor reads the five fields in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together. Layout id, lock and freedom can be set but have
 * no getter here; the position and the layout JSON string can be read back.
 */
package com.belribex.magical.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The collage layout chosen for a saved work: its position in the layout strip, its id, its
 * unlock type, whether it is a free layout, and its layout JSON so the work reopens with it.
 */
public class PinsLayout implements Parcelable, Serializable {

    /**
     * A fixed value stops Java deserialization from rejecting stored objects when the class
     * changes in a compatible way.
     */
    private static final long serialVersionUID = 1L;
    private int layoutPos;
    private String layoutId;
    private int lock;
    private int freedom;
    private String layoutJson;

    public PinsLayout() {
    }

    /**
     * Reads must match writeToParcel's order: int, string, int, int, string; any mismatch shifts
     * every later field.
     */
    protected PinsLayout(Parcel in) {
        layoutPos = in.readInt();
        layoutId = in.readString();
        lock = in.readInt();
        freedom = in.readInt();
        layoutJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layoutPos);
        dest.writeString(layoutId);
        dest.writeInt(lock);
        dest.writeInt(freedom);
        dest.writeString(layoutJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel to rebuild instances, e.g. from an Intent extra or a parcelled array.
     */
    public static final Creator<PinsLayout> CREATOR = new Creator<PinsLayout>() {
        @Override
        public PinsLayout createFromParcel(Parcel source) {
            return new PinsLayout(source);
        }

        @Override
        public PinsLayout[] newArray(int size) {
            return new PinsLayout[size];
        }
    };

    public int getLayoutPos() {
        return layoutPos;
    }

    public void setLayoutPos(int layoutPos) {
        this.layoutPos = layoutPos;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setFreedom(int freedom) {
        this.freedom = freedom;
    }

    public String getLayoutJson() {
        return layoutJson;
    }

    public void setLayoutJson(String layoutJson) {
        this.layoutJson = layoutJson;
    }
}
