/*
 * Same rows and taps as VideoAdapter, kept as its own type with nothing changed.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;

import java.util.function.IntConsumer;

// The picked videos, in the picker's sidebar
public class PickedVideoAdapter extends VideoAdapter {
  public PickedVideoAdapter(Context context, IntConsumer onClick) {
    super(context, onClick);
  }
}
