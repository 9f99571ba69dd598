/*
 * Callbacks from SaveNameDialog: onSave comes after it closes, and the name checks come while it
 * stays open.
 */
package com.dallavan.videoeditorv2.listener;

public interface SaveNameListener {
  void onSave(String name, String title);

  void onCancel();

  void onNameEmpty();

  void onNameInvalid();
}
