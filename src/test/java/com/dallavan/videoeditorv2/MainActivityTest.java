/*
 * Checks that the main screen lists the library videos and that the merge button swaps it for the
 * merge picker.
 */
package com.dallavan.videoeditorv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallavan.videoeditorv2.fragment.SelectVideoFragment;

import editor.videomontage.sdt.com.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MainActivityTest extends AppTestSupport {
  @Test public void listsTheLibraryVideosAndOpensTheMergePicker() {
    video("first.mp4", 1, "160x120");
    video("second.mp4", 1, "160x120");
    launch();
    RecyclerView list = activity.findViewById(R.id.rv_list);
    // The titles are compared as sets, since the test doesn't fix the row order.
    assertEquals(new HashSet<>(Arrays.asList("first.mp4", "second.mp4")),
        new HashSet<>(Arrays.asList(rowTitle(list, 0), rowTitle(list, 1))));

    tap(activity.findViewById(R.id.btn_merge));
    assertTrue(top() instanceof SelectVideoFragment);
    // The main screen is hidden, not removed, once the picker shows.
    assertEquals(View.GONE, activity.findViewById(R.id.main_screen).getVisibility());
  }
}
