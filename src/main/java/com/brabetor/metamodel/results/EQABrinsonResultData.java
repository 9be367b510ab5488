/*
 * Maps each quantity of a Brinson level calculation to a fixed DoubleField or LinkField of the
 * AttrPerfEffectsType object type, so callers ask for a field by meaning and then read or write it
 * on a ManagedObject of that type. The class holds no instance state: every getter returns a
 * static constant of AttrPerfEffectsType or null, and the two contribution readers only look up a
 * value on the object passed in. The methods marked as overrides make up the BrinsonResultData
 * contract, and the rest are reachable only through a reference of this concrete type.
 * getObjectType and getAttrResult both resolve against the same AttrPerfEffectsType.INSTANCE, so
 * the fields handed out here belong to the type reported there.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;

/**
 * Additional metadata regarding brinson level calculation
 */
public class EQABrinsonResultData implements BrinsonResultData {

	/**
	 * Typed key for this class from TypeKeyInfoGenerator; being static and final, it is created
	 * once when the class loads and shared by every instance.
	 */
	public static final KeyInfo<EQABrinsonResultData> ID = TypeKeyInfoGenerator.createKey();
	
	/**
	 * Sets no state, so any instance answers every call exactly as any other instance does.
	 */
	public EQABrinsonResultData() {
	}

	/**
	 * Every field this class returns is a constant of AttrPerfEffectsType, so this is the type
	 * whose ManagedObjects those fields are read from.
	 */
	@Override
	public ObjectType getObjectType() {
		return AttrPerfEffectsType.INSTANCE;
	}

	/**
	 * Looks up the AttrResult stored as additional data on the AttrPerfEffectsType singleton under
	 * AttrResult.ID; nothing is cached here, so each call reflects what that type holds at the
	 * time.
	 */
	@Override
	public AttrResult getAttrResult() {
		return AttrPerfEffectsType.INSTANCE.getAdditionalData(AttrResult.ID);
	}
	
	/**
	 * Abs and Rel getters come in pairs over one effect, and the Rel side usually maps to the
	 * constant without a suffix, e.g. this gives EXCESS_RETURN_ABS while getExcessReturnRelField
	 * gives EXCESS_RETURN.
	 */
	@Override
	public DoubleField getExcessReturnAbsField() {
		return AttrPerfEffectsType.EXCESS_RETURN_ABS;
	}

	/**
	 * The Instr variant is its own constant, distinct from the one getExcessReturnAbsField
	 * returns, so the two values live in separate fields of the same object.
	 */
	public DoubleField getExcessReturnInstrAbsField() {
		return AttrPerfEffectsType.EXCESS_RETURN_INSTR_ABS;
	}

	@Override
	public DoubleField getInteractionAbsField() {
		return AttrPerfEffectsType.INTERACTION_ABS;
	}

	/**
	 * Selection getters map to STOCK_PICKING constants, so a search of AttrPerfEffectsType for the
	 * getter's wording will not find them.
	 */
	@Override
	public DoubleField getSelectionAbsField() {
		return AttrPerfEffectsType.STOCK_PICKING_ABS;
	}

	public DoubleField getSelectionInstrAbsField() {
		return AttrPerfEffectsType.STOCK_PICKING_INSTR_ABS;
	}

	@Override
	public DoubleField getAssetAllocationAbsField() {
		return AttrPerfEffectsType.ASSET_ALLOCATION_ABS;
	}

    /**
     * Both discrepancy getters carry an explicit suffix, _ABS and _REL, unlike most Rel getters in
     * this class.
     */
    public DoubleField getContributionDiscrepancyAbsField() {
        return AttrPerfEffectsType.CONTRIB_DISCREPANCY_ABS;
    }

	public DoubleField getContributionDiscrepancyRelField() {
		return AttrPerfEffectsType.CONTRIB_DISCREPANCY_REL;
	}

	public DoubleField getAssetAllocationInstrAbsField() {
		return AttrPerfEffectsType.ASSET_ALLOCATION_INSTR_ABS;
	}

	public DoubleField getCurrencyEffectAbsField() {
		return AttrPerfEffectsType.CURRENCY_EFFECT_ABS;
	}

	public DoubleField getCurrencyPureEffectAbsField() {
		return AttrPerfEffectsType.PURE_CURRENCY_EFFECT_ABS;
	}

