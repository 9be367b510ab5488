/*
 * Adapts operation error callbacks to the GUI: each reported throwable is shown by
 * GUIDialog.showExceptionDialog, placed relative to the parent component given at construction.
 */
package com.brabetor.gui;

import com.brabetor.core.operations.MoOperationErrorCallback;

import java.awt.Component;

public class MoOperationErrorCallbackDialog implements MoOperationErrorCallback {
  private final Component parentComponent;

  public MoOperationErrorCallbackDialog(Component parentComponent) {
    this.parentComponent = parentComponent;
  }

  @Override
  public void errorOccured(Throwable throwable) {
    GUIDialog.showExceptionDialog(parentComponent, throwable);
  }
}
