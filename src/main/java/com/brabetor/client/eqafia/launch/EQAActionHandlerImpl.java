/*
 * Implements the launch contract for EQA options by forwarding both the single-date request and
 * the multi-date request to the shared EQABatchWrapper instance, adding the user id that was fixed
 * at construction.
 */
package com.brabetor.client.eqafia.launch;

import com.brabetor.client.eqafia.EQABatchWrapper;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.EQAOption;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;

public class EQAActionHandlerImpl implements ActionHandler<EQAOption> {
    /**
     * Set once in the constructor and appended to every forwarded call, so one handler instance
     * always launches for the same user.
     */
    private final int userId;

    public EQAActionHandlerImpl(int userId){
        this.userId = userId;
    }

    @Override
    public void launchAttributionSingleDate(SelectedEntities selectedEntities, CalculationPeriods attributionPeriods, SingleDate singleDate, EQAOption options)
            throws Exception {

        // Arguments pass through unchanged, and any exception from the wrapper propagates to the
        // caller. The multi-date method below follows the same path.
        EQABatchWrapper.getInstance().launchEquitiesAttribSingleDate(selectedEntities, attributionPeriods, singleDate, options, userId);

    }

    @Override
    public void launchAttributionMultiDates(SelectedEntities selectedEntities, CalculationPeriods attributionPeriods, MultiDates multiDates, EQAOption options)
            throws Exception {

        EQABatchWrapper.getInstance().launchEquitiesAttribMultiDates(selectedEntities, attributionPeriods, multiDates, options, userId);

    }
}
