/*
 * Drag handler for index objects: a drag of exactly one object force-selects it, and no drag is
 * ever rejected.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.List;

class IndexDragAction implements DragAction {
  private final MoSelectionHandler selectionHandler;

  public IndexDragAction(MoSelectionHandler selectionHandler) {
    this.selectionHandler = selectionHandler;
  }

  @Override
  public void onDragGesture(List<ManagedObject> mosToTransfer) {
    // A drag of several objects, or of none, leaves the current selection unchanged.
    if (mosToTransfer.size() != 1) {
      return;
    }
    selectionHandler.forceSelect(mosToTransfer.get(0));
  }

  @Override
  public boolean rejectDrag(List<ManagedObject> mosToTransfer) {
    return false;
  }

}
