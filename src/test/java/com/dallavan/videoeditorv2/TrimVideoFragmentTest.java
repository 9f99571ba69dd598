/*
 * Exercises the trim screen end to end under Robolectric. Each test puts a generated clip in the
 * media library, opens it from the first row of the main list, drags the timeline to set a range
 * and taps trim. The name dialog is filled through nameFile, and awaitFfmpeg must run before the
 * saved file is read back from the app's output folder. A successful save ends on the output list,
 * where the newest file is the first row.
 */
package com.dallavan.videoeditorv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.dallavan.videoeditorv2.fragment.OutputFragment;
import com.dallavan.videoeditorv2.fragment.TrimVideoFragment;

import editor.videomontage.sdt.com.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TrimVideoFragmentTest extends AppTestSupport {
  private View timeline;

  /**
   * Must run before any drag, because it fills the timeline field that the drag steps use.
   */
  private void openEditor() {
    launch();
    tapRow(activity.findViewById(R.id.rv_list), 0);
    assertTrue(top() instanceof TrimVideoFragment);
    timeline = activity.findViewById(R.id.video_timeline);
  }

  /**
   * Builds the path of a file in the BsVideoEditor folder of external storage, which is where the
   * saved outputs are checked.
   */
  private static String saved(String name) {
    return new File(Environment.getExternalStorageDirectory(), "BsVideoEditor/" + name).getPath();
  }

  /**
   * Reads the most recent dialog, so call it right after the tap that opens the name dialog. It
   * returns the dialog so the caller can press its OK or other controls.
   */
  private static Dialog nameFile(String name) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
    return dialog;
  }

  /**
   * Only valid while the OutputFragment is on top; it reads the row text of that fragment's
   * lv_output list.
   */
  private String savedRow(int position) {
    return (String) ((ListView) top().getView().findViewById(R.id.lv_output)).getItemAtPosition(position);
  }

  @Test public void trimSavesTheChosenRangeAsIsOrSmallerAndListsIt() throws Exception {
    video("clip.mp4", 4, "320x240");
    openEditor();
    // Moves the start handle from 0 to a quarter and the end handle from the right end to three
    // quarters. For the 4 s clip that selects 1000 ms to 3000 ms, which is why the saved file is
    // expected to last about 2000 ms.
    drag(timeline, 0, 0.25f);
    drag(timeline, 1, 0.75f);

    // the preview plays from the range start and stops at its end
    VideoView preview = activity.findViewById(R.id.video_view);
    // The shadowed VideoView has no duration of its own, so it is given the clip's 4000 ms.
    shadowOf(preview).setDuration(4000);
    tap(activity.findViewById(R.id.foreground_video));
    assertTrue(preview.isPlaying());
    assertEquals(1000, preview.getCurrentPosition());
    // Seeking to the range end at 3000 ms and idling lets the fragment stop playback at the end of
    // the range.
    preview.seekTo(3000);
    idle();
    assertFalse(preview.isPlaying());
    // Two more taps toggle playback twice, so the preview is left paused.
    tap(activity.findViewById(R.id.foreground_video));
    tap(activity.findViewById(R.id.foreground_video));
    assertFalse(preview.isPlaying());

    tap(activity.findViewById(R.id.tv_trim));
    tap(nameFile("fast").findViewById(R.id.tv_ok));
    awaitFfmpeg();
    assertEquals(2000, durationMs(saved("fast.mp4")), 300);
    assertEquals("320x240", size(saved("fast.mp4")));
    assertEquals(activity.getString(R.string.save_video_success), toast());
    assertTrue(top() instanceof OutputFragment);
    assertTrue(savedRow(0).startsWith("fast\n"));

    // Popping the output screen goes back to the trim screen, and the range set above still
    // applies.
    activity.getSupportFragmentManager().popBackStack();
    idle();
    tap(activity.findViewById(R.id.tv_trim));
    Dialog dialog = nameFile("small");
    // Turns on the converting save path. Spinner entry 1 then scales 320x240 down to 192x144, as
    // the assertion below expects.
    tap(dialog.findViewById(R.id.view_slow_convert));
    ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(1);
    idle();
    tap(dialog.findViewById(R.id.tv_ok));
    awaitFfmpeg();
    assertEquals("192x144", size(saved("small.mp4")));
    assertEquals(2000, durationMs(saved("small.mp4")), 300);
    assertTrue(savedRow(0).startsWith("small\n"));
    assertTrue(savedRow(1).startsWith("fast\n"));
  }

  @Test public void trimRefusesShortRangesAndBadNamesAndCancels() throws IOException, InterruptedException {
    video("short.mp4", 3, "160x120");
    openEditor();
    // Dragging the end handle to a tenth of the 3 s clip leaves about 0.3 s, which is refused with
    // time_fail. The next drag restores the full range.
    drag(timeline, 1, 0.1f);
    tap(activity.findViewById(R.id.tv_trim));
    assertEquals(activity.getString(R.string.time_fail), toast());
    drag(timeline, 0.1f, 1);

    tap(activity.findViewById(R.id.tv_trim));
    // A name of only a space counts as empty, a colon is refused as a bad character, and an
    // existing file is refused as taken.
    Dialog dialog = nameFile(" ");
    tap(dialog.findViewById(R.id.tv_ok));
    assertEquals(activity.getString(R.string.name_file_can_not_empty), toast());
    tap(nameFile("a:b").findViewById(R.id.tv_ok));
    assertEquals(activity.getString(R.string.name_file_can_not_contain_character), toast());
    // The output folder may not exist yet, so it is created before taken.mp4 is placed in it.
    new File(saved("")).mkdirs();
    assertTrue(new File(saved("taken.mp4")).createNewFile());
    tap(nameFile("taken").findViewById(R.id.tv_ok));
    assertEquals(activity.getString(R.string.name_file_exist), toast());

    tap(activity.findViewById(R.id.tv_trim));
    nameFile("cancelled").findViewById(R.id.tv_ok).performClick();
    ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
    awaitFfmpeg();
    assertFalse(new File(saved("cancelled.mp4")).exists());
    assertTrue(top() instanceof TrimVideoFragment);
  }

  @Test public void gifIsRefusedOver20SecondsAndSavedWithin() throws InterruptedException {
    video("long.mp4", 21, "160x120");
    openEditor();
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
    idle();
    tap(activity.findViewById(R.id.tv_trim));
    assertEquals(activity.getString(R.string.not_convert_to_gif), toast());

    // Pulling the end handle to the middle brings the range under the GIF limit.
    drag(timeline, 1, 0.5f);
    tap(activity.findViewById(R.id.tv_trim));
    // In GIF mode the name dialog is an AlertDialog, confirmed with its positive button.
    tap(((AlertDialog) nameFile("anim")).getButton(Dialog.BUTTON_POSITIVE));
    awaitFfmpeg();
    // A GIF file begins with the bytes GIF8, so this confirms the output format.
    assertEquals("GIF8", run("head", "-c", "4", saved("anim.gif")));
    assertEquals(11000, durationMs(saved("anim.gif")), 300);
    assertTrue(savedRow(0).startsWith("anim\n"));
  }

  @Test public void aFileWhoseLengthCantBeReadIsRefused() {
    // The library entry has empty ContentValues, so it carries no duration and its length cannot
    // be read.
    addToLibrary(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "broken.mp4", "Movies/", new ContentValues());
    launch();
    tapRow(activity.findViewById(R.id.rv_list), 0);
    assertEquals(activity.getString(R.string.not_support_this_file), toast());
    // No fragment was pushed, and the main screen stays visible.
    assertNull(top());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.main_screen).getVisibility());
  }
}
