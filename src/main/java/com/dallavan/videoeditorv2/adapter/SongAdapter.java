/*
 * Shows songs in the same row layout and holder as the video list, giving each row the song's
 * title and length. A tap passes the row position to OnSongSelectListener, so that position
 * indexes the list most recently set.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dallavan.videoeditorv2.model.MusicModel;

import editor.videomontage.sdt.com.R;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
  public interface OnSongSelectListener {
    void onSongSelected(int position);
  }

  private final LayoutInflater inflater;
  private final OnSongSelectListener listener;
  private List<MusicModel> songs;

  public SongAdapter(Context context, List<MusicModel> songs, OnSongSelectListener listener) {
    inflater = LayoutInflater.from(context);
    this.songs = songs;
    this.listener = listener;
  }

  /**
   * Replaces the whole list and redraws every row.
   */
  public void updateList(List<MusicModel> songs) {
    this.songs = songs;
    notifyDataSetChanged();
  }

  @Override public VideoAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new VideoAdapter.Holder(inflater.inflate(R.layout.item_file, parent, false), listener::onSongSelected);
  }

  @Override public void onBindViewHolder(VideoAdapter.Holder holder, int position) {
    // MusicModel lengths are already long milliseconds, unlike VideoModel's string.
    holder.bind(songs.get(position).getTitle(), songs.get(position).getDuration());
  }

  @Override public int getItemCount() {
    return songs.size();
  }
}