	/**
	 * Hiera fields form a third set for interaction, selection, asset allocation and currency
	 * effect, kept apart from both the Abs and the Rel constants of the same effects.
	 */
	public DoubleField getInteractionHieraField() {
		return AttrPerfEffectsType.INTERACTION_HIERA;
	}

	public DoubleField getSelectionHieraField() {
		return AttrPerfEffectsType.STOCK_PICKING_HIERA;
	}

	public DoubleField getAssetAllocationHieraField() {
		return AttrPerfEffectsType.ASSET_ALLOCATION_HIERA;
	}

	public DoubleField getCurrencyEffectHieraField() {
		return AttrPerfEffectsType.CURRENCY_EFFECT_HIERA;
	}

	@Override
	public DoubleField getBenchContribField() {
		return AttrPerfEffectsType.BENCH_CONTRIB;
	}

	/**
	 * No leverage field is supplied; this returns null, so a caller reaching it through
	 * BrinsonResultData must check for null before reading a value with it.
	 */
	@Override
	public DoubleField getLeverageAbsField() {
		return null;
	}

	/**
	 * Also returns null, so callers must not use the result as a field without checking it first.
	 */
	@Override
	public LinkField getCalculatedEffects() {
		return null;
	}

	/**
	 * Returns the same constant as getPortfTurnoverField, so both names read and write one field.
	 */
	@Override
	public DoubleField getPortfTurnover() {
		return AttrPerfEffectsType.PORTF_TURNOVER;
	}

	/**
	 * Reads portfContribField from resultMo and converts the boxed value with
	 * DoubleUtils.getDouble; only those two arguments decide the result. The cast to Double throws
	 * ClassCastException if the stored value is of another type, and the handling of an absent
	 * value is left to DoubleUtils.
	 */
	@Override
	public double getContribPortf(	ManagedObject resultMo,
			ManagedObject additionalResultMo,
			DoubleField portfContribField,
			DoubleField additionalField)
	{
		return DoubleUtils.getDouble((Double)resultMo.get((Field)portfContribField));
	}

	/**
	 * Benchmark mirror of getContribPortf: only benchContribField on resultMo decides the result,
	 * with the same Double cast and DoubleUtils conversion.
	 */
	@Override
	public double getContribBench(	ManagedObject resultMo,
			ManagedObject additionalResultMo,
			DoubleField benchContribField,
			DoubleField additionalField)
	{
		return DoubleUtils.getDouble((Double)resultMo.get((Field)benchContribField));
	}

	/**
	 * Portfolio counterpart of getBenchContribField, each a separate constant.
	 */
	@Override
	public DoubleField getPortfContribField() {
		return AttrPerfEffectsType.PORTF_CONTRIB;
	}

	/**
	 * Weightings come as a plain field plus Begin and End variants, each its own constant, on both
	 * the benchmark and the portfolio side.
	 */
	@Override
	public DoubleField getBenchWeightingField() {
		return AttrPerfEffectsType.BENCH_WEIGHTING;
	}

	public DoubleField getBenchBeginWeightingField() {
		return AttrPerfEffectsType.BENCH_BEGIN_WEIGHTING;
	}

	public DoubleField getBenchEndWeightingField() {
		return AttrPerfEffectsType.BENCH_END_WEIGHTING;
	}

	public DoubleField getPortfBeginWeightingField() {
		return AttrPerfEffectsType.PORTF_BEGIN_WEIGHTING;
	}

	public DoubleField getPortfEndWeightingField() {
		return AttrPerfEffectsType.PORTF_END_WEIGHTING;
	}

	@Override
	public DoubleField getPortfWeightingField() {
		return AttrPerfEffectsType.PORTF_WEIGHTING;
	}

	public DoubleField getExcessWeightField() {
		return AttrPerfEffectsType.EXCESS_WEIGHT;
	}

	public DoubleField getExcessReturnRelField() {
		return AttrPerfEffectsType.EXCESS_RETURN;
	}

	public DoubleField getExcessReturnInstrRelField() {
		return AttrPerfEffectsType.EXCESS_RETURN_INSTR;
	}

	public DoubleField getInteractionRelField() {
		return AttrPerfEffectsType.INTERACTION;
	}

