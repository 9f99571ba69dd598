/*
 * Shows the device's videos in a two-pane multi-select, with all videos on the left and the picked
 * ones on the right. From the menu it either opens the merge screen with at least two picked
 * videos and their summed duration, or opens the search screen with the videos not yet picked. An
 * update_choose_video broadcast carrying a path moves the matching video to the picked pane. The
 * receiver is registered in initViews and unregistered in onDestroy, and initViews must attach the
 * adapters through setupList before the selector is built.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dallavan.videoeditorv2.adapter.PickedVideoAdapter;
import com.dallavan.videoeditorv2.adapter.VideoAdapter;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.dallavan.videoeditorv2.utils.toast.ToastUtil;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import editor.videomontage.sdt.com.R;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoFragment extends BaseFragment {
  private View listContainer;
  private TextView emptyText;
  private MultiSelect<VideoModel> selector;
  private VideoAdapter videoAdapter;
  private PickedVideoAdapter pickedAdapter;
  /**
   * Refreshed from the selector before each use, since the selector holds the actual picks.
   */
  private List<VideoModel> selectedVideos = new ArrayList<>();
  private List<VideoModel> allVideos = new ArrayList<>();

  public static SelectVideoFragment newInstance() {
    Bundle args = new Bundle();
    SelectVideoFragment fragment = new SelectVideoFragment();
    fragment.setArguments(args);
    return fragment;
  }


  @Override protected int getLayoutResId() {
    return R.layout.fragment_details_select_folder;
  }

  @Override public void setupToolbar() {
    super.setupToolbar();
    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().setNavigationOnClickListener(this::onBackClicked);

    getToolbar().setTitle(getString(R.string.select_file));
    getToolbar().getMenu().clear();
    getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
    getToolbar().setOnMenuItemClickListener(this::onMenuItemClicked);
  }

  private void onBackClicked(View v) {
    getFragmentManager().popBackStack();
  }

  /**
   * Merging needs at least two picked videos. Durations are parsed as long and summed, for example
   * "3000" and "4500" give 7500, which is passed as duration_video_merger together with the list.
   * Always returns true so the click is consumed.
   */
  private boolean onMenuItemClicked(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_select_file:
        updateSelection();
        if (selectedVideos.size() < 2) {
          ToastUtil.create(getContext(), getString(R.string.you_need_to_have), ToastUtil.DURATION, 0).show();
        } else {
          long duration = 0;
          for (VideoModel video : selectedVideos) {

            duration = duration + Long.parseLong(video.getDuration());
          }
          Bundle bundle = new Bundle();
          bundle.putParcelableArrayList("list_video", (ArrayList) selectedVideos);
          bundle.putLong("duration_video_merger", duration);

          getFragmentManager().beginTransaction()
              .add(R.id.view_container, MergeVideoFragment.newInstance(bundle))
              .addToBackStack(null)
              .commit();
        }
        break;
      case R.id.item_search:
        // A fresh video list is loaded and videos already picked are removed by path, so the
        // search screen offers only unpicked videos.
        List<VideoModel> videos = FileUtils.getVideos(getContext(), 0, null, true);

        if (selector.getSelectedItems().size() > 0) {
          selectedVideos = selector.getSelectedItems();
          for (VideoModel model : selectedVideos) {
            for (VideoModel model1 : videos) {
              if (model.getPath().equals(model1.getPath())) {
                videos.remove(model1);
                // The break after remove stops iterating the modified list, which would otherwise
                // throw ConcurrentModificationException.
                break;
              }
            }
          }
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_video", (ArrayList) videos);
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                R.anim.animation_left_to_right, R.anim.animation_right_to_left)
            .add(R.id.view_container, SearchVideoFragment.newInstance(bundle))
            .addToBackStack(null)
            .commit();
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Copies the selector's picks into selectedVideos; the return value is always false and its
   * caller ignores it.
   */
  public boolean updateSelection() {
    selectedVideos = selector.getSelectedItems();
    return false;
  }

  // Moves the video with the received path from the list into the picked list
  private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getAction() != null) {
        String action = intent.getAction();
        switch (action) {
          case "update_choose_video":
            Bundle bundle = intent.getExtras();
            String path = bundle.getString("model");
            // A video whose path matches is removed from the left adapter and added straight to
            // the picked adapter at the same index, without going through the selector.
            for (int k = 0; k < videoAdapter.getItems().size(); k++) {
              if (videoAdapter.getItems().get(k).getPath().equals(path)) {
                VideoModel model = videoAdapter.getItem(k);
                videoAdapter.removeItem(k);
                pickedAdapter.addItem(model, false);
              }
            }
            break;

          default:
            break;
        }
      }
    }
  };

  /**
   * Loads the videos, wires left-pane clicks to select and picked-pane clicks to deselect,
   * attaches both adapters to the builder, and shows the empty text instead of the list when no
   * videos exist.
   */
  private void setupList(MultiSelectBuilder<VideoModel> builder) {

    allVideos = FileUtils.getVideos(getContext(), 0, null, true);

    videoAdapter = new VideoAdapter(getContext(), this::onVideoClicked);
    pickedAdapter = new PickedVideoAdapter(getContext(), this::onPickedClicked);

    videoAdapter.setItems(allVideos);

    builder.withLeftAdapter(videoAdapter).withRightAdapter(pickedAdapter);
    if (allVideos.size() == 0) {
      emptyText.setVisibility(View.VISIBLE);
      listContainer.setVisibility(View.GONE);
    } else {
      emptyText.setVisibility(View.GONE);
      listContainer.setVisibility(View.VISIBLE);
    }
  }

  private void onPickedClicked(int position) {
    selector.deselect(position);
  }

  private void onVideoClicked(int position) {
    selector.select(position);
  }

  /**
   * The views are found first because setupList toggles them. setupList runs before build so that
   * the builder has its adapters. The receiver is registered last.
   */
  @Override public void initViews() {
    emptyText = findView(R.id.tv_no_audio);
    listContainer = findView(R.id.viewDetailsSelectFolder);

    MultiSelectBuilder<VideoModel> builder =
        new MultiSelectBuilder<>(VideoModel.class).withContext(getActivity())
            .mountOn(findView(R.id.viewDetailsSelectFolder))
            .withSidebarWidth(62);

    setupList(builder);

    selector = builder.build();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("update_choose_video");

    getContext().registerReceiver(updateReceiver, intentFilter);
  }

  @Override public void onDestroy() {
    // This unregisters the receiver registered in initViews; the two calls must stay paired.
    getContext().unregisterReceiver(updateReceiver);
    super.onDestroy();
  }
}
