/*
 * Result row for a portfolio share class. The constructor resolves the share class object from the
 * row's entity id and hands it to the base result. setParamValues fills the VaR horizon, the VaR
 * confidence level and the risk-free rate from the portfolio's default calculation setting.
 * getEntityName adds the source holding to the displayed name. Every lookup goes through the
 * shared MoSet, whose link and option value objects are the kinds that
 * TransposedView.loadCalcOption places there.
 */
package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TVarConfidenceLevelType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

class ShareResult extends EntityResult {

  private final MoDescriptionHandler descriptionHandler;

  ShareResult(ManagedObject resultMo, MoSet moSet, final MoDescriptionHandler descriptionHandler) {
    super(resultMo, moSet, moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, resultMo.get(TotalReturnResultsTableType.ENTITY_ID))));

    this.descriptionHandler = descriptionHandler;
  }

  @Override
  void setParamValues(ManagedObject mo) {
    final Integer portfId = mo.get(TotalReturnResultsTableType.PORTF_ID);
    // The share's own risk-free rate takes precedence over the calculation setting's value, and
    // the fallback at the end of the method only runs while this leaves it null.
    if (entityMo != null) {
      riskFreeRateId = entityMo.get(PortfolioShareClassType.RISK_FREE_RATE_ID);
    }

    // Only this portfolio's link flagged as default is wanted, and if several match, the first one
    // is used.
    MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFilter() {
      public boolean accept(ManagedObject configMo) {
        return configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID).equals(portfId) && configMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT).equals(true);
      }

    });
    ManagedObject configMo = configMos.getFirstOrNull();
    if (configMo == null) {
      // Without a default link, the VaR fields keep their previous values, and riskFreeRateId
      // keeps the share's value or null.
      return;
    }

    Integer calcSettingId = configMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);

    MoList calcOptionValueMos = moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, calcSettingId);
    varHorizon = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_VAR_HORIZON, calcOptionValueMos);
    varConfidenceLevel = TVarConfidenceLevelType.getVarConfidenceLevel((Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_VAR_CONFIDENCE_LEVEL, calcOptionValueMos));
    if (riskFreeRateId == null) {
      riskFreeRateId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.STATISTICS_RISK_FREE_RATE, calcOptionValueMos);
    }
  }

  @Override
  public String getEntityName() {
    // For example, a base name "Fund A" with source holding description "Daily" gives "Fund A
    // (Daily)".
    ManagedObject sourceMo = moSet.findMo(KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, resultMo.get(TotalReturnResultsTableType.SOURCE_HOLDING_ID)));
    String sourceName = descriptionHandler.getStringifier(TSourceHoldingType.INSTANCE).toString(sourceMo, moSet);
    return super.getEntityName() + " (" + sourceName + ")";
  }

}
