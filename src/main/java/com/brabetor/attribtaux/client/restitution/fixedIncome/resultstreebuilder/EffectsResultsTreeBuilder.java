/*
 * Builds a fixed-income results tree by driving one shared SummaryRestitutionPanelBuilder. The
 * constructor sets the column headers, and callers then invoke the section methods in the order
 * the rows should appear. Each section opens a level with newParent, adds child rows with newRow
 * and closes the level with leave. These calls must stay paired, or later rows land under the
 * wrong node. Rows add their values in portfolio, benchmark, difference order to match the three
 * headers.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder;

import static com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType.*;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionUtils;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;

/**
 * Base for the concrete tree builders. The public section methods that do nothing here are left
 * for subclasses to fill, while the package-private helpers hold the shared row layouts.
 */
public abstract class EffectsResultsTreeBuilder {

	/**
	 * Holds the current position in the tree between calls, so the order of section calls decides
	 * where each row is placed.
	 */
	protected final SummaryRestitutionPanelBuilder builder;
	/**
	 * When true, the weight and contribution rows take the published benchmark columns instead of
	 * the computed ones; no other row checks this flag.
	 */
	final boolean isFactorBasedBmkPublishedValues;
	
	EffectsResultsTreeBuilder(SummaryRestitutionPanelBuilder builder, boolean isFactorBasedBmkPublishedValues) {
		this.builder = builder;
		this.isFactorBasedBmkPublishedValues = isFactorBasedBmkPublishedValues;
		// Set before any row is added, so it applies to the whole tree built afterwards.
		this.builder.setVisibleLevel(2);
		// The header order fixes the column order that every add chain below follows: portfolio
		// first, then benchmark, then difference.
		this.builder.addHeader(ATRResource.getString("RestitutionTauxFrame.portefeuille")) //$NON-NLS-1$
			.addHeader(ATRResource.getString("RestitutionTauxFrame.benchmark")) //$NON-NLS-1$
			.addHeader(ATRResource.getString("RestitutionTauxFrame.ecarts")) //$NON-NLS-1$
			.insertRightGlue();
	}
	
	public void addWeight() {
		// The weight row adds only a portfolio and a benchmark value, with no difference value
		// after them.
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.poids")).add(PTF_WEIGHT); //$NON-NLS-1$
		if (isFactorBasedBmkPublishedValues) {
			builder.add(BMK_PUBLISHED_WEIGHT);
		} else {
			builder.add(BMK_WEIGHT);
		}
	}
	
	public void addPerformance() {
	}
	
	public void addContribution() {
	}
	
	/**
	 * Opens the contribution level but never calls leave, so the rows a caller adds next nest
	 * under it until that caller closes the level itself.
	 */
	void addContrib() {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.contrib"), RestitutionUtils.MAIN_COLOR).add(PTF_CONTRIB); //$NON-NLS-1$
		if (isFactorBasedBmkPublishedValues) {
			builder.add(BMK_PUBLISHED_CONTRIB);
		} else {
			builder.add(BMK_CONTRIB);
		}
		// Added last so the difference value sits under the third header, after whichever
		// benchmark column the flag chose.
		builder.add(DIFF_CONTRIB);
	}
	
	void addAllCurrencyEffects() {
		// Hands the same builder and flag to a separate builder, so the currency rows are placed
		// at the current position in this tree.
		new CurrencyEffectsTreeBuilder(builder, isFactorBasedBmkPublishedValues).addAllEffects();
	}
	
	void addMainCurrencyEffects() {
		new CurrencyEffectsTreeBuilder(builder, isFactorBasedBmkPublishedValues).addMainEffects();
	}
	
	/**
	 * Fills only the portfolio column; no benchmark or difference value is added for the residual.
	 */
	void addPtfFifResidual() {
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.fifResidual"))
			.add(PTF_FIF_RESIDUAL);
	}
	
