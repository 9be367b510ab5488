/*
 * Supplies the workflow task panel for the unassigned-portfolios-in-firm treatment type. It
 * delegates to GipsUnassignedPortfoliosInFirmPanelBuilder, whose check box stores the
 * non-fee-paying choice as a task prompt value. Commit checks add nothing to the report.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsUnassignedPortfoliosInFirmTreatmentType;

import javax.swing.JPanel;

public class GipsUnassignedPortfoliosInFirmPanelProvider implements TaskPanelProvider{

    /**
     * The class has no fields, so one shared instance is enough.
     */
    public static final TaskPanelProvider INSTANCE = new GipsUnassignedPortfoliosInFirmPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return GipsUnassignedPortfoliosInFirmTreatmentType.INSTANCE;
    }
    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
       // No prompt id is passed because the builder fixes its own, and the caller's selection
       // handler is dropped.
       return GipsUnassignedPortfoliosInFirmPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    /**
     * No custom checks
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
    }

}
