/*
 * Holds one lazily created wrapper around a WorkflowBatchService proxy and submits workflow
 * process launches to that proxy through the shared BatchLauncher. The proxy is built once in the
 * private constructor, so every caller of getInstance reuses it.
 */
package com.brabetor.client.workflow;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.workflow.ws.WorkflowBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.time.Instant;
import java.util.Date;

public class WorkflowBatchWrapper {

    private final WorkflowBatchService workflowBatchService;
    private final BatchLauncher launcher = BatchLauncher.getInstance();
    private static WorkflowBatchWrapper instance = null;

    public static WorkflowBatchWrapper getInstance() {
        if (instance == null) {
            synchronized (WorkflowBatchWrapper.class) {
                if (instance == null) {
                    instance = new WorkflowBatchWrapper();
                }
            }
        }
        return instance;
    }

    private WorkflowBatchWrapper() {
        this.workflowBatchService = ServiceProxyFactory.getProxyInstance(WorkflowBatchService.class);
    }

    public void launchWorkflowProcess(final int processId, final Date productionDate, int[] entityIds, int userId)
            throws Exception {
        // The service call is wrapped in a lambda and handed to the launcher. The current instant
        // is passed as the third argument, and an empty int array comes before the caller's entity
        // ids.
        launcher.launch(() ->
                workflowBatchService.launchWorkflowProcess(
                    processId,
                    productionDate,
                    Date.from(Instant.now()),
                    new int[0],
                    entityIds,
                    userId
                )
        );
    }


}
