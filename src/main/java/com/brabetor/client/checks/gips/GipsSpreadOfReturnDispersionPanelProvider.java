/*
 * Supplies the panel for the spread-of-return dispersion treatment type by reusing
 * GipsDispersionPanelBuilder, so the task's prompt holds a composite return setting id.
 * checkOnCommit is left to the superclass.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsSpreadOfReturnDispersionTreatmentType;

import javax.swing.JPanel;

/**
 * Panel provider for the "spread of return - dispersion" check.
 */
public class GipsSpreadOfReturnDispersionPanelProvider extends AbstractCompositeCheckDispersionPanelProvider {

    /**
     * One shared instance; the class adds no fields.
     */
    public static final TaskPanelProvider INSTANCE = new GipsSpreadOfReturnDispersionPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return GipsSpreadOfReturnDispersionTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Prompt id 1 is passed; the given selection handler is not forwarded, because the builder
        // makes its own.
        return GipsDispersionPanelBuilder.create(taskMo, 1, moSet, moAccess, rightReadOnly);
    }

}
