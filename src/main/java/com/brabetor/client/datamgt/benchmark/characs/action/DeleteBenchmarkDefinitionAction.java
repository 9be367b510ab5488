/*
 * Removes the currently selected benchmark graphic definition from the moSet. A selection listener
 * registered in the constructor keeps the action enabled only while a graphic definition is
 * selected and rightReadonly is false. actionPerformed then deletes the selected definition's
 * object by its key.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

public class DeleteBenchmarkDefinitionAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    public DeleteBenchmarkDefinitionAction(MoSelectionHandler selectionHandler, MoSet moSet, boolean rightReadonly) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(NAME, ATRResource.getString("button.Remove"));
        // Re-evaluated on every graphic-definition selection change. rightReadonly is fixed at
        // construction, so a read-only user never gets the action enabled.
        selectionHandler.addListener(BenchmarkDefinitionGraphicType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null && !rightReadonly));
        // Starts disabled until the first selection event enables it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        // Relies on the enabled state, which is set only while a definition is selected. Only the
        // definition is deleted; its period stays.
        final ManagedObject benchDefGraphicMo = selectionHandler.getLastSelectedMo(BenchmarkDefinitionGraphicType.INSTANCE);
        moSet.delete(benchDefGraphicMo.getKey());
    }

}