	public DoubleField getSelectionRelField() {
		return AttrPerfEffectsType.STOCK_PICKING;
	}

	public DoubleField getSelectionInstrRelField() {
		return AttrPerfEffectsType.STOCK_PICKING_INSTR;
	}

	public DoubleField getAssetAllocationRelField() {
		return AttrPerfEffectsType.ASSET_ALLOCATION;
	}

	public DoubleField getAssetAllocationInstrRelField() {
		return AttrPerfEffectsType.ASSET_ALLOCATION_INSTR;
	}

	public DoubleField getCurrencyEffectRelField() {
		return AttrPerfEffectsType.CURRENCY_EFFECT;
	}

	public DoubleField getCurrencyPureEffectRelField() {
		return AttrPerfEffectsType.PURE_CURRENCY_EFFECT;
	}

	/**
	 * Rel contribution and weighting fields are separate from the plain ones returned by
	 * getBenchContribField, getPortfContribField and the weighting getters above.
	 */
	public DoubleField getBenchRelContribField() {
		return AttrPerfEffectsType.BENCH_REL_CONTRIB;
	}

	public DoubleField getPortfRelContribField() {
		return AttrPerfEffectsType.PORTF_REL_CONTRIB;
	}

	public DoubleField getBenchRelWeightingField() {
		return AttrPerfEffectsType.BENCH_REL_WEIGHTING;
	}

	public DoubleField getPortfRelWeightingField() {
		return AttrPerfEffectsType.PORTF_REL_WEIGHTING;
	}

	public DoubleField getAverageBeginMarketValueField() {
		return AttrPerfEffectsType.AVG_BEGIN_MARKET_VALUE;
	}

	public DoubleField getBeginMarketValueField() {
		return AttrPerfEffectsType.BEGIN_MARKET_VALUE;
	}

	public DoubleField getBenchRfrPerfField() {
		return AttrPerfEffectsType.BENCH_RFR_PERF;
	}

	public DoubleField getBenchInstrContribField() {
		return AttrPerfEffectsType.BENCH_INSTR_CONTRIB;
	}

	public DoubleField getBenchInstrPerfField() {
		return AttrPerfEffectsType.BENCH_INSTR_PERF;
	}

	/**
	 * Decomposed performance spans four fields: plain and Instr, each with a Rel variant whose
	 * constant ends in _REL.
	 */
	public DoubleField getDecomposedBenchPerfField() {
		return AttrPerfEffectsType.DECOMPOSED_BENCH_PERF;
	}

	public DoubleField getDecomposedBenchInstrPerfField() {
		return AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF;
	}

	public DoubleField getDecomposedBenchPerfRelField() {
		return AttrPerfEffectsType.DECOMPOSED_BENCH_PERF_REL;
	}

	public DoubleField getDecomposedBenchInstrPerfRelField() {
		return AttrPerfEffectsType.DECOMPOSED_BENCH_INSTR_PERF_REL;
	}

	public DoubleField getBenchInstrRelContribField() {
		return AttrPerfEffectsType.BENCH_INSTR_REL_CONTRIB;
	}

	/**
	 * Market weightings repeat the plain, Begin and End pattern of the ordinary weightings with
	 * their own constants.
	 */
	public DoubleField getBenchMarketWeightingField() {
		return AttrPerfEffectsType.BENCH_MARKET_WEIGHTING;
	}

	public DoubleField getBenchMarketBeginWeightingField() {
		return AttrPerfEffectsType.BENCH_MARKET_BEGIN_WEIGHTING;
	}

	public DoubleField getBenchMarketEndWeightingField() {
		return AttrPerfEffectsType.BENCH_MARKET_END_WEIGHTING;
	}

	/**
	 * The benchmark currency return is spread over six fields, from currency performance to
	 * expected hedged return; the portfolio side repeats the same set further down.
	 */
	public DoubleField getBenchPerfCurrencyField() {
		return AttrPerfEffectsType.BENCH_PERF_CURRENCY;
	}

	public DoubleField getBenchSpotReturnField() {
		return AttrPerfEffectsType.BENCH_SPOT_RETURN;
	}

	public DoubleField getBenchForwardPremiumField() {
		return AttrPerfEffectsType.BENCH_FORWARD_PREMIUM;
	}

	public DoubleField getBenchCurrencySurpriseField() {
		return AttrPerfEffectsType.BENCH_CURRENCY_SURPRISE;
	}

