/*
 * Keeps one shared wrapper that sends equity attribution launches through the batch launcher to a
 * proxy of the remote batch service. The first getInstance call builds it, taking the launcher
 * singleton and a service proxy from the factory. Each launch method wraps the matching service
 * call in a lambda and passes it to the launcher, so the service is called when the launcher runs
 * it. The method then returns the launcher's long result.
 */
package com.brabetor.client.eqafia;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.EQAOption;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.interfaces.eqafia.ws.EQABatchService;
import com.brabetor.wservices.ServiceProxyFactory;

public class EQABatchWrapper {

    /**
     * Stays null until the first getInstance call, and is then reused for the life of the class.
     */
    private static EQABatchWrapper instance = null;
    private final EQABatchService eqaBatchService;
    private final BatchLauncher launcher;

    public static EQABatchWrapper getInstance() {
        if (instance == null) {
            synchronized (EQABatchWrapper.class) {
                // Checks again under the class lock, so a thread that waited on the lock takes the
                // wrapper built by the thread ahead of it instead of building another.
                if(instance == null) {
                    instance = new EQABatchWrapper();
                }
            }
        }
        return instance;
    }

    private EQABatchWrapper() {
        launcher = BatchLauncher.getInstance();
        this.eqaBatchService = ServiceProxyFactory.getProxyInstance(EQABatchService.class);
    }


    public long launchEquitiesAttribSingleDate(SelectedEntities selectedEntitie, CalculationPeriods periods, SingleDate singleDate, EQAOption option, int userId) throws Exception {
        // The arguments are captured in the lambda unchanged, and any exception from the launcher
        // or the service reaches the caller through the throws clause.
        return this.launcher.launch(() -> this.eqaBatchService.launchEquitiesAttribSingleDate(selectedEntitie, periods, singleDate, option, userId));
    }

    public long launchEquitiesAttribMultiDates(SelectedEntities selectedEntitie, CalculationPeriods periods, MultiDates multiDates, EQAOption option, int userId) throws Exception {
        return this.launcher.launch(() -> this.eqaBatchService.launchEquitiesAttribMultiDates(selectedEntitie, periods, multiDates, option, userId));
    }

}
