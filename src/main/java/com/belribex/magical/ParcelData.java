/*
 * Holds nine values (strings, ints and a flag) and copies them to and from an Android Parcel
 * through CREATOR.
 */
package com.belribex.magical;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelData implements Parcelable {

  private String name;
  private String path;
  private int width;
  private int height;
  public String artist;
  public String album;
  private int duration;
  private boolean enabled;
  private String extra;

  public ParcelData() {
  }

  @Override
  public int describeContents() {
    // Zero: nothing here is a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // These nine writes are the wire format and must match the reads in the constructor one for
    // one, in order and type.
    dest.writeString(name);
    dest.writeString(path);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeString(artist);
    dest.writeString(album);
    dest.writeInt(duration);
    // The flag travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
    dest.writeByte(enabled ? (byte) 1 : (byte) 0);
    dest.writeString(extra);
  }

  protected ParcelData(Parcel in) {
    name = in.readString();
    path = in.readString();
    width = in.readInt();
    height = in.readInt();
    artist = in.readString();
    album = in.readString();
    duration = in.readInt();
    enabled = in.readByte() != 0;
    extra = in.readString();
  }

  public static final Parcelable.Creator<ParcelData> CREATOR = new Parcelable.Creator() {
    @Override
    public ParcelData createFromParcel(Parcel source) {
      return new ParcelData(source);
    }

    @Override
    public ParcelData[] newArray(int size) {
      return new ParcelData[size];
    }
  };
}
