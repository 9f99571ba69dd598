/*
 * Drives the music flow from a 2 s, 160x120 library video opened in the editor's third tab. It
 * covers the chooser's list and search, preview playback through the shadow media player, songs
 * that fail to load, cutting the chosen part, and mixing it into a saved video. Songs are library
 * rows, written as real tones only where ffmpeg has to process them. Private fragment fields are
 * read by reflection.
 */
package com.dallavan.videoeditorv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallavan.videoeditorv2.fragment.ChooseMusicFragment;
import com.dallavan.videoeditorv2.fragment.OutputFragment;
import com.dallavan.videoeditorv2.fragment.TrimVideoFragment;

import editor.videomontage.sdt.com.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

// The editor's Add music tab and the song chooser it opens
public class ChooseMusicFragmentTest extends AppTestSupport {
  private TrimVideoFragment editor;
  private ChooseMusicFragment chooser;
  private RecyclerView songs;

  private void openEditorOnMusicTab() {
    video("clip.mp4", 2, "160x120");
    launch();
    tapRow(activity.findViewById(R.id.rv_list), 0);
    editor = (TrimVideoFragment) top();
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
    idle();
  }

  private void openChooser() {
    tap(activity.findViewById(R.id.view_choose_music));
    chooser = (ChooseMusicFragment) top();
    songs = activity.findViewById(R.id.rvMusicList);
  }

  private boolean playing() {
    // Reads the chooser's private mediaPlayer field by name, so that name must stay in step with
    // ChooseMusicFragment.
    return ReflectionHelpers.<MediaPlayer>getField(chooser, "mediaPlayer").isPlaying();
  }

  private String shownSong() {
    return ((TextView) activity.findViewById(R.id.tv_name_song)).getText().toString();
  }

  private static double maxVolume(String path, String from, String length) {
    // volumedetect prints its max_volume line to stderr, which run merges into the output. -f null
    // - decodes the window without writing a file.
    Matcher volume = Pattern.compile("max_volume: (\\S+) dB")
        .matcher(run("ffmpeg", "-ss", from, "-t", length, "-i", path, "-af", "volumedetect", "-f", "null", "-"));
    assertTrue(volume.find());
    return Double.parseDouble(volume.group(1));
  }

  @Test public void listsAndSearchesTheSongs() {
    song("Morning", 5, false);
    song("Night", 5, false);
    openEditorOnMusicTab();
    openChooser();
    assertEquals(2, songs.getAdapter().getItemCount());
    assertEquals(View.GONE, chooser.getView().findViewById(R.id.tv_no_audio).getVisibility());

    ((SearchView) chooser.getToolbar().getMenu().findItem(R.id.item_search).getActionView()).setQuery("nIG", false);
    idle();
    assertEquals(1, songs.getAdapter().getItemCount());
    assertEquals("Night", rowTitle(songs, 0));
  }

  @Test public void saysWhenThereAreNoSongs() {
    openEditorOnMusicTab();
    openChooser();
    assertEquals(View.VISIBLE, chooser.getView().findViewById(R.id.tv_no_audio).getVisibility());
  }

