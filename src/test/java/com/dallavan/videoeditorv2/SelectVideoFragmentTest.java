/*
 * Tests the merge picker built from library videos. Taps move rows between the left list and the
 * picked list, search offers only the unpicked videos, and merging two videos writes one file. The
 * lists are reached by their position in the layout, and rows are matched by title.
 */
package com.dallavan.videoeditorv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallavan.videoeditorv2.fragment.BaseFragment;
import com.dallavan.videoeditorv2.fragment.MergeVideoFragment;
import com.dallavan.videoeditorv2.fragment.OutputFragment;
import com.dallavan.videoeditorv2.fragment.SearchVideoFragment;
import com.dallavan.videoeditorv2.fragment.SelectVideoFragment;

import editor.videomontage.sdt.com.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// The merge picker, its search and the merge
public class SelectVideoFragmentTest extends AppTestSupport {
  private SelectVideoFragment picker;

  private void openPicker() {
    launch();
    tap(activity.findViewById(R.id.btn_merge));
    picker = (SelectVideoFragment) top();
  }

  // 0: the videos left to pick, 1: the picked ones
  private RecyclerView list(int side) {
    // Depends on the layout: the two lists are the children of viewDetailsSelectFolder's first
    // child, in this order.
    ViewGroup lists = (ViewGroup) ((ViewGroup) picker.getView().findViewById(R.id.viewDetailsSelectFolder)).getChildAt(0);
    return (RecyclerView) lists.getChildAt(side);
  }

  private void pick(String name) {
    // Scans the left list by title, so the wanted row must be laid out; the test fails when the
    // name is absent.
    for (int i = 0; i < list(0).getAdapter().getItemCount(); i++) {
      if (rowTitle(list(0), i).equals(name)) {
        tapRow(list(0), i);
        return;
      }
    }
    throw new AssertionError(name + " is not left to pick");
  }

  private void menu(BaseFragment fragment, int item) {
    fragment.getToolbar().getMenu().performIdentifierAction(item, 0);
    idle();
  }

  @Test public void tapsMoveVideosAcrossAndBack() {
    video("a.mp4", 1, "160x120");
    video("b.mp4", 1, "160x120");
    openPicker();
    pick("b.mp4");
    assertEquals(1, list(0).getAdapter().getItemCount());
    assertEquals("b.mp4", rowTitle(list(1), 0));
    // Tapping a picked row sends it back, leaving both videos to pick.
    tapRow(list(1), 0);
    assertEquals(2, list(0).getAdapter().getItemCount());
    assertEquals(0, list(1).getAdapter().getItemCount());
  }

  @Test public void saysWhenThereAreNoVideos() {
    openPicker();
    assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.tv_no_audio).getVisibility());
  }

  @Test public void searchShowsTheVideosLeftAndMovesTheTappedOne() {
    video("cat.mp4", 1, "160x120");
    video("dog.mp4", 1, "160x120");
    video("bird.mp4", 1, "160x120");
    openPicker();
    pick("cat.mp4");
    menu(picker, R.id.item_search);
    SearchVideoFragment search = (SearchVideoFragment) top();
    RecyclerView found = search.getView().findViewById(R.id.rv_list);
    // cat is already picked, so search offers only dog and bird.
    assertEquals(2, found.getAdapter().getItemCount());
    ((SearchView) search.getToolbar().getMenu().findItem(R.id.item_search).getActionView()).setQuery("DO", false);
    idle();
    assertEquals(1, found.getAdapter().getItemCount());
    tapRow(found, 0);
    assertTrue(top() instanceof SelectVideoFragment);
    assertEquals(2, list(1).getAdapter().getItemCount());
    // The new pick is appended after cat, at index 1.
    assertEquals("dog.mp4", rowTitle(list(1), 1));
  }

  @Test public void mergeNeedsTwoAndJoinsThemInOrder() throws InterruptedException {
    video("big.mp4", 2, "320x240");
    video("small.mp4", 1, "160x120");
    openPicker();
    pick("big.mp4");
    menu(picker, R.id.action_select_file);
    // One picked video isn't enough to merge.
    assertEquals(activity.getString(R.string.you_need_to_have), toast());

    pick("small.mp4");
    menu(picker, R.id.action_select_file);
    MergeVideoFragment merge = (MergeVideoFragment) top();
    // The subtitle is the total length: 2 s plus 1 s, shown as 00:03.
    assertEquals("00:03", merge.getToolbar().getSubtitle().toString());
    menu(merge, R.id.item_save);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edt_file_name)).setText("joined");
    tap(((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE));
    awaitFfmpeg();
    String joined = new File(Environment.getExternalStorageDirectory(), "BsVideoEditor/joined.mp4").getPath();
    // Allows 300 ms either way around 3000.
    assertEquals(3000, durationMs(joined), 300);
    // The joined file keeps the size of the first picked video, 320x240, not that of the smaller
    // one.
    assertEquals("320x240", size(joined));
    assertEquals(activity.getString(R.string.save_video_success), toast());
    assertTrue(top() instanceof OutputFragment);
  }
}
