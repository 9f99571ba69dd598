/*
 * Extends VideoView to report start, playback position and completion to one MediaListener, but
 * only while handleListener allows it. It also copies its own size onto a dependent view. start
 * posts a progress task that keeps rescheduling itself, and the completion listener set in the
 * constructor reports the end.
 */
package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

// A VideoView that tells a listener of its playback and keeps a dependent view (its overlay) at its size
public class MyVideoView_Old extends VideoView {
  public interface MediaListener {
    void onStarted();

    void onProgressChanged(long currentProgress);

    void onCompleted();
  }

  private View dependentView;
  private MediaListener mediaListener;
  private boolean handleListener = true;
  /**
   * Reports the position every 500 ms. It stops rescheduling as soon as playback stops, reporting
   * is switched off or no listener is set; a later start posts it again.
   */
  private final Runnable progressTask = new Runnable() {
    @Override public void run() {
      if (isPlaying() && handleListener && mediaListener != null) {
        mediaListener.onProgressChanged(getCurrentPosition());
        postDelayed(this, 500);
      }
    }
  };

  public MyVideoView_Old(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnCompletionListener(mp -> {
      if (handleListener && mediaListener != null) mediaListener.onCompleted();
    });
  }

  public void setDependentView(View view) {
    dependentView = view;
  }

  public void setMediaListener(MediaListener listener) {
    mediaListener = listener;
  }

  // The media listener is told only while this is true
  public void setHandleListener(boolean handle) {
    handleListener = handle;
  }

  @Override public void start() {
    super.start();
    if (handleListener && mediaListener != null) {
      mediaListener.onStarted();
      // Removing any pending run first keeps a repeated start from running two polling loops at
      // once.
      removeCallbacks(progressTask);
      post(progressTask);
    }
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Zero sizes are skipped. The dependent view must already have layout params, and their width
    // and height are overwritten in pixels.
    if (dependentView != null && w > 0 && h > 0) {
      dependentView.getLayoutParams().width = w;
      dependentView.getLayoutParams().height = h;
      dependentView.requestLayout();
    }
  }
}
