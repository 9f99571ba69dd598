/*
 * Holds a song's title, file path and length, fixed at construction.
 */
package com.dallavan.videoeditorv2.model;

public class MusicModel {
  private final String title;
  private final String path;
  private final long duration;

  public MusicModel(String title, String path, long duration) {
    this.title = title;
    this.path = path;
    this.duration = duration;
  }

  public String getTitle() {
    return title;
  }

  public String getPath() {
    return path;
  }

  // In milliseconds
  public long getDuration() {
    return duration;
  }
}
