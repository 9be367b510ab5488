/*
 * When the injection framework initializes this agent, it registers the data-extract panel
 * provider with the workflow task panel repository.
 */
package com.brabetor.client.dataextract.workflow;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class DataExtractWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

	/**
	 * @see com.brabetor.client.injection.Agent#initialize(java.lang.Object)
	 */
	@Override
	public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
		// Registers the shared instance, so no provider is created per call.
		repositoryInitializer.register(DataExtractPanelProvider.INSTANCE);
	}

}
