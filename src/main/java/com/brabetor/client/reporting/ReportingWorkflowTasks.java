/*
 * Adds the four reporting workflow task panel providers to the WorkflowTaskPanelRespository handed
 * to initialize. Each provider is passed as its shared INSTANCE, so this class creates nothing and
 * keeps no state.
 */
package com.brabetor.client.reporting;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.reporting.workflow.CheckManagementCommentTreatmentPanelProvider;
import com.brabetor.client.reporting.workflow.ReportDeliveryPanelProvider;
import com.brabetor.client.reporting.workflow.ReportFromTemplatePanelProvider;
import com.brabetor.client.reporting.workflow.ReportGenerationPanelProvider;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

/**
 * Workflow panel provider registry for reporting
 */
@WorkflowTaskPanel
public class ReportingWorkflowTasks implements Agent<WorkflowTaskPanelRespository> {

    /**
     * Makes one register call per provider. A new reporting workflow panel provider must be added
     * here, or this class does not register it.
     */
    @Override
    public void initialize(final WorkflowTaskPanelRespository repositoryInitializer) {
        repositoryInitializer.register(ReportGenerationPanelProvider.INSTANCE);
        repositoryInitializer.register(ReportDeliveryPanelProvider.INSTANCE);
        repositoryInitializer.register(ReportFromTemplatePanelProvider.INSTANCE);
        repositoryInitializer.register(CheckManagementCommentTreatmentPanelProvider.INSTANCE);
    }
}
