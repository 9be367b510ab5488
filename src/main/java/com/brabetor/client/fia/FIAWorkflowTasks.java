/*
 * When initialized, adds the shared FIAPanelProvider.INSTANCE to the workflow task panel
 * repository, making the FIA task panels available there.
 */
package com.brabetor.client.fia;

import com.brabetor.client.fia.workflow.FIAPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class FIAWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {
    @Override
    public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
        repositoryInitializer.register(FIAPanelProvider.INSTANCE);
    }
}
