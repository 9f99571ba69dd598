/*
 * Lets the user preview one video and export it three ways, chosen by tab: a cut between two
 * timeline handles, a GIF of that span, or a copy with a chosen music track mixed into the audio.
 * The trim and GIF previews use videoView with controllerView and a polling handler that stops at
 * the right handle. The music tab uses videoPlayer, kept in step with a separate MediaPlayer
 * through the player callbacks. Saving checks the span, saveOutput builds an FFmpeg argument
 * array, and runEncode reports progress, records the result in the gallery and history, then opens
 * OutputFragment. initViews must run readArguments first, because every later setup step reads the
 * views and fields it assigns.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.adapter.TrimPagerAdapter;
import com.dallavan.videoeditorv2.custom.CustomViewPager;
import com.dallavan.videoeditorv2.custom.adapter.CustomArrayAdapter;
import com.dallavan.videoeditorv2.database.HistoryDatabase;
import com.dallavan.videoeditorv2.dialog.SaveNameDialog;
import com.dallavan.videoeditorv2.helper.ResolutionUtil;
import com.dallavan.videoeditorv2.listener.SaveNameListener;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.GalleryHelper;
import com.dallavan.videoeditorv2.utils.LogUtil;
import com.dallavan.videoeditorv2.utils.PreferenceHelper;
import com.dallavan.videoeditorv2.utils.toast.ToastUtil;
import com.dallavan.videoeditorv2.video.MyVideoView_Old;
import com.dallavan.videoeditorv2.video.VideoControllerView;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import editor.videomontage.sdt.com.R;

/**
 * Implements listeners for the music MediaPlayer, the seek bars, clicks, the save-name dialog and
 * the video controller; of the methods required by NiceVideoPlayer.a_2 and k.a_2, only p() has a
 * body.
 */
