/*
 * An image button over the video. A tap asks the linked video view whether it is playing and calls
 * onPauseClicked or onPlayClicked to match; it starts out showing the play sign.
 */
package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import editor.videomontage.sdt.com.R;

// The overlay on the video: shows its play/pause sign, and a tap plays or pauses
public class VideoControllerView extends ImageView {
  public interface VideoControllerListener {
    void onPlayClicked();

    void onPauseClicked();
  }

  private MyVideoView_Old videoView;
  private VideoControllerListener listener;

  public VideoControllerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    showPaused();
    // setViewVideoView and setListener must both be called before the first tap. The tap itself
    // never changes the icon, which changes only through showPlaying and showPaused.
    setOnClickListener(v -> {
      if (videoView.isPlaying()) listener.onPauseClicked();
      else listener.onPlayClicked();
    });
  }

  public void setViewVideoView(MyVideoView_Old videoView) {
    this.videoView = videoView;
  }

  public void setListener(VideoControllerListener listener) {
    this.listener = listener;
  }

  public void showPlaying() {
    setImageResource(R.drawable.ic_pause_black_24dp);
  }

  public void showPaused() {
    setImageResource(R.drawable.ic_play_arrow_black_24dp);
  }
}
