/*
 * Toolbar action that deletes every selected tax value from the MoSet it was given, as changes in
 * that set. It is enabled while one or more tax values are selected and never when read-only.
 */
package com.brabetor.client.totalreturn.tax;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.misc.TaxValueType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class DeleteTaxValueAction extends CustomAbstractAction {

    private final boolean isReadOnly;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;

    public DeleteTaxValueAction(MoSet moSet, MoSelectionHandler selectionHandler, boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        String label = ATRResource.getString("tax.value.delete.tooltip");
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);

        // Handles both single and multiple selection events; a null or empty array disables the
        // action.
        selectionHandler.addListener(TaxValueType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject taxValueMo) {
                setEnabled(taxValueMo != null);
            }

            @Override
            public void mosSelected(ManagedObject[] taxValueMos) {
                setEnabled(taxValueMos != null && taxValueMos.length > 0);
            }
        });
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean newValue) {
        // Read-only overrides the selection listener's request.
        super.setEnabled(!isReadOnly && newValue);
    }

    @Override
    public void actionPerformed() {
        // Each selected object is deleted from the set by its key.
        ManagedObject[] taxValueMos = selectionHandler.getLastSelectedMos(TaxValueType.INSTANCE);
        for (ManagedObject taxValueMo : taxValueMos) {
            moSet.delete(taxValueMo.getKey());
        }
    }
}
