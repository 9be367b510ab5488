/*
 * Starts data management batch jobs from the client through a single lazily created wrapper. The
 * wrapper holds a DataMgtBatchService proxy and the shared BatchLauncher. Each launch method wraps
 * exactly one service call in a lambda, hands it to launcher.launch and returns the long that
 * launch produces, adding no logic of its own. Several methods order their parameters differently
 * from the service method they call, so argument positions must be checked against the service
 * signature rather than copied from the wrapper.
 */
package com.brabetor.client.datamgt;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.datamgt.ws.DataMgtBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class DataMgtBatchWrapper {

    /**
     * Null until the first getInstance call and assigned there only, since the constructor is
     * private.
     */
    private static DataMgtBatchWrapper instance = null;

    /**
     * Proxy obtained once in the constructor from ServiceProxyFactory; every launch method calls
     * the server through this one object.
     */
    private final DataMgtBatchService dataMgtBatchService;
    /**
     * Shared BatchLauncher taken when the wrapper is built; all launch methods delegate to its
     * launch method and return its result unchanged.
     */
    private final BatchLauncher launcher = BatchLauncher.getInstance();

    /**
     * The unlocked null test lets calls after the first skip synchronisation. The second test
     * inside the lock stops two threads that race on the first call from each building a wrapper
     * and a service proxy.
     */
    public static DataMgtBatchWrapper getInstance() {
        if (instance == null) {
            synchronized (DataMgtBatchWrapper.class) {
                if (instance == null) {
                    instance = new DataMgtBatchWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a wrapper and the proxy is created at most
     * once per wrapper.
     */
    private DataMgtBatchWrapper() {
        dataMgtBatchService = ServiceProxyFactory.getProxyInstance(DataMgtBatchService.class);
    }

    /**
     * The service takes isALot before userId, the reverse of this signature, so the lambda swaps
     * them; for example (7, d1, d2, 42, true) becomes launchIntegrationFutur(7, d1, d2, true, 42).
     */
    public long launchIntegFuturs(int ptfId, Date beginDate, Date endDate, int userId, boolean isALot) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchIntegrationFutur(ptfId, beginDate, endDate, isALot, userId));
    }

    public long launchBenchmarkValorization(int entityId, int entityTypeId, Date beginDate, Date endDate, int userId,
                                     boolean isLot) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchBenchmarkValorization(entityId, entityTypeId, beginDate, endDate, userId, isLot));
    }

    public long launchAssimilation(Integer instrSourceId, Integer instrTargetId, Integer entityId, boolean isLot, boolean assimilIndex, Integer indexId, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchAssimilation(instrSourceId, instrTargetId, entityId, isLot, assimilIndex, indexId, userId));
    }

    /**
     * Calls the service's launchIntegrationInfocentre. The lambda captures mixedSourceIds as the
     * same array reference; nothing here copies it.
     */
    public long launchIntegration(int userId, boolean onlyCreateNewInstruments, boolean scopeModifiedOnly, boolean processPrimarySources, boolean processAllMixedSources, int[] mixedSourceIds) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchIntegrationInfocentre(userId, onlyCreateNewInstruments, scopeModifiedOnly, processPrimarySources, processAllMixedSources, mixedSourceIds));
    }

    public long launchIntegrationCash(int integrTreatment, int ptfId, Date infDate, Date supDate, int userId, boolean isLot) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchIntegrationCash(integrTreatment, ptfId, infDate, supDate, userId, isLot));
    }

    public long launchIntegrationOSTVLBase100(int entityId, int entityTypeId, Date beginDate, Date endDate, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchIntegrationOSTVLBase100(entityId, entityTypeId, beginDate, endDate, userId));
    }

    public long launchBackfill(int entityId, int entityTypeId, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchBackfill(entityId, entityTypeId, userId));
    }

    public long launchPriceRevaluationPreparation(Date beginDate, Date endDate, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchPriceRevaluationPreparation(beginDate, endDate, userId));
    }

    public long launchPtfValoAdjust(int entityId, Date beginDate, Date endDate, int userId, boolean isALot) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchPtfValoAdjust(entityId, beginDate, endDate, userId, isALot));
    }

    /**
     * indexClassIds is captured by reference, not copied, the same as the array parameters of the
     * curve and analytics methods.
     */
    public long launchIntegrationIndexCoef(int entityId, boolean islot, int[] indexClassIds, Date beginDate, Date endDate,
                                           int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchIntegrationIndexCoef(entityId, islot, indexClassIds, beginDate, endDate, userId));
    }

    public long launchCurveGenerationOnCurveType(int[] curveTypes, Date fromDate, Date toDate, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchCurveGenerationOnCurveType(curveTypes, fromDate, toDate, userId));
    }

    public long launchCurveGenerationOnLotCurves(int entityId, Date fromDate, Date toDate, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchCurveGenerationOnLotCurves(entityId, fromDate, toDate, userId));
    }

    public long launchCurveGenerationOnCurve(int entityId, Date fromDate, Date toDate, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchCurveGenerationOnCurve(entityId, fromDate, toDate, userId));
    }

    /**
     * As in launchIntegFuturs, isALot moves ahead of userId in the service call.
     */
    public long launchLinkedFundValuation(int linkedFundId, Date beginDate, Date endDate, int userId, boolean isALot) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchLinkedFundValuation(linkedFundId, beginDate, endDate, isALot, userId));
    }

    public long launchDoubleCounting(int entityTypeId, int entityId, Date beginDate, Date endDate, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchDoubleCounting(entityTypeId, entityId, beginDate, endDate, userId));
    }

    /**
     * userId is first here but last in the service call, after the date range and the indicator
     * entity type ids.
     */
    public long launchMixedSourcesAnalyticsGeneration(int userId, Date beginDate, Date endDate, int[] selectedIndicatorEntityTypeIds) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchMixedSourcesAnalyticsGeneration(beginDate, endDate, selectedIndicatorEntityTypeIds, userId));
    }

    /**
     * The lot flag again precedes userId in the service call, the opposite of this method's order.
     */
    public long launchHoldingsSimulation(int ptfId, Date calculDate, int userId, boolean isALot) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchHoldingsSimulation(ptfId, calculDate, isALot, userId));
    }

    /**
     * calendarCode is the only String identifier among these launches; it is passed through as
     * given, with no check for null or empty.
     */
    public long launchCalendarGeneration(String calendarCode, Date beginDate, Date endDate, boolean remakeCalculation, boolean acceptGap, int userId) throws Exception {
        return launcher.launch(() -> dataMgtBatchService.launchCalendarGeneration(calendarCode, beginDate, endDate, remakeCalculation, acceptGap, userId));
    }
}
