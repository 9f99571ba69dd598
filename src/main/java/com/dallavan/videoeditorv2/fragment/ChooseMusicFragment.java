/*
 * Lists the device's songs in a searchable list, previews a chosen song with a MediaPlayer limited
 * to the range picked on a range seek bar, and on confirmation sends an ffmpeg trim command out by
 * broadcast. Song selection, the next, previous and play buttons and the range listener all end in
 * playSongAt. playSongAt either toggles pause and resume, or resets the seek bar to the song's
 * full length and rebuilds the player. The seek bar holds milliseconds, which are divided by 1000
 * into whole seconds for the range checks and for the -ss and -t arguments. playbackState,
 * currentIndex, currentPath and the seek flags are shared by these methods, and a repeating
 * handler task pauses playback near the end of the range.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.adapter.SongAdapter;
import com.dallavan.videoeditorv2.config.AppConstants;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.LogUtil;
import com.dallavan.videoeditorv2.utils.toast.ToastUtil;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.view.RangeSeekBar;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdView;

import editor.videomontage.sdt.com.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChooseMusicFragment extends BaseFragment implements View.OnClickListener,
    SongAdapter.OnSongSelectListener {
  private TextView addMusicText;
  private Toolbar toolbar;
  private SearchView searchView;
  private SongAdapter musicAdapter, secondaryAdapter;
  /**
   * The list the adapter shows; filterSongs replaces it with a new list, so adapter positions and
   * currentIndex always index into the current filtered list, not allSongs.
   */
  private List<MusicModel> filteredSongs = new ArrayList<>();
  private RangeSeekBar rangeSeekBar;
  private String pendingName;
  private View layoutView;
  /**
   * durationSec, startSec and endSec are whole seconds computed in confirmSelection and read by
   * sendTrimCommand when it builds the ffmpeg arguments.
   */
  int durationSec = 0;
  int startSec = 0;
  int endSec = 0;

  private String songPath = "record";
  private FFmpeg ffmpeg;
  private RecyclerView searchList, musicList;

  private Handler handler;
  private File tempFile;
  private long elapsedTime;
  private Uri musicUri;
  private MediaPlayer mediaPlayer = null;
  private ImageView nextButton, playButton, prevButton;
  private int currentIndex = 0;
  /**
   * currentPath is the song chosen for trimming and stays null until a song is selected, which
   * confirmSelection treats as nothing chosen; outputPath is set by sendTrimCommand.
   */
  private String currentPath, outputPath = null;
  private TextView noAudioText;
  private boolean flagDone = false;
  private boolean flagPrepared = false;
  private List<MusicModel> allSongs = new ArrayList<>();
  private MusicModel currentSong;
  private TextView songNameText;
  private ProgressDialog progressDialog;
  private Handler playbackHandler;
  private boolean pendingAdd;
  private AdView adView;
  private MediaPlayer previewPlayer;
  public static String sPendingPath;
  /**
   * Set by the range-end check so that the next resume jumps back to the range start instead of
   * continuing past the range end.
   */
  private boolean seekPending = false;


  boolean addPending = false;

  public static ChooseMusicFragment newInstance() {
    Bundle args = new Bundle();
    ChooseMusicFragment fragment = new ChooseMusicFragment();
    fragment.setArguments(args);
    return fragment;
  }


  @Override protected int getLayoutResId() {
    return R.layout.fragment_choose_music;
  }

  /**
   * Loads the song library once, copies it into the filtered list shown by the adapter, and
   * registers this fragment as the adapter's select listener and as the click listener for the
   * player buttons.
   */
  @Override public void initViews() {
      getActivity()
          .getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    ffmpeg = FFmpeg.getInstance(getContext());

    // Clearing before addAll keeps a repeated initViews call from duplicating entries.
    allSongs.clear();
    allSongs.addAll(FileUtils.getSongs(getContext()));

    filteredSongs.clear();
    filteredSongs.addAll(allSongs);
    musicAdapter = new SongAdapter(getContext(), filteredSongs, this);
    musicList = findView(R.id.rvMusicList);
    musicList.setHasFixedSize(true);
    musicList.setLayoutManager(new LinearLayoutManager(getContext()));
    musicList.setAdapter(musicAdapter);
    noAudioText = findView(R.id.tv_no_audio);
    nextButton = findView(R.id.iv_next);
    prevButton = findView(R.id.iv_previous);
    playButton = findView(R.id.iv_play);
    addMusicText = findView(R.id.tv_add_music);
    songNameText = findView(R.id.tv_name_song);
    rangeSeekBar = findView(R.id.rangeSeekbar);
    layoutView = findView(R.id.lnView);

    nextButton.setOnClickListener(this);
    playButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);

    updateEmptyView();
  }


  /**
   * Shows the empty-state text when the filtered list is empty; it is called from initViews, so it
   * reflects the list as first loaded.
   */
  private void updateEmptyView() {
    if (filteredSongs == null) {
      return;
    }

    if (filteredSongs.size() > 0) {
      noAudioText.setVisibility(View.GONE);
    } else {
      noAudioText.setVisibility(View.VISIBLE);
    }
  }

  @Override public void setupToolbar() {
    super.setupToolbar();
    // The menu is cleared before inflating so that a repeated setup does not duplicate items; the
    // done item routes to confirmSelection.
    getToolbar().getMenu().clear();
    getToolbar().inflateMenu(R.menu.menu_search_song);
    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().setNavigationOnClickListener(this::onBackClicked);
    getToolbar().getMenu().findItem(R.id.item_done).setOnMenuItemClickListener(this::onDoneClicked);

    setupSearch(getToolbar());
  }

  private void onBackClicked(View v) {
    getFragmentManager().popBackStack();
  }

  private boolean onDoneClicked(MenuItem item) {
    return confirmSelection();
  }

  private void setupSearch(Toolbar toolbar) {
    searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextChange(String query) {
        filterSongs(query);
        return true;
      }

      @Override public boolean onQueryTextSubmit(String s) {
        return true;
      }
    });
    searchView.setOnCloseListener(this::onSearchClosed);
  }

  private boolean onSearchClosed() {
    LogUtil.log("xxxxxxxxxxxxxxxxxxxxxxx " + filteredSongs.size());
    return true;
  }

  private void filterSongs(String query) {
    // The search result replaces filteredSongs and is passed to the adapter, so later positions
    // from the adapter index this new list.
    filteredSongs = FileUtils.searchSongs(allSongs, query);
    musicAdapter.updateList(filteredSongs);
  }

  /**
   * Always returns true so the menu click is consumed. With an empty library it just leaves the
   * screen. Otherwise it turns the selected range into whole seconds, for example 12500..47900 ms
   * gives start 12, end 47 and duration 35. A range such as 1200..1900 ms gives 1 and 1, so the
   * duration is 0 and only the time_fail toast is shown.
   */
  private boolean confirmSelection() {
    if (searchView != null) {
      searchView.clearFocus();
    }
    if (allSongs == null || allSongs.size() == 0) {
      getFragmentManager().popBackStack();
      return true;
    }
    if (currentPath == null) {
      ToastUtil.create(getContext(), getString(R.string.you_not_add_music), ToastUtil.DURATION, 0).show();
    } else {

          // The seek bar returns Number, so the value is parsed through its string form into an
          // int.
          startSec = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "");
          endSec = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "");

          startSec = startSec / 1000;
          endSec = endSec / 1000;

          durationSec = endSec - startSec;

      if (durationSec>0) {
        startTrim();
      } else {
        ToastUtil.create(getContext(), getString(R.string.time_fail), ToastUtil.DURATION, 0).show();
      }
    }

    return true;
  }

  @Override public void onPause() {
    super.onPause();
    pausePlayback();
  }

  /**
   * Three cases: a playing song is paused, a paused song is resumed, and a stopped state loads the
   * song at index. The index is clamped to the last element, so with five songs an index of 7
   * becomes 4. Callers that want a new song first set playbackState to STATE_STOPPED so that the
   * third case runs.
   */
  public void playSongAt(int index) {
    if (playbackState == STATE_PLAYING) {
      pausePlayback();
    } else if (playbackState == STATE_PAUSED) {
      resumePlayback();
    } else if (hasSongs()) {
      currentIndex = index;
      if (currentIndex >= filteredSongs.size() - 1) {
        currentIndex = filteredSongs.size() - 1;
      }
      currentSong = filteredSongs.get(currentIndex);
      songPath = currentSong.getPath();
      songNameText.setText(currentSong.getTitle());
      // The seek bar range becomes 0 to the song's duration, and the selection is reset to cover
      // the whole song.
      rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.getDuration())));
      rangeSeekBar.setSelectedMinValue(0);
      rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.getDuration())));
      rangeSeekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);
      // stopPlayback releases the previous player before startPlayback assigns a new one; without
      // it the old player would stay unreleased and keep playing.
      stopPlayback();
      startPlayback();
    }
  }



  private  boolean seekChanged = false;
  /**
   * Marks the range as changed so that the next resume seeks to the new start, and pauses. It
   * warns when the range rounds to zero whole seconds, for example 3000..3800 ms gives 3 and 3.
   */
  private void onRangeChanged(RangeSeekBar r, Number minValue, Number maxValue) {
    seekChanged = true;
    pausePlayback();
    int i = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "");
    int k = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "");
    i = i / 1000;
    k = k / 1000;
    k = k - i;
    if (k == 0) {
      ToastUtil.create(getContext(), getString(R.string.time_fail), ToastUtil.DURATION, 0).show();
    }
  }

  /**
   * Playback states kept in playbackState and read by playSongAt to choose between pause, resume
   * and loading a song.
   */
  private int STATE_STOPPED = 0;
  private int STATE_PLAYING = 1;
  private int STATE_PAUSED = 2;
  private int playbackState = STATE_STOPPED;

  /**
   * The state becomes STATE_PAUSED even if the player was not playing, so the next play tap takes
   * the resume case.
   */
  private void pausePlayback() {
    if (mediaPlayer == null) {
      return;
    }
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
    playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
    playbackState = STATE_PAUSED;
  }

  /**
   * After a range change it refuses to start when the range is shorter than one whole second,
   * leaving the state paused. Otherwise it starts the player and seeks to the new range start.
   * After the range-end pause, seekPending makes it jump back to the range start.
   */
  private void resumePlayback() {
    if (mediaPlayer == null) {
      return;
    }
    if(seekChanged){
        int i = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "");
        int k = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "");
      i = i / 1000;
      k = k / 1000;
      k = k - i;
      if (k < 1) {
        ToastUtil.create(getContext(), getString(R.string.time_fail), ToastUtil.DURATION, 0).show();
        return;
      }
      mediaPlayer.start();
      mediaPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
      seekChanged = false;
    }else {
      mediaPlayer.start();
    }


    if (seekPending) {
      seekPending = false;
      mediaPlayer.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
    }
    playButton.setImageResource(R.drawable.ic_pause_black_24dp);
    playbackState = STATE_PLAYING;
  }

  /**
   * The state is set to STATE_PLAYING before the range check. Each call posts the range-end check
   * on the shared handler.
   */
  private void startPlayback() {

    playbackState = STATE_PLAYING;

    int i = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "");
    int k = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "");

      i = i / 1000;
      k = k / 1000;
      k = k - i;
    if (k > 0){
      try {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(currentSong.getPath());
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        // prepare is synchronous; onPrepared starts playback and seeks to the range start.
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(this::onCompletion);
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
      } catch (IOException e) {
        LogUtil.log(" onIOExeption");
        // On a file that cannot be read it moves to the next song and sets STATE_STOPPED, so
        // playSongAt loads that song rather than toggling.
        if (currentIndex < filteredSongs.size() - 1) {
          currentIndex++;
          playbackState = STATE_STOPPED;
        }
        playSongAt(currentIndex);
        currentPath = filteredSongs.get(currentIndex).getPath();
      }
    } else {
      ToastUtil.create(getContext(), getString(R.string.time_fail), ToastUtil.DURATION, 0).show();
    }
    if (handler == null) {
      handler = new Handler();
    }
    // Checks every second whether playback reached the end of the selected range and pauses it there
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        if (mediaPlayer != null) {
          try {
            // Pauses once the position is within 1000 ms of the selected maximum; with a maximum
            // of 47900 ms it pauses at 46900 ms or later.
            if (mediaPlayer.getCurrentPosition() >= ((Integer) rangeSeekBar.getSelectedMaxValue() - 1000)) {
              playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
              seekPending = true;
              mediaPlayer.pause();
              playbackState = STATE_PAUSED;
            }
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        // The task always reschedules itself, so it keeps running until onDestroy removes the
        // handler's callbacks.
        handler.postDelayed(this, 1000);
      }
    }, 1000);
  }

  /**
   * Once the player is prepared, it starts playback from the selected range start.
   */
  private void onPrepared(MediaPlayer player) {
    player.start();
    player.seekTo((Integer) rangeSeekBar.getSelectedMinValue());
  }

  /**
   * Setting STATE_STOPPED makes the next play tap reload the song through playSongAt's third case.
   */
  private void onCompletion(MediaPlayer player) {
    LogUtil.log(" onComplelteeeeeeeeee");
    playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
    playbackState = STATE_STOPPED;
  }

  /**
   * Stops, resets and releases the player, then clears the field so that the null checks in the
   * other methods skip it.
   */
  private void stopPlayback() {
      playbackState = STATE_STOPPED;

    playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

    if (mediaPlayer == null) {
      return;
    }
    mediaPlayer.stop();
    mediaPlayer.reset();
    mediaPlayer.release();
    mediaPlayer = null;


  }

  /**
   * Forces STATE_STOPPED so that playSongAt loads the tapped song rather than toggling the current
   * one, then reveals the player panel.
   */
  @Override public void onSongSelected(int position) {
    currentIndex = position;
    currentPath = filteredSongs.get(position).getPath();
    playbackState = STATE_STOPPED;
    playSongAt(position);
    if (layoutView.getVisibility() == View.GONE){
      layoutView.setVisibility(View.VISIBLE);
    }
  }

  private boolean hasSongs() {
    return filteredSongs != null && filteredSongs.size() > 0;
  }


  /**
   * Pauses the preview and sends the trim command; the prefix gives the output file name temp1
   * followed by the source extension.
   */
  private void startTrim() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
    }
    sendTrimCommand("temp");
  }

  /**
   * Creates the temp directory if needed and deletes any existing file of the same name. Every
   * trim uses the same name, so a new trim replaces the previous output.
   */
  private String createOutputFile(CharSequence name, String extension) {

    AppConstants.tempDir.mkdirs();
    File outputFile = new File(AppConstants.tempDir, name + extension);
    if (outputFile.exists()) {
      AppConstants.deleteFile(outputFile);
    }
    return outputFile.getAbsolutePath();
  }

  private void sendTrimCommand(String namePrefix) {
    CharSequence name = namePrefix + "1";
    String extension = FileUtils.getFileExtension(currentPath);
    outputPath = createOutputFile(name, extension);

    String[] cmd;
    // For .flac sources the command has no codec option. For other sources, -map 0:a keeps only
    // the audio streams and -c copy copies them without re-encoding. With start 12 and duration 35
    // the arguments are -ss 12 -t 35. Because -ss comes after -i, ffmpeg seeks in the output.
    if (this.currentPath.contains(".flac")) {
      cmd = new String[] {
          "-i", this.currentPath, "-ss", startSec + "", "-t", durationSec + "", outputPath
      };
    } else {
      cmd = new String[] {
          "-i", this.currentPath, "-ss", startSec + "", "-t", durationSec + "", "-map", "0:a", "-c", "copy",
          outputPath
      };
    }
    // The trim command is handed over to the receiver, which runs it
    getContext().sendBroadcast(new Intent("choose_music").putExtra("command",cmd).putExtra("path_music",outputPath));

    // The fragment leaves right after the broadcast and does not wait for the trim to finish.
    getFragmentManager().popBackStack();
  }

  /**
   * When addPending is set, meaning a successful run finished while the screen was off, this
   * dismisses the progress dialog and shows the add_music toast.
   */
  @Override public void onResume() {
    super.onResume();
    LogUtil.log(" onResume  ");
    if (addPending) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      Toast.makeText(getContext(), getString(R.string.add_music), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Runs the command through the FFmpeg library. On success with the screen on, it posts the back
   * navigation and the send_path_add_music broadcast carrying outputPath. With the screen off it
   * defers by setting addPending. A command already running is only logged.
   */
  private void runFfmpeg(String[] cmd) {
    try {
      ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
        @Override public void onFailure(String s) {
          LogUtil.log("FAILED with output: " + s);
          progressDialog.dismiss();
          Toast.makeText(getContext(), getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
        }

        @Override public void onSuccess(String s) {
          LogUtil.log("Success " + s);
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
          PowerManager manager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
          if (manager.isScreenOn()) {
            new Handler().post(new Runnable() {
              @Override public void run() {
                addPending = false;
                getFragmentManager().popBackStack();
                getContext().sendBroadcast(new Intent("send_path_add_music").putExtra("path_music", outputPath));
              }
            });
          } else {
            addPending = true;
          }
        }

        @Override public void onProgress(String s) {

        }

        @Override public void onFinish() {
          LogUtil.log(" finishhhh  cut   ");
        }
      });
    } catch (FFmpegCommandAlreadyRunningException e) {
      e.printStackTrace();
    }
  }

  /**
   * Releases the player and removes every pending handler task, which ends the repeating range-end
   * check.
   */
  @Override public void onDestroy() {
    LogUtil.log("dessssssssssssssss troy");
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.reset();
      mediaPlayer.release();
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }

    super.onDestroy();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_next:

        // currentIndex is first located again by currentPath, because filtering can shift
        // positions; currentPath.equals requires that a song has already been selected.
        if (filteredSongs.size() > 0) {
          for (int k = 0; k < filteredSongs.size(); k++) {
            if (currentPath.equals(filteredSongs.get(k).getPath())) {
              currentIndex = k;
            }
          }
          playbackState = STATE_STOPPED;


          // Next wraps around: with three songs, index 2 becomes 0.
          if (currentIndex < filteredSongs.size() - 1) {
            currentIndex++;
          } else {
            currentIndex = 0;
          }
          currentPath = filteredSongs.get(currentIndex).getPath();
          playSongAt(currentIndex);
        }

        break;
      case R.id.iv_play:
        // playSongAt toggles between pause and resume, or loads the song when the state is
        // stopped.
        playSongAt(currentIndex);
        break;
      case R.id.iv_previous:

        if (filteredSongs.size() > 0) {
          for (int k = 0; k < filteredSongs.size(); k++) {
            if (currentPath.equals(filteredSongs.get(k).getPath())) {
              currentIndex = k;
            }
          }

          playbackState = STATE_STOPPED;

          // Previous stops at the first song: index 0 stays 0 instead of wrapping.
          if (currentIndex > filteredSongs.size() - 1) {
            currentIndex = 0;
          } else if (currentIndex > 0) {
            currentIndex--;
          }

          currentPath = filteredSongs.get(currentIndex).getPath();
          playSongAt(currentIndex);
        }
        break;
      default:
        break;
    }
  }
}
