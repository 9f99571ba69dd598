/*
 * Gives screens a shared lifecycle: subclasses name a layout, set up the toolbar and views once,
 * and open further screens on top of themselves in the activity's view_container with back-stack
 * entries. A paused flag follows onResume and onPause.
 */
package com.dallavan.videoeditorv2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import editor.videomontage.sdt.com.R;

public abstract class BaseFragment extends Fragment {
  private View rootView;
  private boolean paused;

  protected abstract int getLayoutResId();

  public abstract void initViews();

  // The view is made once and kept while the fragment lives, so a screen opened over it finds it as it was
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // setupToolbar and initViews run only on first creation, in that order, so the toolbar is set
    // before the views are.
    if (rootView == null) {
      rootView = inflater.inflate(getLayoutResId(), container, false);
      setupToolbar();
      initViews();
    } else if (rootView.getParent() != null) {
      ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
    return rootView;
  }

  public void setupToolbar() {
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    return (T) rootView.findViewById(id);
  }

  public Toolbar getToolbar() {
    return findView(R.id.toolbar);
  }

  public void openFragment(Fragment fragment) {
    getActivity().getSupportFragmentManager().beginTransaction()
        .add(R.id.view_container, fragment)
        .addToBackStack(null)
        .commit();
  }

  public boolean isPaused() {
    return paused;
  }

  @Override public void onResume() {
    super.onResume();
    paused = false;
  }

  @Override public void onPause() {
    paused = true;
    super.onPause();
  }
}
