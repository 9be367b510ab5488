/*
 * Task panel provider for the GIPS composite portfolios dispersion treatment. It delegates to
 * GipsDispersionPanelBuilder with prompt argument 1 and does not forward the selection handler it
 * receives. The abstract dispersion provider supplies its commit check, which reports an empty
 * prompt value.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsCompositePortfoliosDispersionTreatmentType;

import javax.swing.JPanel;

public class GipsCompositePortfoliosDispersionPanelProvider  extends AbstractCompositeCheckDispersionPanelProvider {
    /**
     * Shared instance exposed as a TaskPanelProvider.
     */
    public static final TaskPanelProvider INSTANCE = new GipsCompositePortfoliosDispersionPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositePortfoliosDispersionTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Same builder and prompt argument as the sibling dispersion providers; only the treatment
        // type differs.
        return GipsDispersionPanelBuilder.create(taskMo, 1, moSet, moAccess, rightReadOnly);    
    }
    
}
