/*
 * Launches attribution calculations by passing single-date and multi-date requests to the object
 * returned by FIABatchWrapper.getInstance(). The user id fixed at construction is added as the
 * last argument of each call. Any exception the wrapper throws goes to the caller unchanged.
 */
package com.brabetor.client.fia.launch;

import com.brabetor.client.eqafia.launch.ActionHandler;
import com.brabetor.client.fia.FIABatchWrapper;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;

public class FIAActionHandlerImpl implements ActionHandler {

  /**
   * The same id is sent with every launch made through this handler.
   */
  private final int userId;

  public FIAActionHandlerImpl(int userId) {
    this.userId = userId;
  }

  @Override
  public void launchAttributionSingleDate(SelectedEntities selectedEntities, CalculationPeriods periods, SingleDate singleDate, Option option) throws Exception {
    FIABatchWrapper.getInstance().launchAttributionSingleDate(selectedEntities, periods, singleDate, option, userId);
  }

  @Override
  public void launchAttributionMultiDates(SelectedEntities selectedEntities, CalculationPeriods periods, MultiDates multiDates, Option option) throws Exception  {
    FIABatchWrapper.getInstance().launchAttributionMultiDates(selectedEntities, periods, multiDates, option, userId);
  }
  
  
}
