/*
 * Carries the public fields of one media item, including strings, numbers, two string lists and a
 * list of coordinates, and flattens them to an Android Parcel and back. writeToParcel and the
 * Parcel constructor must handle every field in the same order and with the same types, since the
 * parcel holds no field names. CREATOR routes unparceling through that constructor.
 */
package com.belribex.magical;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MediaProject implements Parcelable {

  public String fontPath;
  public float posX;
  public float posY;
  public String filePath;
  public int startTime;
  public int endTime;
  public int color;
  public float alpha;
  public String text;
  public float scaleX;
  public float scaleY;
  public float rotation;
  public float offsetX;
  public float offsetY;
  public int layer;
  public String extraData;
  public float speed;
  public int index;
  public String title;
  public float volume;
  private String tag;

  public List<String> pathList;
  public List<String> textList;

  public List<Coordinate> keyFrames;

  public MediaProject() {
  }

  /**
   * Serializable so that writeList can store each key-frame point inside the parcel.
   */
  public static class Coordinate implements Serializable {

    public float x;
    public float y;
  }

  @Override
  public int describeContents() {
    // Zero: no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order is the wire format: the 24 values here are read back one for one in the
    // constructor below. Adding, dropping or reordering one here without the same change there
    // shifts every later read.
    dest.writeInt(this.startTime);
    dest.writeInt(this.endTime);
    dest.writeString(this.filePath);
    dest.writeFloat(this.scaleX);
    dest.writeFloat(this.scaleY);
    dest.writeFloat(this.rotation);
    dest.writeString(this.text);
    dest.writeFloat(this.alpha);
    dest.writeInt(this.color);
    dest.writeFloat(this.offsetX);
    dest.writeFloat(this.offsetY);
    dest.writeString(this.fontPath);
    dest.writeString(this.extraData);
    dest.writeInt(this.layer);
    dest.writeInt(this.index);
    dest.writeFloat(this.speed);
    dest.writeString(this.title);
    dest.writeFloat(this.volume);
    dest.writeFloat(this.posX);
    dest.writeFloat(this.posY);
    dest.writeString(this.tag);
    dest.writeStringList(this.pathList);
    dest.writeStringList(this.textList);
    dest.writeList(this.keyFrames);
  }

  protected MediaProject(Parcel in) {
    this.startTime = in.readInt();
    this.endTime = in.readInt();
    this.filePath = in.readString();
    this.scaleX = in.readFloat();
    this.scaleY = in.readFloat();
    this.rotation = in.readFloat();
    this.text = in.readString();
    this.alpha = in.readFloat();
    this.color = in.readInt();
    this.offsetX = in.readFloat();
    this.offsetY = in.readFloat();
    this.fontPath = in.readString();
    this.extraData = in.readString();
    this.layer = in.readInt();
    this.index = in.readInt();
    this.speed = in.readFloat();
    this.title = in.readString();
    this.volume = in.readFloat();
    this.posX = in.readFloat();
    this.posY = in.readFloat();
    this.tag = in.readString();
    // The string lists come back as new ArrayList instances.
    this.pathList = in.createStringArrayList();
    this.textList = in.createStringArrayList();
    // keyFrames is always a fresh ArrayList after unparceling, which readList fills using
    // Coordinate's class loader to resolve the element class.
    this.keyFrames = new ArrayList<>();
    in.readList(this.keyFrames, Coordinate.class.getClassLoader());
  }

  public static final Parcelable.Creator<MediaProject> CREATOR = new Parcelable.Creator<MediaProject>() {
    @Override
    public MediaProject createFromParcel(Parcel source) {
      return new MediaProject(source);
    }

    @Override
    public MediaProject[] newArray(int size) {
      return new MediaProject[size];
    }
  };
}
