// Stand-in for the BetterVideoPlayer library: a MediaPlayer shown on a SurfaceView, no controls.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import java.io.IOException;
import java.util.function.Consumer;

public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable progress = this::tick;
  private SurfaceHolder holder;
  private MediaPlayer player;
  private Uri source;
  private BetterVideoCallback callback;
  private BetterVideoProgressCallback progressCallback;
  private boolean autoPlay, prepared, controlsShown;

  public BetterVideoPlayer(Context context) { this(context, null); }

  public BetterVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    SurfaceView surface = new SurfaceView(context);
    surface.getHolder().addCallback(this);
    addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setOnClickListener(v -> {
      if (isPlaying()) pause(); else if (prepared) start();
      controlsShown = !controlsShown;
      call(c -> c.onToggleControls(this, controlsShown));
    });
  }

  public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

  public void setSource(Uri uri) {
    source = uri;
    prepare();
  }

  public void setHideControlsOnPlay(boolean hide) {} // there are no controls

  public void setBottomProgressBarVisibility(boolean visible) {} // there is no progress bar

  public void enableSwipeGestures(Window window) {} // swipe gestures are not provided

  public void setCallback(BetterVideoCallback callback) { this.callback = callback; }

  public void setProgressCallback(BetterVideoProgressCallback callback) {
    progressCallback = callback;
  }

  public void setVolume(float left, float right) {
    if (player != null) player.setVolume(left, right);
  }

  public void prepare() {
    if (player == null) {
      player = new MediaPlayer();
      player.setOnPreparedListener(mp -> {
        prepared = true;
        call(c -> c.onPrepared(this));
        if (autoPlay) start();
      });
      player.setOnCompletionListener(mp -> call(c -> c.onCompletion(this)));
      player.setOnBufferingUpdateListener((mp, percent) -> call(c -> c.onBuffering(percent)));
      player.setOnErrorListener((mp, what, extra) -> {
        call(c -> c.onError(this, new Exception("MediaPlayer error " + what + "," + extra)));
        return true;
      });
      if (holder != null) player.setDisplay(holder);
    }
    try {
      player.setDataSource(getContext(), source);
      call(c -> c.onPreparing(this));
      player.prepareAsync();
    } catch (IOException ex) {
      call(c -> c.onError(this, ex));
    }
  }

  public void start() {
    player.start();
    call(c -> c.onStarted(this));
    handler.removeCallbacks(progress);
    handler.post(progress);
  }

  public void pause() {
    if (isPlaying()) {
      player.pause();
      call(c -> c.onPaused(this));
    }
  }

  public boolean isPlaying() { return player != null && player.isPlaying(); }

  public boolean isPrepared() { return prepared; }

  public void stop() {
    if (prepared) {
      player.stop();
      prepared = false;
      call(c -> c.onStopped(this));
    }
  }

  public void reset() {
    player.reset();
    prepared = false;
  }

  public void release() {
    if (player != null) player.release();
    player = null;
    prepared = false;
    handler.removeCallbacks(progress);
  }

  private void tick() {
    if (!isPlaying()) return;
    if (progressCallback != null) {
      progressCallback.onVideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
    }
    handler.postDelayed(progress, 100);
  }

  private void call(Consumer<BetterVideoCallback> event) {
    if (callback != null) event.accept(callback);
  }

  @Override
  public void surfaceCreated(SurfaceHolder h) {
    holder = h;
    if (player != null) player.setDisplay(h);
  }

  @Override
  public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {}

  @Override
  public void surfaceDestroyed(SurfaceHolder h) {
    holder = null;
    if (player != null) player.setDisplay(null);
  }
}