  @Test public void previewPlaysPausesSkipsAndStopsAtTheRangeEnd() {
    song("Morning", 5, false);
    song("Night", 5, false);
    openEditorOnMusicTab();
    openChooser();
    String first = rowTitle(songs, 0);
    tapRow(songs, 0);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.lnView).getVisibility());
    assertEquals(first, shownSong());
    assertTrue(playing());
    tap(activity.findViewById(R.id.iv_play));
    assertFalse(playing());
    tap(activity.findViewById(R.id.iv_next));
    assertFalse(first.equals(shownSong()));
    assertTrue(playing());
    tap(activity.findViewById(R.id.iv_previous));
    assertEquals(first, shownSong());

    // The shadow player reports 5000 ms, so pulling the right thumb from the end to 0.4 puts it at
    // 2000 ms. The drag itself pauses the preview.
    drag(activity.findViewById(R.id.rangeSeekbar), 1, 0.4f);
    assertFalse(playing());
    tap(activity.findViewById(R.id.iv_play));
    assertTrue(playing());
    // Three seconds of looper time outlast the 2000 ms range, so playback must have stopped by
    // itself.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    assertFalse(playing());
  }

  @Test public void playAfterTheSongEndedWithNoSongFoundDoesNothing() {
    song("Morning", 5, false);
    openEditorOnMusicTab();
    openChooser();
    tapRow(songs, 0);
    // Drags the left thumb from the start to 0.99 of 5000 ms, which is 4950 ms.
    drag(activity.findViewById(R.id.rangeSeekbar), 0, 0.99f);
    tap(activity.findViewById(R.id.iv_play));
    assertFalse(playing());
    ((SearchView) chooser.getToolbar().getMenu().findItem(R.id.item_search).getActionView()).setQuery("zzz", false);
    tap(activity.findViewById(R.id.iv_play));
    assertEquals("Morning", shownSong());
  }

  @Test public void aSongThatFailsToLoadGivesWayToTheNext() {
    // The shadow player throws only for this song's source, so the chooser has to move on to Fine.
    ShadowMediaPlayer.addException(DataSource.toDataSource(song("Broken", 5, false)), new IOException("unreadable"));
    song("Fine", 5, false);
    openEditorOnMusicTab();
    openChooser();
    assertEquals("Broken", rowTitle(songs, 0));
    tapRow(songs, 0);
    assertEquals("Fine", shownSong());
    assertTrue(playing());
  }

  @Test public void doneCutsTheChosenPartForTheEditor() throws InterruptedException {
    song("Tone", 5, true);
    openEditorOnMusicTab();
    openChooser();
    chooser.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
    // Pressing Done with no song chosen only shows a warning.
    assertEquals(activity.getString(R.string.you_not_add_music), toast());

    tapRow(songs, 0);
    View range = activity.findViewById(R.id.rangeSeekbar);
    // The left thumb goes to the end, so both thumbs sit at 5000 ms and the range is empty, which
    // Done rejects.
    drag(range, 0, 1);
    chooser.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
    assertEquals(activity.getString(R.string.time_fail), toast());
    assertTrue(top() instanceof ChooseMusicFragment);

    // With both thumbs together, the drag direction picks the left one, which goes to 1000 ms. The
    // next drag starts nearer the right thumb and sets it to 4000 ms, leaving a 3000 ms part.
    drag(range, 1, 0.2f);
    drag(range, 1, 0.8f);
    chooser.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
    awaitFfmpeg();
    assertTrue(top() instanceof TrimVideoFragment);
    // musicPath is the editor's private field that holds the cut file.
    String music = ReflectionHelpers.getField(editor, "musicPath");
    assertEquals(3000, durationMs(music), 150);
    assertTrue(ReflectionHelpers.getField(editor, "musicPlayer") != null);
  }

  @Test public void addMusicMixesTheSongInAtTheChosenVolumes() throws InterruptedException {
    song("Tone", 1, true);
    openEditorOnMusicTab();
    // Saving before any music is chosen only shows a warning.
    editor.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
    assertEquals(activity.getString(R.string.you_not_add_music), toast());

    openChooser();
    tapRow(songs, 0);
    // With no drag, Done cuts the whole 1 s song.
    chooser.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
    awaitFfmpeg();
    ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(0);
    assertEquals("0%", ((TextView) activity.findViewById(R.id.tv_video_pecent)).getText().toString());

    editor.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("mixed");
    tap(((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE));
    awaitFfmpeg();
    // The saved file takes its name from the dialog and is placed in BsVideoEditor on external
    // storage.
    String mixed = new File(Environment.getExternalStorageDirectory(), "BsVideoEditor/mixed.mp4").getPath();
    // The mix keeps the video's 160x120 size.
    assertEquals("160x120", size(mixed));
    // the 1 s song sounds at first; the video's own tone is muted after it
    assertTrue(maxVolume(mixed, "0", "0.8") > -40);
    assertTrue(maxVolume(mixed, "1.2", "0.8") < -60);
    assertTrue(top() instanceof OutputFragment);
  }
}
