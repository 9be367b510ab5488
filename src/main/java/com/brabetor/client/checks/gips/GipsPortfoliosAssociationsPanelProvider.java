/*
 * Supplies the workflow task panel for the portfolios-associations treatment type. It delegates to
 * GipsPortfoliosAssociationsPanelBuilder, whose check box stores the non-fee-paying choice as a
 * task prompt value. Commit checks add nothing to the report.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosAssociationsTreatmentType;

import javax.swing.JPanel;

public class GipsPortfoliosAssociationsPanelProvider implements TaskPanelProvider{

    /**
     * The class has no fields, so one shared instance serves every caller.
     */
    public static final TaskPanelProvider INSTANCE = new GipsPortfoliosAssociationsPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return GipsPortfoliosAssociationsTreatmentType.INSTANCE;
    }
    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
       // Unlike the combo-based providers, no prompt id is passed; the builder fixes its own key.
       return GipsPortfoliosAssociationsPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    /**
     * No custom checks
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
    }

}
