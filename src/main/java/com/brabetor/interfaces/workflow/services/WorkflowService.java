/*
 * Declares a stateless service that launches a workflow process for entities over a date range, or
 * relaunches an existing workflow for given entities.
 */
package com.brabetor.interfaces.workflow.services;

import com.brabetor.core.services.StatelessService;

import java.util.Collection;
import java.util.Date;

public interface WorkflowService extends StatelessService<WorkflowService>{
    long launchWorkflowProcess(int processDefId, Date fromDate, Date toDate, int[] entityIds, int monitorId) throws Exception;
    Long relaunchWorkflow(Integer workflowId, Collection<Integer> entityId, int processDefId) throws Exception;
}
