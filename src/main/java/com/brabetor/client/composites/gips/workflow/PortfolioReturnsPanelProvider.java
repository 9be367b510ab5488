/*
 * Supplies the task panel for portfolio-returns workflow tasks by reusing the redo-calculation
 * checkbox panel; the treatment type identifies the task, and nothing is checked on commit.
 */
package com.brabetor.client.composites.gips.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.gips.PortfolioReturnsTreatmentType;

import javax.swing.JPanel;

/**
 * Liefert die Paneele für die Portfolio-Returns Aufgaben.
 */
public class PortfolioReturnsPanelProvider implements TaskPanelProvider {

    /**
     * A single shared instance; the class has no state, so it can be handed to any caller.
     */
    public final static TaskPanelProvider INSTANCE = new PortfolioReturnsPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return PortfolioReturnsTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Each call creates a new builder, whose checkbox writes straight into the given MoSet.
        return RedoCalculationPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    /**
     * Adds nothing to the report.
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet,
            MoReport report) {
    }
}
