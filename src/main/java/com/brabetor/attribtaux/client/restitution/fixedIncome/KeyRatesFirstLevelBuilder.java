/*
 * Lays out the first-level key-rates attribution comparison as a tree of labelled rows and groups,
 * filling every row through addFields with one value per requested level. createLayout drives the
 * pass: it reads a calculation option, writes the header and weight rows, then calls the return,
 * contribution and indicator builders in that order, each of which nests further private builders.
 * All of them share the inherited builder, which tracks the currently open group, so each
 * newParent must later be matched by a leave in the right order. The panel is taken from the
 * builder only after every row exists.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;

import java.util.List;

/**
 * Specialises the classification builder for key-rates effects: it supplies the row layout and the
 * comparison field, while the fields and helpers it uses (builder, moSet, panel, addHeaders,
 * addFields) come from the superclass.
 */
public class KeyRatesFirstLevelBuilder extends FirstLevelClassifBuilder {

    /**
     * Set at the start of createLayout and read later in addContribLevel, so it stays false until
     * a layout has been built; it decides whether the published valuation effect row appears.
     */
    private boolean isFactorBasedBmkPublishedValues;

    /**
     * Fixes the effects metamodel type to the key-rates one, so every DIFF_ table field added
     * below and the comparison field come from that type.
     */
    KeyRatesFirstLevelBuilder(MoAccess moAccess, ManagedObject result, MoSet simulationMoSet) {
	super(moAccess, AttxKeyRatesEffectsType.INSTANCE, result, simulationMoSet);
    }

    /**
     * The order of calls here is the order of rows on screen: headers, weight, return group,
     * contribution group, indicators; the option flag must be read first because addContribLevel
     * depends on it.
     */
    @Override
    protected void createLayout(List<Level> levels) {
	// Published valuation effect row is only shown when this calc option is set
	isFactorBasedBmkPublishedValues = (Boolean) CalcOptionType.getOptionValue(
		CalcOptionType.FACTOR_BASED_BMK_PUBLISHED_VALUES, this.moSet.getAll(CalcOptionValueType.INSTANCE));

	// Headers go in before any data row so the per-level columns are labelled; insertRightGlue
	// follows them and precedes the first data row.
	this.addHeaders(levels, ATRResource.getString("RestitutionTauxFrame.ecarts"), this.builder); //$NON-NLS-1$
	this.builder.insertRightGlue();
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.poids")); //$NON-NLS-1$
	// Weight differences form a plain row at the top level rather than inside a group, unlike the
	// return, contribution and indicator blocks.
	this.addFields(levels, AttxKeyRatesTableType.DIFF_WEIGHT, this.builder);

	this.addReturnLevel(levels);
	this.addContribLevel(levels);
	this.addIndicatorLevel(levels);

	// The panel is read only after every group has been closed, so it holds the complete layout.
	this.panel = this.builder.getPanel();
    }