	public DoubleField getBenchResidualCurrencyReturnField() {
		return AttrPerfEffectsType.BENCH_RESIDUAL_CCY_RETURN;
	}

	public DoubleField getBenchExpectedHedgedReturnField() {
		return AttrPerfEffectsType.BENCH_EXPECT_HEDGED_RETURN;
	}

	@Override
	public DoubleField getBenchPerfField() {
		return AttrPerfEffectsType.BENCH_PERF;
	}

	/**
	 * Getter says MarketWeighting while the constant is BENCH_REL_MARKET_WEIGHT; the portfolio
	 * twin follows the same naming.
	 */
	public DoubleField getBenchRelMarketWeightingField() {
		return AttrPerfEffectsType.BENCH_REL_MARKET_WEIGHT;
	}

	public DoubleField getBenchRfrContribField() {
		return AttrPerfEffectsType.BENCH_RFR_CONTRIB;
	}

	public DoubleField getBenchRelRfrContribField() {
		return AttrPerfEffectsType.BENCH_REL_RFR_CONTRIB;
	}

	public DoubleField getBenchRiskPremiumPerfField() {
		return AttrPerfEffectsType.BENCH_RISK_PREMIUM_PERF;
	}

	/**
	 * End market value and the transaction and profit and loss fields after it have no benchmark
	 * counterpart in this class.
	 */
	public DoubleField getEndMarketValueField() {
		return AttrPerfEffectsType.END_MARKET_VALUE;
	}

	public DoubleField getIncomeTransactionsField() {
		return AttrPerfEffectsType.INCOME_TRANSACTIONS;
	}

	public DoubleField getOtherTransactionsField() {
		return AttrPerfEffectsType.OTHER_TRANSACTIONS;
	}

	public DoubleField getProfitAndLossField() {
		return AttrPerfEffectsType.PROFIT_AND_LOSS;
	}

	/**
	 * Buy and hold performance has a plain and an Instr field, the latter mapping to
	 * PORTF_PERF_BUY_HOLD_INSTR.
	 */
	public DoubleField getPortfBuyHoldField() {
		return AttrPerfEffectsType.PORTF_PERF_BUY_HOLD;
	}

	public DoubleField getPortfInstrBuyHoldField() {
		return AttrPerfEffectsType.PORTF_PERF_BUY_HOLD_INSTR;
	}

	public DoubleField getPortfInstrContribField() {
		return AttrPerfEffectsType.PORTF_INSTR_CONTRIB;
	}

	public DoubleField getPortfInstrPerfField() {
		return AttrPerfEffectsType.PORTF_INSTR_PERF;
	}

	public DoubleField getPortfInstrRelContribField() {
		return AttrPerfEffectsType.PORTF_INSTR_REL_CONTRIB;
	}

	public DoubleField getPortfMarketWeightingField() {
		return AttrPerfEffectsType.PORTF_MARKET_WEIGHTING;
	}

	public DoubleField getPortfMarketBeginWeightingField() {
		return AttrPerfEffectsType.PORTF_MARKET_BEGIN_WEIGHTING;
	}

	public DoubleField getPortfMarketEndWeightingField() {
		return AttrPerfEffectsType.PORTF_MARKET_END_WEIGHTING;
	}

	/**
	 * Portfolio counterparts of the six benchmark currency return fields, in the same order.
	 */
	public DoubleField getPortfPerfCurrencyField() {
		return AttrPerfEffectsType.PORTF_PERF_CURRENCY;
	}

	public DoubleField getPortfSpotReturnField() {
		return AttrPerfEffectsType.PORTF_SPOT_RETURN;
	}

	public DoubleField getPortfForwardPremiumField() {
		return AttrPerfEffectsType.PORTF_FORWARD_PREMIUM;
	}

	public DoubleField getPortfCurrencySurpriseField() {
		return AttrPerfEffectsType.PORTF_CURRENCY_SURPRISE;
	}

	public DoubleField getPortfResidualCurrencyReturnField() {
		return AttrPerfEffectsType.PORTF_RESIDUAL_CCY_RETURN;
	}

	public DoubleField getPortfExpectedHedgedReturnField() {
		return AttrPerfEffectsType.PORTF_EXPECT_HEDGED_RETURN;
	}

