/*
 * Supplies three blank pages so the tab strip has three positions; each page is an empty Fragment.
 */
package com.dallavan.videoeditorv2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

// The pages behind the editor's three tabs: trim, GIF, music; the editor shows its own views
public class TrimPagerAdapter extends FragmentPagerAdapter {
  public TrimPagerAdapter(FragmentManager manager) {
    super(manager);
  }

  @Override public Fragment getItem(int position) {
    return new Fragment();
  }

  @Override public int getCount() {
    return 3;
  }
}
