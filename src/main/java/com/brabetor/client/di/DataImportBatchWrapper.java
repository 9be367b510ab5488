/*
 * Lazily created singleton that holds a proxy to the data-import batch service. It submits either
 * a relaunch of an existing session from a given step, or a fresh launch from format XML, through
 * the shared BatchLauncher, and returns the launcher's long result.
 */
package com.brabetor.client.di;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.di.ws.DataImportBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

public class DataImportBatchWrapper {

    private static DataImportBatchWrapper instance = null;

    public static DataImportBatchWrapper getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (DataImportBatchWrapper.class) {
                if (instance == null) {
                    instance = new DataImportBatchWrapper();
                }
            }
        }
        return instance;
    }

    private final DataImportBatchService dataImportBatchService;
    private final BatchLauncher launcher = BatchLauncher.getInstance();

    private DataImportBatchWrapper() {
        dataImportBatchService = ServiceProxyFactory.getProxyInstance(DataImportBatchService.class);
    }

    public long launchDataImport(Integer formatId, Integer sessionId, Integer stepId, boolean launchRecomputeValuation, int userId) throws Exception {
        // The service call is passed as a lambda, so the service is invoked inside launcher.launch
        // rather than here.
        return launcher.launch(() -> dataImportBatchService.reLaunchDataImport(formatId, sessionId, stepId, launchRecomputeValuation, userId));
    }

    /**
     * Overload for a first launch: it takes specific format XML instead of a session and step.
     */
    public long launchDataImport(Integer formatId, String specificFormatXml, boolean launchRecomputeValuation, int userId) throws Exception {
        return launcher.launch(() -> dataImportBatchService.launchDataImport(formatId, specificFormatXml, launchRecomputeValuation, userId));
    }

}