	@Override
	public DoubleField getPortfPerfField() {
		return AttrPerfEffectsType.PORTF_PERF;
	}

	public DoubleField getPortfRelMarketWeightingField() {
		return AttrPerfEffectsType.PORTF_REL_MARKET_WEIGHT;
	}

	public DoubleField getPortfRfrContribField() {
		return AttrPerfEffectsType.PORTF_RFR_CONTRIB;
	}

	public DoubleField getPortfRfrPerfField() {
		return AttrPerfEffectsType.PORTF_RFR_PERF;
	}

	/**
	 * The getter places Rel after Rfr, but the constant is PORTF_REL_RFR_CONTRIB, matching the
	 * order used by getBenchRelRfrContribField.
	 */
	public DoubleField getPortfRfrRelContribField() {
		return AttrPerfEffectsType.PORTF_REL_RFR_CONTRIB;
	}

	public DoubleField getPortfRiskPremiumPerfField() {
		return AttrPerfEffectsType.PORTF_RISK_PREMIUM_PERF;
	}

	public DoubleField getPurchaseTransactionsField() {
		return AttrPerfEffectsType.PURCHASE_TRANSACTIONS;
	}

	public DoubleField getPortfTurnoverField() {
		return AttrPerfEffectsType.PORTF_TURNOVER;
	}

	/**
	 * Returns AVG_TURNOVER_BEGIN_MARKET_VALUE, a different field from AVG_BEGIN_MARKET_VALUE
	 * behind getAverageBeginMarketValueField.
	 */
	public DoubleField getAvgTurnoverBMVField() {
		return AttrPerfEffectsType.AVG_TURNOVER_BEGIN_MARKET_VALUE;
	}

	public DoubleField getSellTransactionsField() {
		return AttrPerfEffectsType.SELL_TRANSACTIONS;
	}

	public DoubleField getTransferTransactionsField() {
		return AttrPerfEffectsType.TRANSFER_TRANSACTIONS;
	}

	/**
	 * Currency excess return and currency trading effect each come as an Abs and a Rel field, the
	 * Rel one without a suffix.
	 */
	public DoubleField getCurrencyExcessReturnAbsField() {
		return AttrPerfEffectsType.CURRENCY_EXCESS_RETURN_ABS;
	}

	public DoubleField getCurrencyExcessReturnRelField() {
		return AttrPerfEffectsType.CURRENCY_EXCESS_RETURN;
	}

	public DoubleField getCurrencyTradingAbsField() {
		return AttrPerfEffectsType.CURRENCY_TRADING_EFFECT_ABS;
	}

	public DoubleField getCurrencyTradingRelField() {
		return AttrPerfEffectsType.CURRENCY_TRADING_EFFECT;
	}

	/**
	 * Modified duration has plain, Begin and End fields for both the portfolio and the benchmark,
	 * six constants in all.
	 */
	public DoubleField getPortfModifiedDurationField() {
		return AttrPerfEffectsType.PORTF_MODIFIED_DURATION;
	}

	public DoubleField getPortfBeginModifiedDurationField() {
		return AttrPerfEffectsType.PORTF_BEGIN_MODIFIED_DURATION;
	}

	public DoubleField getPortfEndModifiedDurationField() {
		return AttrPerfEffectsType.PORTF_END_MODIFIED_DURATION;
	}

	public DoubleField getBenchModifiedDurationField() {
		return AttrPerfEffectsType.BENCH_MODIFIED_DURATION;
	}

	public DoubleField getBenchBeginModifiedDurationField() {
		return AttrPerfEffectsType.BENCH_BEGIN_MODIFIED_DURATION;
	}

	public DoubleField getBenchEndModifiedDurationField() {
		return AttrPerfEffectsType.BENCH_END_MODIFIED_DURATION;
	}

	/**
	 * Abs getters here end in _ABS, but the Rel ones map to FIF_REL_RESIDUAL_EFFECT and
	 * FIF_RESIDUAL_INSTR, so the constant names do not follow one pattern.
	 */
	public DoubleField getFifResidualEffectAbsField() {
		return AttrPerfEffectsType.FIF_RESIDUAL_EFFECT_ABS;
	}

	public DoubleField getFifResidualInstrAbsField() {
		return AttrPerfEffectsType.FIF_RESIDUAL_INSTR_ABS;
	}

