// Stand-in for the MultiSelection library's builder: two plain side-by-side lists.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.yalantis.multiselection.lib.adapter.BaseAdapter;

public class MultiSelectBuilder<T> {
  private Context context;
  private ViewGroup parent;
  private int sidebarWidth;
  private BaseAdapter<T, ?> left, right;

  public MultiSelectBuilder(Class<T> clazz) {}

  public MultiSelectBuilder<T> withContext(Context context) {
    this.context = context;
    return this;
  }

  public MultiSelectBuilder<T> mountOn(ViewGroup parent) {
    this.parent = parent;
    return this;
  }

  public MultiSelectBuilder<T> withSidebarWidth(int dp) {
    sidebarWidth = dp;
    return this;
  }

  public MultiSelectBuilder<T> withLeftAdapter(BaseAdapter<T, ?> adapter) {
    left = adapter;
    return this;
  }

  public MultiSelectBuilder<T> withRightAdapter(BaseAdapter<T, ?> adapter) {
    right = adapter;
    return this;
  }

  public MultiSelect<T> build() {
    int match = ViewGroup.LayoutParams.MATCH_PARENT;
    int width = Math.round(sidebarWidth * context.getResources().getDisplayMetrics().density);
    LinearLayout row = new LinearLayout(context);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.addView(list(left), new LinearLayout.LayoutParams(0, match, 1));
    row.addView(list(right), new LinearLayout.LayoutParams(width, match));
    parent.addView(row, new ViewGroup.LayoutParams(match, match));
    return new MultiSelect<>(left, right);
  }

  private RecyclerView list(BaseAdapter<T, ?> adapter) {
    RecyclerView view = new RecyclerView(context);
    view.setLayoutManager(new LinearLayoutManager(context));
    view.setAdapter(adapter);
    return view;
  }
}
