/*
 * Supplies the workflow task panel for the missing-composite-benchmark-valuations treatment type.
 * It delegates the panel to GipsMissingCompositeBenchmarkValuationsPanelBuilder, whose combo
 * stores the chosen reference type id as the task's prompt value. Commit checks add nothing.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsMissingCompositeBenchmarkValuationsTreatmentType;

import javax.swing.JPanel;

public class GipsMissingCompositeBenchmarkValuationsPanelProvider implements TaskPanelProvider{

    /**
     * The class holds no state, so this one instance is shared by all callers.
     */
    public static final TaskPanelProvider INSTANCE = new GipsMissingCompositeBenchmarkValuationsPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return GipsMissingCompositeBenchmarkValuationsTreatmentType.INSTANCE;
    }
    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
       // Prompt id 1 is used; the caller's selection handler is ignored because the builder
       // creates its own.
       return GipsMissingCompositeBenchmarkValuationsPanelBuilder.create(taskMo,1, moSet, moAccess, rightReadOnly);
    }

    /**
     * No custom checks
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
    }

}
