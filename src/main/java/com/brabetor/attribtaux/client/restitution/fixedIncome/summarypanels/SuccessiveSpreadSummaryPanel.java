/*
 * Builds a summary results panel for successive spread effects on top of FixedIncomeResultsPanel
 * with AttxPerfEffectsType.INSTANCE. Most rows hold portfolio, benchmark and difference values.
 * createResultPanel first loads the AttribTaux attribution parameters into localMoSet. It then
 * sets the headers and the weight and performance rows, and calls addContribs and addIndicators.
 * addContribs nests the currency, carry, total curve (holding shift and curve) and spread groups
 * under a contribution parent. addCurves reads localMoSet for its row labels, so the load must
 * happen before addContribs runs. Each newParent is closed by a matching leave, which keeps the
 * row tree balanced.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.RestitutionUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;

import java.util.List;

import javax.swing.JPanel;

public class SuccessiveSpreadSummaryPanel extends FixedIncomeResultsPanel {

	/**
	 * Holds the attribution parameters of the AttribTaux module, reloaded on each
	 * createResultPanel call. Only addCurves reads it, to label the six yield-curve distortion
	 * rows.
	 */
	private MoSet localMoSet;

	/**
	 * Portfolio-based variant; the synthesis flag is passed through unchanged.
	 */
	SuccessiveSpreadSummaryPanel(Integer portfId, Integer tPortfConfigId, MoSelectionHandler selectionHandler, MoAccess moAccess, boolean isSynthesis) {
		super(portfId, tPortfConfigId, AttxPerfEffectsType.INSTANCE, selectionHandler, moAccess, isSynthesis);
	}

	/**
	 * Variant with no portfolio: the superclass gets a null portfolio id, the boxed configId, and
	 * the given option values, result set and parameters.
	 */
	SuccessiveSpreadSummaryPanel(int configId, MoSelectionHandler selectionHandler, MoAccess moAccess, List<ManagedObject> calculOptionValueMos,
			MoSet simulationMoSet, AttributionParameters parameters, boolean isSynthesis) {
		super(null, configId, AttxPerfEffectsType.INSTANCE, selectionHandler, moAccess, calculOptionValueMos, simulationMoSet, parameters,
				isSynthesis);
	}

	/**
	 * calcOptionValueMos is not read here, so the row layout does not vary with calculation
	 * options.
	 */
	@Override
	protected JPanel createResultPanel(SummaryRestitutionPanelBuilder builder, MoList calcOptionValueMos) {
		// One query selects every ATTRParamType row whose ATTR_MODULE equals "AttribTaux". The
		// rows go into a new MoSet built with the access locale, which replaces any earlier set.
		localMoSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(new MoQuery[] { moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_MODULE, "AttribTaux"))
						.selectAll() }))
				.getMoSet();
		builder.setVisibleLevel(2);

		// Declares three value columns in this order: portfolio, benchmark, differences. Every row
		// below adds its values in the same order. Rows with two values (weight, indicators) or
		// one value (trading effect) carry no difference.
		builder.addHeader(ATRResource.getString("RestitutionTauxFrame.portefeuille")).addHeader(ATRResource.getString("RestitutionTauxFrame.benchmark"))
				.addHeader(ATRResource.getString("RestitutionTauxFrame.ecarts")).insertRightGlue();

		// Weight has no difference value, while performance has all three.
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.poids")).add(AttxPerfEffectsTableType.PTF_WEIGHT)
				.add(AttxPerfEffectsTableType.BMK_WEIGHT);
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.perf")).add(AttxPerfEffectsTableType.PTF_PERF).add(AttxPerfEffectsTableType.BMK_PERF)
				.add(AttxPerfEffectsTableType.DIFF_PERF);

		addContribs(builder);

		addIndicators(builder);

		JPanel resultsPanel = builder.getPanel();
		resultsPanel.setName("resultsPanel");
		return resultsPanel;
	}

	/**
	 * Opens the contribution parent with its totals. In order, it holds currency effects, cross
	 * effect, carry, total curve effect (holding the shift and curve groups), spread, then the
	 * valuation, trading and undecomposed effect rows.
	 */
	private void addContribs(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.contrib"), RestitutionUtils.MAIN_COLOR).add(AttxPerfEffectsTableType.PTF_CONTRIB)
				.add(AttxPerfEffectsTableType.BMK_CONTRIB).add(AttxPerfEffectsTableType.DIFF_CONTRIB);
		addCurrencyEffects(builder);
		addIRExpected(builder);

		builder.newParent(ATRResource.getString("RestitutionTauxFrame.totalCurve")).add(AttxPerfEffectsTableType.PTF_TOTAL_CURVE_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_TOTAL_CURVE_EFFECT).add(AttxPerfEffectsTableType.DIFF_TOTAL_CURVE_EFFECT);
		// The shift and curve groups open while the total curve parent is current, so they nest
		// under it. The leave just after them closes the total curve parent.
		addShifts(builder);
		addCurves(builder);
		builder.leave();

		// Back at contribution level, so spread is a sibling of total curve.
		addSpread(builder);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.portfValoEffect")).add(AttxPerfEffectsTableType.PTF_VALO_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_VALO_EFFECT).add(AttxPerfEffectsTableType.DIFF_VALO_EFFECT);

		// Trading effect has a single value, added only in the portfolio column.
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.tradingEffect")).add(AttxPerfEffectsTableType.TRADING_EFFECT);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.undecomposedEffect")).add(AttxPerfEffectsTableType.PTF_UNDECOMPOSED_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_UNDECOMPOSED_EFFECT).add(AttxPerfEffectsTableType.DIFF_UNDECOMPOSED_EFFECT);

		// Closes the contribution parent opened at the top; without it, the indicators would nest
		// inside contribution.
		builder.leave();
	}

	/**
	 * Currency group with spot and cost-of-carry children.
	 */
	private void addCurrencyEffects(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.effets_devise")).add(AttxPerfEffectsTableType.PTF_CURRENCY_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_CURRENCY_EFFECT).add(AttxPerfEffectsTableType.DIFF_CURRENCY_EFFECT);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.spot")).add(AttxPerfEffectsTableType.PTF_CCY_UNEXP)
				.add(AttxPerfEffectsTableType.BMK_CCY_UNEXP).add(AttxPerfEffectsTableType.DIFF_CCY_UNEXP);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.costOfCarry")).add(AttxPerfEffectsTableType.PTF_CCY_EXP)
				.add(AttxPerfEffectsTableType.BMK_CCY_EXP).add(AttxPerfEffectsTableType.DIFF_CCY_EXP);
		// Closes the currency group before the cross effect row, so cross effect is a child of
		// contribution rather than of currency effects.
		builder.leave();

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.crossEffect")).add(AttxPerfEffectsTableType.PTF_CROSS_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_CROSS_EFFECT).add(AttxPerfEffectsTableType.DIFF_CROSS_EFFECT);
	}

	/**
	 * Carry group holding government carry, government rolldown, spread carry, spread rolldown and
	 * inflation carry, closed by its own leave.
	 */
	private void addIRExpected(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.portage")).add(AttxPerfEffectsTableType.PTF_CARRY_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_CARRY_EFFECT).add(AttxPerfEffectsTableType.DIFF_CARRY_EFFECT);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.taux.GovCarry")).add(AttxPerfEffectsTableType.PTF_GOV_CARRY)
				.add(AttxPerfEffectsTableType.BMK_GOV_CARRY).add(AttxPerfEffectsTableType.DIFF_GOV_CARRY);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.taux.Rolldown")).add(AttxPerfEffectsTableType.PTF_GOV_ROLLDOWN)
				.add(AttxPerfEffectsTableType.BMK_GOV_ROLLDOWN).add(AttxPerfEffectsTableType.DIFF_GOV_ROLLDOWN);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.spreadCarry")).add(AttxPerfEffectsTableType.PTF_SPREAD_CARRY)
				.add(AttxPerfEffectsTableType.BMK_SPREAD_CARRY).add(AttxPerfEffectsTableType.DIFF_SPREAD_CARRY);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_rolldown")).add(AttxPerfEffectsTableType.PTF_SPRD_ROLLDOWN)
				.add(AttxPerfEffectsTableType.BMK_SPRD_ROLLDOWN).add(AttxPerfEffectsTableType.DIFF_SPRD_ROLLDOWN);

		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.inflationCarry")).add(AttxPerfEffectsTableType.PTF_INFLAT_CARRY)
				.add(AttxPerfEffectsTableType.BMK_INFLAT_CARRY).add(AttxPerfEffectsTableType.DIFF_INFLAT_CARRY);
		builder.leave();
	}

	/**
	 * Shift group with short-term and long-term shift rows.
	 */
	private void addShifts(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.shift")).add(AttxPerfEffectsTableType.PTF_SHIFT_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_SHIFT_EFFECT).add(AttxPerfEffectsTableType.DIFF_SHIFT_EFFECT);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.shift_ct")).add(AttxPerfEffectsTableType.PTF_SHIFT_SHORT)
				.add(AttxPerfEffectsTableType.BMK_SHIFT_SHORT).add(AttxPerfEffectsTableType.DIFF_SHIFT_SHORT);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.shift_lt")).add(AttxPerfEffectsTableType.PTF_SHIFT_LONG)
				.add(AttxPerfEffectsTableType.BMK_SHIFT_LONG).add(AttxPerfEffectsTableType.DIFF_SHIFT_LONG);

		builder.leave();
	}

	/**
	 * Curve group with one row per distortion index 1 to 6. Each index n matches the PTF, BMK and
	 * DIFF_YC_DIST_n columns.
	 */
	private void addCurves(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.courbe")).add(AttxPerfEffectsTableType.PTF_CURVE_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_CURVE_EFFECT).add(AttxPerfEffectsTableType.DIFF_CURVE_EFFECT);

		// These labels come from AttrParamUtils and localMoSet rather than ATRResource, so
		// localMoSet must already be loaded. That holds only when this method is reached through
		// createResultPanel.
		builder.newRow(AttrParamUtils.getDistortionLabel(1, localMoSet)).add(AttxPerfEffectsTableType.PTF_YC_DIST_1)
				.add(AttxPerfEffectsTableType.BMK_YC_DIST_1).add(AttxPerfEffectsTableType.DIFF_YC_DIST_1);

		builder.newRow(AttrParamUtils.getDistortionLabel(2, localMoSet)).add(AttxPerfEffectsTableType.PTF_YC_DIST_2)
				.add(AttxPerfEffectsTableType.BMK_YC_DIST_2).add(AttxPerfEffectsTableType.DIFF_YC_DIST_2);

		builder.newRow(AttrParamUtils.getDistortionLabel(3, localMoSet)).add(AttxPerfEffectsTableType.PTF_YC_DIST_3)
				.add(AttxPerfEffectsTableType.BMK_YC_DIST_3).add(AttxPerfEffectsTableType.DIFF_YC_DIST_3);

		builder.newRow(AttrParamUtils.getDistortionLabel(4, localMoSet)).add(AttxPerfEffectsTableType.PTF_YC_DIST_4)
				.add(AttxPerfEffectsTableType.BMK_YC_DIST_4).add(AttxPerfEffectsTableType.DIFF_YC_DIST_4);

		builder.newRow(AttrParamUtils.getDistortionLabel(5, localMoSet)).add(AttxPerfEffectsTableType.PTF_YC_DIST_5)
				.add(AttxPerfEffectsTableType.BMK_YC_DIST_5).add(AttxPerfEffectsTableType.DIFF_YC_DIST_5);

		builder.newRow(AttrParamUtils.getDistortionLabel(6, localMoSet)).add(AttxPerfEffectsTableType.PTF_YC_DIST_6)
				.add(AttxPerfEffectsTableType.BMK_YC_DIST_6).add(AttxPerfEffectsTableType.DIFF_YC_DIST_6);
		builder.leave();
	}

	/**
	 * Spread group with swap, systematic and specific spread rows.
	 */
	private void addSpread(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.sprd")).add(AttxPerfEffectsTableType.PTF_SPREAD_EFFECT)
				.add(AttxPerfEffectsTableType.BMK_SPREAD_EFFECT).add(AttxPerfEffectsTableType.DIFF_SPREAD_EFFECT);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_swap")).add(AttxPerfEffectsTableType.PTF_SPRD_SWAP)
				.add(AttxPerfEffectsTableType.BMK_SPRD_SWAP).add(AttxPerfEffectsTableType.DIFF_SPRD_SWAP);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_syst")).add(AttxPerfEffectsTableType.PTF_SPRD_SYST)
				.add(AttxPerfEffectsTableType.BMK_SPRD_SYST).add(AttxPerfEffectsTableType.DIFF_SPRD_SYST);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_spec")).add(AttxPerfEffectsTableType.PTF_SPRD_SPEC)
				.add(AttxPerfEffectsTableType.BMK_SPRD_SPEC).add(AttxPerfEffectsTableType.DIFF_SPRD_SPEC);
		builder.leave();
	}

	/**
	 * Indicator group: its parent row has no values, and each indicator row gives only portfolio
	 * and benchmark values, with no difference.
	 */
	private void addIndicators(SummaryRestitutionPanelBuilder builder) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.indicators"));

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.maturity")).add(AttxPerfEffectsTableType.PTF_END_MATURITY)
				.add(AttxPerfEffectsTableType.BMK_END_MATURITY);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.ytm")).add(AttxPerfEffectsTableType.PTF_END_YTM).add(AttxPerfEffectsTableType.BMK_END_YTM);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.duration")).add(AttxPerfEffectsTableType.PTF_END_DURATION)
				.add(AttxPerfEffectsTableType.BMK_END_DURATION);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.modifiedDuration")).add(AttxPerfEffectsTableType.PTF_END_MODIF_DUR)
				.add(AttxPerfEffectsTableType.BMK_END_MODIF_DUR);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.convexity")).add(AttxPerfEffectsTableType.PTF_END_CONVEXITY)
				.add(AttxPerfEffectsTableType.BMK_END_CONVEXITY);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.bpv")).add(AttxPerfEffectsTableType.PTF_END_BPV).add(AttxPerfEffectsTableType.BMK_END_BPV);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.spread")).add(AttxPerfEffectsTableType.PTF_END_SPREAD)
				.add(AttxPerfEffectsTableType.BMK_END_SPREAD);

		builder.newRow(ATRResource.getString("RestitutionTauxFrame.shift")).add(AttxPerfEffectsTableType.PTF_SHIFT).add(AttxPerfEffectsTableType.BMK_SHIFT);
		// Closes the indicator group, returning the builder to the level it was at before
		// addIndicators.
		builder.leave();
	}
}
