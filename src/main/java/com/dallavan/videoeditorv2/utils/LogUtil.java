/*
 * Writes debug-level messages to the system log under one fixed tag.
 */
package com.dallavan.videoeditorv2.utils;

import android.util.Log;

public class LogUtil {
  private static final String TAG = "VideoEditor";

  public static void log(String message) {
    Log.d(TAG, message);
  }
}
