/*
 * Connects the comment-check treatment type to the workflow task panels by delegating panel
 * creation to CheckManagementCommentPanelBuilder.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.reporting.CheckManagementCommentTreatmentType;

import javax.swing.JPanel;

public class CheckManagementCommentTreatmentPanelProvider implements TaskPanelProvider {

    /**
     * Holds no state, so one shared instance serves every task.
     */
    public static final TaskPanelProvider INSTANCE = new CheckManagementCommentTreatmentPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return CheckManagementCommentTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The caller's selectionHandler is not passed on; the builder creates its own, so
        // selections in this panel do not go through the handler given here.
        return CheckManagementCommentPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet,
            MoReport report) {
        // rien à faire ici
    }

}
