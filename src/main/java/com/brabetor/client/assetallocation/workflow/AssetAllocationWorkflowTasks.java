package com.brabetor.client.assetallocation.workflow;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

/**
 * AssetAllocation workflow tasks is an agent for workflowTaskPanelRepository
 * Its initialize method registers the {@link com.brabetor.client.workflow.TaskPanelProvider} linked with the AssetAllocation BTT Treatment
 *
 */
@WorkflowTaskPanel
public class AssetAllocationWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {
	@Override
	public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
		// Without this registration, asset allocation tasks get no specialized panel.
		repositoryInitializer.register(AssetAllocationPanelProvider.INSTANCE);
	}
}
