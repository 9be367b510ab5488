/*
 * In simulation this full-month functor reports no adjusted start, so full months take the
 * load-existing path and incomplete periods load up to calculDate; outside simulation it keeps the
 * inherited adjustment.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.Set;

class RepositoryFullMonthPeriodFunctor extends FullMonthPeriodFunctor {

  /**
   * Set only through the constructor and read by the override below.
   */
  private final boolean isSimulation;

  RepositoryFullMonthPeriodFunctor(
      AttribMethod attribMethod,
      Date portfolioLockingDate,
      Integer chainingMethodType,
      boolean isGeometricChaining,
      ChainingCalcOptions chainingCalcOptions,
      ServicesRepository servicesRepository,
      Set<Date> monthsChained,
      TechnicalMessageHandler technicalMessageHandler,
      boolean isSimulation) {
    super(
        attribMethod,
        portfolioLockingDate,
        chainingMethodType,
        isGeometricChaining,
        chainingCalcOptions,
        servicesRepository,
        monthsChained,
        technicalMessageHandler);
    this.isSimulation = isSimulation;
  }

  @Override
  Date getStartDateWithLockingDate(Date endDate, Date startDate) {
    // A null return sends every caller into its null branch, so the locking date is ignored in
    // simulation.
    if (isSimulation) {
      return null;
    }
    return super.getStartDateWithLockingDate(endDate, startDate);
  }
}
