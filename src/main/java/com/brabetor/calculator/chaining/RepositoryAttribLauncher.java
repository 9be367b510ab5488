/*
 * Launcher variant that builds repository-specific functors and passes them two extra flags:
 * simulation and the presence of an average NA formula. The constructor is private, so instances
 * come only from the static factory. Both factory methods hand over the launcher's shared state,
 * including the same monthsChained set, so months chained in the elementary pass are visible to
 * the full-month pass.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class RepositoryAttribLauncher extends AttribLauncher {
  /**
   * Sent to both functors: the elementary one keeps the raw start, and the full-month one reports
   * a null start.
   */
  private final boolean isSimulated;
  /**
   * Lets the elementary functor keep a range that the locking check would otherwise skip.
   */
  private final boolean hasAverageNaFormula;

  private RepositoryAttribLauncher(
      Date calculDate,
      Date adhocBeginDate,
      AttribMethodFactory attribMethodFactory,
      ManagedObject portfolioMo,
      TechnicalMessageHandler logger,
      ServicesRepository servicesRepository,
      boolean isAdhocForMultiDates,
      boolean isSimulated,
      boolean hasAverageNaFormula) {
    super(
        calculDate,
        adhocBeginDate,
        attribMethodFactory,
        portfolioMo,
        logger,
        servicesRepository,
        isAdhocForMultiDates);
    this.isSimulated = isSimulated;
    this.hasAverageNaFormula = hasAverageNaFormula;
  }

  /**
   * The declared return type is the base launcher, so callers see only AttribLauncher.
   */
  public static AttribLauncher createRepositoryAttribLauncher(
      Date calculDate,
      Date adhocBeginDate,
      AttribMethodFactory attribMethodFactory,
      ManagedObject portfolioMo,
      TechnicalMessageHandler logger,
      ServicesRepository servicesRepository,
      boolean isAdhocForMultiDates,
      boolean isSimulated,
      boolean hasAverageNaFormula) {
    return new RepositoryAttribLauncher(
        calculDate,
        adhocBeginDate,
        attribMethodFactory,
        portfolioMo,
        logger,
        servicesRepository,
        isAdhocForMultiDates,
        isSimulated,
        hasAverageNaFormula);
  }

  @Override
  ElementaryPeriodFunctor createElementaryPeriodFunctor(
      boolean doElementaryCalculOnly, PeriodManager periodManager, Date portfolioLockingDate) {
    return new RepositoryElementaryPeriodFunctor(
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
        calculDate,
        isSimulated,
        hasAverageNaFormula);
  }

  @NotNull
  @Override
  FullMonthPeriodFunctor createFullMonthPeriodFunctor(Date portfolioLockingDate) {
    return new RepositoryFullMonthPeriodFunctor(
        attribMethod,
        portfolioLockingDate,
        chainingMethodType,
        isGeometricChaining,
        chainingCalcOptions,
        servicesRepository,
        monthsChained,
        technicalMessageHandler,
        isSimulated);
  }
}
