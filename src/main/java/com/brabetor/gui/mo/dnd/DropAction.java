/*
 * Callback for dropping managed objects, optionally onto a focused object, with a veto and a flag
 * for drops within the same component; NULL accepts every drop and does nothing.
 */
package com.brabetor.gui.mo.dnd;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface DropAction {

    DropAction NULL = new DropAction() {
        @Override
        public void onDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus, boolean isSameComponent) {
        }

        @Override
        public boolean rejectDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus) {
            return false;
        }
    };

    void onDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus, boolean isSameComponent);

    boolean rejectDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus);

}
