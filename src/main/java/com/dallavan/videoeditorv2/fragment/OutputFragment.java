/*
 * Builds its list once in initViews from a HistoryDatabase cursor, which it reads to the end and
 * closes. Each row becomes a text line in a plain list, so the list doesn't refresh while the
 * screen stays open.
 */
package com.dallavan.videoeditorv2.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallavan.videoeditorv2.database.HistoryDatabase;
import com.dallavan.videoeditorv2.utils.FileUtils;

import editor.videomontage.sdt.com.R;

import java.util.ArrayList;
import java.util.List;

// The saved files of one kind ("open_fragment": 0 videos, 2 GIFs), newest first
public class OutputFragment extends BaseFragment {
  public static OutputFragment newInstance(int type) {
    Bundle args = new Bundle();
    args.putInt("open_fragment", type);
    OutputFragment fragment = new OutputFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_output;
  }

  @Override public void setupToolbar() {
    getToolbar().setTitle(R.string.saved_files);
    getToolbar().setNavigationIcon(R.drawable.ic_back);
    getToolbar().setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
  }

  @Override public void initViews() {
    List<String> rows = new ArrayList<>();
    Cursor cursor = HistoryDatabase.getInstance(getContext()).getHistory(getArguments().getInt("open_fragment"));
    while (cursor.moveToNext()) {
      // Size must parse as a whole number of bytes, as MergeVideoFragment writes it; the length
      // shows as mm:ss, 125000 giving 02:05.
      rows.add(cursor.getString(cursor.getColumnIndexOrThrow("name")) + "\n"
          + FileUtils.formatDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration"))) + " · "
          + Formatter.formatShortFileSize(getContext(), Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("size"))))
          + " · " + cursor.getString(cursor.getColumnIndexOrThrow("resolution")));
    }
    // Closed after the last row; the list keeps its own strings.
    cursor.close();
    ListView list = findView(R.id.lv_output);
    list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
  }
}
