/*
 * Builds a readable label for one result kind: the caller passes this visitor to a result type,
 * the matching visit method writes the label into name, and getName reads it back. Most labels are
 * a treatment definition from TreatmentDefinitionInstances, rendered by the treatment-definition
 * stringifier against moSet. The fixed-income and total-return kinds append " - " and the name of
 * a sub-result type. The three GIPS kinds use a type name from descriptionHandler alone. The
 * sub-result names are looked up once in the constructor and reused by every visit.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

public class ResultStringifierVisitor implements TResultCursorType.ResultTypeVisitor {

  /**
   * Obtained once from descriptionHandler for TreatmentDefinitionType and shared by every label
   * built from a treatment definition.
   */
  private final MoStringifier treatmentDefStringifier;
  /**
   * Null until a visit method runs. Each visit overwrites it, so one instance can label several
   * results in turn if getName is read between visits; because the field is public, outside code
   * can also overwrite it.
   */
  public String name;
  private final String spreadName;
  private final String keyRatesName;
  private final String statisticsName;
  private final String kiidName;
  private final String ptfPerfName;
  private final MoDescriptionHandler descriptionHandler;
  private final MoSet moSet;

  public ResultStringifierVisitor(MoDescriptionHandler descriptionHandler, MoSet moSet) {
    this.descriptionHandler = descriptionHandler;
    this.moSet = moSet;
    this.treatmentDefStringifier = descriptionHandler.getStringifier(TreatmentDefinitionType.INSTANCE);
    this.spreadName = descriptionHandler.getName(AttxPerfEffectsType.INSTANCE);
    this.keyRatesName = descriptionHandler.getName(AttxKeyRatesEffectsType.INSTANCE);
    this.statisticsName = descriptionHandler.getName(PortfOverPeriodIndicType.INSTANCE);
    this.kiidName = descriptionHandler.getName(PortfolioKIIDResultType.INSTANCE);
    this.ptfPerfName = descriptionHandler.getName(PortfolioPerformancesType.INSTANCE);
  }

  @Override
  public void visitBrinsonResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_ATTRIBUTION_EFFECT, moSet);
  }

  @Override
  public void visitFIASpreadResults() {
    // For example, with definition text D and spread type name S the label is "D - S"; the
    // key-rates label below differs only in its suffix.
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_FIXED_INCOME, moSet) + " - " + this.spreadName;
  }

  @Override
  public void visitFIAKeyRatesResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_FIXED_INCOME, moSet) + " - " + this.keyRatesName;
  }

  @Override
  public void visitAssetBreakdownResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_ASSET_BREAKDOWN, moSet);
  }

  @Override
  public void visitAssetAllocationResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_ASSET_ALLOCATION, moSet);
  }

  @Override
  public void visitRiskExAnteResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_ANTE, moSet);
  }

  @Override
  public void visitRiskExPostResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_POST, moSet);
  }

  @Override
  public void visitTotalReturnResults() {
    // Total return, statistics and KIID all render MO_TOTAL_RETURN and differ only in the suffix:
    // the performances, over-period indicator or KIID type name.
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN, moSet) + " - " + this.ptfPerfName;
  }

  @Override
  public void visitStatisticsResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN, moSet) + " - " + this.statisticsName;
  }

  @Override
  public void visitKIIDResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN, moSet) + " - " + this.kiidName;
  }

  @Override
  public void visitRiskExAnteMultiFactorResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_ANTE_MULTI_FACTOR, moSet);
  }

  @Override
  public void visitPortfolioAdjustmentResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_OST_AND_NAV100, moSet);
  }

  @Override
  public void visitPortfolioReturnResults() {
    // These GIPS labels use no treatment definition, so the label is just the type name and is not
    // rendered against moSet.
    name = descriptionHandler.getName(GipsPortfolioReturnsType.INSTANCE);
  }

  @Override
  public void visitCompositeResults() {
    name = descriptionHandler.getName(GipsCompositeResultType.INSTANCE);
  }

  @Override
  public void visitFirmAumResults() {
    name = descriptionHandler.getName(GipsFirmResultType.INSTANCE);
  }

  @Override
  public void visitBenchmarkValuationResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_BENCHMARK_VALORISATION, moSet);
  }

  @Override
  public void visitBackfillResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_BACKFILL, moSet);
  }

  @Override
  public void visitIndexAdjustmentResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_INTEGRATION_INDEX_COEF, moSet);
  }

  @Override
  public void visitLinkedFundResults() {
    name = this.treatmentDefStringifier.toString(TreatmentDefinitionInstances.MO_LINKED_FUND_VALUATION, moSet);
  }

  /**
   * Returns null if no visit method has been called yet.
   */
  public String getName() {
    return name;
  }
}
