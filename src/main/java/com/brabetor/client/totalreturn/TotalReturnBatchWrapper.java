/*
 * Gives client code one shared entry point for starting asset breakdown, total-return and
 * indicator batch jobs on a remote service. A lazily created single instance holds a service proxy
 * obtained once from ServiceProxyFactory and the shared BatchLauncher. Each launch method captures
 * its arguments in a lambda that calls the matching service operation, hands that lambda to the
 * launcher, and returns the long the launcher gives back. Callers first take the instance through
 * getInstance, then call a launch method.
 */
package com.brabetor.client.totalreturn;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.ws.TotalReturnBatchService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class TotalReturnBatchWrapper {

    /**
     * Stays null until the first getInstance call creates the wrapper.
     */
    private static TotalReturnBatchWrapper instance = null;
    private final TotalReturnBatchService totalReturnBatchService;
    private final BatchLauncher launcher = BatchLauncher.getInstance();

    /**
     * Checks for null twice, once outside and once inside the class lock, so two threads that both
     * saw null before the lock cannot each build a wrapper with its own proxy.
     */
    public static TotalReturnBatchWrapper getInstance() {
        if (instance == null) {
            synchronized (TotalReturnBatchWrapper.class) {
                if (instance == null) {
                    instance = new TotalReturnBatchWrapper();
                }
            }
        }
        return instance;
    }

    private TotalReturnBatchWrapper() {
        this.totalReturnBatchService = ServiceProxyFactory.getProxyInstance(TotalReturnBatchService.class);
    }

    public long launchAssetBreakdown(final int entityId, final int entityTypeId, final boolean isPortfolioLot,
                                     final Date date, int userId) throws Exception {
        // The service call is not made here; it is deferred into the lambda, so BatchLauncher
        // decides when it runs. The wrapper is named for asset breakdown, but the service
        // operation it forwards to is launchAssetAllocation.
        return launcher.launch(() -> totalReturnBatchService.launchAssetAllocation(entityId, entityTypeId, isPortfolioLot, date, userId));
    }

    public long launchTotalReturnSingleDate(final int entityId, final int entityTypeId, final CalculationPeriods periods,
                                            final SingleDate singleDate, final TROption options, int userId) throws Exception {
        return launcher.launch(() -> totalReturnBatchService.launchTotalReturnSingleDate(entityId, entityTypeId, periods, singleDate, options, userId));
    }

    public long launchTotalReturnMultiDatesDates(final int entityId, final int entityTypeId, final CalculationPeriods periods,
                                                 final MultiDates multiDates, final TROption options, int userId) throws Exception {
        // Forwards to the service's launchTotalReturnMultiDates with the arguments unchanged.
        return launcher.launch(() -> totalReturnBatchService.launchTotalReturnMultiDates(entityId, entityTypeId, periods, multiDates, options, userId));
    }

    public long launchGuiseIndicatorOnPortfolio(final int portfId, final Date date, final int userId) throws Exception {
        return launcher.launch(() -> totalReturnBatchService.launchGuiseIndicatorOnPortfolio(portfId, date, userId));
    }

    public long launchGuiseIndicatorOnShareGroup(final int shareGroupfId, final Date date, final int userId) throws Exception {
        return launcher.launch(() -> totalReturnBatchService.launchGuiseIndicatorOnShareGroup(shareGroupfId, date, userId));
    }

}
