/*
 * A view holding an int range and a selected sub-range inside it. Drawing and touch both map
 * values to x across the width, inset by the thumb radius. A drag moves the thumb nearer to where
 * the finger went down and keeps the selected minimum at or below the maximum. It calls
 * onThumbMoved on every move and tells the listener once, on release. The setters neither clamp
 * nor order the values.
 */
package com.dallavan.videoeditorv2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A bar with two thumbs that bound a range of whole numbers
public class RangeSeekBar extends View {
  public interface OnRangeSeekBarChangeListener {
    void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue);
  }

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius;
  private int min, max, selectedMin, selectedMax;
  private float downX;
  private Boolean draggingLeft; // null until the drag shows which thumb it moves
  private OnRangeSeekBarChangeListener listener;

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A 10 dp thumb radius; the track is inset by it on both sides so the thumbs are drawn whole.
    radius = 10 * getResources().getDisplayMetrics().density;
  }

  public void setRangeValues(int min, int max) {
    this.min = min;
    this.max = max;
    invalidate();
  }

  public void setSelectedMinValue(int value) {
    selectedMin = value;
    invalidate();
  }

  public void setSelectedMaxValue(int value) {
    selectedMax = value;
    invalidate();
  }

  public Number getSelectedMinValue() {
    return selectedMin;
  }

  public Number getSelectedMaxValue() {
    return selectedMax;
  }

  public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
    this.listener = listener;
  }

  // Where a value stands between min and max, from 0 to 1
  protected float fraction(int value) {
    return max > min ? (value - min) / (float) (max - min) : 0;
  }

  // Called while a thumb is dragged
  protected void onThumbMoved(boolean left, int value) {
  }

  private float toX(int value) {
    // With width 220 and radius 10 the track is 200 px, so fraction 0.5 maps to x = 110.
    return radius + (getWidth() - 2 * radius) * fraction(value);
  }

  @Override protected void onDraw(Canvas canvas) {
    float y = getHeight() / 2f;
    paint.setStrokeWidth(radius / 2);
    paint.setColor(Color.LTGRAY);
    canvas.drawLine(radius, y, getWidth() - radius, y, paint);
    paint.setColor(0xFFFF4081);
    canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
    canvas.drawCircle(toX(selectedMin), y, radius, paint);
    canvas.drawCircle(toX(selectedMax), y, radius, paint);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = x;
      draggingLeft = null;
      return true;
    }
    // The thumb is chosen once per gesture, from the first event after DOWN, and kept until the
    // next DOWN.
    if (draggingLeft == null) {
      // the nearer thumb; where both stand together, the one that can go the way the finger goes
      draggingLeft = selectedMin == selectedMax ? x < downX
          : Math.abs(downX - toX(selectedMin)) < Math.abs(downX - toX(selectedMax));
    }
    // Inverts toX and clamps to the track. With min 0, max 5000, width 220 and radius 10, x = 90
    // gives part 0.4 and value 2000.
    float part = Math.max(0, Math.min(1, (x - radius) / (getWidth() - 2 * radius)));
    int value = min + Math.round(part * (max - min));
    if (draggingLeft) {
      selectedMin = Math.min(value, selectedMax);
    } else {
      selectedMax = Math.max(value, selectedMin);
    }
    onThumbMoved(draggingLeft, draggingLeft ? selectedMin : selectedMax);
    invalidate();
    // The listener gets only the final values, on release, while onThumbMoved fires on every move
    // as well.
    if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
      listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
    }
    return true;
  }
}
