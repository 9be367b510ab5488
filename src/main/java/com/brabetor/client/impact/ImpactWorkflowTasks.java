/*
 * Registers the impact workflow's task panel providers into the repository given to initialize,
 * using one shared INSTANCE per provider. The @WorkflowTaskPanel annotation and the Agent
 * interface mark the class for whatever supplies that repository, and all registration happens in
 * initialize.
 */
package com.brabetor.client.impact;

import com.brabetor.client.impact.workflow.ImpactAnalysisDependencyEntityResolverPanelProvider;
import com.brabetor.client.impact.workflow.ImpactRecomputeAUMPanelProvider;
import com.brabetor.client.impact.workflow.ImpactRecomputeCompositePanelProvider;
import com.brabetor.client.impact.workflow.ImpactRecomputePortfolioReturnsPanelProvider;
import com.brabetor.client.impact.workflow.ImpactRecomputeTotalReturnPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class ImpactWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {
	
	@Override
	public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
		// The dependency entity resolver provider is registered before the four recompute
		// providers, and the calls run in source order.
		repositoryInitializer.register(ImpactAnalysisDependencyEntityResolverPanelProvider.INSTANCE);
		
		repositoryInitializer.register(ImpactRecomputeTotalReturnPanelProvider.INSTANCE);
		repositoryInitializer.register(ImpactRecomputePortfolioReturnsPanelProvider.INSTANCE);
		repositoryInitializer.register(ImpactRecomputeCompositePanelProvider.INSTANCE);
		repositoryInitializer.register(ImpactRecomputeAUMPanelProvider.INSTANCE);
	}
	
}
