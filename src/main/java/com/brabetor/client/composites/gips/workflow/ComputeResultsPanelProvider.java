/*
 * Supplies the task panel for recompute-results workflow tasks by pairing the composite-results
 * treatment type with the same redo-calculation checkbox panel; nothing is checked on commit.
 */
package com.brabetor.client.composites.gips.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.gips.ComputeCompositeResultsTreatmentType;

import javax.swing.JPanel;

/**
 * Liefert die Paneele für die Recompute-results Aufgaben.
 */
public class ComputeResultsPanelProvider implements TaskPanelProvider {

    public final static TaskPanelProvider INSTANCE = new ComputeResultsPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        // Identifies the treatment type this provider's panel belongs to.
        return ComputeCompositeResultsTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Builds a fresh panel on each call; the caller's selection handler is not used, since the
        // builder owns its own.
        return RedoCalculationPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    /**
     * No validation is done here, so the report receives nothing.
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet,
            MoReport report) {
    }
}
