/*
 * A single test that builds MainActivity on a 360x640 dp xhdpi screen (720x1280 px) with native
 * graphics, then runs pending main looper work before dumping and drawing the decor view.
 */
package com.dallavan.videoeditorv2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// Starts the app in its host (Robolectric): prints what the main screen shows and saves it as target/main-screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  @Test public void start() throws IOException {
    View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    shadowOf(Looper.getMainLooper()).idle();
    print(screen);
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The target folder must already exist, since FileOutputStream creates no folders. The bitmap
    // takes the decor view's laid-out size.
    try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private static void print(View view) {
    // An invisible or gone view hides its whole subtree. Text views are printed depth-first, in
    // child order.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) System.out.println("[" + ((TextView) view).getText() + "]");
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}
