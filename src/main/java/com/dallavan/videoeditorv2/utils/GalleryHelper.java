package com.dallavan.videoeditorv2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class GalleryHelper {
  public static void addVideo(Context context, String path, String name) {
    add(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, name,
        "video/" + FileUtils.getFileExtension(path).substring(1));
  }

  public static void addGif(Context context, String path, String name) {
    add(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, name, "image/gif");
  }

  private static void add(Context context, Uri uri, String path, String name, String mimeType) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, path);
    values.put(MediaStore.MediaColumns.TITLE, name);
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
    values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
    context.getContentResolver().insert(uri, values);
  }
}
