/*
 * Connects the FIA data control treatment to the workflow task screen. It reports the treatment
 * type it serves and leaves panel building to FIADataControlPanelBuilder. It adds no commit-time
 * check. The selection handler passed in is not forwarded, because the builder creates its own.
 */
package com.brabetor.client.checks.fiadatacontrol.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.datacontrol.FIADataControlTreatmentType;

import javax.swing.JPanel;

public class FIADataControlPanelProvider implements TaskPanelProvider {
    /**
     * Shared stateless instance used in place of new objects.
     */
    public static final TaskPanelProvider INSTANCE = new FIADataControlPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return FIADataControlTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        return FIADataControlPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }
    
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        //Nothing to check on commit
    }
}
