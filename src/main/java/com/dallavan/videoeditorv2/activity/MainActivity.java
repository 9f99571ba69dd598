/*
 * Lists the device's videos newest first and hosts every other screen as a fragment stacked in
 * view_container over the main screen. openFragment hides the main screen and pushes a fragment
 * onto the back stack, and a back-stack listener shows the main screen again once the stack is
 * empty, so every screen opened here must go through the back stack for the list to return. A
 * broadcast receiver registered in onCreate and removed in onDestroy lets other screens pop the
 * top fragment or close the keyboard.
 */
package com.dallavan.videoeditorv2.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallavan.videoeditorv2.adapter.VideoAdapter;
import com.dallavan.videoeditorv2.fragment.SelectVideoFragment;
import com.dallavan.videoeditorv2.fragment.TrimVideoFragment;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.PreferenceHelper;

import editor.videomontage.sdt.com.R;

// The main screen: the device's videos, a tap opens the editor; and the way to the merge picker
public class MainActivity extends AppCompatActivity {
  private VideoAdapter videoAdapter;
  private View mainScreen;
  /**
   * "action_back_video_editor" pops the top screen; any other registered action, which here is
   * only "close_keyboard", hides the keyboard.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if ("action_back_video_editor".equals(intent.getAction())) {
        getSupportFragmentManager().popBackStack();
      } else {
        FileUtils.hideKeyboard(MainActivity.this);
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    PreferenceHelper.init(this);
    mainScreen = findViewById(R.id.main_screen);
    ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.app_name);
    findViewById(R.id.btn_merge).setOnClickListener(v -> openFragment(SelectVideoFragment.newInstance()));
    videoAdapter = new VideoAdapter(this, this::openEditor);
    RecyclerView list = findViewById(R.id.rv_list);
    list.setLayoutManager(new LinearLayoutManager(this));
    list.setAdapter(videoAdapter);
    // Popping the last fragment brings the video list back, undoing what openFragment hid.
    getSupportFragmentManager().addOnBackStackChangedListener(() -> {
      if (getSupportFragmentManager().getBackStackEntryCount() == 0) setMainScreenVisible(true);
    });
    IntentFilter filter = new IntentFilter("action_back_video_editor");
    filter.addAction("close_keyboard");
    // Registered for the activity's whole life; onDestroy unregisters it.
    registerReceiver(receiver, filter);
    // Request code 1 is not checked in onRequestPermissionsResult, which reloads on any answer.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
    // Loads at once; onRequestPermissionsResult loads again after the user answers, whether or not
    // access was granted.
    loadVideos();
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    loadVideos();
  }

  private void loadVideos() {
    // Limit 0 and a null folder mean all videos from anywhere, newest first; the empty message
    // shows when none come back.
    videoAdapter.setItems(FileUtils.getVideos(this, 0, null, true));
    findViewById(R.id.tv_no_audio).setVisibility(videoAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
  }

  private void openEditor(int position) {
    VideoModel video = videoAdapter.getItem(position);
    Bundle bundle = new Bundle();
    bundle.putInt("actrion", 0);
    bundle.putParcelable("video_model", video);
    // The size is read from the file here as "WxH", so the editor gets it along with the video.
    bundle.putString("video_resolution", FileUtils.getResolution(video.getPath()));
    openFragment(TrimVideoFragment.newInstance(bundle));
  }

  private void openFragment(Fragment fragment) {
    // Hidden before the fragment is added; the back-stack listener shows it again when the stack
    // empties.
    setMainScreenVisible(false);
    getSupportFragmentManager().beginTransaction().add(R.id.view_container, fragment).addToBackStack(null).commit();
  }

  public void setMainScreenVisible(boolean visible) {
    mainScreen.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override protected void onDestroy() {
    unregisterReceiver(receiver);
    super.onDestroy();
  }
}
