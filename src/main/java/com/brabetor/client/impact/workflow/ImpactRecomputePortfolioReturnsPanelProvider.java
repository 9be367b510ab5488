/*
 * Connects the portfolio returns recompute treatment to the workflow client, using the recompute
 * panel builder that the AUM, composite and total return providers also use. The single INSTANCE
 * holds no state, and commit checks leave the report untouched.
 */
package com.brabetor.client.impact.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.gips.ImpactRecomputePortfolioReturnsTreatmentType;

import javax.swing.JPanel;

public class ImpactRecomputePortfolioReturnsPanelProvider implements TaskPanelProvider{

    public static final TaskPanelProvider INSTANCE = new ImpactRecomputePortfolioReturnsPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ImpactRecomputePortfolioReturnsTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        // The selection handler argument is not passed to the builder.
        return ImpactRecomputeTreatmentPanelBuilder.create(taskMo, moSet, moAccess, isRightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        // Nothing to do
    }
}
