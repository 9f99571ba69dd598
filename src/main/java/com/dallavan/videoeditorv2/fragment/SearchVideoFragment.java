/*
 * Gets the candidate videos under "list_video", lists those whose name contains the typed text
 * ignoring case, and filters again on every keystroke. Tapping one broadcasts
 * "update_choose_video" with the video's path under "model", then closes this screen, so the
 * choice reaches only a registered receiver.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.dallavan.videoeditorv2.adapter.VideoAdapter;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.FileUtils;

import editor.videomontage.sdt.com.R;

import java.util.ArrayList;
import java.util.List;

// The videos not picked yet, narrowed by name; a tap moves one into the picked list
public class SearchVideoFragment extends BaseFragment {
  private List<VideoModel> videos;
  private VideoAdapter adapter;

  public static SearchVideoFragment newInstance(Bundle args) {
    SearchVideoFragment fragment = new SearchVideoFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_list;
  }

  @Override public void initViews() {
    videos = getArguments().getParcelableArrayList("list_video");
    adapter = new VideoAdapter(getContext(), this::onVideoClicked);
    RecyclerView list = findView(R.id.rv_list);
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
    // The empty query matches every name, so all videos show at first; the adapter must be set
    // before this call.
    filter("");

    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
    getToolbar().inflateMenu(R.menu.menu_search_song);
    // Only the search item of the shared menu is kept.
    getToolbar().getMenu().removeItem(R.id.item_done);
    MenuItem item = getToolbar().getMenu().findItem(R.id.item_search);
    // Opened at once so typing needs no tap on the icon first.
    item.expandActionView();
    ((SearchView) item.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextChange(String query) {
        filter(query);
        return true;
      }

      @Override public boolean onQueryTextSubmit(String query) {
        // Submit is consumed and does nothing more, since the list already follows each change.
        return true;
      }
    });
  }

  private void filter(String query) {
    List<VideoModel> found = new ArrayList<>();
    for (VideoModel video : videos) {
      if (FileUtils.contains(video.getName(), query)) found.add(video);
    }
    adapter.setItems(found);
    // The shared list layout's empty message shows when nothing matches.
    findView(R.id.tv_no_audio).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
  }

  private void onVideoClicked(int position) {
    // The position indexes the filtered list in the adapter, not the full one.
    getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", adapter.getItem(position).getPath()));
    getFragmentManager().popBackStack();
  }
}
