/*
 * Static helpers that query the media library for songs and videos, read a file's length and size
 * with MediaMetadataRetriever, and parse FFmpeg progress lines. Others match names ignoring case,
 * check file names, hide the keyboard and format lengths as mm:ss. No state is kept apart from the
 * compiled progress pattern.
 */
package com.dallavan.videoeditorv2.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.model.VideoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
  /**
   * Captures hours, minutes and whole seconds; the fraction after them is ignored.
   */
  private static final Pattern PROGRESS_TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");

  // The device's songs: media library audio marked as music, by title
  public static List<MusicModel> getSongs(Context context) {
    List<MusicModel> songs = new ArrayList<>();
    Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
        MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
    // A null cursor gives an empty list.
    if (cursor == null) return songs;
    if (cursor.moveToFirst()) {
      do {
        // Indexes 0, 1 and 2 follow the projection order: title, path, duration.
        songs.add(new MusicModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
      } while (cursor.moveToNext());
    }
    cursor.close();
    return songs;
  }

  public static List<MusicModel> searchSongs(List<MusicModel> songs, String query) {
    List<MusicModel> found = new ArrayList<>();
    for (MusicModel song : songs) {
      if (contains(song.getTitle(), query)) found.add(song);
    }
    return found;
  }

  public static boolean contains(String text, String query) {
    // An empty query matches every text.
    return text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
  }

  // The device's videos: at most limit of them (0: all), only under folder (null: anywhere), newest or oldest first
  public static List<VideoModel> getVideos(Context context, int limit, String folder, boolean newestFirst) {
    List<VideoModel> videos = new ArrayList<>();
    Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION},
        folder == null ? null : MediaStore.Video.Media.DATA + " LIKE ?", folder == null ? null : new String[] {folder + "%"},
        MediaStore.Video.Media.DATE_ADDED + (newestFirst ? " DESC" : " ASC"));
    if (cursor == null) return videos;
    if (cursor.moveToFirst()) {
      do {
        // The length is stored as its decimal string, the form VideoAdapter parses back.
        videos.add(new VideoModel(cursor.getString(0), cursor.getString(1), String.valueOf(cursor.getLong(2))));
      } while (cursor.moveToNext() && (limit == 0 || videos.size() < limit));
    }
    cursor.close();
    return videos;
  }

  // The extension with its dot, "" when the name has none
  public static String getFileExtension(String path) {
    int dot = path.lastIndexOf('.');
    // The dot must come after the last slash: "/a/b.mp4" gives ".mp4", while "/a.b/c" gives ""
    // because its dot is in a folder name.
    return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
  }

  public static boolean containsInvalidCharacter(String name) {
    // True when any of \ / : * ? " < > | appears anywhere in the name.
    return name.matches(".*[\\\\/:*?\"<>|].*");
  }

  public static void hideKeyboard(Activity activity) {
    View view = activity.getCurrentFocus();
    // Without a focused view, the window's decor view still gives a token to close the keyboard.
    if (view == null) view = activity.getWindow().getDecorView();
    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  // The length of a media file in ms, 0 when it can't be read
  public static long getDuration(String path) {
    // Relies on getMetadata returning "0" on failure, which parses to 0.
    return Long.parseLong(getMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
  }

  // A video's size as "WxH", "0x0" when it can't be read
  public static String getResolution(String path) {
    // Width and height come from two separate reads, so one can fail alone, giving "1920x0" for
    // instance.
    return getMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
        + getMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
  }

  // A numeric metadata value, "0" when it can't be read
  private static String getMetadata(String path, int key) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      String value = retriever.extractMetadata(key);
      retriever.release();
      return value == null ? "0" : value;
    } catch (Exception e) {
      return "0";
    }
  }

  // Seconds done, read from an FFmpeg progress line ("time=hh:mm:ss.xx"), at most total
  public static long getProgressTime(String line, long total) {
    Matcher matcher = PROGRESS_TIME.matcher(line);
    // Lines without a time count as 0.
    if (!matcher.find()) return 0;
    long seconds = Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
        + Long.parseLong(matcher.group(3));
    // "time=00:01:02.50" gives 62; with total 50 it gives 50.
    return Math.min(seconds, total);
  }

  public static void handleOutput(String output) {
    LogUtil.log(output);
  }

  public static String formatDuration(long ms) {
    // Minutes are not wrapped into hours: 125000 gives "02:05" and 3725000 gives "62:05".
    return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
  }
}
