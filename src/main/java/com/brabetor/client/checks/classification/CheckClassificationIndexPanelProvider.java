/*
 * Plugs the index classification check into the workflow task editor by pairing its treatment type
 * with CheckClassificationIndexPanelBuilder. The class is stateless and shared through INSTANCE.
 */
package com.brabetor.client.checks.classification;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.classification.CheckClassificationIndexUdSegmentTreatmentType;

import javax.swing.JPanel;

public class CheckClassificationIndexPanelProvider implements TaskPanelProvider {

    public static final TaskPanelProvider INSTANCE = new CheckClassificationIndexPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return CheckClassificationIndexUdSegmentTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The selectionHandler argument is not passed on, because the builder makes its own.
        return CheckClassificationIndexPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    /**
     * Adds nothing to the report, so this task never blocks a commit.
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        //Nothing
    }
    
}
