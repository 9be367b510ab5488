/*
 * Registers the equity and IRR panel provider singletons with the workflow task panel repository
 * it receives in initialize. It does nothing else, so it only has an effect when the injection
 * code calls initialize on it.
 */
package com.brabetor.client.eqafia;

import com.brabetor.client.eqafia.workflow.EquityPanelProvider;
import com.brabetor.client.eqafia.workflow.irr.IrrPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class EQAWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
        repositoryInitializer.register(EquityPanelProvider.INSTANCE);
        repositoryInitializer.register(IrrPanelProvider.INSTANCE);
    }

}
