/*
 * Declares a JAX-WS service interface with two operations. Each starts a workflow process for a
 * production date and an execution date on behalf of a user ID, returns a long value, and may
 * throw BsmApplicationException.
 */
package com.brabetor.interfaces.workflow.ws;

import com.brabetor.bfw.exception.BsmApplicationException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Web service for launching workflow processes.
 */
@WebService
public interface WorkflowBatchService {
    /**
     * Selects the process by numeric ID and takes both excluded and included entity ID arrays.
     */
    public long launchWorkflowProcess(
            @WebParam(name = "processId")
            int processId,
            @WebParam(name = "productionDate")
            Date productionDate,
            @WebParam(name = "executionDate")
            Date executionDate,
            @WebParam(name = "excludedEntities")
            int[] excludedEntities,
            @WebParam(name = "includedEntities")
            int[] includedEntities,
            @WebParam(name = "userId")
            int userId)
            throws BsmApplicationException;

    /**
     * Selects the process by a code string; unlike the ID variant, it has no excluded-entities
     * parameter.
     */
    public long launchWorkflowProcessWithCode(
            @WebParam(name = "processCode")
            String processCode,
            @WebParam(name = "productionDate")
            Date productionDate,
            @WebParam(name = "executionDate")
            Date executionDate,
            @WebParam(name = "includedEntities")
            int[] includedEntities,
            @WebParam(name = "userId")
            int userId)
            throws BsmApplicationException;

}
