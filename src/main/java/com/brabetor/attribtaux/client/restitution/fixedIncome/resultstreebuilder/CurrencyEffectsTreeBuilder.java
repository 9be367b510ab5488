/*
 * Builds the currency-related section of a fixed-income attribution summary by pushing labelled
 * rows into a shared SummaryRestitutionPanelBuilder, each row taking portfolio, benchmark and
 * difference columns from AttxKeyRatesTableType. The addAllEffects method produces a nested tree
 * (currency effect split into spot, carry and hedge, each with overall and allocation children,
 * then cross, valuation and intraday trading), while addMainEffects produces a shorter list of
 * rows with no parents. Nesting depends on the builder's current level: every newParent opens a
 * level that a later leave must close, and each private helper returns the builder to the depth it
 * found it at.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.resultstreebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionUtils;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;

import java.awt.Color;

class CurrencyEffectsTreeBuilder {

	/**
	 * Colour of the top currency parent in the detailed tree; addMainEffects colours its currency
	 * row with RestitutionUtils.CURRENCY_COLOR instead of this constant.
	 */
	private static final Color CURRENCY_COLOR = new Color(110, 250, 130);

	private final SummaryRestitutionPanelBuilder builder;
	/**
	 * When true, addValuationEffects adds an extra row for the benchmark's published valuation
	 * effect.
	 */
	private final boolean isFactorBasedBmkPublishedValues;

	CurrencyEffectsTreeBuilder(
			final SummaryRestitutionPanelBuilder builder,
			final boolean isFactorBasedBmkPublishedValues) {
		super();
		this.builder = builder;
		this.isFactorBasedBmkPublishedValues = isFactorBasedBmkPublishedValues;
	}

	/**
	 * The rows appear in call order; because addCurrencyEffects and addTradingEffects close every
	 * parent they open, the cross and valuation rows stay at the same level as the currency
	 * parent.
	 */
	void addAllEffects() {

		addCurrencyEffects();
		addCrossEffects();
		addValuationEffects();
		addTradingEffects();
	}

	/**
	 * Shorter form of the section: the currency and intraday totals become single rows with no
	 * children, followed by the same cross and valuation rows as the full tree.
	 */
	void addMainEffects() {
		builder
		.newRowWithColor(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect"),
				RestitutionUtils.CURRENCY_COLOR)
				.add(AttxKeyRatesTableType.PTF_CURRENCY_RETURN)
				.add(AttxKeyRatesTableType.BMK_CURRENCY_RETURN)
				.add(AttxKeyRatesTableType.DIFF_CURRENCY_RETURN);

		// insertNewCell takes the benchmark position between the two adds, so the difference value
		// stays aligned in the third column.
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.intradayEffect"))
						.add(AttxKeyRatesTableType.PTF_TRADING_EFFECT)
						.insertNewCell()
						.add(AttxKeyRatesTableType.DIFF_TRADING_EFFECT);

		addCrossEffects();
		addValuationEffects();
	}


	/**
	 * Opens four parents (currency, then spot, carry and hedge under it) and calls leave four
	 * times: once after each sub-parent's two child rows, then once for the currency parent.
	 */
	private void addCurrencyEffects() {
		builder
		.newParent(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect"),
				CURRENCY_COLOR)
						.add(AttxKeyRatesTableType.PTF_CURRENCY_RETURN)
						.add(AttxKeyRatesTableType.BMK_CURRENCY_RETURN)
						.add(AttxKeyRatesTableType.DIFF_CURRENCY_RETURN);

		builder
		.newParent(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.spot"))
						.add(AttxKeyRatesTableType.PTF_SPOT_CCY_RETURN)
						.add(AttxKeyRatesTableType.BMK_SPOT_CCY_RETURN)
						.add(AttxKeyRatesTableType.DIFF_SPOT_CCY_RETURN);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.overallSpot"))
						.add(AttxKeyRatesTableType.PTF_OVERALL_SPOT_CCY_RETURN)
						.add(AttxKeyRatesTableType.BMK_OVERALL_SPOT_CCY_RETURN)
						.add(AttxKeyRatesTableType.DIFF_OVERALL_SPOT_CCY_RETURN);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.allocationSpot"))
						.add(AttxKeyRatesTableType.PTF_ALLOCATION_SPOT_CCY_RETURN)
						.add(AttxKeyRatesTableType.BMK_ALLOCATION_SPOT_CCY_RETURN)
						.add(AttxKeyRatesTableType.DIFF_ALLOC_SPOT_CCY_RETURN);
		// Closes the spot level so that the carry parent becomes a sibling of spot rather than its
		// child.
		builder.leave();

		builder
		.newParent(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.carry"))
						.add(AttxKeyRatesTableType.PTF_COST_OF_CARRY)
						.add(AttxKeyRatesTableType.BMK_COST_OF_CARRY)
						.add(AttxKeyRatesTableType.DIFF_COST_OF_CARRY);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.overallCarry"))
						.add(AttxKeyRatesTableType.PTF_OVERALL_COST_OF_CARRY)
						.add(AttxKeyRatesTableType.BMK_OVERALL_COST_OF_CARRY)
						.add(AttxKeyRatesTableType.DIFF_OVERALL_COST_OF_CARRY);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.allocationCarry"))
						.add(AttxKeyRatesTableType.PTF_ALLOCATION_COST_OF_CARRY)
						.add(AttxKeyRatesTableType.BMK_ALLOCATION_COST_OF_CARRY)
						.add(AttxKeyRatesTableType.DIFF_ALLOCATION_COST_OF_CARRY);
		builder.leave();

		builder
		.newParent(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.hedge"))
						.add(AttxKeyRatesTableType.PTF_FX_HEDGE_ASSET)
						.add(AttxKeyRatesTableType.BMK_FX_HEDGE_ASSET)
						.add(AttxKeyRatesTableType.DIFF_FX_HEDGE_ASSET);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.overallHedge"))
						.add(AttxKeyRatesTableType.PTF_OVERALL_FX_HEDGE_ASSET)
						.add(AttxKeyRatesTableType.BMK_OVERALL_FX_HEDGE_ASSET)
						.add(AttxKeyRatesTableType.DIFF_OVERALL_FX_HEDGE_ASSET);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyEffect.allocationHedge"))
						.add(AttxKeyRatesTableType.PTF_ALLOCATION_FX_HEDGE_ASSET)
						.add(AttxKeyRatesTableType.BMK_ALLOCATION_FX_HEDGE_ASSET)
						.add(AttxKeyRatesTableType.DIFF_ALLOCATION_FX_HEDGE_ASSET);
		builder.leave();

		// Closes the outer currency parent; without it, rows added afterwards such as the cross
		// effect would be nested under currency.
		builder.leave();

	}

	private void addCrossEffects() {
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.crossEffect"))
						.add(AttxKeyRatesTableType.PTF_CROSS_EFFECT)
						.add(AttxKeyRatesTableType.BMK_CROSS_EFFECT)
						.add(AttxKeyRatesTableType.DIFF_CROSS_EFFECT);
	}

	private void addValuationEffects() {
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.valuationEffect"))
						.add(AttxKeyRatesTableType.PTF_VALUATION_EFFECT)
						.add(AttxKeyRatesTableType.BMK_VALUATION_EFFECT)
						.add(AttxKeyRatesTableType.DIFF_VALUATION_EFFECT);
		// The published row inserts a cell in the portfolio position first, so its benchmark and
		// difference values line up under the matching columns of the rows above.
		if (isFactorBasedBmkPublishedValues) {
			builder
			.newRow(
					ATRResource
							.getString("RestitutionTauxSummaryFrame.publishedValuationEffect"))
							.insertNewCell()
							.add(AttxKeyRatesTableType.BMK_PUBLISHED_VALUATION_EFFECT)
							.add(AttxKeyRatesTableType.DIFF_PUBLISHED_VALO_EFFECT);
		}
	}

	/**
	 * Intraday parent with local and currency trading children; in every row here, insertNewCell
	 * holds the benchmark position between the portfolio and difference values.
	 */
	private void addTradingEffects() {
		builder
		.newParent(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.intradayEffect"))
						.add(AttxKeyRatesTableType.PTF_TRADING_EFFECT)
						.insertNewCell()
						.add(AttxKeyRatesTableType.DIFF_TRADING_EFFECT);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.localTrading"))
						.add(AttxKeyRatesTableType.PTF_LOCAL_TRADING_EFFECT)
						.insertNewCell()
						.add(AttxKeyRatesTableType.DIFF_LOCAL_TRADING_EFFECT);
		builder
		.newRow(
				ATRResource
						.getString("RestitutionTauxSummaryFrame.currencyTrading"))
						.add(AttxKeyRatesTableType.PTF_CCY_TRADING_EFFECT)
						.insertNewCell()
						.add(AttxKeyRatesTableType.DIFF_CCY_TRADING_EFFECT);
		// Returns the builder to the level it was at before this method, matching the single
		// newParent above.
		builder.leave();
	}

}
