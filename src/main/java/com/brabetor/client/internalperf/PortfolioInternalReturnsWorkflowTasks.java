/*
 * Registers the provider for the portfolio internal-returns panel when the workflow task panel
 * repository is initialized. The @WorkflowTaskPanel annotation and the Agent interface mark it as
 * an initializer for that repository.
 */
package com.brabetor.client.internalperf;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.internalperf.workflow.PortfolioInternalReturnsPanelProvider;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class PortfolioInternalReturnsWorkflowTasks implements
    Agent<WorkflowTaskPanelRespository> {

  public void initialize(final WorkflowTaskPanelRespository repositoryInitializer) {
    repositoryInitializer.register(PortfolioInternalReturnsPanelProvider.INSTANCE);
  }
}
