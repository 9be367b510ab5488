/*
 * Turns a drop onto the classification tree into an AssignFunctor call that assigns the single
 * dropped object to the target group. Drops of several objects are ignored, and no drop is refused
 * up front.
 */
package com.brabetor.client.eqafia.params.classifassignment;

import com.brabetor.client.eqafia.params.classifassignment.actionfunctor.AssignFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.List;

class TreeDropAction implements DropAction {

    private final AssignFunctor assignFunctor;

    TreeDropAction(MoSelectionHandler treeSelectionHandler, MoSet treeMoset, HierarchyManager hierarchyManager, boolean isRightReadOnly) {
        assignFunctor = new AssignFunctor(treeSelectionHandler, treeMoset, isRightReadOnly, hierarchyManager);
    }

    @Override
    public void onDrop(List<ManagedObject> mosToTransfer, ManagedObject groupMo, boolean isSameComponent) {
        // Both empty and multi-object drops are ignored; only exactly one object is assigned.
        if (mosToTransfer.size() != 1) return;
        assignFunctor.assign(mosToTransfer.get(0), groupMo);
    }

    @Override
    public boolean rejectDrop(List<ManagedObject> mosToTransfer, ManagedObject moNullableOnFocus) {
        // Every drop is accepted at drag time; any checks are left to onDrop and the functor.
        return false;
    }

}
