/*
 * Base class for the Robolectric tests. Before each test it installs a fake media library under
 * the media authority, makes every MediaPlayer source report 5000 ms with no prepare delay, and
 * grants the storage permissions. The media helpers write real files with ffmpeg, record them both
 * in the library and in ShadowMediaMetadataRetriever, and read them back with ffprobe, so both
 * tools must be on the PATH. The UI helpers advance the main looper after each action, so posted
 * work has run before the test checks the results.
 */
package com.dallavan.videoeditorv2;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import editor.videomontage.sdt.com.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

// The host's part: real media files made by Debian's ffmpeg, the media library, and taps on the app's screens
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
  protected MainActivity activity;

  @Before public void setUpHost() {
    ShadowContentResolver.registerProviderInternal("media", new MediaLibrary());
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "editor.videomontage.sdt.com.permission.BROADCAST");
  }

  /**
   * Runs a host command with stderr merged into stdout. All output is read before waiting, so a
   * full pipe can't stall the process. A non-zero exit fails the test with the output as the
   * message, and an IO error or interruption becomes an AssertionError.
   */
  protected static String run(String... command) {
    try {
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      assertEquals(output, 0, process.waitFor());
      return output;
    } catch (IOException | InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  // A video with a test picture and a tone, in the media library and known to the host's metadata reader
  protected static String video(String name, int seconds, String size) {
    ContentValues values = new ContentValues();
    // The library row gets the requested length, while the metadata reader below gets the length
    // ffprobe measures in the written file.
    values.put(MediaStore.Video.Media.DURATION, seconds * 1000);
    String path = addToLibrary(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "Movies/", values);
    // -shortest ends the file with the shorter input, and -g 5 puts a keyframe every 5 frames,
    // which is every 0.2 s at 25 fps.
    run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
        "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-g", "5", "-pix_fmt", "yuv420p", "-y", path);
    ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, String.valueOf(durationMs(path)));
    // size is a string like 160x120, split here into width and height strings for the metadata
    // reader.
    String[] wh = size(path).split("x");
    ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, wh[0]);
    ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, wh[1]);
    return path;
  }

  // A song in the media library: a tone, made real only when asked for
  protected static String song(String title, int seconds, boolean real) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Audio.Media.TITLE, title);
    values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
    values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
    String path = addToLibrary(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title + ".mp3", "Music/", values);
    // Without real, only the library row exists and the path is never written. ffmpeg picks the
    // output format from the .mp3 extension.
    if (real) run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=880:duration=" + seconds, "-y", path);
    return path;
  }

  // Puts a file in the media library, in a folder of the host's
  protected static String addToLibrary(Uri uri, String name, String folder, ContentValues values) {
    // folder is joined to name with no separator, so it must end with a slash. The file sits under
    // the app's external files folder.
    File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder + name);
    file.getParentFile().mkdirs();
    // These keys are written into the caller's values, which then become the stored row.
    values.put(MediaStore.MediaColumns.DATA, file.getPath());
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
    RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    return file.getPath();
  }

  // The host's media library: what the test puts in, each collection apart
  public static class MediaLibrary extends ContentProvider {
    /**
     * Rows are kept per exact Uri, in insertion order.
     */
    private final Map<Uri, List<ContentValues>> items = new HashMap<>();

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      items.computeIfAbsent(uri, key -> new ArrayList<>()).add(values);
      return uri;
    }

    /**
     * Ignores selection, args and order and returns every row of that Uri with the asked columns,
     * null where a row lacks one. projection must not be null.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      for (ContentValues item : items.getOrDefault(uri, new ArrayList<>())) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < row.length; i++) row[i] = item.get(projection[i]);
        cursor.addRow(row);
      }
      return cursor;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  protected static long durationMs(String path) {
    // ffprobe prints seconds, for example 2.040000, which becomes 2040.
    return Math.round(1000 * Double.parseDouble(
        run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)));
  }

  protected static String size(String path) {
    // Prints the first video stream as width x height, for example 160x120.
    return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
        "-of", "csv=s=x:p=0", path);
  }

  protected void launch() {
    // setup takes the activity through create, start and resume until it is visible.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
  }

  protected static void idle() {
    // Advances the main looper's clock by 300 ms, running every task that falls due in that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  // Runs the main thread until the FFmpeg command has ended and its results are handed on
  protected static void awaitFfmpeg() throws InterruptedException {
    // Polls every 50 ms for at most 60 s, running main looper tasks in between. The last sleep and
    // idle let callbacks posted after the command ends run as well.
    long end = System.currentTimeMillis() + 60000;
    idle();
    while (FFmpeg.getInstance(null).isFFmpegCommandRunning() && System.currentTimeMillis() < end) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Thread.sleep(200);
    idle();
  }

  protected Fragment top() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
  }

  protected static void tap(View view) {
    view.performClick();
    idle();
  }

  protected static void tapRow(RecyclerView list, int position) {
    // The row must already be laid out, since findViewHolderForAdapterPosition returns null
    // otherwise.
    tap(list.findViewHolderForAdapterPosition(position).itemView);
  }

  protected static String rowTitle(RecyclerView list, int position) {
    return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title))
        .getText().toString();
  }

  // Drags a thumb of a range bar from one place to another, as fractions of the bar
  protected static void drag(View bar, float from, float to) {
    // Mirrors RangeSeekBar's geometry: with density 1 and width 220 the track is 200 px, so from =
    // 1 puts DOWN at x 210. DOWN picks the thumb, MOVE takes it to the target, and UP tells the
    // bar's listener.
    float radius = 10 * bar.getResources().getDisplayMetrics().density;
    float width = bar.getWidth() - 2 * radius;
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, radius + width * from, 5, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, radius + width * to, 5, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, radius + width * to, 5, 0));
    idle();
  }


  protected static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }
}
