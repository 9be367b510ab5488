/*
 * Declares one callback per kind of change, covering transactions, holdings, configurations,
 * market data, adjustments, calculation options, fees, composites and currencies. The callbacks
 * take no arguments, so an implementation keeps any context it needs in its own fields. Each
 * callback may throw any checked exception to its caller. Direct implementers must provide every
 * method, while ChangeTypeVisitorAdapter supplies empty bodies.
 */
package com.brabetor.interfaces.impact.types;

public interface ChangeTypeVisitor {
  void visitTransactionChange() throws Exception;

  void visitPtfHoldingChange() throws Exception;

  void visitShareNetValueChange() throws Exception;

  void visitClassificationChange() throws Exception;

  void visitDAMSettingChange() throws Exception;

  void visitBucketCalculModeChange() throws Exception;

  void visitCarveOutSchemeChange() throws Exception;

  /**
   * This callback is separate from the five area-specific calculation option callbacks below, so
   * an implementation that cares about every option change must handle each one.
   */
  void visitCalcOptionChange() throws Exception;

  void visitPtfConfigChange() throws Exception;

  void visitShareConfigChange() throws Exception;

  void visitBmkConfigChange() throws Exception;

  void visitIndexDataChange() throws Exception;

  void visitExchangeRateChange() throws Exception;

  void visitValuationAdjustment() throws Exception;

  void visitSecurityValuationAdjustment() throws Exception;

  void visitCashAdjustment() throws Exception;

  void visitDerivativesAdjustment() throws Exception;

  void visitIndexAdjustment() throws Exception;

  void visitBmkValuation() throws Exception;

  void visitCalcOptionFIAChange() throws Exception;

  void visitCalcOptionEquityChange() throws Exception;

  void visitCalcOptionTotalReturnChange() throws Exception;

  void visitCalcOptionRiskChange() throws Exception;

  void visitCalcOptionCheckChange() throws Exception;

  void visitPortfolioRevaluation() throws Exception;

  void visitCorpActionChange() throws Exception;

  void visitFeeAssocChange() throws Exception;

  void visitFeeCharacChange() throws Exception;

  /**
   * The composite portfolio callbacks cover begin and end market values, gross, net and benchmark
   * returns, and the return calculation.
   */
  void visitCompositePortfolioEndMVChange() throws Exception;

  void visitCompositePortfolioBeginMVChange() throws Exception;

  void visitCompositePortfolioGrossReturnCompoChange() throws Exception;

  void visitCompositePortfolioNetReturnCompoChange() throws Exception;

  void visitCompositePortfolioBmkReturnChange() throws Exception;

  void visitCompositePortfolioReturnCalculation() throws Exception;

  void visitFirmPortfolioAssocChange() throws Exception;

  void visitCompositeMembershipChange() throws Exception;

  void visitCrossHoldingChange() throws Exception;

  void visitDoubleCountingCalculation() throws Exception;

  /**
   * A method added here must be implemented by every direct implementer, and it also needs a
   * matching empty body in ChangeTypeVisitorAdapter.
   */
  void visitPortfolioOrCompositeCurrencyChange() throws Exception;
}
