/*
 * Holds the default shared preferences for the whole process. init must run before getInstance,
 * which returns null until then; get reads typed values from the stored preferences.
 */
package com.dallavan.videoeditorv2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
  private static PreferenceHelper instance;
  private final SharedPreferences preferences;

  private PreferenceHelper(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public static void init(Context context) {
    instance = new PreferenceHelper(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public static PreferenceHelper getInstance() {
    return instance;
  }

  /**
   * Reads the whole preference map and returns the stored value only if it is of the asked type. A
   * missing key gives defaultValue, and so does, say, an Integer asked for as Long.
   */
  public <T> T get(String key, Class<T> type, T defaultValue) {
    Object value = preferences.getAll().get(key);
    return type.isInstance(value) ? type.cast(value) : defaultValue;
  }
}
