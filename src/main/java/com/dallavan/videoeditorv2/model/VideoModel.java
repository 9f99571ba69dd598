/*
 * Carries a video's path, name and length in ms as a string, fixed at construction, so it can
 * travel in a Bundle as a Parcelable.
 */
package com.dallavan.videoeditorv2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoModel implements Parcelable {
  private final String path;
  private final String name;
  private final String duration;

  public VideoModel(String path, String name, String duration) {
    this.path = path;
    this.name = name;
    this.duration = duration;
  }

  public String getPath() {
    return path;
  }

  public String getName() {
    return name;
  }

  // In milliseconds
  public String getDuration() {
    return duration;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Written in the order path, name, duration; createFromParcel reads in that order, relying on
    // Java's left-to-right argument evaluation, so both must change together.
    dest.writeString(path);
    dest.writeString(name);
    dest.writeString(duration);
  }

  public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
    @Override public VideoModel createFromParcel(Parcel in) {
      return new VideoModel(in.readString(), in.readString(), in.readString());
    }

    @Override public VideoModel[] newArray(int size) {
      return new VideoModel[size];
    }
  };
}
