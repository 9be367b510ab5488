/*
 * Task panel provider for the GIPS composite benchmark dispersion treatment. Its panel comes from
 * GipsDispersionPanelBuilder with prompt argument 1, and the selection handler it receives is not
 * used. The empty-setting check on commit is inherited from the abstract dispersion provider.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeBenchmarkDispersionTreatmentType;

import javax.swing.JPanel;

public class GipsCompositeBenchmarkDispersionPanelProvider extends AbstractCompositeCheckDispersionPanelProvider {
    /**
     * Shared instance exposed as a TaskPanelProvider.
     */
    public static final TaskPanelProvider INSTANCE = new GipsCompositeBenchmarkDispersionPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositeBenchmarkDispersionTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Same builder and prompt argument as the sibling dispersion providers; only the treatment
        // type differs.
        return GipsDispersionPanelBuilder.create(taskMo, 1, moSet, moAccess, rightReadOnly);  
    }
    
}
