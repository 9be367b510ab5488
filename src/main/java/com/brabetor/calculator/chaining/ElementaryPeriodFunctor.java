/*
 * Drives the elementary attribution work of a chaining run, one period at a time. Each enter
 * method first checks that the process is still alive. It then chooses between reusing stored
 * elementary results, computing them from a start adjusted by the locking date, and chaining a
 * full month. Months it chains have their end date added to the shared monthsChained set. The
 * progress indicator advances to a full month's end date unless the adjusted start came back null.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.server.tech.algos.treatmentservice.ProcessCanceledException;
import com.brabetor.server.tech.algos.treatmentservice.ProcessStatusManagerService;
import com.brabetor.server.tech.algos.treatmentservice.TreatmentContext;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ElementaryPeriodFunctor extends AbstractPeriodFunctor {
  /**
   * Scanned only by oneMonthChainedLinkedIsRequired, where only period ids 101 and 111 count.
   */
  private final List<TFrequencyType.PeriodDescriptor> periodDescriptors;
  /**
   * When true, a due full month is computed but never chained.
   */
  private final boolean doElementaryCalculOnly;
  /**
   * Supplies the chain dates that decide whether a month's elementary results must be kept or
   * loaded.
   */
  private final PeriodManager periodManager;
  /**
   * Compared with each full month's end date to find the month ending on the calculation date.
   */
  private final Date calculDate;

  ElementaryPeriodFunctor(
      AttribMethod attribMethod,
      List<TFrequencyType.PeriodDescriptor> periodDescriptors,
      Date portfolioLockingDate,
      boolean doElementaryCalculOnly,
      Integer chainingMethodType,
      boolean isGeometricChaining,
      ChainingCalcOptions chainingCalcOptions,
      PeriodManager periodManager,
      ServicesRepository servicesRepository,
      Set<Date> monthsChained,
      TechnicalMessageHandler technicalMessageHandler,
      Date calculDate) {
    super(
        monthsChained,
        technicalMessageHandler,
        servicesRepository,
        attribMethod,
        chainingCalcOptions,
        portfolioLockingDate,
        chainingMethodType,
        isGeometricChaining);
    this.periodDescriptors = periodDescriptors;
    this.doElementaryCalculOnly = doElementaryCalculOnly;
    this.periodManager = periodManager;
    this.calculDate = calculDate;
  }

  public void enterFullMonthPeriod(Date startDate, Date endDate) throws ProcessCanceledException {
    // Check for cancelling process
    ProcessStatusManagerService processStatusManagerService =
        servicesRepository.get(ProcessStatusManagerService.class);
    processStatusManagerService.checkIfAlive(); // check if process is killed

    // The reuse path is taken only when the month is not due and is not the final month that needs
    // a one-month chained link; otherwise the month is computed and possibly chained.
    if (!monthNeedToBeComputed(endDate) && !oneMonthChainedLinkedIsRequired(endDate)) {
      // Elementary results are needed here only when some chain date falls strictly inside the
      // month; if none does, this month needs no work.
      if (!chainLinkedDatesCompliant(startDate, endDate, periodManager)) {
        boolean hasLoadedElementaryResult =
            this.attribMethod.loadExistingElementaryResultsToPrepareChainLinking(startDate, endDate);
        if (!hasLoadedElementaryResult) { // Then computeElementary
          computeElementary(startDate, endDate);
        }
      }
    } else {
      Date adjustedStartDate = computeElementary(startDate, endDate);
      // A null start means the locking date rules the month out, so the method returns before
      // chaining and before the progress update.
      if (adjustedStartDate == null) {
        return;
      }
      if (!doElementaryCalculOnly) {
        chainElementaryResults(startDate, endDate, adjustedStartDate);
      }
    }

    // Update calc Progress indicator for full month
    AttribSteps currentSteps = TreatmentContext.getSteps(AttribSteps.class);
    // Reached for skipped or reused months too, so progress moves even when nothing was computed.
    currentSteps.setProgressInCurrentStep(endDate);
  }

  public void enterIncompletePeriod(Date startDate, Date calculDate) throws Exception {
    ProcessStatusManagerService processStatusManagerService =
        servicesRepository.get(ProcessStatusManagerService.class);
    processStatusManagerService.checkIfAlive(); // check if process is killed

    // With saving skipped, the part before the adjusted start is only filled where results are
    // missing. For example, an adjusted start equal to startDate skips that pass and recomputes
    // the whole range.
    if (this.attribMethod.isSkipSave()) {
      Date adjustedStartDate = getStartDateWithLockingDate(calculDate, startDate);
      if (adjustedStartDate == null) {
        // Null means the whole range is handled by the missing-only pass.
        attribMethod.computeOnlyMissingElementary(startDate, calculDate);
      } else {
        if (!adjustedStartDate.equals(startDate)) {
          attribMethod.computeOnlyMissingElementary(startDate, adjustedStartDate);
        }
        computeElementary(adjustedStartDate, calculDate);
      }
    } else {
      computeElementary(startDate, calculDate);
    }
  }

  /**
   * Only the liveness check runs; this functor does no work for the biggest monthly period.
   */
  public void enterBiggestMonthlyPeriod(Date startDate, Date endDate) throws Exception {
    // Check for cancelling process
    ProcessStatusManagerService processStatusManagerService =
        servicesRepository.get(ProcessStatusManagerService.class);
    processStatusManagerService.checkIfAlive(); // check if process is killed
  }

  @Override
  protected boolean isLogRequestEnabled() {
    // Request logging is on here; the repository subclass turns it off.
    return true;
  }

  private boolean chainLinkedDatesCompliant(
      Date startDate, Date endDate, PeriodManager periodManager) {
    List<Date> chainDates = periodManager.getDates();
    for (Date chainDate : chainDates) {
      // If one chain date lies inside the range, the range is not compliant, whatever the other
      // dates are.
      if (DateUtils.isStrictlyBetween(chainDate, startDate, endDate)) {
        // check for strictly because chain date can be equals to startDate
        return false; // a loop is needed
      }
    }
    return true;
  }

  private boolean oneMonthChainedLinkedIsRequired(Date endDate) {
    // Only the month that ends exactly on calculDate can need a one-month chained link.
    if (!DateUtils.equals(endDate, calculDate)) {
      return false;
    }
    for (TFrequencyType.PeriodDescriptor periodDescriptor : periodDescriptors) {
      final int periodId = periodDescriptor.getPeriodId();
      // Any descriptor with id 101 or 111 is enough; an empty list returns false.
      if (periodId == 101 || periodId == 111) {
        return true;
      }
    }
    return false;
  }

  // Minimal elementary calcul, Setup is done under attribMethod.
  private Date computeElementary(Date startDate, Date endDate) {
    // Null is passed on to the callers as the signal to skip the range.
    Date adjustedStartDate = getStartDateWithLockingDate(endDate, startDate);
    if (adjustedStartDate == null) {
      return null;
    }
    attribMethod.computeElementary(adjustedStartDate, endDate);
    return adjustedStartDate;
  }

  private void chainElementaryResults(Date startDate, Date endDate, Date adjustedStartDate)
      throws ProcessCanceledException {
    try {
      // With a locking date, stored results from startDate up to the adjusted start are loaded so
      // that the chain can cover the whole month.
      if (portfolioLockingDate != null) {
        attribMethod.loadExistingElementaryResultsToPrepareChainLinking(
            startDate, adjustedStartDate);
      }
      attribMethod.chainMonthAttrib(
          startDate,
          endDate,
          chainingMethodType,
          geometricChaining,
          chainingCalcOptions,
          portfolioLockingDate);
      attribMethod.processPostChaining(startDate, endDate, AttribLauncher.ONE_MONTH_PERIOD_DESCRIPTOR);
      // Elementary results are removed only when no chain date falls inside the month, because
      // such a date would still need them.
      if (chainLinkedDatesCompliant(startDate, endDate, this.periodManager)) {
        attribMethod.cleanElementaryResults(startDate, endDate);
      }
      // Recording endDate lets the full-month functor reuse this month instead of chaining it
      // again.
      monthsChained.add(endDate);
    } catch (InvalidDataException exception) {
      // Invalid data only logs its functional message; the month is then left out of
      // monthsChained.
      technicalMessageHandler.log(exception.getFunctionalMessage());
    }
  }
}
