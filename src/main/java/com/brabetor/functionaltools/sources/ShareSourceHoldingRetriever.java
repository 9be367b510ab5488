package com.brabetor.functionaltools.sources;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaData;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * Gives the settings, currencies and frequency checks that apply to one share and its portfolio.
 */
public interface ShareSourceHoldingRetriever {
  /**
   * The new retriever keeps this portfolio and only swaps the share, so the other share must
   * belong to the same portfolio.
   */
  ShareSourceHoldingRetriever createForOtherShareSamePortfolio(ManagedObject otherShare);

  Constraint getNavCurrencyConstraint();

  /**
   * May return null when no net value is known after the date.
   */
  ManagedObject getShareNetValueMoAfterChangingDate(Date date);


  /*------------------------- retrieving portfolio settings ------------------------*/

  /**
   * return the frequency id: in source holding if filled, else at portfolio
   */
  Integer getFrequencyIdWithHierarchy(Date date);

  /**
   * return true if is a gross of fees portfolio: in source holding if filled, else at portfolio
   */
  boolean isGrossShareValueWithHierarchy();

  /*------------------ verifying -----------------------*/

  boolean checkSettingFrequencyForCalculation(ManagedObject setting, MoSet moSet, TechnicalMessageHandler messageHandler);

  /*----------------------------- retrieving currencies --------------------------------------*/

  Currency getCurrencyBeforeChangingDate(Date date);

  /**
   * Currency in force after the given changing date; implementations may ignore the date.
   */
  Currency getCurrencyAfterChangingDate(Date date);

  /*--------------------------- retrieving currency schema -------------------------------------*/

  CurrencySchemaData getCurrencySchemaData();

  /*---------------------------  verifying that shareNetValueMos exist at changing dates ------------------*/

  /**
   * when calculating total return at changing dates, check that the very share net values exist. if not return false.
   */
  boolean checkMissingShareNetValueMosAtChangingDates(int sourceHoldingId, Date startDate, Date endDate, TechnicalMessageHandler messageHandler);

  /**
   * Start and end dates of the share source holding; null when there is none.
   */
  Date getStartDate();

  Date getEndDate();

  ManagedObject getShareSourceHoldingMo();
}
