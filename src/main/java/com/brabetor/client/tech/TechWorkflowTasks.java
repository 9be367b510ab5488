/*
 * Registers the additional-treatment panel provider singleton with the workflow task panel
 * repository when the agent is initialized; the class keeps no state.
 */
package com.brabetor.client.tech;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.tech.workflow.AdditionalTreatmentPanelProvider;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class TechWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

	@Override
	public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
		repositoryInitializer.register(AdditionalTreatmentPanelProvider.INSTANCE);
	}
}
