/*
 * Adds the total-return statistics panel provider and then the KIID panel provider to the workflow
 * task panel repository that initialize receives. The class is marked @WorkflowTaskPanel and
 * implements Agent for that repository type.
 */
package com.brabetor.client.totalreturn;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.totalreturn.workflow.KiidPanelProvider;
import com.brabetor.client.totalreturn.workflow.TotalReturnStatisticsPanelProvider;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class TotalReturnWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
        repositoryInitializer.register(TotalReturnStatisticsPanelProvider.INSTANCE);
        // KIID panel
        repositoryInitializer.register(KiidPanelProvider.INSTANCE);

    }

}