	/**
	 * Opens the market manager level. Carry and price effects follow as nested subtrees, then the
	 * model residual row sits at the same depth as those two, and the final leave closes the
	 * level.
	 */
	void addMarketManagerReturn() {
		 builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.marketManager"), RestitutionUtils.PERF_COLOR) //$NON-NLS-1$
		 .add(PTF_MARKET_MANAGER_RETURN)
		 .add(BMK_MARKET_MANAGER_RETURN)
		 .add(DIFF_MARKET_MANAGER_RETURN);

		 // Carry comes before price effects, so it is shown first; each helper closes its own
		 // levels before returning.
		 addPortageEffects(builder);
		 addPriceEffects(builder);
		 builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.residual")) //$NON-NLS-1$
		 .add(PTF_MODEL_RESIDUAL)
		 .add(BMK_MODEL_RESIDUAL)
		 .add(DIFF_MODEL_RESIDUAL);
		 // Pairs with the newParent at the start of this method. Removing it would put whatever
		 // the caller adds next inside the market manager node.
		 builder.leave();
	 }
	
	public void addIndicators() {
	}
	
	/**
	 * Nests the global curve and spread subtrees first, then the inflation expectation and
	 * volatility rows as siblings at the same depth under the price node.
	 */
	private void addPriceEffects(SummaryRestitutionPanelBuilder builder) {
		// Prices
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.priceEffect")) //$NON-NLS-1$
		 .add(PTF_PRICE_EFFECT)
		 .add(BMK_PRICE_EFFECT)
		 .add(DIFF_PRICE_EFFECT);

		// Uses the builder field rather than a parameter; the result is the same because the
		// helpers receive that same field.
		addGlobalCurveEffects();
		addSpreadEffects(builder);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.inflationExpectedChange")) //$NON-NLS-1$
		.add(PTF_EXP_INFLATION_CHANGE)
		.add(BMK_EXP_INFLATION_CHANGE)
		.add(DIFF_EXP_INFLATION_CHANGE);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.volatility")) //$NON-NLS-1$
		.add(PTF_VOLATILITY)
		.add(BMK_VOLATILITY)
		.add(DIFF_VOLATILITY);
		builder.leave();
	}
	
	/**
	 * Government and non-government spread subtrees come first, then the prepayment and MBS rows
	 * are added as plain siblings under the spread node.
	 */
	private void addSpreadEffects(SummaryRestitutionPanelBuilder builder) {
		// Spread
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect")) //$NON-NLS-1$
		 .add(PTF_SPREAD_EFFECT)
		 .add(BMK_SPREAD_EFFECT)
		 .add(DIFF_SPREAD_EFFECT);

		addGouvSpreadEffects(builder);
		addNonGouvSpreadEffects(builder);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.prePaymentRisk")) //$NON-NLS-1$
		.add(PTF_PREPAYMENT_RISK)
		.add(BMK_PREPAYMENT_RISK)
		.add(DIFF_PREPAYMENT_RISK);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.MBS")) //$NON-NLS-1$
		.add(PTF_MBS_SPREAD)
		.add(BMK_MBS_SPREAD)
		.add(DIFF_MBS_SPREAD);
		builder.leave();
	}
	
