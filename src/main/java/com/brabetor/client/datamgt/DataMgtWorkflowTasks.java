/*
 * Registers four workflow task panel providers on the WorkflowTaskPanelRespository passed to
 * initialize. They cover instrument integration, mixed sources analytics generation, the portfolio
 * flag update and calendar generation.
 */
package com.brabetor.client.datamgt;

import com.brabetor.client.datamgt.workflow.CalendarGenerationPanelProvider;
import com.brabetor.client.datamgt.workflow.InstrumentIntegrationPanelProvider;
import com.brabetor.client.datamgt.workflow.MixedSourcesAnalyticsGenerationPanelProvider;
import com.brabetor.client.datamgt.workflow.UpdateFactsetPortfolioFlagPanelProvider;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

@WorkflowTaskPanel
public class DataMgtWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    @Override
    public void initialize(WorkflowTaskPanelRespository repositoryInitializer) {
        // Each provider is passed as its shared INSTANCE, so the repository receives the same
        // object rather than a fresh provider on every initialization.
        repositoryInitializer.register(InstrumentIntegrationPanelProvider.INSTANCE);
        repositoryInitializer.register(MixedSourcesAnalyticsGenerationPanelProvider.INSTANCE);
        repositoryInitializer.register(UpdateFactsetPortfolioFlagPanelProvider.INSTANCE);
        repositoryInitializer.register(CalendarGenerationPanelProvider.INSTANCE);

    }
}