	public DoubleField getFifResidualEffectRelField() {
		return AttrPerfEffectsType.FIF_REL_RESIDUAL_EFFECT;
	}

	public DoubleField getFifResidualInstrRelField() {
		return AttrPerfEffectsType.FIF_RESIDUAL_INSTR;
	}

	public DoubleField getMarketExcessReturnAbsField() {
		return AttrPerfEffectsType.MARKET_EXCESS_RETURN_ABS;
	}

	public DoubleField getMarketExcessReturnRelField() {
		return AttrPerfEffectsType.MARKET_EXCESS_RETURN;
	}

	/**
	 * Four fields: plain and Instr, each as Abs and Rel.
	 */
	public DoubleField getBenchValoEffectAbsField() {
		return AttrPerfEffectsType.BENCH_VALO_EFFECT_ABS;
	}

	public DoubleField getBenchValoEffectInstrAbsField() {
		return AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR_ABS;
	}

	public DoubleField getBenchValoEffectRelField() {
		return AttrPerfEffectsType.BENCH_VALO_EFFECT;
	}

	public DoubleField getBenchValoEffectInstrRelField() {
		return AttrPerfEffectsType.BENCH_VALO_EFFECT_INSTR;
	}

	/**
	 * Unlike its neighbours this returns a LinkField, so the value stored under it is a link
	 * rather than a double.
	 */
	public LinkField getIsAggregatedField() {
		return AttrPerfEffectsType.IS_AGGREGATED;
	}

	/**
	 * Income and capital returns and contributions come in portfolio and benchmark pairs, eight
	 * fields from here to getBenchCapitalContribField.
	 */
	public DoubleField getIncomeReturnField() {
		return AttrPerfEffectsType.INCOME_RETURN;
	}

	public DoubleField getCapitalReturnField() {
		return AttrPerfEffectsType.CAPITAL_RETURN;
	}

	public DoubleField getBenchIncomeReturnField() {
		return AttrPerfEffectsType.BENCH_INCOME_RETURN;
	}

	public DoubleField getBenchCapitalReturnField() {
		return AttrPerfEffectsType.BENCH_CAPITAL_RETURN;
	}

	public DoubleField getIncomeContribField() {
		return AttrPerfEffectsType.INCOME_CONTRIB;
	}

	public DoubleField getCapitalContribField() {
		return AttrPerfEffectsType.CAPITAL_CONTRIB;
	}

	public DoubleField getBenchIncomeContribField() {
		return AttrPerfEffectsType.BENCH_INCOME_CONTRIB;
	}

	public DoubleField getBenchCapitalContribField() {
		return AttrPerfEffectsType.BENCH_CAPITAL_CONTRIB;
	}

	/**
	 * Named without the Field suffix, yet it returns a DoubleField like the other getters.
	 */
	public DoubleField getMutualFundFees() {
		return AttrPerfEffectsType.MUTUAL_FUND_FEES;
	}

	/**
	 * Portfolio currency contributions, one constant per part of the currency return plus the
	 * hedged total.
	 */
	public DoubleField getPortfCurrencyContribField() {
		return AttrPerfEffectsType.PORTF_CURRENCY_CONTRIB;
	}

	public DoubleField getPortfSpotContribField() {
		return AttrPerfEffectsType.PORTF_SPOT_CONTRIB;
	}

	public DoubleField getPortfForwardPremiumContribField() {
		return AttrPerfEffectsType.PORTF_FWD_PREMIUM_CONTRIB;
	}

	public DoubleField getPortfCurrencySurpriseContribField() {
		return AttrPerfEffectsType.PORTF_CCY_SURPRISE_CONTRIB;
	}

	public DoubleField getPortfResidualCurrencyContribField() {
		return AttrPerfEffectsType.PORTF_RESIDUAL_CCY_CONTRIB;
	}

	public DoubleField getPortfExpectedHedgedContribField() {
		return AttrPerfEffectsType.PORTF_EXPECT_HEDGED_CONTRIB;
	}

	public DoubleField getPortfHedgedCurrencyContribField() {
		return AttrPerfEffectsType.PORTF_HEDGED_CURRENCY_CONTRIB;
	}

