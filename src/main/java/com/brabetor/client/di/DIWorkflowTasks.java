/*
 * Agent that registers the data-import panel provider with the workflow task panel repository when
 * initialized.
 */
package com.brabetor.client.di;

import com.brabetor.client.di.workflow.DataImportPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class DIWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
        repositoryInitializer.register(DataImportPanelProvider.INSTANCE);
    }
}
