package com.brabetor.client.reporting;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.reporting.ws.ReportingBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

/**
 * Wrapper client to launch batch from server.
 */
public class ReportingBatchWrapper {

    /** singleton */
    public static ReportingBatchWrapper instance = null;

    /** if still null, singleton is created - DCL */
    public static ReportingBatchWrapper getInstance() {
        // Fast path: once the instance exists, callers return without taking the class lock.
        if (instance == null) {
            synchronized (ReportingBatchWrapper.class) {
                // Checked again under the lock so two threads that both saw null create only one
                // wrapper.
                if (instance == null) {
                    instance = new ReportingBatchWrapper();
                }
            }
        }
        // The field is not volatile, so a thread outside the lock may see the reference before the
        // constructor's writes are visible.
        return instance;
    }

    /** service proxy */
    private final ReportingBatchService reportingBatchService;
    /**
     * batch launcher
     */
    private final BatchLauncher launcher = BatchLauncher.getInstance();

    /** private constructor */
    private ReportingBatchWrapper() {
        // The proxy is built once per wrapper, so every launch below shares it.
        this.reportingBatchService = ServiceProxyFactory.getProxyInstance(ReportingBatchService.class);
    }

    /**
     * {@linkplain ReportingBatchService#launchOneGeneration(Integer, Date, int, boolean)}
     * 
     * @param generationId generationId
     * @param startDate startDate
     * @param userId userId
     * @return batch id
     */
    public long launchGeneration(final Integer generationId, final Date startDate, final int userId) throws Exception {
        // The call is wrapped in a lambda so the launcher decides when and how it runs; the
        // trailing true is passed on every launch from this class.
        return launcher.launch(() -> reportingBatchService.launchOneGeneration(generationId, startDate, userId, true));
    }

    /**
     * {@linkplain ReportingBatchService#launchReportAllDeliveries(int, int, boolean)}
     * 
     * @param auditId
     * @param userId
     * @return BatchId
     * @throws Exception
     */
    public long launchAllDeliveries(final int auditId, final int userId) throws Exception {
        // Same pattern: the service call runs inside the launcher and its result becomes the
        // returned batch id.
        return launcher.launch(() -> reportingBatchService.launchReportAllDeliveries(auditId, userId, true));
    }

    /**
     * {@linkplain ReportingBatchService#launchReportOneDelivery(int, int, boolean)}
     * 
     * @param auditDetailsId
     * @param userId
     * @return BatchId
     * @throws Exception
     */
    public long launchOneDelivery(final int auditDetailsId, final int userId) throws Exception {
        // Only the single delivery identified by auditDetailsId is relaunched.
        return launcher.launch(() -> reportingBatchService.launchReportOneDelivery(auditDetailsId, userId, true));
    }

    /**
     * {@linkplain ReportingBatchService#launchRetryOneGeneration(Integer, boolean, Date, int, boolean)}
     * 
     * @param auditDetailsId
     * @param replay
     * @param startDate
     * @param userId
     * @return BatchId
     * @throws Exception
     */
    public long launchRetryOrReplayOneGeneration(final Integer auditDetailsId, final boolean replay, final Date startDate,
            final int userId) throws Exception {
        // The replay flag is passed straight through; retry and replay share one service call.
        return launcher.launch(() -> reportingBatchService.launchRetryOneGeneration(auditDetailsId, replay, startDate, userId, true));
    }

    /**
     * {@linkplain ReportingBatchService#launchRetryAllGeneration(int, int, boolean)}
     * 
     * @param auditId
     * @param userId
     * @return BatchId
     * @throws Exception
     */
    public long launchRetryAll(final int auditId, final int userId) throws Exception {
        // Retries every generation of the given audit in one batch.
        return launcher.launch(() -> reportingBatchService.launchRetryAllGeneration(auditId, userId, true));
    }

}
