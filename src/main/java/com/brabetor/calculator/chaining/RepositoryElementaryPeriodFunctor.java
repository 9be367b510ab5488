/*
 * Elementary functor for repository runs that replaces the locking-date start adjustment and turns
 * request logging off.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.List;
import java.util.Set;

class RepositoryElementaryPeriodFunctor extends ElementaryPeriodFunctor {

  private final boolean isSimulated;
  /**
   * When true, the locking-date check alone no longer skips the range.
   */
  private final boolean hasAverageNaFormula;

  RepositoryElementaryPeriodFunctor(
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
      Date calculDate,
      boolean isSimulated,
      boolean hasAverageNaFormula) {
    super(
        attribMethod,
        periodDescriptors,
        portfolioLockingDate,
        doElementaryCalculOnly,
        chainingMethodType,
        isGeometricChaining,
        chainingCalcOptions,
        periodManager,
        servicesRepository,
        monthsChained,
        technicalMessageHandler,
        calculDate);
    this.isSimulated = isSimulated;
    this.hasAverageNaFormula = hasAverageNaFormula;
  }

  @Override
  Date getStartDateWithLockingDate(Date endDate, Date startDate) {
    if (isSimulated) {
      return startDate;
    }
    if (checkEndDateIsAfterOrEqualsLockingDate(endDate, startDate) && !hasAverageNaFormula) {
      return null;
    }
    if (DateUtils.isStrictlyBetween(portfolioLockingDate, startDate, endDate)) {
      return portfolioLockingDate;
    }

    return startDate;
  }

  @Override
  protected boolean isLogRequestEnabled() {
    // Overrides the parent's enabled logging.
    return false;
  }
}
