package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One rainbow (light leak) layer of a filter. The .wf files in use carry none, so it holds no
 * values yet.
 */
public class RainbowData implements Parcelable, Serializable {

    public RainbowData() {
    }

    public RainbowData copy() {
        return new RainbowData();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RainbowData> CREATOR = new Creator<RainbowData>() {
        @Override
        public RainbowData createFromParcel(Parcel source) {
            return new RainbowData();
        }

        @Override
        public RainbowData[] newArray(int size) {
            return new RainbowData[size];
        }
    };
}
