/*
 * Passes its arguments straight to ArrayAdapter and adds nothing else.
 */
package com.dallavan.videoeditorv2.custom.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CustomArrayAdapter<T> extends ArrayAdapter<T> {
  public CustomArrayAdapter(Context context, int resource, T[] objects) {
    super(context, resource, objects);
  }
}
