/*
 * Supplies the task panel for Compute-AUM workflow tasks by tying that treatment type to the
 * shared redo-calculation checkbox panel; it adds no commit checks of its own.
 */
package com.brabetor.client.composites.gips.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.gips.ComputeAUMTreatmentType;

import javax.swing.JPanel;

/**
 * Liefert die Paneele für die Compute-AUM Aufgaben.
 */
public class ComputeAUMPanelProvider implements TaskPanelProvider {

    public final static TaskPanelProvider INSTANCE = new ComputeAUMPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ComputeAUMTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Delegates to the shared builder; the given selection handler is not passed on, because
        // the builder creates its own.
        return RedoCalculationPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    /**
     * Leaves the report untouched, so this task type adds no findings at commit.
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet,
            MoReport report) {
    }
}
