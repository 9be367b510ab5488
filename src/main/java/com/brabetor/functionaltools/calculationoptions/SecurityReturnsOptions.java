/*
 * Read access to the security-returns settings: derivative analysis modes with or without offset,
 * cash-flow settings per category, large cash flow thresholds, buy-and-hold modes, check
 * precisions and reconciliation thresholds. Boxed return types may be null when a setting is
 * absent. The primitive boolean and int getters always yield a value.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

import java.util.Date;

public interface SecurityReturnsOptions {

    boolean isOptionAnalysisModeWithOffset();

    boolean isFutureAnalysisModeWithOffset();

    Integer getOptionAnalysisMode();

    MoTInternalTypology getOptionAnalysisModeTypo();

    Integer getFutureAnalysisMode();

	MoTInternalTypology getFutureAnalysisModeTypo();
	
    boolean isZeroReturnOnOffsetFuture();

    boolean isDerivativeCostOfCarry();

    Integer getInternalCashFlow();

    Integer getExternalCashFlow();

	Integer getPurchaseCashFlow();

	Integer getSaleCashFlow();

	Integer getIncomeCashFlow();

	Integer getFeesCashFlow();

	Integer getRedemptionCashFlow();

	Integer getSubscriptionCashFlow();

	int getCurrencyValuation();

    /**
     * MoCalculParams treats a null here as "not set for this entity" and then uses the
     * ParamManager threshold instead.
     */
    Double getInternalLargeCashFlow();

    Boolean isBrinsonBuyAndHoldMode();

    Date getBrinsonBuyAndHoldEndDate();
    
    boolean isFactorBasedBuyAndHoldMode();

    Double getTransactionCheckPrecision();

    Double getInventoryCheckPrecision();

    Double getSmsCheckPrecision();

    Double getSmsCheckCashThreshold();

    Double getExternalLargeCashFlow();

    Double getReturnsReconciliationThreshold();

    Double getPtfSignificantReturnMonthly();

    Double getPtfSignificantReturnElementary();

    boolean isBuyAndHoldModeEnabled(Date date);

	Integer getFiaDataControlTemplate();
}
