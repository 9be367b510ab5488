/*
 * Gives every ChangeTypeVisitor callback an empty body, so a subclass overrides only the change
 * kinds it reacts to and every other kind is silently ignored. The class is abstract but has no
 * abstract methods, so it can be used only through subclasses, including anonymous ones. None of
 * the bodies throws. The throws clauses still let overrides throw checked exceptions without
 * changing the signature.
 */
package com.brabetor.interfaces.impact.types;

public abstract class ChangeTypeVisitorAdapter implements ChangeTypeVisitor {

  /**
   * Must stay public: an implementation of an interface method cannot narrow its access.
   */
  public void visitTransactionChange() throws Exception {
  }

  public void visitPtfHoldingChange() throws Exception {
  }

  public void visitShareNetValueChange() throws Exception{
  }

  public void visitClassificationChange() throws Exception{
  }

  public void visitDAMSettingChange() throws Exception{
  }

  public void visitBucketCalculModeChange() throws Exception{
  }

  public void visitCarveOutSchemeChange() throws Exception{
  }

  /**
   * Overriding only this method does not catch the area-specific calculation option changes, which
   * have their own empty callbacks below.
   */
  public void visitCalcOptionChange() throws Exception{
  }

  public void visitPtfConfigChange() throws Exception{
  }

  public void visitShareConfigChange() throws Exception{
  }

  public void visitBmkConfigChange() throws Exception{
  }

  public void visitIndexDataChange() throws Exception{
  }

  public void visitExchangeRateChange() throws Exception{
  }

  public void visitValuationAdjustment() throws Exception{
  }

  public void visitSecurityValuationAdjustment() throws Exception {
  }

  public void visitCashAdjustment() throws Exception {
  }

  public void visitDerivativesAdjustment() throws Exception {
  }

  public void visitIndexAdjustment() throws Exception {
  }

  public void visitBmkValuation() throws Exception{
  }

  public void visitCalcOptionFIAChange() throws Exception{
  }

  public void visitCalcOptionEquityChange() throws Exception{
  }

  public void visitCalcOptionTotalReturnChange() throws Exception{
  }

  public void visitCalcOptionRiskChange() throws Exception{
  }

  public void visitCalcOptionCheckChange() throws Exception{
  }

  public void visitPortfolioRevaluation() throws Exception{
  }

  public void visitCorpActionChange() throws Exception{
  }

  public void visitFeeAssocChange() throws Exception{
  }

  public void visitFeeCharacChange() throws Exception{
  }

  public void visitCompositePortfolioEndMVChange() throws Exception {
  }

  public void visitCompositePortfolioBeginMVChange() throws Exception {
  }

  public void visitCompositePortfolioGrossReturnCompoChange() throws Exception {
  }

  public void visitCompositePortfolioNetReturnCompoChange() throws Exception {
  }

  public void visitCompositePortfolioBmkReturnChange() throws Exception {
  }

  public void visitCompositePortfolioReturnCalculation() throws Exception {
  }

  public void visitFirmPortfolioAssocChange() throws Exception {
  }

  public void visitCompositeMembershipChange() throws Exception {
  }

  public void visitCrossHoldingChange() throws Exception {
  }

  public void visitDoubleCountingCalculation() throws Exception {
  }

  /**
   * If a callback is added to ChangeTypeVisitor without a body here, this abstract class still
   * compiles, but every concrete subclass must then implement that callback itself.
   */
  public void visitPortfolioOrCompositeCurrencyChange() throws Exception {
  }

}
