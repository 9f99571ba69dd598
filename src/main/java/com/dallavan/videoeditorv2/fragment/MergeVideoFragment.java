/*
 * Shows the videos to join and their length, then on Save asks for a file name and runs FFmpeg to
 * scale and concatenate them into one MP4. onSave builds the command and shows a progress dialog
 * fed from FFmpeg's output lines. On success it registers the file with the gallery, records it in
 * HistoryDatabase as a video and opens the saved-videos list. The arguments must hold the videos
 * under "list_video" and their length in ms under "duration_video_merger".
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dallavan.videoeditorv2.adapter.VideoAdapter;
import com.dallavan.videoeditorv2.database.HistoryDatabase;
import com.dallavan.videoeditorv2.dialog.SaveNameDialog;
import com.dallavan.videoeditorv2.listener.SaveNameListener;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.GalleryHelper;
import com.dallavan.videoeditorv2.utils.LogUtil;
import com.dallavan.videoeditorv2.utils.PreferenceHelper;
import com.dallavan.videoeditorv2.utils.toast.ToastUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import editor.videomontage.sdt.com.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// The picked videos in order and their total length; Save joins them into one video
public class MergeVideoFragment extends BaseFragment implements SaveNameListener {
  private List<VideoModel> videos;
  private long totalSeconds;
  private ProgressDialog progressDialog;

  public static MergeVideoFragment newInstance(Bundle args) {
    MergeVideoFragment fragment = new MergeVideoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_list;
  }

  @Override public void setupToolbar() {
    getToolbar().setTitle(R.string.merge_videos);
    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
    getToolbar().inflateMenu(R.menu.menu_save);
    getToolbar().setOnMenuItemClickListener(item -> {
      // The default name is VM_ and the local time as yyyyMMdd_HHmmss, so saves get distinct names
      // unless two fall in the same second.
      String name = "VM_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
      new SaveNameDialog(getContext(), this, name, getString(R.string.save)).showDialog();
      return true;
    });
  }

  @Override public void initViews() {
    videos = getArguments().getParcelableArrayList("list_video");
    long duration = getArguments().getLong("duration_video_merger");
    // Whole seconds, at least 1 so the progress percentage never divides by zero; 125000 ms gives
    // 125, and 500 ms gives 1.
    totalSeconds = Math.max(1, duration / 1000);
    getToolbar().setSubtitle(FileUtils.formatDuration(duration));
    // Rows do nothing on tap here.
    VideoAdapter adapter = new VideoAdapter(getContext(), position -> { });
    adapter.setItems(videos);
    RecyclerView list = findView(R.id.rv_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
  }

  @Override public void onSave(String name, String title) {
    // A stored folder must end with a separator, since the name is appended directly.
    String folder = PreferenceHelper.getInstance().get("local_save_file", String.class, "");
    if (TextUtils.isEmpty(folder)) {
      folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
    }
    new File(folder).mkdirs();
    String path = folder + name + ".mp4";
    // An existing file is never overwritten; the dialog is already closed, so the user must press
    // Save again with another name.
    if (new File(path).exists()) {
      toast(R.string.name_file_exist);
      return;
    }
    // Each video scaled to the first one's size, then all joined in order, sound with picture
    String size = FileUtils.getResolution(videos.get(0).getPath());
    List<String> command = new ArrayList<>();
    StringBuilder filter = new StringBuilder();
    StringBuilder inputs = new StringBuilder();
    for (int i = 0; i < videos.size(); i++) {
      Collections.addAll(command, "-i", videos.get(i).getPath());
      filter.append('[').append(i).append(":v]scale=").append(size.replace('x', ':')).append(",setsar=1[v").append(i).append("];");
      // Each input's audio is paired with its scaled picture, so every video needs an audio stream
      // for concat to accept it.
      inputs.append("[v").append(i).append("][").append(i).append(":a]");
    }
    // With two videos at 1280x720 the filter reads
    // [0:v]scale=1280:720,setsar=1[v0];[1:v]scale=1280:720,setsar=1[v1];[v0][0:a][v1][1:a]concat=n=2:v=1:a=1[v][a].
    filter.append(inputs).append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
    Collections.addAll(command, "-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]",
        "-preset", "ultrafast", path);

    progressDialog = new ProgressDialog(getContext());
    // Not cancelable; only the FFmpeg callbacks or the busy case close it.
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setTitle(getString(R.string.progress_dialog_saving));
    progressDialog.show();
    try {
      FFmpeg.getInstance(getContext()).execute(command.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
        @Override public void onProgress(String line) {
          // Percent of the total: time=00:01:02.50 with 125 s total gives 62 * 100 / 125 = 49, and
          // getProgressTime caps the seconds at the total, so it never passes 100.
          progressDialog.setProgress((int) (FileUtils.getProgressTime(line, totalSeconds) * 100 / totalSeconds));
        }

        @Override public void onSuccess(String output) {
          progressDialog.dismiss();
          GalleryHelper.addVideo(getContext(), path, name);
          // Stored as type 0 with the byte count as text and the first video's size as resolution,
          // the form OutputFragment(0) reads.
          HistoryDatabase.getInstance(getContext()).addHistory(name, path, FileUtils.getDuration(path),
              String.valueOf(new File(path).length()), 0, size, "");
          ToastUtil.create(getContext(), getString(R.string.save_video_success), ToastUtil.DURATION, 1).show();
          openFragment(OutputFragment.newInstance(0));
        }

        @Override public void onFailure(String output) {
          LogUtil.log("Failed " + output);
          progressDialog.dismiss();
          toast(R.string.can_not_create_file);
        }
      });
    } catch (FFmpegCommandAlreadyRunningException ex) {
      // Only one FFmpeg run at a time; a second Save while one runs just closes the dialog and
      // logs.
      progressDialog.dismiss();
      LogUtil.log(ex.getMessage());
    }
  }

  private void toast(int text) {
    ToastUtil.create(getContext(), getString(text), ToastUtil.DURATION, 3).show();
  }

  /**
   * Nothing to undo: the dialog closes itself on Cancel.
   */
  @Override public void onCancel() {
  }

  @Override public void onNameEmpty() {
    toast(R.string.name_file_can_not_empty);
  }

  @Override public void onNameInvalid() {
    toast(R.string.name_file_can_not_contain_character);
  }
}
