/*
 * Agent, marked with @WorkflowTaskPanel, that adds the panel providers for four risk treatments to
 * the task panel repository when it is initialized.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

/**
 * Class to initialize the registry of task panel for Risk treatments
 */
@WorkflowTaskPanel
public class RiskWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
        // Registers the shared INSTANCE of each provider, in the order listed.
        repositoryInitializer.register(RiskExAntePanelProvider.INSTANCE);
        repositoryInitializer.register(RiskExPostPanelProvider.INSTANCE);
        repositoryInitializer.register(RiskAmperePanelProvider.INSTANCE);
        repositoryInitializer.register(RiskExAnteMultiFactorPanelProvider.INSTANCE);
    }
}
