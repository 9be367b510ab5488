/*
 * Task panel provider for the GIPS benchmark portfolios dispersion treatment. It builds its panel
 * with GipsDispersionPanelBuilder using prompt argument 1 and ignores the selection handler passed
 * in. Its commit check comes from AbstractCompositeCheckDispersionPanelProvider.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsBenchmarkPortfoliosDispersionTreatmentType;

import javax.swing.JPanel;

public class GipsBenchmarkPortfoliosDispersionPanelProvider extends AbstractCompositeCheckDispersionPanelProvider {
    /**
     * Shared instance exposed as a TaskPanelProvider.
     */
    public static final TaskPanelProvider INSTANCE = new GipsBenchmarkPortfoliosDispersionPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return GipsBenchmarkPortfoliosDispersionTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The literal 1 is the same prompt argument the other two dispersion providers pass.
        return GipsDispersionPanelBuilder.create(taskMo, 1, moSet, moAccess, rightReadOnly); 
    }
    
}
