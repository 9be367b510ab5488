/*
 * Lazily created singleton that hands portfolio-return and AUM batch requests to the shared
 * BatchLauncher as deferred tasks, each of which calls a CompositeBatchService proxy. Callers must
 * go through getInstance; the private constructor resolves the launcher and the service proxy
 * once, and every launch method reuses them.
 */
package com.brabetor.client.composites;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.composites.ws.CompositeBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

/**
 * Wrapper to launch batch from the compositeBatchService through the {@link BatchLauncher}.
 */

public class CompositeBatchWrapper {

    private static CompositeBatchWrapper instance = null;

    private final BatchLauncher launcher;

    private final CompositeBatchService compositeBatchService;

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * building a second wrapper after another thread has already created one.
     */
    public static CompositeBatchWrapper getInstance() {
        if (instance == null) {
            synchronized (CompositeBatchWrapper.class) {
                if (instance == null) {
                    instance = new CompositeBatchWrapper();
                }
            }
        }
        return instance;
    }

    private CompositeBatchWrapper() {
        super();
        launcher = BatchLauncher.getInstance();
        compositeBatchService = ServiceProxyFactory.getProxyInstance(CompositeBatchService.class);
    }

    public long launchPortfolioReturns(final int entityId, final int entityTypeId, final Date beginDate, final Date endDate, final boolean remakeCalculation,
            final int userId) throws Exception {
        // The service call sits in a lambda, so BatchLauncher decides when and on which thread it
        // runs; the arguments are captured unchanged and the launcher's long result is returned as
        // is.
        return launcher.launch(() -> compositeBatchService.launchPortfolioReturns(entityId, entityTypeId, beginDate, endDate, remakeCalculation, userId));
    }

    public long launchComputeAUM(final int entityId, final Date startDate, final Date endDate, final boolean remakeCalculation, final int userId)
            throws Exception {
        return launcher.launch(() -> compositeBatchService.launchComputeAUM(entityId, startDate, endDate, remakeCalculation, userId));
    }

}
