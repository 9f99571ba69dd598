/*
 * Hands a saved video or GIF path to the media scanner along with a MIME type, so the file gets
 * indexed. Both public calls go through scan, which scans just that one path and asks for no
 * completion callback.
 */
package com.dallavan.videoeditorv2.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

// Makes saved files known to the device's gallery
public class GalleryHelper {
  public static void addVideo(Context context, String path, String name) {
    // The MIME subtype is whatever FileUtils.getFileExtension returns, minus its first character.
    scan(context, path, "video/" + FileUtils.getFileExtension(path).substring(1));
  }

  public static void addGif(Context context, String path, String name) {
    scan(context, path, "image/gif");
  }

  private static void scan(Context context, String path, String mimeType) {
    MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {mimeType}, null);
  }
}
