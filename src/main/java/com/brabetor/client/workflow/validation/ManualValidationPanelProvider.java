/*
 * Provides the manual validation task panel to the workflow client, tied to the manual validation
 * treatment type. getSpecializedPanel delegates to ManualValidationPanelBuilder, and checkOnCommit
 * adds nothing to the report.
 */
package com.brabetor.client.workflow.validation;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.ManualValidationTreatmentType;

import javax.swing.JPanel;

public class ManualValidationPanelProvider implements TaskPanelProvider {
    /**
     * Shared instance; the provider holds no state.
     */
    public static final TaskPanelProvider INSTANCE = new ManualValidationPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ManualValidationTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // Every call builds a fresh panel that reloads actors into moSet and registers its own
        // update listeners on it.
        return ManualValidationPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet,
            MoReport report) {
        // nothing to check
    }
}