	/**
	 * Relative weight in the currency sector for the hedged portfolio; its benchmark twin is
	 * getBenchHedgedRelWeightInCurrencySectorField.
	 */
	public DoubleField getPortfHedgedRelWeightInCurrencySectorField() {
		return AttrPerfEffectsType.PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR;
	}

	/**
	 * Benchmark versions of the portfolio currency contribution fields, each a separate constant.
	 */
	public DoubleField getBenchCurrencyContribField() {
		return AttrPerfEffectsType.BENCH_CURRENCY_CONTRIB;
	}

	public DoubleField getBenchSpotContribField() {
		return AttrPerfEffectsType.BENCH_SPOT_CONTRIB;
	}

	public DoubleField getBenchForwardPremiumContribField() {
		return AttrPerfEffectsType.BENCH_FWD_PREMIUM_CONTRIB;
	}

	public DoubleField getBenchCurrencySurpriseContribField() {
		return AttrPerfEffectsType.BENCH_CCY_SURPRISE_CONTRIB;
	}

	public DoubleField getBenchResidualCurrencyContribField() {
		return AttrPerfEffectsType.BENCH_RESIDUAL_CCY_CONTRIB;
	}

	public DoubleField getBenchExpectedHedgedContribField() {
		return AttrPerfEffectsType.BENCH_EXPECT_HEDGED_CONTRIB;
	}

	public DoubleField getBenchHedgedRelWeightInCurrencySectorField() {
		return AttrPerfEffectsType.BENCH_HEDGED_REL_WEIGHT_IN_CCY_SECTOR;
	}

	public DoubleField getBenchHedgedCurrencyContribField() {
		return AttrPerfEffectsType.BENCH_HEDGED_CURRENCY_CONTRIB;
	}

	/**
	 * Excess currency contributions exist only as Abs fields; this class offers no Rel variant for
	 * them.
	 */
	public DoubleField getExcessCurrencyContribAbsField() {
		return AttrPerfEffectsType.EXCESS_CURRENCY_CONTRIB_ABS;
	}

	public DoubleField getExcessHedgedCurrencyContribAbsField() {
		return AttrPerfEffectsType.EXCESS_HEDGED_CURRENCY_CONTRIB_ABS;
	}

	/**
	 * Fifteen free value getters, FREE_VALUE_1 to FREE_VALUE_15, each returning its own
	 * DoubleField; this class gives them no meaning, and like getMutualFundFees they omit the
	 * Field suffix.
	 */
	public DoubleField getFreeValue1() {
		return AttrPerfEffectsType.FREE_VALUE_1;
	}

	public DoubleField getFreeValue2() {
		return AttrPerfEffectsType.FREE_VALUE_2;
	}

	public DoubleField getFreeValue3() {
		return AttrPerfEffectsType.FREE_VALUE_3;
	}

	public DoubleField getFreeValue4() {
		return AttrPerfEffectsType.FREE_VALUE_4;
	}

	public DoubleField getFreeValue5() {
		return AttrPerfEffectsType.FREE_VALUE_5;
	}

	public DoubleField getFreeValue6() {
		return AttrPerfEffectsType.FREE_VALUE_6;
	}

	public DoubleField getFreeValue7() {
		return AttrPerfEffectsType.FREE_VALUE_7;
	}

	public DoubleField getFreeValue8() {
		return AttrPerfEffectsType.FREE_VALUE_8;
	}

	public DoubleField getFreeValue9() {
		return AttrPerfEffectsType.FREE_VALUE_9;
	}

	public DoubleField getFreeValue10() {
		return AttrPerfEffectsType.FREE_VALUE_10;
	}

	public DoubleField getFreeValue11() {
		return AttrPerfEffectsType.FREE_VALUE_11;
	}

	public DoubleField getFreeValue12() {
		return AttrPerfEffectsType.FREE_VALUE_12;
	}

	public DoubleField getFreeValue13() {
		return AttrPerfEffectsType.FREE_VALUE_13;
	}

	public DoubleField getFreeValue14() {
		return AttrPerfEffectsType.FREE_VALUE_14;
	}

	/**
	 * Highest numbered free value; another slot needs a new AttrPerfEffectsType constant first,
	 * because each getter here only returns an existing one.
	 */
	public DoubleField getFreeValue15() {
		return AttrPerfEffectsType.FREE_VALUE_15;
	}
}
