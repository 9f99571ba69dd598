// Stand-in for the MultiSelection library's selector: moves items between two adapters.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseAdapter;
import java.util.ArrayList;
import java.util.List;

public class MultiSelect<T> {
  private final BaseAdapter<T, ?> left, right;

  MultiSelect(BaseAdapter<T, ?> left, BaseAdapter<T, ?> right) {
    this.left = left;
    this.right = right;
  }

  /**
   * Moves the item instantly, unlike the library, which animates the move.
   */
  public void select(int position) { right.addItem(left.removeItem(position), false); }

  public void deselect(int position) { left.addItem(right.removeItem(position), false); }

  public List<T> getSelectedItems() { return new ArrayList<>(right.getItems()); }
}
