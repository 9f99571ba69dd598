/*
 * Puts a video's duration in ms onto a RangeSeekBar and resets both thumbs to span all of it.
 * Thumb moves are reported as positions in ms, and each thumb can also be read as a 0 to 1
 * fraction.
 */
package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.util.AttributeSet;

import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.view.RangeSeekBar;

// The video's length as a bar; its two handles choose the part to keep
public class VideoTimelineView extends RangeSeekBar {
  public interface OnProgressChangeListener {
    void onProgressChanged(boolean isLeftProgress, long position);
  }

  private long videoLength;
  private OnProgressChangeListener progressListener;

  public VideoTimelineView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void reset() {
    setVideoLength(0);
  }

  public void setVideoPath(String path) {
    setVideoLength(FileUtils.getDuration(path));
  }

  /**
   * The range and the selection both become 0 to length, narrowed to int. With length 0, both
   * thumbs and every fraction sit at 0.
   */
  private void setVideoLength(long length) {
    videoLength = length;
    setRangeValues(0, (int) length);
    setSelectedMinValue(0);
    setSelectedMaxValue((int) length);
  }

  // In ms; 0 when the length can't be read
  public long getVideoLength() {
    return videoLength;
  }

  /**
   * With a 10000 ms video and the left thumb at 2500, this returns 0.25.
   */
  public float getLeftProgress() {
    return fraction(getSelectedMinValue().intValue());
  }

  public float getRightProgress() {
    return fraction(getSelectedMaxValue().intValue());
  }

  public void setOnProgressChangeListener(OnProgressChangeListener listener) {
    progressListener = listener;
  }

  /**
   * value is already in ms, because the bar's range is the video length.
   */
  @Override protected void onThumbMoved(boolean left, int value) {
    if (progressListener != null) progressListener.onProgressChanged(left, value);
  }
}
