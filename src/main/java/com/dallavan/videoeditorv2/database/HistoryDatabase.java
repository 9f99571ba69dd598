/*
 * Keeps one row per saved file in the SQLite table history, written by addHistory after a save and
 * read back by getHistory for the saved-files list. One shared instance is held, bound to the
 * application context.
 */
package com.dallavan.videoeditorv2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The files the app has saved; type 0 for videos, 2 for GIFs
public class HistoryDatabase extends SQLiteOpenHelper {
  private static HistoryDatabase instance;
  private final Context context;

  private HistoryDatabase(Context context) {
    super(context, "history.db", null, 1);
    this.context = context;
  }

  public static synchronized HistoryDatabase getInstance(Context context) {
    // A new helper is made only when none exists or the application context differs, and only the
    // application context is kept, never an activity.
    if (instance == null || instance.context != context.getApplicationContext()) {
      instance = new HistoryDatabase(context.getApplicationContext());
    }
    return instance;
  }

  @Override public void onCreate(SQLiteDatabase db) {
    // Size and resolution are TEXT; readers parse size back to a whole number of bytes.
    db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT,"
        + " duration INTEGER, size TEXT, type INTEGER, resolution TEXT, extra TEXT)");
  }

  /**
   * At version 1 no upgrade ever runs.
   */
  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void addHistory(String name, String path, long duration, String size, int type, String resolution,
      String extra) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("path", path);
    values.put("duration", duration);
    values.put("size", size);
    values.put("type", type);
    values.put("resolution", resolution);
    values.put("extra", extra);
    getWritableDatabase().insert("history", null, values);
  }

  // The saved files of one type, newest first
  public Cursor getHistory(int type) {
    // The caller owns the returned cursor and must close it.
    return getReadableDatabase().query("history", null, "type = ?", new String[] {String.valueOf(type)}, null, null,
        "_id DESC");
  }
}
