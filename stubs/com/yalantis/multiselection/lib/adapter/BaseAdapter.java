// Stand-in for the MultiSelection library's list adapter base class.
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {
  private final ArrayList<T> items = new ArrayList<>();

  public void setItems(List<T> newItems) {
    items.clear();
    items.addAll(newItems);
    notifyDataSetChanged();
  }

  public List<T> getItems() { return items; }

  public T getItem(int position) { return items.get(position); }

  public T removeItem(int position) {
    T item = items.remove(position);
    notifyItemRemoved(position);
    return item;
  }

  public void addItem(T item, boolean first) {
    int position = first ? 0 : items.size();
    items.add(position, item);
    notifyItemInserted(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