	/**
	 * Builds three nested levels: non-government holds the swap subtree (rolldown, change) and the
	 * loans and assets subtree (rolldown, overall change, systematic, specific).
	 */
	private void addNonGouvSpreadEffects(SummaryRestitutionPanelBuilder builder) {
		// Hors gouvernements
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov")) //$NON-NLS-1$
		 .add(PTF_NONGOV_SPREAD_EFFECT)
		 .add(BMK_NONGOV_SPREAD_EFFECT)
		 .add(DIFF_NONGOV_SPREAD_EFFECT);
		
		// Swap
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.swap")) //$NON-NLS-1$
		.add(PTF_SWAP_SPREAD_EFFECT)
		.add(BMK_SWAP_SPREAD_EFFECT)
		.add(DIFF_SWAP_SPREAD_EFFECT);
		
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.swap.rolldown")) //$NON-NLS-1$
		.add(PTF_SWAP_SPREAD_ROLLDOWN)
		.add(BMK_SWAP_SPREAD_ROLLDOWN)
		.add(DIFF_SWAP_SPREAD_ROLLDOWN);
		
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.swap.variation")) //$NON-NLS-1$
		.add(PTF_SWAP_SPREAD_CHANGE)
		.add(BMK_SWAP_SPREAD_CHANGE)
		.add(DIFF_SWAP_SPREAD_CHANGE);
		// Closes the swap level only, so the loans and assets node below becomes its sibling under
		// non-government.
		builder.leave();
		
		// Loans and assets
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas")) //$NON-NLS-1$
		 .add(PTF_LOAS_SPREAD_EFFECT)
		 .add(AttxKeyRatesTableType.BMK_LOAS_SPREAD_EFFECT)
		 .add(AttxKeyRatesTableType.DIFF_LOAS_SPREAD_EFFECT);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.rolldown")) //$NON-NLS-1$
		.add(PTF_SPREAD_ROLLDOWN)
		.add(BMK_SPREAD_ROLLDOWN)
		.add(DIFF_SPREAD_ROLLDOWN);

		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.overallSpreadChange")) //$NON-NLS-1$
		.add(PTF_OVERALL_SPREAD_CHANGE)
		.add(AttxKeyRatesTableType.BMK_OVERALL_SPREAD_CHANGE)
		.add(AttxKeyRatesTableType.DIFF_OVERALL_SPREAD_CHANGE);
		
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.syst")) //$NON-NLS-1$
		.add(PTF_SECT_QUAL_RETURN)
		.add(AttxKeyRatesTableType.BMK_SECT_QUAL_RETURN)
		.add(AttxKeyRatesTableType.DIFF_SECT_QUAL_RETURN);

		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.spec")) //$NON-NLS-1$
		.add(PTF_IDIOSYNC_RETURN)
		.add(AttxKeyRatesTableType.BMK_IDIOSYNC_RETURN)
		.add(AttxKeyRatesTableType.DIFF_IDIOSYNC_RETURN);
		// The first leave closes loans and assets; the second closes the non-government level
		// opened at the start.
		builder.leave();
		builder.leave();
	}
	
	/**
	 * Splits the government spread into a systematic row and a specific row, then closes its own
	 * level.
	 */
	private void addGouvSpreadEffects(SummaryRestitutionPanelBuilder builder) {
		// Gouvernements
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.gov")) //$NON-NLS-1$
		 .add(PTF_GOV_SPREAD_EFFECT)
		 .add(BMK_GOV_SPREAD_EFFECT)
		 .add(DIFF_GOV_SPREAD_EFFECT);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.gov.syst")) //$NON-NLS-1$
		.add(PTF_EXP_COUNTRY_RETURN)
		.add(BMK_EXP_COUNTRY_RETURN)
		.add(DIFF_EXP_COUNTRY_RETURN);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.gov.spec")) //$NON-NLS-1$
		.add(PTF_EMD_IDIOSYNC_RETURN)
		.add(BMK_EMD_IDIOSYNC_RETURN)
		.add(DIFF_EMD_IDIOSYNC_RETURN);
		builder.leave();
	}
	
	/**
	 * Opens three levels in turn: global curve, then curve carry, then duration. The first leave
	 * returns to curve carry for the curve and convexity rows. The second leave returns to global
	 * curve for the treasury rolldown row, and the third closes global curve.
	 */
	private void addGlobalCurveEffects() {
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.globalCurveEffect")) //$NON-NLS-1$
		 .add(PTF_GLOBAL_CURVE_EFFECT)
		 .add(BMK_GLOBAL_CURVE_EFFECT)
		 .add(DIFF_GLOBAL_CURVE_EFFECT);

		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect"), RestitutionUtils.CURVE_COLOR) //$NON-NLS-1$
		 .add(PTF_CURVE_CARRY_EFFECT)
		 .add(BMK_CURVE_CARRY_EFFECT)
		 .add(DIFF_CURVE_CARRY_EFFECT);

		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.duration")) //$NON-NLS-1$
		 .add(PTF_DURATION_EFFECT)
		 .add(BMK_DURATION_EFFECT)
		 .add(DIFF_TOTAL_DURATION_EFFECT);
		 
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.overallDuration")) //$NON-NLS-1$
		.add(PTF_OVERALL_DURATION_EFFECT)
		.add(BMK_OVERALL_DURATION_EFFECT)
		.add(DIFF_DURATION_EFFECT);
		
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.marketDuration")) //$NON-NLS-1$
		.add(PTF_MARKET_DURATION_EFFECT)
		.add(BMK_MARKET_DURATION_EFFECT)
		.add(DIFF_MARKET_DURATION_EFFECT);

		// Closes the duration level, so the curve and convexity rows below become its siblings
		// under curve carry.
		builder.leave();
		
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.curve")) //$NON-NLS-1$
		 .add(PTF_CURVE_EFFECT)
		 .add(BMK_CURVE_EFFECT)
		 .add(DIFF_CURVE_EFFECT);
		 builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.convexity")) //$NON-NLS-1$
		 .add(PTF_CONVEXITY)
		 .add(BMK_CONVEXITY)
		 .add(DIFF_CONVEXITY);
		// Returns to the global curve level, so the treasury rolldown row is a sibling of curve
		// carry, not one of its children.
		builder.leave();
		
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.treasuryRolldown")) //$NON-NLS-1$
		.add(PTF_TREASURY_ROLLDOWN)
		.add(BMK_TREASURY_ROLLDOWN)
		.add(DIFF_TREASURY_ROLLDOWN);
		
	    builder.leave();
	}
	
