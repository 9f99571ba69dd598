/*
 * Shows a one-line name field filled with a suggested name and reports the outcome through
 * SaveNameListener. The dialog stays open on a bad name and closes before onSave.
 */
package com.dallavan.videoeditorv2.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dallavan.videoeditorv2.listener.SaveNameListener;
import com.dallavan.videoeditorv2.utils.FileUtils;

import editor.videomontage.sdt.com.R;

// Asks for the name of the file to save
public class SaveNameDialog {
  private final AlertDialog dialog;

  public SaveNameDialog(Context context, SaveNameListener listener, String defaultName, String title) {
    EditText nameEdit = new EditText(context);
    nameEdit.setId(R.id.edt_file_name);
    nameEdit.setSingleLine();
    nameEdit.setText(defaultName);
    // OK gets no handler here because a builder button always closes the dialog; the real handler
    // is set once the dialog is shown.
    dialog = new AlertDialog.Builder(context).setTitle(title).setView(nameEdit)
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
        .create();
    // OK closes the dialog only for a good name
    dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
      // Trimmed, so a name of only spaces counts as empty and the saved name has no outer spaces.
      String name = nameEdit.getText().toString().trim();
      if (name.isEmpty()) {
        listener.onNameEmpty();
      } else if (FileUtils.containsInvalidCharacter(name)) {
        listener.onNameInvalid();
      } else {
        dialog.dismiss();
        // The title given to the constructor is handed back unchanged as the second argument.
        listener.onSave(name, title);
      }
    }));
  }

  public void showDialog() {
    dialog.show();
  }

  public void dismissDialog() {
    dialog.dismiss();
  }
}