    /**
     * Return group with the total return difference on its parent line and a single paydown return
     * child row; it opens and closes its own group.
     */
    private void addReturnLevel(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxFrame.perf")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_RETURN, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.paydownReturn")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_PAYDOWN_RETURN, this.builder);
	this.builder.leave();
    }

    /**
     * Builds the largest block, with the contribution total on the parent line. It nests market
     * manager, carry, price and residual inside a market-manager group, then adds currency, cross,
     * valuation, optional published valuation and trading rows directly under the contribution
     * group.
     */
    private void addContribLevel(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxFrame.contrib"), RestitutionUtils.MAIN_COLOR); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CONTRIB, this.builder);

	// Market Manager
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.marketManager"), //$NON-NLS-1$
		RestitutionUtils.PERF_COLOR);
	// The market-manager group stays open through the carry and price subgroups and the residual
	// row, and is closed by the first leave below.
	this.addFields(levels, AttxKeyRatesTableType.DIFF_MARKET_MANAGER_RETURN, this.builder);

	// Both helpers open and close their own groups, so the builder is back inside market manager
	// when the residual row is added.
	this.addPortageEffects(levels);
	this.addPriceEffects(levels);

	// Residual
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.residual")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_MODEL_RESIDUAL, this.builder);

	// Closes the market-manager group only; the contribution group remains open for the currency,
	// cross and valuation rows.
	this.builder.leave();

	// Currency effects sit beside market manager under contribution, not inside it, because the
	// market-manager group was closed just before.
	this.addCurrencyEffects(levels);

	// CrossEffect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.crossEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CROSS_EFFECT, this.builder);

	// ValuationEffect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.valuationEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_VALUATION_EFFECT, this.builder);

	// With the option off, the table simply has no published valuation row; no placeholder is
	// added.
	if (isFactorBasedBmkPublishedValues) {
	    this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.publishedValuationEffect")); //$NON-NLS-1$
	    this.addFields(levels, AttxKeyRatesTableType.DIFF_PUBLISHED_VALO_EFFECT, this.builder);
	}

	// addTradingEffects leaves its intraday group open, so the two leave calls that follow close
	// first that group and then the contribution group; removing either would leave later groups
	// nested too deep.
	this.addTradingEffects(levels);
	this.builder.leave();
	this.builder.leave();
    }

    /**
     * Intraday group with local and currency trading child rows; unlike the other helpers it does
     * not call leave, relying on its caller to close the group.
     */
    private void addTradingEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.intradayEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_TRADING_EFFECT, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.localTrading")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_LOCAL_TRADING_EFFECT, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyTrading")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CCY_TRADING_EFFECT, this.builder);
    }

    /**
     * Indicators group holding begin and end pairs for duration, convexity, the LOAC measure and
     * spread duration, in that order; its parent line carries no values because no addFields
     * follows newParent.
     */
    private void addIndicatorLevel(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxFrame.indicators")); //$NON-NLS-1$
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginDuration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_BEGIN_OAD, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.endDuration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_END_OAD, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginConvexity")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_BEGIN_OAC, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.endConvexity")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_END_OAC, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginLoac")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_BEGIN_LOAC, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.endLoac")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_END_LOAC, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.beginSpreadDuration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_BEGIN_OASD, this.builder);
	this.builder.newRow(ATRResource.getString("RestitutionTauxFrame.endSpreadDuration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_END_OASD, this.builder);
	this.builder.leave();
    }

    /**
     * Currency effect group with two nested subgroups, spot and carry; each subgroup is closed
     * before the next opens, and the currency parent itself is closed at the end.
     */
    private void addCurrencyEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect"), //$NON-NLS-1$
		RestitutionUtils.CURRENCY_COLOR);
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CURRENCY_RETURN, this.builder);
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.spot")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_SPOT_CCY_RETURN, this.builder);
	// Global spot effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.overallSpot")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_OVERALL_SPOT_CCY_RETURN, this.builder);
	// Allocation spot effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.allocationSpot")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_ALLOC_SPOT_CCY_RETURN, this.builder);
	// Closing the spot subgroup here makes the carry subgroup a sibling of spot rather than its
	// child.
	this.builder.leave();

	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.carry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_COST_OF_CARRY, this.builder);
	// Global carry effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.overallCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_OVERALL_COST_OF_CARRY, this.builder);
	// Allocation carry effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.allocationCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_ALLOCATION_COST_OF_CARRY, this.builder);
	this.builder.leave();
	// Second leave closes the currency parent itself, returning the builder to the contribution
	// group.
	this.builder.leave();
    }

    /**
     * Price effect group: the global curve and spread subgroups come first, then the inflation
     * expectation and volatility rows as direct children of the price group.
     */
    private void addPriceEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.priceEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_PRICE_EFFECT, this.builder);

	// Curve effects must be built before spread effects to keep that row order; each helper is
	// balanced, so the price group is open again afterwards.
	this.addGlobalCurveEffects(levels);

	// Spread effect
	this.addSpreadEffects(levels);

	// Ecart anticipation d'inflation
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.inflationExpectedChange")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_EXP_INFLATION_CHANGE, this.builder);

	// Ecart volatilite
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.volatility")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_VOLATILITY, this.builder);

	this.builder.leave();
    }

    /**
     * Spread effect group containing the government and non-government subgroups, followed by
     * prepayment risk and MBS spread rows directly under the spread group.
     */
    private void addSpreadEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_SPREAD_EFFECT, this.builder);
	this.addGovSpreadEffects(levels);
	this.addNonGovSpreadEffects(levels);

	// Pre-payment risk change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.prePaymentRisk")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_PREPAYMENT_RISK, this.builder);
	// MBS spread change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.MBS")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_MBS_SPREAD, this.builder);

	this.builder.leave();
    }

    /**
     * Non-government spread group with two nested subgroups, swap spread and LOAS, each closed
     * before the next opens, then the non-government group itself is closed.
     */
    private void addNonGovSpreadEffects(List<Level> level) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_NONGOV_SPREAD_EFFECT, this.builder);

	// swap spread change
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.swap")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_SWAP_SPREAD_EFFECT, this.builder);

	// swap spread roll-down
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.swap.rolldown")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_SWAP_SPREAD_ROLLDOWN, this.builder);
	// Ecart sur swap spread
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.swap.variation")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_SWAP_SPREAD_CHANGE, this.builder);
	// Ends the swap subgroup so the LOAS subgroup opens as its sibling under non-government.
	this.builder.leave();

	// Loas
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_LOAS_SPREAD_EFFECT, this.builder);
	// loa spread roll-down
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.rolldown")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_SPREAD_ROLLDOWN, this.builder);
	// spread change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.overallSpreadChange")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_OVERALL_SPREAD_CHANGE, this.builder);
	// loa systematic spread change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.syst")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_SECT_QUAL_RETURN, this.builder);
	// loa specific spread change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.nonGov.loas.spec")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_IDIOSYNC_RETURN, this.builder);
	this.builder.leave();

	// Closes the non-government group, giving the caller back the spread group for its remaining
	// rows.
	this.builder.leave();
    }

    /**
     * Government spread group with systematic and specific spread change rows, closed before
     * returning.
     */
    private void addGovSpreadEffects(List<Level> level) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.gov")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_GOV_SPREAD_EFFECT, this.builder);

	// systematic spread change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.gov.syst")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_EXP_COUNTRY_RETURN, this.builder);
	// specific spread change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.spreadEffect.gov.spec")); //$NON-NLS-1$
	this.addFields(level, AttxKeyRatesTableType.DIFF_EMD_IDIOSYNC_RETURN, this.builder);
	this.builder.leave();
    }

    /**
     * Global curve group nested three deep: global curve, then the coloured curve effect group,
     * then a duration subgroup. Leaves close duration after its two rows, curve after the curve
     * and convexity rows, and global after the treasury roll-down row.
     */
    private void addGlobalCurveEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.globalCurveEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_GLOBAL_CURVE_EFFECT, this.builder);

	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect"), //$NON-NLS-1$
		RestitutionUtils.CURVE_COLOR);
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CURVE_CARRY_EFFECT, this.builder);
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.duration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_TOTAL_DURATION_EFFECT, this.builder);
	// global effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.overallDuration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_DURATION_EFFECT, this.builder);
	// market duration effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.marketDuration")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_MARKET_DURATION_EFFECT, this.builder);
	// Ends the duration subgroup, so the curve change and convexity rows belong to the curve
	// effect group.
	this.builder.leave();

	// curve change
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.curve")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CURVE_EFFECT, this.builder);

	// convexite
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.curveEffect.convexity")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CONVEXITY, this.builder);
	// Ends the curve effect group, so treasury roll-down is a direct child of the global curve
	// group.
	this.builder.leave();

	// roll-down
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.treasuryRolldown")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_TREASURY_ROLLDOWN, this.builder);

	this.builder.leave();
    }

    /**
     * Carry effect group: government carry row, credit and swap carry subgroups, inflation carry
     * row, then the hedge subgroup, all closed by the final leave.
     */
    private void addPortageEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.carryEffect")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CARRY_EFFECT, this.builder);
	// Carry government
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.govCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_GOV_CARRY, this.builder);
	// Carry credit
	this.addCreditCarryEffects(levels);
	// Carry swap
	this.addSwapCarryEffects(levels);
	// Portage inflation
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.inflationCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_INFLATION_CARRY, this.builder);

	// Hedge effects are placed inside the carry group, after inflation carry, rather than under
	// the currency block.
	this.addHedgeEffects(levels);

	this.builder.leave();
    }

    /**
     * Swap carry group with overall, allocation and selection child rows, closed before returning.
     */
    private void addSwapCarryEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.swapCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_SWAP_CARRY, this.builder);
	// global carry swap
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.overallSwapCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_OVERALL_SWAP_CARRY, this.builder);
	// allocation swap
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.allocationSwapCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_ALLOCATION_SWAP_CARRY, this.builder);
	// selection
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.selectionSwapCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_SELECTION_SWAP_CARRY, this.builder);
	this.builder.leave();
    }

    /**
     * Credit carry group with overall, allocation and selection child rows, closed before
     * returning.
     */
    private void addCreditCarryEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.creditCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_CREDIT_CARRY, this.builder);
	// global
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.overallCreditCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_OVERALL_CREDIT_CARRY, this.builder);
	// allocation
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.allocationCreditCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_ALLOCATION_CREDIT_CARRY, this.builder);
	// selection
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.selectionCreditCarry")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_SELECTION_CREDIT_CARRY, this.builder);
	this.builder.leave();
    }

    /**
     * Hedge group with overall and allocation child rows, closed before returning so the caller's
     * carry group is current again.
     */
    private void addHedgeEffects(List<Level> levels) {
	this.builder.newParent(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.hedge")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_FX_HEDGE_ASSET, this.builder);
	// Global hedge effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.overallHedge")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_OVERALL_FX_HEDGE_ASSET, this.builder);
	// Allocation hedge effect
	this.builder.newRow(ATRResource.getString("RestitutionTauxSummaryFrame.currencyEffect.allocationHedge")); //$NON-NLS-1$
	this.addFields(levels, AttxKeyRatesTableType.DIFF_ALLOCATION_FX_HEDGE_ASSET, this.builder);
	this.builder.leave();
    }

    /**
     * Returns the portfolio weight field of the key-rates effects type passed to the superclass
     * constructor, as this builder's comparison field.
     */
    @Override
    protected DoubleField getComparisonField() {
	return AttxKeyRatesEffectsType.PTF_WEIGHT;
    }
}
