package com.brabetor.interfaces.reporting.ws;

import com.brabetor.bfw.exception.BsmApplicationException;

import java.util.Date;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Every method returns a batch execution id and throws BsmApplicationException, so callers get a
 * job handle back rather than the finished report.
 */
@WebService
public interface ReportingBatchService {

    // Generation Methods /////////////////////////////////////////////////////

    /**
     * Launches the generation of a report and all of its deliveries
     *
     * @param repreportId Id of the report to generate (non-null)
     * @param beginDate   Forces, if not null, the source's discriminant's initialization date
     * @param jobUserId   JOB that was used for the creation of environment
     * @param isExpress   Used to know if generation must use all resources or not
     * @return id of the batch execution
     */
    long launchOneGeneration(@WebParam(name = "generationId") Integer repreportId,
                             @WebParam(name = "beginDate") Date beginDate,
                             @WebParam(name = "userId") int jobUserId,
                             @WebParam(name = "isExpress") boolean isExpress)
            throws BsmApplicationException;

    /**
     * Starts a job to make a report one delivery.
     *
     * @param auditDetailsId id of the run audit details to generate a report from
     * @param jobUserId    id of jobUser used to launch generation
     * @param isExpress    Used to know if generation must use all resources or not
     * @return id of the batch execution
     */
    long launchReportOneDelivery(@WebParam(name = "auditDetailsId") int auditDetailsId,
                                 @WebParam(name = "userId") int jobUserId,
                                 @WebParam(name = "isExpress") boolean isExpress)
            throws BsmApplicationException;

    /**
     * Starts a job to make a report generate all of its deliveries from a given run audit.
     *
     * @param auditId   id of the run audit to generate a report from
     * @param jobUserId id of jobUser used to launch generation
     * @param isExpress Used to know if generation must use all resources or not
     * @return id of the batch execution
     */
    long launchReportAllDeliveries(@WebParam(name = "auditId") int auditId,
                                   @WebParam(name = "userId") int jobUserId,
                                   @WebParam(name = "isExpress") boolean isExpress)
            throws BsmApplicationException;

    // Retry Methods ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Launches the regeneration of a report, whole report or any source
     * missing information (discriminant initialization date) if necessary
     *
     * @param auditDetailsId in the audit report details
     * @param replay            Forces, if true, the source's discriminant's initialization date
     * @param beginDate         Forces, if not null, the source's discriminant's initialization date
     * @param jobUserId         JOB that was used for the creation of environment
     * @param isExpress         Used to know if generation must use all resources or not
     * @return id of the batch execution
     */
    long launchRetryOneGeneration(@WebParam(name = "auditDetailsId") int auditDetailsId,
                                  @WebParam(name = "replay") boolean replay,
                                  @WebParam(name = "beginDate") Date beginDate,
                                  @WebParam(name = "userId") int jobUserId,
                                  @WebParam(name = "isExpress") boolean isExpress)
            throws BsmApplicationException;

    /**
     * Launches the regeneration of all the generations of a given run audit.
     *
     * @param auditId   id of the run audit
     * @param jobUserId id of jobUser used to launch generation
     * @param isExpress Used to know if generation must use all resources or not
     * @return id of the batch execution
     */
    long launchRetryAllGeneration(@WebParam(name = "auditId") int auditId,
            @WebParam(name = "userId") int jobUserId,
            @WebParam(name = "isExpress") boolean isExpress)
            throws BsmApplicationException;

}
