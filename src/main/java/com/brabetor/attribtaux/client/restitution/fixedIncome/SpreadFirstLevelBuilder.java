/*
 * Builds a tree of labelled rows, one per DIFF_ effect field across the given levels, for the
 * performance-effects record inside a panel inherited from FirstLevelClassifBuilder. createLayout
 * loads the AttribTaux parameter records into localMoSet, writes the headers and the weight and
 * return rows, then calls addContribs, which calls the section helpers in display order. Each
 * helper opens a parent row with newParent, adds its total field and sub-rows, and closes the
 * parent with leave, so every newParent must be paired with exactly one leave. The panel is taken
 * from the builder last.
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

public class SpreadFirstLevelBuilder extends FirstLevelClassifBuilder {

	/**
	 * Parameter records of the AttribTaux module; filled at the start of createLayout and read by
	 * addCurves for distortion labels, so the load must come before addContribs.
	 */
	private MoSet localMoSet;
	
	/**
	 * Passes AttxPerfEffectsType.INSTANCE to the base class as the record type whose fields the
	 * rows display.
	 */
	SpreadFirstLevelBuilder(MoAccess moAccess, ManagedObject result,
			MoSet simulationMoSet) {
		super(moAccess, AttxPerfEffectsType.INSTANCE, result, simulationMoSet);
	}

	@Override
	protected void createLayout(List<Level> levels){
		// The set is rebuilt on each createLayout call, so the distortion labels follow the
		// current parameter records.
		localMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_MODULE, "AttribTaux")).selectAll()})).getMoSet();
		addHeaders(levels, ATRResource.getString("RestitutionTauxFrame.ecarts"), builder);
		builder.insertRightGlue();
		//weight and return differences
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.poids"));
		// Each addFields call puts a field on the row most recently opened, whose label comes from
		// the preceding newRow.
		addFields(levels, AttxPerfEffectsTableType.DIFF_WEIGHT, builder);
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.perf"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_PERF, builder);		

		//contributions part
		addContribs(levels);

		//build the panel
		panel = builder.getPanel();
	}
	
	/**
	 * Nests all contribution sections under one coloured parent, opened here and closed by the
	 * final leave in this method.
	 */
	private void addContribs(List<Level> levels){
		//contributions
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.contrib"), RestitutionUtils.MAIN_COLOR);
		// The parent row itself shows the DIFF_CONTRIB total, and its children break that total
		// down.
		addFields(levels, AttxPerfEffectsTableType.DIFF_CONTRIB, builder);
		//currency effect
		addCurrencyEffects(levels);
		//IR expected effect
		addIRExpected(levels);
		//total curve effect
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.totalCurve"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_TOTAL_CURVE_EFFECT, builder);
		//shift effect
		addShifts(levels);
		//deformation effect
		addCurves(levels);
		builder.leave();
		//spread effect
		addSpread(levels);	
		//portfolio valo effect
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.portfValoEffect"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_VALO_EFFECT, builder);
		//unanalyzed effect
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.undecomposedEffect"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_UNDECOMPOSED_EFFECT, builder);
		// Closes the contribution parent; without it the builder stays one level deep when the
		// panel is taken.
		builder.leave();
	}
	
	/**
	 * Groups the spot and cost-of-carry rows under the currency total, then closes that group.
	 */
	private void addCurrencyEffects(List<Level> levels){
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.effets_devise"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_CURRENCY_EFFECT, builder);
		//spot sub effect
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.spot"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_CCY_UNEXP, builder);
		//forward sub effect
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.costOfCarry"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_CCY_EXP, builder);
		builder.leave();
		//cross-effect
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.crossEffect"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_CROSS_EFFECT, builder);

	}
	
	/**
	 * Opens the carry parent showing DIFF_CARRY_EFFECT, with five sub-rows for government carry
	 * and roll down, spread carry and roll down, and inflation carry.
	 */
	private void addIRExpected(List<Level> levels){
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.portage"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_CARRY_EFFECT, builder);
		//gov carry
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.taux.GovCarry"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_GOV_CARRY, builder);
		//roll down
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.taux.Rolldown"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_GOV_ROLLDOWN, builder);
		//spread carry
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.spreadCarry"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SPREAD_CARRY, builder);
		//spread roll down
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_rolldown"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SPRD_ROLLDOWN, builder);
		//inflation carry
		builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.inflationCarry"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_INFLAT_CARRY, builder);
		builder.leave();		
	}
	
	/**
	 * Shift total with short-term and long-term sub-rows, nested under the total curve parent.
	 */
	private void addShifts(List<Level> levels){
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.shift"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SHIFT_EFFECT, builder);
		//short-term shift
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.shift_ct"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SHIFT_SHORT, builder);
		//long-term shift
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.shift_lt"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SHIFT_LONG, builder);
		builder.leave();		
	}
	
	/**
	 * Curve total with six distortion sub-rows, also nested under the total curve parent.
	 */
	private void addCurves(List<Level> levels){
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.courbe"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_CURVE_EFFECT, builder);
		//1st distortion
		builder.newRow(AttrParamUtils.getDistortionLabel(1, localMoSet));
		addFields(levels, AttxPerfEffectsTableType.DIFF_YC_DIST_1, builder);
		//2nd distortion
		builder.newRow(AttrParamUtils.getDistortionLabel(2, localMoSet));
		addFields(levels, AttxPerfEffectsTableType.DIFF_YC_DIST_2, builder);
		//3rd distortion
		builder.newRow(AttrParamUtils.getDistortionLabel(3, localMoSet));
		addFields(levels, AttxPerfEffectsTableType.DIFF_YC_DIST_3, builder);
		//4th distortion
		builder.newRow(AttrParamUtils.getDistortionLabel(4, localMoSet));
		addFields(levels, AttxPerfEffectsTableType.DIFF_YC_DIST_4, builder);
		//5th distortion
		builder.newRow(AttrParamUtils.getDistortionLabel(5, localMoSet));
		addFields(levels, AttxPerfEffectsTableType.DIFF_YC_DIST_5, builder);
		//6th distortion
		builder.newRow(AttrParamUtils.getDistortionLabel(6, localMoSet));
		addFields(levels, AttxPerfEffectsTableType.DIFF_YC_DIST_6, builder);
		builder.leave();
	}
	
	/**
	 * Spread total with swap, systematic and specific sub-rows, closed before the valuation row is
	 * added.
	 */
	private void addSpread(List<Level> levels){
		builder.newParent(ATRResource.getString("RestitutionTauxFrame.sprd"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SPREAD_EFFECT, builder);
		//spread swap
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_swap"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SPRD_SWAP, builder);
		//spread syst
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_syst"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SPRD_SYST, builder);
		//spread spec
		builder.newRow(ATRResource.getString("RestitutionTauxFrame.sprd_spec"));
		addFields(levels, AttxPerfEffectsTableType.DIFF_SPRD_SPEC, builder);
		builder.leave();
	}
	
	/**
	 * Returns the portfolio weight column, the same field RestitutionSpreadPeriodPanel uses for
	 * portfolio weight.
	 */
	@Override
	protected DoubleField getComparisonField() {
		return AttxPerfEffectsType.PORTF_WEIGHTING;
	}

}
