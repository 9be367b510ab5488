/*
 * Assembles full months and incomplete tail periods from results that were prepared earlier. For a
 * due month it does one of three things: loads a stored one-month chained result when the adjusted
 * start is null, reuses a month already in monthsChained, or chains and post-processes the month.
 * A month that is not due only loads its stored one-month results. An incomplete period loads
 * elementary results up to the adjusted start and is then registered on attribMethod. The biggest
 * monthly period is registered as a full-months period.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.server.tech.algos.treatmentservice.ProcessStatusManagerService;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.Set;

public class FullMonthPeriodFunctor extends AbstractPeriodFunctor {

  public FullMonthPeriodFunctor(
      AttribMethod attribMethod,
      Date portfolioLockingDate,
      Integer chainingMethodType,
      boolean isGeometricChaining,
      ChainingCalcOptions chainingCalcOptions,
      ServicesRepository servicesRepository,
      Set<Date> monthsChained,
      TechnicalMessageHandler technicalMessageHandler) {
    super(
        monthsChained,
        technicalMessageHandler,
        servicesRepository,
        attribMethod,
        chainingCalcOptions,
        portfolioLockingDate,
        chainingMethodType,
        isGeometricChaining);
  }

  public void enterFullMonthPeriod(Date previousMonthCalculDate, Date calculDate)
      throws Exception {
    ProcessStatusManagerService processStatusManagerService =
        servicesRepository.get(ProcessStatusManagerService.class);
    processStatusManagerService.checkIfAlive(); // check if process is killed

    if (monthNeedToBeComputed(calculDate)) {
      // A null start makes the method try loading a stored chained result first; if that load
      // fails, the monthsChained check follows.
      Date adjustedStartDate = getStartDateWithLockingDate(calculDate, previousMonthCalculDate);
      // Try to load existing result only when adjustedStartDate is null
      if (adjustedStartDate == null
          && attribMethod.loadExistingOneMonthChainedResultsToPrepareChainLinking(
              previousMonthCalculDate, calculDate)) {
        // A loaded month counts as chained, so later lookups of this month take the reuse branch.
        monthsChained.add(calculDate);
      } else if (monthsChained.contains(calculDate)) {
        // Then useMonth from monthsChained in attribMethod
        attribMethod.useStrategyOneMonthResults(previousMonthCalculDate, calculDate);
      } else {
        // The month was neither loaded nor chained before, so it is chained now with the shared
        // options.
        attribMethod.chainMonthAttrib(
            previousMonthCalculDate,
            calculDate,
            chainingMethodType,
            geometricChaining,
            chainingCalcOptions,
            portfolioLockingDate);
        attribMethod.processPostChaining(previousMonthCalculDate, calculDate, AttribLauncher.ONE_MONTH_PERIOD_DESCRIPTOR);
      }
    } else {
      attribMethod.loadExistingOneMonthChainedResultsToPrepareChainLinking(
          previousMonthCalculDate, calculDate);
    }
  }

  public void enterIncompletePeriod(Date startDate, Date calculDate) throws Exception {
    ProcessStatusManagerService processStatusManagerService =
        servicesRepository.get(ProcessStatusManagerService.class);
    processStatusManagerService.checkIfAlive(); // check if process is killed
    Date adjustedStartDate = getStartDateWithLockingDate(calculDate, startDate);
    // Null loads the whole range up to calculDate; otherwise only the part before the adjusted
    // start is loaded.
    if (adjustedStartDate == null) {
      attribMethod.loadExistingElementaryResultsToPrepareChainLinking(startDate, calculDate);
    } else {
      attribMethod.loadExistingElementaryResultsToPrepareChainLinking(startDate, adjustedStartDate);
    }
    // Registered in both cases, after the load.
    attribMethod.addIncompletePeriod(startDate, calculDate);
  }

  public void enterBiggestMonthlyPeriod(Date startDate, Date endDate) throws Exception {
    ProcessStatusManagerService processStatusManagerService =
        servicesRepository.get(ProcessStatusManagerService.class);
    processStatusManagerService.checkIfAlive(); // check if process is killed

    // The whole span is registered at once, with no per-month work here.
    attribMethod.addFullMonthsPeriod(startDate, endDate);
  }

  @Override
  protected boolean isLogRequestEnabled() {
    // Request logging is off for full-month processing.
    return false;
  }
}
