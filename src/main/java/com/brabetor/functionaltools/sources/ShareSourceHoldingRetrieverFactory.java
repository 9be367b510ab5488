/*
 * Builds the default ShareSourceHoldingRetriever, which answers every query from the share record
 * and its portfolio record alone. The first getDefault resolves the portfolio from the share's
 * PORTF_ID through the PortfolioManager service, including closed portfolios. The second
 * getDefault takes a portfolio that is already loaded. The retriever has no source holding of its
 * own, so its start date, end date, holding record and net value after a changing date are null,
 * and the missing net value check returns true. Frequency and gross-of-fees answers come from the
 * portfolio, and currencies come from the share.
 */
package com.brabetor.functionaltools.sources;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaData;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaFactory;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public class ShareSourceHoldingRetrieverFactory {

  public static ShareSourceHoldingRetriever getDefault(ManagedObject share, ServicesRepository services) {
    return new DefaultShareSourceHoldingRetriever(share, getPortfolioMo((Integer) share.get((Field) PortfolioShareClassType.PORTF_ID), services));
  }

  public static ShareSourceHoldingRetriever getDefault(ManagedObject share, ManagedObject portfolio) {
    return new DefaultShareSourceHoldingRetriever(share, portfolio);
  }

  private static ManagedObject getPortfolioMo(Integer portfId, ServicesRepository services) {
    PortfolioManager portfolioManager = services.get(PortfolioManager.class);
    return portfolioManager.getPortfolioEvenIfClosed(portfId);
  }

  private final static class DefaultShareSourceHoldingRetriever implements ShareSourceHoldingRetriever {
    private final ManagedObject portfShareMo;
    private final ManagedObject portfolioMo;

    private DefaultShareSourceHoldingRetriever(ManagedObject shareMo, ManagedObject portfolioMo) {
      this.portfShareMo = shareMo;
      this.portfolioMo = portfolioMo;

    }

    /**
     * The other share is paired with this portfolio record as is, without checking its PORTF_ID,
     * and no portfolio lookup runs.
     */
    @Override
    public ShareSourceHoldingRetriever createForOtherShareSamePortfolio(ManagedObject otherShare) {
      return new DefaultShareSourceHoldingRetriever(otherShare, portfolioMo);
    }

    @Override
    public Constraint getNavCurrencyConstraint() {
      // Selects net values whose NAV currency id equals the share's CURRENCY_ID.
      return Constraints.equal((Field) ShareNetValueType.NAV_CURRENCY_ID, (Integer) portfShareMo.get((Field) PortfolioShareClassType.CURRENCY_ID));
    }

    @Override
    public CurrencySchemaData getCurrencySchemaData() {
      // Returns the shared default schema for every share.
      return CurrencySchemaFactory.DEFAULT;
    }

    @Override
    public boolean checkMissingShareNetValueMosAtChangingDates(int sourceHoldingId, Date startDate, Date endDate, TechnicalMessageHandler technicalMessageHandler) {
      // With no source holding there are no changing dates to check, so the check returns true for
      // any arguments.
      return true;
    }

    @Override
    public Date getStartDate() {
      // This retriever has no holding period, so the start bound is null here and the end bound is
      // null as well, and callers have to handle both.
      return null;
    }

    @Override
    public Date getEndDate() {
      return null;
    }

    @Override
    public ManagedObject getShareSourceHoldingMo() {
      return null;
    }

    @Override
    public Integer getFrequencyIdWithHierarchy(Date performanceDate) {
      // The performance date is ignored, and the portfolio's FREQUENCY_ID is returned for every
      // date.
      return (Integer) portfolioMo.get((Field) PortfolioType.FREQUENCY_ID);
    }

    @Override
    public boolean isGrossShareValueWithHierarchy() {
      // Returns true only when the portfolio's VALUATION_TYPE_ID equals the gross-of-fees type id,
      // and any other value gives false.
      return TTotalReturnNetOrGrossShareValueType.MO_GROSS_OF_FEES.getId().equals(portfolioMo.get((Field) PortfolioType.VALUATION_TYPE_ID));
    }

    @Override
    public boolean checkSettingFrequencyForCalculation(ManagedObject setting, MoSet mos, TechnicalMessageHandler technicalMessageHandler) {
      // The outcome is decided in three steps, in order. If the first helper, given the frequency
      // linked from the setting through PERF_FREQUENCY_ID and looked up in mos, returns true, the
      // setting is rejected. If the second helper, given the portfolio's valuation frequency,
      // returns true, the setting is accepted without comparing frequencies. Otherwise the third
      // helper's result decides. The portfolio name and the portfolio type name are passed to the
      // helpers as the main object's title and type name.
      ManagedObject calculFrequencyMo = MoLinkUtils.findTargetMo(setting, TotalReturnSettingType.PERF_FREQUENCY_ID, mos);
      if (ShareSourceHoldingRetrieverImpl.logNoCalculFrequencyWarningMessage(setting, technicalMessageHandler, calculFrequencyMo)) {
        return false;
      }
      ManagedObject valuationFrequencyMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.FREQUENCY_ID, mos);
      String mainMoTitle = (String) portfolioMo.get((Field) PortfolioType.NAME);
      String mainMoTypeName = PortfolioType.INSTANCE.getName();
      if (ShareSourceHoldingRetrieverImpl.logNoValuationFrequencyWarningMessage(setting, technicalMessageHandler, valuationFrequencyMo, mainMoTitle, mainMoTypeName)) {
        return true;
      }
      return ShareSourceHoldingRetrieverImpl.logFrequencyNotValidWarningMessage(setting, technicalMessageHandler, calculFrequencyMo, valuationFrequencyMo, mainMoTypeName, mainMoTitle);
    }

    @Override
    public Currency getCurrencyBeforeChangingDate(Date startDate) {
      // the date is not used: the share currency applies at any date
      return Currency.create(portfShareMo, PortfolioShareClassType.CURRENCY_ID);
    }

    @Override
    public Currency getCurrencyAfterChangingDate(Date endDate) {
      // the date is not used: the share currency applies at any date
      return Currency.create(portfShareMo, PortfolioShareClassType.CURRENCY_ID);
    }

    @Override
    public ManagedObject getShareNetValueMoAfterChangingDate(Date endDate) {
      // Returns null because this retriever reads no net value records.
      return null;
    }

  }
}
