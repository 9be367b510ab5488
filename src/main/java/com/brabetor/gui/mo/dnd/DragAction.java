/*
 * Callback for the start of a drag of managed objects that can veto it; NULL ignores the gesture
 * and never rejects.
 */
package com.brabetor.gui.mo.dnd;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface DragAction {

    DragAction NULL = new DragAction() {
        @Override
        public void onDragGesture(List<ManagedObject> mosToTransfer) {
        }

        @Override
        public boolean rejectDrag(List<ManagedObject> mosToTransfer) {
            return false;
        }
    };

    void onDragGesture(List<ManagedObject> mosToTransfer);

    boolean rejectDrag(List<ManagedObject> mosToTransfer);

}
