/*
 * Lays out the first-level classification table for relative spread attribution of perf-effects
 * results. It starts with a total portfolio header, then rows for weight difference and for
 * portfolio and benchmark return. Then comes the excess return tree, split into currency
 * allocation, market allocation and market selection; market selection is further split into
 * carry, total curve and spread effects. Each private add method opens a group with newParent,
 * fills a row with addFields after each newRow, and closes the group with leave, so the calls must
 * stay balanced for the nesting to come out right. The distortion labels come from parameters that
 * createLayout loads first.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;

import java.util.List;

public class RelativeSpreadFirstLevelBuilder extends FirstLevelClassifBuilder {
	/**
	 * Attribution parameters of the AttribTaux module, queried again on each createLayout call;
	 * addCurves reads them for the six distortion labels, so the field is null until createLayout
	 * has run its query.
	 */
	private MoSet localMoSet;

	/**
	 * Passes AttxPerfEffectsType as the result type to the base class; the other arguments go
	 * through unchanged.
	 */
	RelativeSpreadFirstLevelBuilder(final MoAccess moAccess,
			final ManagedObject result, final MoSet simulationMoSet) {
		super(moAccess, AttxPerfEffectsType.INSTANCE, result, simulationMoSet);
	}

	@Override
	protected void createLayout(final List<Level> levels) {
		// Loads every parameter object whose module is AttribTaux into a set built with the access
		// object's locale; this must happen before addExcessReturn, whose curve section reads
		// localMoSet.
		localMoSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(
						moAccess.runQueries(new MoQuery[]{moAccess.startQuery(
								ATTRParamType.INSTANCE,
								Constraints.equal(ATTRParamType.ATTR_MODULE,
										"AttribTaux")).selectAll()})).getMoSet();

		builder.setVisibleLevel(2);
		// The header row carries the total portfolio label; the weight difference row and the two
		// return rows follow as plain rows, outside the excess return tree.
		addHeaders(levels,
				ATRResource.getString("RestitutionTauxFrame.totalPtfAttrib"),
				builder);
		builder.insertRightGlue();
		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.deltaPoids"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_WEIGHT, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.ptfReturn"));
		addFields(levels,
				AttxPerfEffectsTableType.PTF_PERF, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.bmkReturn"));
		addFields(levels,
				AttxPerfEffectsTableType.BMK_PERF, builder);

		addExcessReturn(levels);

		// The panel is taken only after every row has been added, so any new row must be added
		// above this line.
		panel = builder.getPanel();
	}

	/**
	 * Opens two nested groups, excess return and inside it market selection, and closes both with
	 * the two leave calls at the end. Carry, total curve and spread therefore sit under market
	 * selection, while currency and market allocation are plain rows directly under excess return.
	 */
	private void addExcessReturn(final List<Level> levels) {
		builder.newParent(
				ATRResource.getString("RestitutionTauxFrame.excessReturn"),
				RestitutionUtils.MAIN_COLOR);

		addFields(levels,
				AttxPerfEffectsTableType.EXCESS_RETURN, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.currencyAlloc"));
		addFields(levels,
				AttxPerfEffectsTableType.CURRENCY_ALLOCATION, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.marketAlloc"));
		addFields(levels,
				AttxPerfEffectsTableType.MARKET_ALLOCATION, builder);

		builder.newParent(ATRResource
				.getString("RestitutionTauxFrame.marketSelection"));
		addFields(levels,
				AttxPerfEffectsTableType.MARKET_SELECTION, builder);

		// Each of these three groups opens and closes its own parent, which leaves the builder
		// back at the market selection level for the next one.
		addCarryEffects(levels);
		addTotalCurveEffects(levels);
		addSpread(levels);

		// The first leave closes market selection and the second closes excess return.
		builder.leave();

		builder.leave();
	}

	/**
	 * The total carry effect fills the parent row, followed by rows for government carry,
	 * rolldown, spread carry, spread rolldown and inflation carry.
	 */
	private void addCarryEffects(final List<Level> levels) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.portage"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_CARRY_EFFECT, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.taux.GovCarry"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_GOV_CARRY, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.taux.Rolldown"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_GOV_ROLLDOWN, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.spreadCarry"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SPREAD_CARRY, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.sprd_rolldown"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SPRD_ROLLDOWN, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxSummaryFrame.inflationCarry"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_INFLAT_CARRY,
				builder);

		builder.leave();
	}

	/**
	 * Holds two nested groups, shifts and curves, each of which balances its own newParent with a
	 * leave, so only one leave is needed here.
	 */
	private void addTotalCurveEffects(final List<Level> levels) {
		builder.newParent(ATRResource
				.getString("RestitutionTauxFrame.totalCurve"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_TOTAL_CURVE_EFFECT, builder);

		addShifts(levels);
		addCurves(levels);

		builder.leave();
	}

	private void addShifts(final List<Level> levels) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.shift"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SHIFT_EFFECT, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.shift_ct"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SHIFT_SHORT, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.shift_lt"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SHIFT_LONG, builder);

		builder.leave();
	}

	/**
	 * Distortion rows are numbered 1 to 6, and each label index must match the YC_DIST column of
	 * the same number; for example, label 3 sits above DIFF_HIERA_YC_DIST_3.
	 */
	private void addCurves(final List<Level> levels) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.courbe"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_CURVE_EFFECT, builder);

		builder.newRow(AttrParamUtils.getDistortionLabel(1, localMoSet));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_YC_DIST_1,
				builder);

		builder.newRow(AttrParamUtils.getDistortionLabel(2, localMoSet));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_YC_DIST_2,
				builder);

		builder.newRow(AttrParamUtils.getDistortionLabel(3, localMoSet));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_YC_DIST_3,
				builder);

		builder.newRow(AttrParamUtils.getDistortionLabel(4, localMoSet));
		addFields(
				levels,
				AttxPerfEffectsTableType.DIFF_HIERA_YC_DIST_4,
				builder);

		builder.newRow(AttrParamUtils.getDistortionLabel(5, localMoSet));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_YC_DIST_5,
				builder);

		builder.newRow(AttrParamUtils.getDistortionLabel(6, localMoSet));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_YC_DIST_6,
				builder);

		builder.leave();
	}

	/**
	 * The total spread effect fills the parent row, followed by rows for swap, systematic and
	 * specific spread.
	 */
	private void addSpread(final List<Level> levels) {
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.sprd"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SPREAD_EFFECT, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.sprd_swap"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SPRD_SWAP, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.sprd_syst"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SPRD_SYST, builder);

		builder.newRow(ATRResource
				.getString("RestitutionTauxFrame.sprd_spec"));
		addFields(levels,
				AttxPerfEffectsTableType.DIFF_HIERA_SPRD_SPEC, builder);

		builder.leave();
	}

	/**
	 * Gives the base class the portfolio weighting field of the perf-effects type as its
	 * comparison field.
	 */
	@Override
	protected DoubleField getComparisonField() {
		return AttxPerfEffectsType.PORTF_WEIGHTING;
	}
}
