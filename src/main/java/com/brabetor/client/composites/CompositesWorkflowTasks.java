/*
 * Adds three workflow task panel providers (AUM computation, portfolio returns and results
 * computation) to the workflow task panel repository when initialized; each is passed as its
 * shared INSTANCE, so no provider objects are created here.
 */
package com.brabetor.client.composites;

import com.brabetor.client.composites.gips.workflow.ComputeAUMPanelProvider;
import com.brabetor.client.composites.gips.workflow.ComputeResultsPanelProvider;
import com.brabetor.client.composites.gips.workflow.PortfolioReturnsPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class CompositesWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(final WorkflowTaskPanelRespository repositoryInitializer) {
        // These three register calls are everything this agent contributes; a provider left out
        // here is not offered through it.
        repositoryInitializer.register(ComputeAUMPanelProvider.INSTANCE);
        repositoryInitializer.register(PortfolioReturnsPanelProvider.INSTANCE);
        repositoryInitializer.register(ComputeResultsPanelProvider.INSTANCE);
    }

}
