/*
 * Registers the three task panel providers (manual validation, workflow trigger, workflow check)
 * with the repository passed to initialize, so that each provider can pair its treatment type with
 * a specialized editing panel.
 */
package com.brabetor.client.workflow;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.triggerWorkflow.CheckWorkflowPanelProvider;
import com.brabetor.client.workflow.triggerWorkflow.TriggerWorkflowPanelProvider;
import com.brabetor.client.workflow.validation.ManualValidationPanelProvider;

@WorkflowTaskPanel
public class ProcessWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(final WorkflowTaskPanelRespository repositoryInitializer) {
        repositoryInitializer.register(ManualValidationPanelProvider.INSTANCE);
        repositoryInitializer.register(TriggerWorkflowPanelProvider.INSTANCE);
        repositoryInitializer.register(CheckWorkflowPanelProvider.INSTANCE);
    }
}
