/*
 * Builds toasts whose view is a padded, white-text label with a background colour chosen by type.
 */
package com.dallavan.videoeditorv2.utils.toast;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
  public static final int DURATION = Toast.LENGTH_SHORT;
  // The look of each type: 0 plain, 1 success, 2 notice, 3 error
  private static final int[] COLORS = {0xFF424242, 0xFF2E7D32, 0xFF1565C0, 0xFFC62828};

  /**
   * type indexes COLORS, so only 0 to 3 are accepted; any other value throws
   * ArrayIndexOutOfBoundsException. duration goes straight to Toast.makeText, and DURATION is one
   * value it can take.
   */
  public static Toast create(Context context, String text, int duration, int type) {
    Toast toast = Toast.makeText(context, text, duration);
    TextView view = new TextView(context);
    view.setText(text);
    view.setTextColor(Color.WHITE);
    view.setPadding(32, 16, 32, 16);
    view.setBackgroundColor(COLORS[type]);
    toast.setView(view);
    return toast;
  }
}
