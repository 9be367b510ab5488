/*
 * Declares how an attribution calculation is started for a chosen set of entities, either on one
 * date or on several dates. The bound T lets each implementation receive its own subtype of
 * Option.
 */
package com.brabetor.client.eqafia.launch;

import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;

public interface ActionHandler<T extends Option> {
    /**
     * Implementations may throw any exception. The launching panel shows application exceptions as
     * a warning and any other exception in an error dialog.
     */
    public void launchAttributionSingleDate(SelectedEntities selectedEntities, CalculationPeriods attributionPeriods, SingleDate singleDate, T options) throws Exception;
    public void launchAttributionMultiDates(SelectedEntities selectedEntities, CalculationPeriods attributionPeriods, MultiDates multiDates, T options) throws Exception;
}
