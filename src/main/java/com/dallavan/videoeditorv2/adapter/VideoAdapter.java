/*
 * Shows VideoModel items, held by the library BaseAdapter, as rows of name and mm:ss length. Every
 * row's tap calls the one IntConsumer given at construction with that row's position, and callers
 * look the video up with getItem.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.utils.FileUtils;
import com.yalantis.multiselection.lib.adapter.BaseAdapter;

import editor.videomontage.sdt.com.R;

import java.util.function.IntConsumer;

public class VideoAdapter extends BaseAdapter<VideoModel, VideoAdapter.Holder> {
  private final LayoutInflater inflater;
  private final IntConsumer onClick;

  public VideoAdapter(Context context, IntConsumer onClick) {
    inflater = LayoutInflater.from(context);
    this.onClick = onClick;
  }

  @Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(inflater.inflate(R.layout.item_file, parent, false), onClick);
  }

  @Override public void onBindViewHolder(Holder holder, int position) {
    VideoModel video = getItem(position);
    // The length string must be decimal milliseconds, as getVideos stores it, or parsing throws.
    holder.bind(video.getName(), Long.parseLong(video.getDuration()));
  }

  // A row with a file's name and length; a tap hands on its position
  public static class Holder extends RecyclerView.ViewHolder {
    private final TextView title, info;

    Holder(View view, IntConsumer onClick) {
      super(view);
      title = view.findViewById(R.id.tv_title);
      info = view.findViewById(R.id.tv_info);
      // The position is read at tap time, so it follows items added or removed after the row was
      // made.
      view.setOnClickListener(v -> onClick.accept(getAdapterPosition()));
    }

    void bind(String name, long durationMs) {
      title.setText(name);
      info.setText(FileUtils.formatDuration(durationMs));
    }
  }
}
