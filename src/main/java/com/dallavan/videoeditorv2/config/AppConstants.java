/*
 * Holds a shared work folder path and a helper that deletes a file without checking whether it
 * succeeded.
 */
package com.dallavan.videoeditorv2.config;

import android.os.Environment;

import java.io.File;

public class AppConstants {
  // The app's folder for work files, such as the cut song
  public static final File tempDir = new File(Environment.getExternalStorageDirectory(), "BsVideoEditor/.temp");

  public static void deleteFile(File file) {
    file.delete();
  }
}
