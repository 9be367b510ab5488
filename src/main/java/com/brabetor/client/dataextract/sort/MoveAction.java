/*
 * A toolbar action that moves the rows selected in a dual table's destination table by the fixed
 * offset it was built with, then refreshes that table. It gathers every field with a non-negative
 * ORDER_BY_INDEX and passes them, with the last selection, to MoveOrderUtils. It then writes
 * consecutive indexes back through the reorder callback into the shared MoSet.
 */
package com.brabetor.client.dataextract.sort;

import com.brabetor.client.utils.order.MoveOrderUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

class MoveAction extends CustomAbstractAction {

    private final int                offset;
    private final boolean            rightReadOnly;
    private final DualTableProvider  dualTableProvider;
    private final MoSet              moSet;

    MoveAction(int offset, boolean rightReadOnly, DualTableProvider dualTableProvider, MoSet moSet) {
        this.offset = offset;
        this.rightReadOnly = rightReadOnly;
        this.dualTableProvider = dualTableProvider;
        this.moSet = moSet;
    }

    @Override
    public Access getAccess() {
        // Read-only mode reports no access, and the panel's toolbar wrapper keeps the button
        // disabled on that basis.
        return rightReadOnly ? Access.NONE : Access.FULL;
    }

    @Override
    public void actionPerformed() {
        moveField(offset);
        // The refresh comes after the index updates so the destination table shows the new order.
        dualTableProvider.getTable().getDestinationTable().refresh();
    }

    private void moveField(int offset) {
        // Null and negative ORDER_BY_INDEX values both mean "not sorted", so only the fields that
        // are currently sorted take part in the move.
        MoList orderedSelectedFieldMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE, (mo) -> {
            Integer orderByIndex = mo.get(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX);
            return orderByIndex != null && orderByIndex >= 0;
        });
        MoSelectionHandler destinationSelectionHandler = dualTableProvider.getTable().getDestinationSelectionHandler();
        // The last selected objects are copied into a new list before being passed on.
        MoList selectedMos = new MoList(destinationSelectionHandler.getLastSelectedMos(DEGfxFormatSelectedFieldType.INSTANCE));

        MoveOrderUtils.move(orderedSelectedFieldMos, selectedMos, DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, offset, this::reorder);
    }

    private void reorder(MoList selectedMos) {
        int i = 0;
        for (ManagedObject selectedMo : selectedMos) {
            // Indexes are rewritten from 0 upward in the list's order, so the result has no gaps;
            // three objects get 0, 1 and 2.
            moSet.update(selectedMo.getKey(), DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, i++);
        }
    }

}