public class TrimVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, SaveNameListener, VideoControllerView.VideoControllerListener,
        NiceVideoPlayer.a_2, com.xiao.nicevideoplayer.k.a_2 {
    private static final int PAUSE_VIDEO_CODE = 0;
    private static final int CHOOSE_MUSIC_CODE = 1;
    /**
     * Equals the position of the music tab and is compared against tabMode, so the tab order built
     * in setupTabs and this value must stay in step.
     */
    private static final int ADD_MUSIC_MODE = 2;
    /**
     * Shared scale for both volume seek bars and the save progress dialog: a seek bar value is
     * divided by it to give a volume, and an encoding fraction is multiplied by it to give dialog
     * progress.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Produces the timestamp part of default output names, a prefix such as VA_ followed by date
     * digits, an underscore and time digits; Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private TextView musicPercentText, videoPercentText;
    private VideoControllerView controllerView;
    private ProgressDialog progressDialog;
    private NiceVideoPlayer niceVideoPlayer;
    private Spinner resolutionSpinner;
    private CustomArrayAdapter resolutionAdapter;
    private Handler handler;
    /**
     * Handles two app broadcasts: one pauses the trim preview and is sent, among other places, by
     * onTabUnselected; the other carries an FFmpeg argument array and a music path, builds a
     * spinner dialog and runs that command through runCommand.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "action_pause_video":
                    pausePlayback();
                    break;
                case "choose_music":
                    // Keeps the layout from resizing around the keyboard while the command runs;
                    // onDestroy puts ADJUST_RESIZE back.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    // The dialog is only built here; runCommand shows it from onStart and
                    // dismisses it on success or failure.
                    savingDialog = new ProgressDialog(getContext());
                    savingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    savingDialog.setTitle(R.string.progress_dialog_saving);
                    savingDialog.setIndeterminate(true);
                    savingDialog.setCancelable(false);

                    String[] command = intent.getStringArrayExtra("command");
                    // Stored before the command runs so that prepareMusicPlayer, called on
                    // success, loads this file.
                    musicPath = intent.getStringExtra("path_music");
                    runCommand(command);
                    break;
            }
        }
    };
    private MyVideoView_Old videoView;
    private VideoTimelineView timeline;
    private BetterVideoPlayer videoPlayer;
    private TextView titleText;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog saveDialog;
    private View musicView, trimView, addMusicView;
    private EditText fileNameEdit;
    private TextView hintText, textRateFast;
    private VideoModel videoModel;
    private ImageView fastRadio, slowRadio;
    private FFmpeg ffmpeg;
    private String savePath;
    private Uri videoUri;
    private MediaPlayer musicPlayer;
    private HistoryDatabase historyDatabase;
    private int tabMode = 0;//0:Trim Video,1:Convert to GIF ,2: Add Music
    /**
     * True makes saveOutput stream-copy the trim; false makes it re-encode with a scale filter.
     * showSaveDialog resets it to true each time the dialog opens.
     */
    private boolean useOriginalResolution = true;
    /**
     * Length of the chosen span in whole seconds, set by saveOutput and read by runEncode's
     * progress handler as the divisor for trim and GIF progress.
     */
    int selectedDuration = 0;
    /**
     * Read from the arguments; 0 labels the title as trimming and turns on the zero-length check
     * in setupTimeline, and any other value labels it as GIF conversion.
     */
    private int operation = 0;
    private ProgressDialog savingDialog;
    /**
     * Original size as a WIDTHxHEIGHT string, split on x into videoWidth and videoHeight, and
     * stored unchanged in history whenever the original size is kept.
     */
    private String videoScope;
    private String videoResolution;
    private SaveNameDialog saveNameDialog;
    /**
     * WIDTH:HEIGHT form used by the FFmpeg scale filter; it stays null until a spinner item is
     * picked, and in that case saveOutput builds it from videoWidth and videoHeight.
     */
    private String resolutionValue;
    private int selectedResolutionIndex = 1;
    /**
     * Set by cancelEncoding and cleared at the start of each save; while it is true, runEncode
     * kills the running process on the next progress report and skips the success steps.
     */
    private boolean saveCancelled = false;
    /**
     * When true, the next play request seeks the preview to the left handle before starting; it is
     * set after the watcher reaches the right handle and after any handle drag.
     */
    private boolean seekToLeftOnPlay = false;
    private String musicPath = null;
    /**
     * Volumes in the range 0 to 1 taken from the seek bars; they drive live playback and are
     * written into the mix filter of the add-music command.
     */
    private float videoVolume = 1, musicVolume = 1;
    private SeekBar volumeSeekBar, musicSeekBar;
    private boolean unusedFlag = false;
    private String[] commandBuffer;
    /**
     * Marks that the music should restart from 0 on the next onStarted; it is set when the video
     * completes or a new track is chosen.
     */
    private boolean restartPlayback = false;
    /**
     * Current output size: it starts as the original and is overwritten by spinner selections,
     * which is why showSaveDialog parses videoResolution again.
     */
    private int videoWidth, videoHeight;
    private TextView resolutionText;
    private ImageView dropdownArrow;

    public TrimVideoFragment() {
    }

    /**
     * Replaces the music player with a fresh one pointed at musicPath. The old instance is
     * stopped, reset and released first so its native resources are freed. The new player is not
     * prepared here: videoPlayer's onPrepared callback calls prepare(), and this fragment receives
     * the music player's prepared and completion events. If setDataSource throws, the error is
     * only printed and musicPlayer keeps the new instance.
     */
    private void prepareMusicPlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(musicPath);
            musicPlayer.setOnPreparedListener(this);
            musicPlayer.setOnCompletionListener(this);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs an FFmpeg argument array that arrives with the choose_music broadcast. On success the
     * video player is stopped and reset, then prepared again if it reports itself unprepared, and
     * the music player is rebuilt from musicPath. If another FFmpeg command is already running,
     * the exception is printed and no dialog appears, because onStart never fires.
     */
    private void runCommand(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    LogUtil.log("Failed   " + s);
                    if (savingDialog != null) {
                        savingDialog.dismiss();
                    }
                }

                @Override
                public void onStart() {
                    // savingDialog must already exist here; the receiver builds it right before
                    // calling runCommand.
                    savingDialog.show();
                }

                @Override
                public void onSuccess(String s) {
                    LogUtil.log("Successs  ad\u0111     " + s);
                    if (savingDialog != null) {
                        savingDialog.dismiss();
                    }
                    if (videoPlayer != null) {
                        videoPlayer.stop();
                        videoPlayer.reset();
                        if (!videoPlayer.isPrepared()) {
                            videoPlayer.prepare();
                        }
                    }
                    prepareMusicPlayer();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onProgress(String s) {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle must carry the keys readArguments reads: actrion, video_model, video_resolution
     * in WIDTHxHEIGHT form, and video_scope.
     */
    public static TrimVideoFragment newInstance(Bundle arguments) {
        TrimVideoFragment fragment = new TrimVideoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_back);
        // The back arrow pops this fragment off the back stack; onDestroy then releases the
        // players and the receiver.
        getToolbar().setNavigationOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
    }


    /**
     * Starts the add-music save: it pauses the preview and asks for a name with a VA_ default, and
     * the chosen name comes back through onSave, which calls saveOutput.
     */
    public void saveVideo() {
        pausePlayback();
        String fileName = "VA_" + fileNameFormat.format(System.currentTimeMillis());//get default file name
        saveNameDialog = new SaveNameDialog(getContext(), this, fileName, getString(R.string.save));
        saveNameDialog.showDialog();
    }

    /**
     * Builds three tabs from a hidden pager with paging turned off. The pager only supplies tab
     * entries; on each tab selection this fragment shows and hides its own views instead of
     * showing pages. An offscreen limit of 2 keeps all three pages alive.
     */
    public void setupTabs() {
        TrimPagerAdapter adapter = new TrimPagerAdapter(getChildFragmentManager());
        final CustomViewPager pager = findView(R.id.viewPager);
        pager.setVisibility(View.GONE);
        pager.setAdapter(adapter);
        pager.setPagingEnabled(false);
        final TabLayout tabLayout = findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_cut);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_gift);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_msic);
        pager.setOffscreenPageLimit(2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment selectedFragment = (Fragment) pager.getAdapter().instantiateItem(pager, tab.getPosition());
                // The music tab hides the trim timeline and title, shows the volume controls and
                // puts a save action in the toolbar, because this mode is not saved through the
                // title text.
                if (tab.getPosition() == ADD_MUSIC_MODE) {

                    tabMode = tab.getPosition();
                    pager.setVisibility(View.INVISIBLE);
                    timeline.setVisibility(View.GONE);
                    musicView.setVisibility(View.VISIBLE);
                    trimView.setVisibility(View.GONE);
                    addMusicView.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.add_music));
                    getToolbar().inflateMenu(R.menu.menu_save);
                    getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onDoneClicked(item));

                } else {
                    // Trim and GIF tabs share the same views and differ only in title and tabMode,
                    // which decides the span rules in onSaveClicked and the command in saveOutput.
                    if (tab.getPosition() == 0) {
                        tabMode = tab.getPosition();
                        titleText.setText(getString(R.string.trim_video));
                    } else {
                        LogUtil.log("xxx index GIF" + tab.getPosition());
                        tabMode = tab.getPosition();
                        titleText.setText(getString(R.string.convert_to_gif));
                    }
                    titleText.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.INVISIBLE);
                    timeline.setVisibility(View.VISIBLE);
                    musicView.setVisibility(View.GONE);
                    trimView.setVisibility(View.VISIBLE);
                    addMusicView.setVisibility(View.GONE);
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.video_editor));

                    // The music preview is paused when switching to trim or GIF, because those
                    // tabs preview through videoView instead.
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }
            }

            // Saves only when a track has been chosen; with no musicPath it shows a message and
            // returns true so the click counts as handled. After starting a save it returns false.
            private boolean onDoneClicked(MenuItem item) {
                if (videoPlayer != null && musicPath != null) {
                    videoPlayer.pause();
                    saveVideo();
                } else {
                    ToastUtil.create(getContext(), getString(R.string.you_not_add_music), ToastUtil.DURATION, 2).show();
                    return true;
                }
                return false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Broadcasts the pause action so actionReceiver pauses the trim preview whenever
                // any tab loses selection.
                getContext().sendBroadcast(new Intent("action_pause_video"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initViews() {
        readArguments();//read argument from previous fragment
        if (videoModel == null) return;
        setupVideoPlayer();
        setupVideoView();//setup video view
        setupTimeline();//setup the timeline is shown under the video view
        registerActionReceiver();
        setupTabs();
    }

    /**
     * Configures the music-tab player and keeps musicPlayer in step through its callbacks: start,
     * pause, stop, completion and seek on the video are repeated on the music. The music player is
     * null until a track is chosen, so every callback returns early in that case.
     */
    private void setupVideoPlayer() {
        videoUri = Uri.fromFile(new File(videoModel.getPath()));
        videoPlayer = findView(R.id.bvp);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setSource(videoUri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onStopped(BetterVideoPlayer player) {
                LogUtil.log(" Stop video ");
                if (musicPlayer == null) return;
                musicPlayer.stop();
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {

                // Reapplies the seek bar volume on every start, so a value set while the player
                // was stopped or reset is not lost.
                player.setVolume(videoVolume, videoVolume);
                LogUtil.log("Started");
                if (musicPlayer == null) return;
                try {
                    // IllegalStateException is caught because MediaPlayer throws it when start or
                    // seek is called outside a valid state, for instance before preparation
                    // succeeded.
                    musicPlayer.start();
                    musicPlayer.setVolume(musicVolume, musicVolume);
                    // After a completion or a new track, the music restarts from 0 once and the
                    // flag is cleared.
                    if (restartPlayback) musicPlayer.seekTo(0);
                    restartPlayback = false;
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                LogUtil.log("Paused");
                if (musicPlayer == null) return;
                try {
                    musicPlayer.pause();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean stopWhenReady) {
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                LogUtil.log("Preparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                LogUtil.log("Prepared");
                try {
                    if (musicPlayer == null) return;
                    // The music player is prepared synchronously each time the video reports
                    // prepared; any failure is printed and video playback continues without music.
                    musicPlayer.prepare();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onBuffering(int progress) {
                LogUtil.log("Buffering " + progress);

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e1) {
                LogUtil.log("Errorxxx " + e1.getMessage());
                // Any player error is treated as an unsupported file: a message is shown and this
                // fragment is popped.
                ToastUtil.create(getContext(), getString(R.string.not_support_this_file), ToastUtil.DURATION, 3).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // Recorded so that the next start rewinds the music to the beginning together with
                // the video.
                restartPlayback = true;
                if (musicPlayer == null) return;
                try {
                    musicPlayer.pause();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSeeked(int position, BetterVideoPlayer player) {
                // Seeks the music to the same millisecond position unless that lies within the
                // last second of the track. With a 30000 ms track, a seek to 20000 moves the music
                // and restarts it if the video is playing; a seek to 29500 instead pauses the
                // music if it is playing.
                if (musicPlayer == null) return;
                LogUtil.log("xxx position " + position);
                if (position < musicPlayer.getDuration() - 1000) {
                    LogUtil.log("xxx seek " + position);
                    musicPlayer.seekTo(position);
                    if (player.isPlaying()) musicPlayer.start();
                } else if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            }
        });
        videoPlayer.setProgressCallback((current, max) -> onMusicProgress(current, max));
    }

    /**
     * Receives the video's progress; once it passes the music's duration the music is paused. For
     * a 15000 ms track under a 40000 ms video, the music pauses at 15000.
     */
    private void onMusicProgress(int current, int max) {
        if (musicPlayer == null) return;
        if (current >= musicPlayer.getDuration() && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * Passing the package's BROADCAST permission limits delivery to senders that hold it; the
     * matching unregister is in onDestroy.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pause_video");
        filter.addAction("choose_music");
        getContext().registerReceiver(actionReceiver, filter, getContext().getPackageName() + ".permission.BROADCAST", null);
    }


    /**
     * Polls the trim preview every 500 ms and stops it at the right handle. Pending callbacks are
     * cleared first, so repeated play clicks never stack several watchers. The end position is the
     * right progress times the duration; the multiply and divide by 100 cancel, so a right
     * progress of 0.5 on a 20000 ms video stops at 10000. Reaching it sets seekToLeftOnPlay, so
     * the next play begins at the left handle.
     */
    private void startProgressWatcher() {
        if (handler == null) handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.log(" posssss     " + videoView.getCurrentPosition() + "___" + (timeline.getRightProgress() * 100 * videoView.getDuration() / 100));
                if (videoView.getCurrentPosition() >= (timeline.getRightProgress() * 100 * videoView.getDuration()) / 100) {
                    LogUtil.log("paissssssssssssssss  ");
                    seekToLeftOnPlay = true;
                    pausePlayback();
                    handler.removeCallbacksAndMessages(null);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * Reads the arguments and binds the views that every other step uses. The resolution must be
     * WIDTHxHEIGHT: 1280x720 gives 1280 and 720, while a string without an x fails at the array
     * index. Both volume seek bars start at MAX_PROGRESS, matching the initial volumes of 1.
     */
    private void readArguments() {
        // Stops the window resizing around the keyboard while this fragment is alive; onDestroy
        // and a successful save restore ADJUST_RESIZE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        historyDatabase = HistoryDatabase.getInstance(getContext());
        operation = getArguments().getInt("actrion");
        videoModel = getArguments().getParcelable("video_model");
        videoResolution = getArguments().getString("video_resolution");
        videoScope = getArguments().getString("video_scope");
        String[] temp = videoResolution.split("x");
        videoWidth = Integer.parseInt(temp[0]);
        videoHeight = Integer.parseInt(temp[1]);
        LogUtil.log("xxx " + videoResolution + "___" + videoScope);
        if (videoModel == null) {
            getFragmentManager().popBackStack();
            return;
        }
        ffmpeg = FFmpeg.getInstance(getContext());//setup FFmpeg
        titleText = findView(R.id.tv_trim);
        titleText.setOnClickListener(v -> onTrimClicked(v));
        timeline = findView(R.id.video_timeline);
        videoView = findView(R.id.video_view);
        // videoView and controllerView are linked both ways: the view gets the overlay as a
        // dependent view, and the overlay gets the view and sends play and pause requests to this
        // fragment.
        videoView.setDependentView(findView(R.id.foreground_video));
        controllerView = findView(R.id.foreground_video);
        controllerView.setListener(this);
        controllerView.setViewVideoView(videoView);

        if (operation == 0) {
            titleText.setText(getString(R.string.trim_video));
        } else {
            titleText.setText(getString(R.string.convert_to_gif));
        }
        musicView = findView(R.id.view);
        addMusicView = findView(R.id.view_add_music1);
        trimView = findView(R.id.view_trim1);

        musicPercentText = findView(R.id.tv_music_pecent);
        videoPercentText = findView(R.id.tv_video_pecent);
        volumeSeekBar = findView(R.id.seekbar_volume);
        musicSeekBar = findView(R.id.seekbar_music);

        musicSeekBar.setMax(MAX_PROGRESS);
        volumeSeekBar.setMax(MAX_PROGRESS);
        volumeSeekBar.setProgress(MAX_PROGRESS);
        musicSeekBar.setProgress(MAX_PROGRESS);

        volumeSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);
        // Only the choose-music view has a branch in onClick; clicks on view2 and view3 reach
        // onClick but do nothing there.
        findView(R.id.view2).setOnClickListener(this);
        findView(R.id.view3).setOnClickListener(this);
        findView(R.id.view_choose_music).setOnClickListener(this);

    }

    private void onTrimClicked(View v) {
        onSaveClicked();
    }

    /**
     * Checks the selected span, then opens the naming dialog that fits the current tab. Start and
     * end are the handle fractions times the video length, divided by 1000 and rounded: handles at
     * 0.2 and 0.3 of 60000 give start 12 and duration 6. Trim needs at least 1; GIF needs 1 to 20,
     * so handles at 0.0 and 0.5 of 60000, giving 30, are refused. It always returns true and
     * pauses the preview.
     */
    private boolean onSaveClicked() {
        if (tabMode == 1 || tabMode == 0) {
            int start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
            int duration = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000) - start;//duratio  of the video after choising
            if (tabMode == 0) {
                if (duration < 1) {//check time video
                    ToastUtil.create(getContext(), getString(R.string.time_fail), ToastUtil.DURATION, 2).show();
                    return true;
                }
            } else {//gif
                if (duration < 1 || duration > 20) {
                    ToastUtil.create(getContext(), getString(R.string.not_convert_to_gif), ToastUtil.DURATION, 2).show();
                    return true;
                }
            }
        }
        if (tabMode == 0) {
            showSaveDialog();//show dialog with dialog_save resource
        } else if (tabMode == 1) {
            String fileName = "GIF_" + fileNameFormat.format(System.currentTimeMillis());//get default file name
            saveNameDialog = new SaveNameDialog(getContext(), this, fileName, getString(R.string.save));
            saveNameDialog.showDialog();
        } else if (tabMode == ADD_MUSIC_MODE) {
            String fileName = "VA_" + fileNameFormat.format(System.currentTimeMillis());//get default file name
            saveNameDialog = new SaveNameDialog(getContext(), this, fileName, getString(R.string.save));
            saveNameDialog.showDialog();
        }
        pausePlayback();
        return true;
    }

    /**
     * Switches the dialog to re-encoding: the spinner becomes usable, and the flag tells
     * saveOutput to scale instead of stream-copying.
     */
    private void selectCustomResolution() {
        resolutionText.setTextColor(getResources().getColor(R.color.white));
        resolutionSpinner.setEnabled(true);
        slowRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        fastRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        useOriginalResolution = false;
        dropdownArrow.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
    }

    public boolean isOriginalResolution() {
        return useOriginalResolution;
    }

    /**
     * Returns to stream-copy mode: the spinner goes back to its first item and is disabled, and
     * the preview label shows videoWidth by videoHeight.
     */
    private void selectOriginalResolution() {
        resolutionText.setTextColor(getResources().getColor(R.color.white_80pc));
        dropdownArrow.setImageResource(R.drawable.iv_drop_not_select);
        resolutionSpinner.setSelection(0, false);
        resolutionText.setText(videoWidth + "x" + videoHeight);
        fastRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        slowRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        useOriginalResolution = true;
        resolutionSpinner.setEnabled(false);
    }

    /**
     * Resets videoWidth and videoHeight from the original string, undoing a size that an earlier
     * spinner choice left behind.
     */
    private void parseResolution() {
        String[] temp = videoResolution.split("x");
        videoWidth = Integer.parseInt(temp[0]);
        videoHeight = Integer.parseInt(temp[1]);
    }

    /**
     * Builds the trim save dialog anew each time, resetting the resolution choice to original and
     * clearing resolutionValue. Spinner entries come from ResolutionUtil, called with height
     * before width and split on spaces, each in WIDTHxHEIGHT form. OK and Cancel are wired to
     * onOkClick and onCancelClick.
     */
    private void showSaveDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_save, null);
        dialogView.findViewById(R.id.view_choose_resolution);
        dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(dialogView);
        saveDialog = dialogBuilder.create();
        useOriginalResolution = true;
        resolutionValue = null;
        fileNameEdit = dialogView.findViewById(R.id.edt_file_name);
        fileNameEdit.setText("VC_" + fileNameFormat.format(System.currentTimeMillis()));
        fileNameEdit.setTextColor(Color.WHITE);
        fileNameEdit.setSelection(fileNameEdit.getText().length());
        fastRadio = dialogView.findViewById(R.id.iv_fast);
        slowRadio = dialogView.findViewById(R.id.iv_slow);
        resolutionSpinner = dialogView.findViewById(R.id.spinner);
        textRateFast = dialogView.findViewById(R.id.tv_fast);
        textRateFast.setText(getContext().getString(R.string.fast) + "(" + getContext().getString(R.string.recommend) + ")");
        resolutionText = dialogView.findViewById(R.id.tv_preview_resolution);
        dropdownArrow = dialogView.findViewById(R.id.iv_dropdown);
        parseResolution();
        resolutionText.setText(videoWidth + "x" + videoHeight);
        resolutionText.setTextColor(getResources().getColor(R.color.white_80pc));
        final String[] spinnerItem = ResolutionUtil.getResolutions(videoHeight, videoWidth).split(" ");
        resolutionAdapter = new CustomArrayAdapter<>(getContext(), R.layout.item_spinner, spinnerItem);
        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resolutionSpinner.setEnabled(false);
        resolutionSpinner.setAdapter(resolutionAdapter);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log("xxxxxxxxxxxxxx");
                String[] temp = spinnerItem[position].split("x");
                videoWidth = Integer.parseInt(temp[0]);
                videoHeight = Integer.parseInt(temp[1]);
                resolutionValue = temp[0] + ":" + temp[1];
                selectedResolutionIndex = position;
                resolutionText.setText(temp[0] + "x" + temp[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fileNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        ((TextView) dialogView.findViewById(R.id.tv_show1)).setText(getString(R.string.stronger_video) + " " + getString(R.string.slower_convert));
        dialogView.findViewById(R.id.view_fast_convert).setOnClickListener(v -> onFastConvertClick(v));
        dialogView.findViewById(R.id.view_slow_convert).setOnClickListener(v -> onSlowConvertClick(v));
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelClick(v));
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(v -> onOkClick(v));

        saveDialog.show();
    }

    private void onFastConvertClick(View v) {
        selectOriginalResolution();
    }

    private void onSlowConvertClick(View v) {
        selectCustomResolution();
    }

    private void onCancelClick(View v) {
        FileUtils.hideKeyboard(getActivity());
        saveDialog.dismiss();
    }

    /**
     * The name is trimmed and rejected when empty or when FileUtils finds an invalid character;
     * the dialog closes only after saveOutput has been called.
     */
    private void onOkClick(View v) {
        String fileName = fileNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.create(getContext(), getString(R.string.name_file_can_not_empty), ToastUtil.DURATION, 3).show();
        } else if (FileUtils.containsInvalidCharacter(fileName)) {
            ToastUtil.create(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtil.DURATION, 3).show();
        } else {
            saveOutput(fileName);//get file name and start save
            saveDialog.dismiss();
        }
    }


    /**
     * Pauses only the trim and GIF preview and its overlay; the music-tab player is paused
     * elsewhere. It returns without action until readArguments has bound both views.
     */
    public void pausePlayback() {
        if (videoView == null || controllerView == null) {
            return;
        }
        videoView.pause();
        controllerView.showPaused();
    }

    /**
     * Points the timeline at the same file and routes handle drags to onTimelineChanged. For a
     * trim whose length is 0 or less, a message is shown and action_back_video_editor is
     * broadcast; setup still continues after that.
     */
    private void setupTimeline() {
        timeline.reset();
        timeline.setVideoPath(videoModel.getPath());
        timeline.setOnProgressChangeListener((isLeftProgress, progress) -> onTimelineChanged(isLeftProgress, progress));
        if (operation == 0) {
            if (timeline.getVideoLength() <= 0) {
                LogUtil.log("xxxxxxxxxxxxxxxaaaaaaaaaa");
                ToastUtil.create(getContext(), getString(R.string.not_support_this_file), ToastUtil.DURATION, 0).show();
                getContext().sendBroadcast(new Intent("action_back_video_editor"));
            }
        }
    }

    /**
     * Each handle drag pauses playback and seeks the preview to the dragged position, so the frame
     * under the handle is shown; the flag makes the next play start from the left handle whichever
     * handle moved.
     */
    private void onTimelineChanged(boolean isLeftProgress, long progress) {
        seekToLeftOnPlay = true;
        if (videoView.isPlaying()) {
            videoView.pause();
            controllerView.showPaused();
        }
        videoView.seekTo((int) progress);
    }

    private void setupVideoView() {
        videoView.setVideoPath(videoModel.getPath());
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgressChanged(long currentProgress) {

            }

            @Override
            public void onCompleted() {

            }
        });
        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
        videoView.setOnErrorListener(TrimVideoFragment::onVideoError);
    }

    /**
     * Starts and at once pauses the prepared preview so it sits paused at its start, with
     * setHandleListener turned off around the pair and back on afterwards.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        videoView.setHandleListener(false);
        videoView.start();
        videoView.pause();
        videoView.setHandleListener(true);
    }

    /**
     * Returning true marks the error as handled, which under the MediaPlayer error contract stops
     * the completion listener from being called for it.
     */
    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trim_video;
    }

    /**
     * Undoes setup: restores keyboard resizing, unregisters the receiver only if initViews got far
     * enough to register it, drops pending watcher callbacks and releases both players.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (videoModel != null) getContext().unregisterReceiver(actionReceiver);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.reset();
            videoPlayer.release();
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
        }
        super.onDestroy();

    }

    @Override
    public void a(long position) {

    }

    @Override
    public void b(long position) {

    }

    @Override
    public void k() {

    }

    @Override
    public void n() {

    }

    @Override
    public void o() {

    }

    @Override
    public void p() {
        seekToLeftOnPlay = false;
    }

    /**
     * Starts the trim preview, first jumping to the left handle when seekToLeftOnPlay is set; a
     * left progress of 0.1 on a 50000 ms video seeks to 5000. The watcher starts in both cases, so
     * playback stops at the right handle.
     */
    @Override
    public void onPlayClicked() {
        if (videoView != null && controllerView != null) {
            if (seekToLeftOnPlay) {
                LogUtil.log(" xxx              " + ((int) ((timeline.getLeftProgress() * 100 * videoView.getDuration()) / 100)));
                videoView.seekTo((int) ((timeline.getLeftProgress() * 100 * videoView.getDuration()) / 100));
                videoView.start();
                controllerView.showPlaying();
                seekToLeftOnPlay = false;
            } else {
                LogUtil.log(" xxx endddd");
                videoView.start();
                controllerView.showPlaying();
            }
        }
        startProgressWatcher();
    }

    @Override
    public void onPauseClicked() {
        if (videoView == null || controllerView == null) {
            return;
        }
        videoView.pause();
        controllerView.showPaused();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void q() {

    }

    /**
     * Receives the name chosen in SaveNameDialog for GIF and add-music saves and starts the
     * export; the title argument is not used.
     */
    @Override
    public void onSave(final String fileName, final String title) {
        saveOutput(fileName);
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    /**
     * Builds the output path and FFmpeg arguments for the current tab and starts the export.
     * savePath is read from preferences again on every call, falling back to a folder on external
     * storage, so appending the file name never stacks names from earlier saves. If a file with
     * the same name exists, the save stops with a message instead of overwriting it.
     */
    private void saveOutput(String fileName) {
        saveCancelled = false;
        savePath = PreferenceHelper.getInstance().get("local_save_file", String.class, "");
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
        }
        if (!new File(savePath).exists()) {
            new File(savePath).mkdirs();
        }
        String[] command;
        int start = 0;
        // Trim and GIF recompute the span from the handles; the add-music save covers the whole
        // video, so start stays 0 and selectedDuration keeps its earlier value.
        if (tabMode == 0 || tabMode == 1) {
            start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
            selectedDuration = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000) - start;//total duration of the video after chosing
            if (selectedDuration < 1) {//check time duration
                ToastUtil.create(getContext(), getString(R.string.time_fail), ToastUtil.DURATION, 3).show();
                return;
            }
        }
        if (tabMode == 0 || tabMode == ADD_MUSIC_MODE) {
            // Video outputs keep the source file's extension; GIFs get .gif.
            savePath += fileName + FileUtils.getFileExtension(videoModel.getPath());
        } else {
            savePath += fileName + ".gif";
        }

        if (new File(savePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        if (tabMode == 0) {
            if (useOriginalResolution) {
                // Original size uses -c copy, so the streams are copied without re-encoding; -ss
                // placed before -i seeks the input to start seconds, and -t limits the output to
                // the duration in seconds.
                command = new String[]{"-ss", "" + start, "-i", videoModel.getPath(), "-t", String.valueOf(selectedDuration), "-async", "-1", "-c", "copy", savePath};

            } else {
                if (resolutionValue == null) {
                    resolutionValue = videoWidth + ":" + videoHeight;
                }
                // A custom size re-encodes through the scale filter with the ultrafast preset,
                // trading file size for speed.
                command = new String[]{"-ss", "" + start, "-i", videoModel.getPath(), "-t", String.valueOf(selectedDuration), "-async", "-1", "-vf", "scale=" + resolutionValue, "-preset", "ultrafast", savePath};
            }
        } else if (tabMode == 1) {
            // GIF output: the span is scaled to 480 pixels wide with height -1, so FFmpeg keeps
            // the aspect ratio, at 10 frames per second; -y lets FFmpeg overwrite without asking.
            command = new String[]{"-ss", "" + start, "-t", "" + selectedDuration, "-y", "-i", videoModel.getPath(), "-vf", "scale=480:-1", "-r", "10", savePath};
        } else {
            // Add-music output: each input's audio is scaled by its volume, for example volume=0.4
            // for a seek bar value of 40, and amix blends the two. The first input's video is
            // copied unchanged and the mixed audio is encoded as AAC.
            command = new String[]{"-i", videoModel.getPath(), "-i", musicPath, "-filter_complex", "[0:a]volume=" + videoVolume + "[a0];[1:a]volume=" + musicVolume + "[a1];[a0][a1]amix=inputs=2[a]", "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", savePath};

        }

        showSavingDialog();
        runEncode(command, savePath, fileName, false);
    }

    /**
     * Runs the export and drives the progress dialog from FFmpeg's output lines. With infoOnly,
     * the success output only goes to FileUtils.handleOutput; otherwise a success that was not
     * cancelled adds the file to the gallery and history, then opens OutputFragment. If FFmpeg is
     * busy with another command, the dialog is dismissed and a failure message is shown.
     */
    private void runEncode(String[] command, String savedPath, final String fileName, final boolean infoOnly) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    LogUtil.log("Failed     " + s);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.create(getContext(), getString(R.string.can_not_create_file), ToastUtil.DURATION, 3).show();
                }

                @Override
                public void onStart() {
                    LogUtil.log("xxx starttttttttttttt");

                }

                @Override
                public void onSuccess(String s) {
                    if (infoOnly) {
                        LogUtil.log("naaaaaaaaaaa  " + s);
                        FileUtils.handleOutput(s);
                    } else if (!saveCancelled) {
                        if (tabMode == 0 || tabMode == ADD_MUSIC_MODE) {
                            GalleryHelper.addVideo(getContext(), savedPath, fileName);
                            // History stores the original size string, except for a trim
                            // re-encoded at a custom size, which stores the chosen videoWidth x
                            // videoHeight.
                            String resolution = tabMode == 0 ? useOriginalResolution ? videoResolution : videoWidth + "x" + videoHeight : videoResolution;
                            historyDatabase.addHistory(fileName, savedPath, FileUtils.getDuration(savedPath), String.valueOf(new File(savedPath).length()), 0, resolution, "");
                        } else {
                            GalleryHelper.addGif(getContext(), savedPath, fileName);
                            historyDatabase.addHistory(fileName, savedPath, 0L, String.valueOf(new File(savedPath).length()), 2, "", "");
                        }
                        ToastUtil.create(getContext(), getString(R.string.save_video_success), ToastUtil.DURATION, 1).show();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                        progressDialog.setProgress(MAX_PROGRESS);
                        progressDialog.dismiss();
                        Bundle bundle = new Bundle();
                        // OutputFragment receives open_fragment 0 after a video save and 2 after a
                        // GIF save.
                        if (tabMode == 0 || tabMode == ADD_MUSIC_MODE) bundle.putInt("open_fragment", 0);
                        else bundle.putInt("open_fragment", 2);

                        OutputFragment editFragment = new OutputFragment();
                        editFragment.setArguments(bundle);
                        openFragment(editFragment);
                        ((MainActivity) getActivity()).setMainScreenVisible(false);
                    }
                }

                @Override
                public void onProgress(String s) {
                    if (!infoOnly) {
                        // Cancellation is also enforced here, in case the process was still
                        // running when cancelEncoding checked it.
                        if (saveCancelled && ffmpeg.isFFmpegCommandRunning()) {
                            ffmpeg.killRunningProcesses();
                        }
                        LogUtil.log("xxx" + s);
                        float progressSeek = 0;
                        try {
                            if (tabMode == ADD_MUSIC_MODE) {
                                // Add-music progress is measured against the whole video: the
                                // duration string is in milliseconds, so 60000 becomes 60 seconds,
                                // and a value of 30 from getProgressTime gives 0.5. Any parse
                                // failure leaves the fraction at 0.
                                progressSeek = (float) (int) FileUtils.getProgressTime(s, Long.parseLong(videoModel.getDuration())) / (Float.parseFloat(videoModel.getDuration()) / 1000);

                            } else {
                                // Trim and GIF divide by the selected span in seconds: 5 out of 20
                                // gives 0.25, shown as 25. The int cast first drops any fraction
                                // of a second.
                                progressSeek = (float) (int) FileUtils.getProgressTime(s, selectedDuration) / selectedDuration;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int progress = (int) (progressSeek * MAX_PROGRESS);
                        LogUtil.log("xxx     " + progress);
                        // Only positive values are applied, so lines that yield 0 never pull the
                        // bar back.
                        if (progressDialog != null && progress > 0) {
                            progressDialog.setProgress(progress);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    LogUtil.log("aaaaaaaaaa");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            ToastUtil.create(getContext(), getString(R.string.can_not_create_file), ToastUtil.DURATION, 3).show();
        }
    }

    /**
     * A new horizontal dialog is made for each save, running 0 to 100 by default and not closable
     * with Back; its Cancel button is the only way to stop an export.
     */
    private void showSavingDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> onSavingCancelled(dialog, which));
        progressDialog.show();
    }

    private void onSavingCancelled(DialogInterface dialog, int which) {
        cancelEncoding();
    }

    /**
     * Sets saveCancelled before killing FFmpeg, so a late onSuccess skips the gallery and history
     * steps, then deletes the partial output at savePath.
     */
    private void cancelEncoding() {
        saveCancelled = true;
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        if (savePath != null) {
            new File(savePath).delete();
        }
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onCancel() {
        if (saveNameDialog == null) return;
        saveNameDialog.dismissDialog();
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    @Override
    public void onNameEmpty() {
        ToastUtil.create(getContext(), getString(R.string.name_file_can_not_empty), ToastUtil.DURATION, 3).show();
    }

    @Override
    public void onNameInvalid() {
        ToastUtil.create(getContext(), getString(R.string.name_file_can_not_contain_character), ToastUtil.DURATION, 3).show();
    }

    /**
     * Turns a 0 to 100 seek bar value into a volume: 40 gives 0.4 and the label 40%. The value is
     * stored even when no player exists yet, so it applies at the next start or in the add-music
     * command.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.seekbar_volume:
                videoVolume = (float) volumeSeekBar.getProgress() / MAX_PROGRESS;
                videoPercentText.setText(volumeSeekBar.getProgress() + "%");
                if (videoPlayer == null) return;
                try {
                    videoPlayer.setVolume(videoVolume, videoVolume);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }


                break;
            case R.id.seekbar_music:
                musicVolume = (float) musicSeekBar.getProgress() / MAX_PROGRESS;
                musicPercentText.setText(musicSeekBar.getProgress() + "%");
                if (musicPlayer == null) return;
                musicPlayer.setVolume(musicVolume, musicVolume);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) videoPlayer.pause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_choose_music) {
            chooseMusic();
        }
    }

    /**
     * Opens ChooseMusicFragment in place of this one on the back stack after pausing the music
     * preview; restartPlayback makes the next track start from 0.
     */
    private void chooseMusic() {
        restartPlayback = true;
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .replace(R.id.view_container, ChooseMusicFragment.newInstance())
                .addToBackStack(null)
                .commit();

        ((MainActivity) getActivity()).setMainScreenVisible(false);
    }

    /**
     * Runs when the music player is prepared. The video starts too, unless isPaused() reports
     * true; in that case it is started and paused at once, so both players end up paused.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtil.log(" prepare  media  ");
        if (!isPaused()) videoPlayer.start();
        else {
            videoPlayer.start();
            videoPlayer.pause();
        }
    }

    /**
     * When the music ends it is paused, not released, so a later seek or restart can reuse the
     * same player.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.pause();
    }
}
