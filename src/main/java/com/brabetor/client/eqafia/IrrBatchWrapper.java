/*
 * Keeps one shared wrapper for IRR attribution launches, built the same way as the equity wrapper.
 * The first getInstance call takes the launcher singleton and a proxy of the same EQABatchService
 * interface. The wrapper calls that service's IRR methods with an IrrOption in place of the equity
 * option. Each launch is wrapped in a lambda that the batch launcher runs, and the launcher's long
 * result is returned.
 */
package com.brabetor.client.eqafia;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.IrrOption;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.eqafia.ws.EQABatchService;
import com.brabetor.wservices.ServiceProxyFactory;

public class IrrBatchWrapper {

    /**
     * Stays null until the first getInstance call, and is then reused for the life of the class.
     */
    private static IrrBatchWrapper instance = null;
    private final EQABatchService eqaBatchService;
    private final BatchLauncher launcher;

    public static IrrBatchWrapper getInstance() {
        if (instance == null) {
            synchronized (IrrBatchWrapper.class) {
                // Checks again under the lock, so threads that raced past the first null check
                // still end up sharing a single wrapper.
                if(instance == null) {
                    instance = new IrrBatchWrapper();
                }
            }
        }
        return instance;
    }

    private IrrBatchWrapper() {
        launcher = BatchLauncher.getInstance();
        this.eqaBatchService = ServiceProxyFactory.getProxyInstance(EQABatchService.class);
    }


    public long launchIrrAttribSingleDate(SelectedEntities selectedEntitie, CalculationPeriods periods, SingleDate singleDate, IrrOption option, int userId) throws Exception {
        // The service call happens only when the launcher runs the lambda, and exceptions from
        // either one propagate to the caller.
        return this.launcher.launch(() -> this.eqaBatchService.launchIrrAttribSingleDate(selectedEntitie, periods, singleDate, option, userId));
    }

    public long launchIrrAttribMultiDates(SelectedEntities selectedEntitie, CalculationPeriods periods, MultiDates multiDates, IrrOption option, int userId) throws Exception {
        return this.launcher.launch(() -> this.eqaBatchService.launchIrrAttribMultiDates(selectedEntitie, periods, multiDates, option, userId));
    }

}