	public void addCurveEffects() {
	}
	
	public void addDurationEffects() {
	}

	/**
	 * The government carry row comes first, then the swap and credit carry subtrees, then
	 * inflation carry. All of them sit under the carry node, which the final leave closes.
	 */
	private void addPortageEffects(SummaryRestitutionPanelBuilder builder) {
		// Portage
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.carryEffect")) //$NON-NLS-1$
		 .add(PTF_CARRY_EFFECT)
		 .add(BMK_CARRY_EFFECT)
		 .add(DIFF_CARRY_EFFECT);

		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.govCarry")) //$NON-NLS-1$
		.add(PTF_GOV_CARRY)
		.add(BMK_GOV_CARRY)
		.add(DIFF_GOV_CARRY);
		addSwapCarryEffects(builder);
		addCreditCarryEffects(builder);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.inflationCarry")) //$NON-NLS-1$
		.add(PTF_INFLATION_CARRY)
		.add(BMK_INFLATION_CARRY)
		.add(DIFF_INFLATION_CARRY);
	    builder.leave();
	}
	
	/**
	 * The swap and credit carry helpers share one layout: a parent total followed by overall,
	 * allocation and selection rows, then a leave that returns to the carry level.
	 */
	private void addSwapCarryEffects(SummaryRestitutionPanelBuilder builder) {
		// Swap
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.swapCarry")) //$NON-NLS-1$
		 .add(PTF_SWAP_CARRY)
		 .add(BMK_SWAP_CARRY)
		 .add(DIFF_SWAP_CARRY);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.overallSwapCarry")) //$NON-NLS-1$
		.add(PTF_OVERALL_SWAP_CARRY)
		.add(BMK_OVERALL_SWAP_CARRY)
		.add(DIFF_OVERALL_SWAP_CARRY);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.allocationSwapCarry")) //$NON-NLS-1$
		.add(PTF_ALLOCATION_SWAP_CARRY)
		.add(BMK_ALLOCATION_SWAP_CARRY)
		.add(DIFF_ALLOCATION_SWAP_CARRY);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.selectionSwapCarry")) //$NON-NLS-1$
		.add(PTF_SELECTION_SWAP_CARRY)
		.add(BMK_SELECTION_SWAP_CARRY)
		.add(DIFF_SELECTION_SWAP_CARRY);
	    builder.leave();
	}
	
	private void addCreditCarryEffects(SummaryRestitutionPanelBuilder builder) {
		// Credit carry
		builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.creditCarry")) //$NON-NLS-1$
		 .add(PTF_CREDIT_CARRY)
		 .add(BMK_CREDIT_CARRY)
		 .add(DIFF_CREDIT_CARRY);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.overallCreditCarry")) //$NON-NLS-1$
		.add(PTF_OVERALL_CREDIT_CARRY)
		.add(BMK_OVERALL_CREDIT_CARRY)
		.add(DIFF_OVERALL_CREDIT_CARRY);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.allocationCreditCarry")) //$NON-NLS-1$
		.add(PTF_ALLOCATION_CREDIT_CARRY)
		.add(BMK_ALLOCATION_CREDIT_CARRY)
		.add(DIFF_ALLOCATION_CREDIT_CARRY);
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.selectionCreditCarry")) //$NON-NLS-1$
		.add(PTF_SELECTION_CREDIT_CARRY)
		.add(BMK_SELECTION_CREDIT_CARRY)
		.add(DIFF_SELECTION_CREDIT_CARRY);
	    builder.leave();
	}
}
