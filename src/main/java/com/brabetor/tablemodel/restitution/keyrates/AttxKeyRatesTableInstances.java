/*
 * Builds the column layouts for one table type, AttxKeyRatesTableType.INSTANCE, and registers them
 * with TableModelInstanceType. There are eight layouts: absolute effects, portfolio, benchmark,
 * difference, duration key rates, curve key rates, and begin and end indicators. Each builder
 * creates a TableModelInstance with a numeric id and a French and an English label, appends the
 * constants of AttxKeyRatesTableType one by one, and ends by handing the instance to
 * TableModelInstanceType.addInstance. Six of the builders start with the same six portfolio and
 * benchmark weight, return and contribution columns from a shared helper. Only the
 * absolute-effects layout is also registered as the static default model.
 */
package com.brabetor.tablemodel.restitution.keyrates;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

/**
 * Holds no state: every member is static, and each builder keeps its instance in a local variable
 * until it passes it to the registry. Adding a new layout means writing a builder here and calling
 * it from registerAllInitialInstances.
 */
class AttxKeyRatesTableInstances {

	/**
	 * Builds and registers all eight layouts in a fixed order, one builder per line. Each call
	 * creates new TableModelInstance objects, and the method keeps no flag to record that it has
	 * already run. What a second call does with the repeated ids depends entirely on
	 * TableModelInstanceType.addInstance.
	 */
	public static void registerAllInitialInstances() {
		// Runs first, and it is the only builder that also calls registerStaticDefaultModel. The
		// default model is therefore registered before any of the other seven layouts exist.
		createModelForAbsoluteEffects();
		createModelForPortfolioEffects();
		createModelForBenchmarkEffects();
		createModelForDiffEffects();
		// The two key-rate layouts, duration (300074) and curve (300075), follow the four effect
		// layouts (300070 to 300073).
		createModelForDurationKeyRates();
		createModelForCurveKeyRates();
		// The indicator layouts use ids 300101 and 300102, outside the 300070 to 300075 block. A
		// new layout must take an id that none of these eight already use.
		createModelForBeginIndicators();
		createModelForEndIndicators();
	}

	/**
	 * Absolute-effects layout with id 300070: the six shared columns plus 42 ABS_ columns, 48
	 * fields in total. Unlike the other builders, it finishes by registering itself as the static
	 * default model for the table type.
	 */
	private static void createModelForAbsoluteEffects() {
		// The constructor takes the numeric id, then the French label, then the English label.
		// Every builder in this class uses that same argument order.
		TableModelInstance instance = new TableModelInstance(300070, "Effets absolus", "Absolute Effects");
		// The shared columns go in first, so the six weight, return and contribution fields lead
		// this layout. The ABS_ fields are added after them.
		addMainReturnsAndWeights(instance);
		// Each constant is cast to Field before add. If a constant is not a Field at run time, the
		// cast throws ClassCastException, and this registration stops partway through.
		instance.add((Field) AttxKeyRatesTableType.ABS_TOTAL_DECOMP_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_MARKET_MANAGER_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_GOV_CARRY);
		instance.add((Field) AttxKeyRatesTableType.ABS_CREDIT_CARRY);
		instance.add((Field) AttxKeyRatesTableType.ABS_SWAP_CARRY);
		instance.add((Field) AttxKeyRatesTableType.ABS_INFLATION_CARRY);
		instance.add((Field) AttxKeyRatesTableType.ABS_PRICE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_GLOBAL_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_OVERALL_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_MARKET_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_CONVEXITY);
		instance.add((Field) AttxKeyRatesTableType.ABS_TREASURY_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.ABS_VOLATILITY);
		instance.add((Field) AttxKeyRatesTableType.ABS_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_GOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_EXP_COUNTRY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_EMD_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_NONGOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_SWAP_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_SWAP_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.ABS_SWAP_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.ABS_LOAS_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.ABS_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.ABS_SECT_QUAL_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_OVERALL_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.ABS_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_PREPAYMENT_RISK);
		instance.add((Field) AttxKeyRatesTableType.ABS_MBS_SPREAD);
		instance.add((Field) AttxKeyRatesTableType.ABS_EXP_INFLATION_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.ABS_MODEL_RESIDUAL);
		// The currency block here is currency return, spot currency return, cost of carry, FX
		// hedge and cross effect. This is the same group and order that the portfolio, benchmark
		// and difference layouts use.
		instance.add((Field) AttxKeyRatesTableType.ABS_CURRENCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_SPOT_CCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_COST_OF_CARRY);
		instance.add((Field) AttxKeyRatesTableType.ABS_FX_HEDGE_ASSET);
		instance.add((Field) AttxKeyRatesTableType.ABS_CROSS_EFFECT);
		// This layout ends with the three local-return fields: capital, income and paydown. The
		// portfolio and benchmark layouts instead place paydown, capital and income contributions
		// before the model residual.
		instance.add((Field) AttxKeyRatesTableType.ABS_CAPITAL_LOCAL_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_INCOME_LOCAL_RETURN);
		instance.add((Field) AttxKeyRatesTableType.ABS_PAYDOWN_RETURN_LOCAL);
		// The instance is complete before it is added, because every add call comes first. Fields
		// appended after this line would be appended to an instance the registry already holds.
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
		// Called only here, after addInstance, so the default model is an instance that the table
		// type already knows about. None of the other seven layouts makes this call.
		TableModelInstanceUtils.registerStaticDefaultModel(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * Appends the six columns that six of the eight layouts begin with: portfolio weight, return
	 * and contribution, then benchmark weight, return and contribution. The begin and end
	 * indicator layouts do not call it. Changing this helper therefore changes the leading columns
	 * of the absolute, portfolio, benchmark, difference, duration and curve layouts together.
	 */
	private static void addMainReturnsAndWeights(TableModelInstance instance) {
		// The portfolio triple comes first and the benchmark triple second. The same weight,
		// return, contribution order is used within each triple.
		instance.add((Field) AttxKeyRatesTableType.PTF_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.PTF_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_CONTRIB);
		// The benchmark triple mirrors the portfolio triple, using the BMK_ constants.
		instance.add((Field) AttxKeyRatesTableType.BMK_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.BMK_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_CONTRIB);
	}

	/**
	 * Portfolio layout with id 300071: the six shared columns plus 45 PTF_ columns, 51 fields in
	 * total. It is added to the table type but is not registered as the default.
	 */
	private static void createModelForPortfolioEffects() {
		// The French and English labels differ in wording, so each is given on its own rather than
		// one being derived from the other.
		TableModelInstance instance = new TableModelInstance(300071, "Portefeuille Attribution", "Portfolio Return Attribution");
		addMainReturnsAndWeights(instance);
		// The portfolio layout uses TOTAL_DECOMP_CONTRIB where the absolute layout uses
		// TOTAL_DECOMP_RETURN. Apart from that, the fields from market manager return through
		// expected inflation change follow the absolute order.
		instance.add((Field) AttxKeyRatesTableType.PTF_TOTAL_DECOMP_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.PTF_MARKET_MANAGER_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_GOV_CARRY);
		instance.add((Field) AttxKeyRatesTableType.PTF_CREDIT_CARRY);
		instance.add((Field) AttxKeyRatesTableType.PTF_SWAP_CARRY);
		instance.add((Field) AttxKeyRatesTableType.PTF_INFLATION_CARRY);
		instance.add((Field) AttxKeyRatesTableType.PTF_PRICE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_GLOBAL_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_OVERALL_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_MARKET_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_CONVEXITY);
		instance.add((Field) AttxKeyRatesTableType.PTF_TREASURY_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.PTF_VOLATILITY);
		instance.add((Field) AttxKeyRatesTableType.PTF_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_GOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_EXP_COUNTRY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_EMD_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_NONGOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_SWAP_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_SWAP_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.PTF_SWAP_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.PTF_LOAS_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.PTF_SECT_QUAL_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_OVERALL_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.PTF_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_PREPAYMENT_RISK);
		instance.add((Field) AttxKeyRatesTableType.PTF_MBS_SPREAD);
		instance.add((Field) AttxKeyRatesTableType.PTF_EXP_INFLATION_CHANGE);
		// Paydown, capital and income contributions sit between expected inflation change and
		// model residual. In the absolute layout, the local-return fields come last instead.
		instance.add((Field) AttxKeyRatesTableType.PTF_PAYDOWN_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.PTF_CAPITAL_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.PTF_INCOME_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.PTF_MODEL_RESIDUAL);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURRENCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_SPOT_CCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.PTF_COST_OF_CARRY);
		instance.add((Field) AttxKeyRatesTableType.PTF_FX_HEDGE_ASSET);
		instance.add((Field) AttxKeyRatesTableType.PTF_CROSS_EFFECT);
		// The portfolio layout ends with three fields: valuation effect, trading effect and shift.
		// Of these, the benchmark layout has only valuation effect and shift, and the difference
		// layout has only valuation effect.
		instance.add((Field) AttxKeyRatesTableType.PTF_VALUATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_TRADING_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.PTF_SHIFT);
		// The layout is added without registerStaticDefaultModel. The same holds for every builder
		// except createModelForAbsoluteEffects.
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * Benchmark layout with id 300072: the six shared columns plus 44 BMK_ columns, 50 fields in
	 * total. Its French and English labels begin with the same word.
	 */
	private static void createModelForBenchmarkEffects() {
		TableModelInstance instance = new TableModelInstance(300072, "Benchmark Attribution", "Benchmark Return Attribution");
		addMainReturnsAndWeights(instance);
		// Each BMK_ field takes the same position as its PTF_ counterpart in the portfolio layout,
		// from total decomposed contribution through cross effect.
		instance.add((Field) AttxKeyRatesTableType.BMK_TOTAL_DECOMP_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.BMK_MARKET_MANAGER_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_GOV_CARRY);
		instance.add((Field) AttxKeyRatesTableType.BMK_CREDIT_CARRY);
		instance.add((Field) AttxKeyRatesTableType.BMK_SWAP_CARRY);
		instance.add((Field) AttxKeyRatesTableType.BMK_INFLATION_CARRY);
		instance.add((Field) AttxKeyRatesTableType.BMK_PRICE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_GLOBAL_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_OVERALL_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_MARKET_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_CONVEXITY);
		instance.add((Field) AttxKeyRatesTableType.BMK_TREASURY_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.BMK_VOLATILITY);
		instance.add((Field) AttxKeyRatesTableType.BMK_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_GOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_EXP_COUNTRY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_EMD_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_NONGOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_SWAP_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_SWAP_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.BMK_SWAP_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.BMK_LOAS_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.BMK_SECT_QUAL_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_OVERALL_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.BMK_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_PREPAYMENT_RISK);
		instance.add((Field) AttxKeyRatesTableType.BMK_MBS_SPREAD);
		instance.add((Field) AttxKeyRatesTableType.BMK_EXP_INFLATION_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.BMK_PAYDOWN_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.BMK_CAPITAL_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.BMK_INCOME_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.BMK_MODEL_RESIDUAL);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURRENCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_SPOT_CCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.BMK_COST_OF_CARRY);
		instance.add((Field) AttxKeyRatesTableType.BMK_FX_HEDGE_ASSET);
		instance.add((Field) AttxKeyRatesTableType.BMK_CROSS_EFFECT);
		// The benchmark layout ends with valuation effect and shift. It has no trading-effect
		// field, unlike the portfolio layout.
		instance.add((Field) AttxKeyRatesTableType.BMK_VALUATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.BMK_SHIFT);
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * Difference layout with id 300073: the six shared columns plus 44 columns, 50 fields in
	 * total. Most of its fields are DIFF_ constants, and it holds one REL_ field.
	 */
	private static void createModelForDiffEffects() {
		TableModelInstance instance = new TableModelInstance(300073, "Différence des Effets", "Return Difference");
		addMainReturnsAndWeights(instance);
		// The block starts with total decomposed contribution, as the portfolio and benchmark
		// layouts do.
		instance.add((Field) AttxKeyRatesTableType.DIFF_TOTAL_DECOMP_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.DIFF_MARKET_MANAGER_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CARRY_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_GOV_CARRY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CREDIT_CARRY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SWAP_CARRY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_INFLATION_CARRY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_PRICE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_GLOBAL_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CURVE_CARRY_EFFECT);
		// Here the order is TOTAL_DURATION_EFFECT and then DURATION_EFFECT. The other effect
		// layouts use DURATION_EFFECT followed by OVERALL_DURATION_EFFECT in these two positions.
		instance.add((Field) AttxKeyRatesTableType.DIFF_TOTAL_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_MARKET_DURATION_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CURVE_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CONVEXITY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_TREASURY_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_VOLATILITY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_GOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_EXP_COUNTRY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_EMD_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_NONGOV_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SWAP_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SWAP_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SWAP_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.DIFF_LOAS_SPREAD_EFFECT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SPREAD_ROLLDOWN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SECT_QUAL_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_OVERALL_SPREAD_CHANGE);
		instance.add((Field) AttxKeyRatesTableType.DIFF_IDIOSYNC_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_PREPAYMENT_RISK);
		instance.add((Field) AttxKeyRatesTableType.DIFF_MBS_SPREAD);
		instance.add((Field) AttxKeyRatesTableType.DIFF_EXP_INFLATION_CHANGE);
		// The order here is income, then capital, then paydown return. The portfolio and benchmark
		// layouts add paydown, capital and income contributions in that order instead.
		instance.add((Field) AttxKeyRatesTableType.DIFF_INCOME_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CAPITAL_CONTRIB);
		instance.add((Field) AttxKeyRatesTableType.DIFF_PAYDOWN_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_MODEL_RESIDUAL);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CURRENCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_SPOT_CCY_RETURN);
		instance.add((Field) AttxKeyRatesTableType.DIFF_COST_OF_CARRY);
		instance.add((Field) AttxKeyRatesTableType.DIFF_FX_HEDGE_ASSET);
		instance.add((Field) AttxKeyRatesTableType.DIFF_CROSS_EFFECT);
		// This is the only REL_ constant in the class, placed between cross effect and valuation
		// effect.
		instance.add((Field) AttxKeyRatesTableType.REL_CURRENCY_ALLOC);
		instance.add((Field) AttxKeyRatesTableType.DIFF_VALUATION_EFFECT);
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * Duration key-rate layout with id 300074: the six shared columns plus one ABS_DURATION_KR_
	 * field per tenor, 25 fields in total.
	 */
	private static void createModelForDurationKeyRates() {
		TableModelInstance instance = new TableModelInstance(300074, "Analyse de la Duration", "Duration Analysis");
		addMainReturnsAndWeights(instance);
		// The 19 tenors run from shortest to longest: 1W, 1M, 2M, 3M, 6M, 9M, 1Y, 2Y, 3Y, 4Y, 5Y,
		// 7Y, 10Y, 15Y, 20Y, 25Y, 30Y, 40Y and 50Y. The curve layout repeats this ladder for each
		// of its five groups.
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_1W);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_1M);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_2M);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_3M);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_6M);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_9M);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_1Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_2Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_3Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_4Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_5Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_7Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_10Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_15Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_20Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_25Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_30Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_40Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_DURATION_KR_50Y);
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * Curve key-rate layout with id 300075, the largest in the class. It holds the six shared
	 * columns plus five 19-tenor groups: absolute curve, portfolio duration, portfolio curve,
	 * benchmark duration and benchmark curve. That gives 6 + 5 × 19 = 101 fields.
	 */
	private static void createModelForCurveKeyRates() {
		TableModelInstance instance = new TableModelInstance(300075, "Analyse de la Courbe", "Curve Analysis");
		addMainReturnsAndWeights(instance);
		// The first group is the absolute curve ladder, in the same tenor order as the duration
		// layout's absolute duration ladder.
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_1W);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_1M);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_2M);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_3M);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_6M);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_9M);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_1Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_2Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_3Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_4Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_5Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_7Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_10Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_15Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_20Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_25Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_30Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_40Y);
		instance.add((Field) AttxKeyRatesTableType.ABS_CURVE_KR_50Y);

		// The portfolio group puts the duration ladder first and then the curve ladder. That is 38
		// fields, 1W through 50Y twice.
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_1W);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_1M);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_2M);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_3M);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_6M);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_9M);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_1Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_2Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_3Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_4Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_5Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_7Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_10Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_15Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_20Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_25Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_30Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_40Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_DURATION_KR_50Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_1W);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_1M);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_2M);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_3M);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_6M);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_9M);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_1Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_2Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_3Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_4Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_5Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_7Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_10Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_15Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_20Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_25Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_30Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_40Y);
		instance.add((Field) AttxKeyRatesTableType.PTF_CURVE_KR_50Y);

		// The benchmark group follows the portfolio group's pattern, with the duration ladder then
		// the curve ladder. Any tenor added to one ladder needs a matching line in each of the
		// five groups here and in the duration layout.
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_1W);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_1M);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_2M);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_3M);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_6M);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_9M);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_1Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_2Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_3Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_4Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_5Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_7Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_10Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_15Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_20Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_25Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_30Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_40Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_DURATION_KR_50Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_1W);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_1M);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_2M);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_3M);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_6M);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_9M);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_1Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_2Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_3Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_4Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_5Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_7Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_10Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_15Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_20Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_25Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_30Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_40Y);
		instance.add((Field) AttxKeyRatesTableType.BMK_CURVE_KR_50Y);

		// Registered without the default-model call, so only the six shared columns are common to
		// this layout and the absolute default.
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * Begin-indicator layout with id 300101, built without the shared six columns. It has 31
	 * fields in four blocks: absolute, portfolio, benchmark and difference.
	 */
	private static void createModelForBeginIndicators() {
		TableModelInstance instance = new TableModelInstance(300101, "Indicateurs de début", "Begin Indicators");
		// The absolute block has seven fields: yield to worst, LOAS, OAS, OAD, OASD, OAC and LOAC.
		// It has no weight field, unlike the other three blocks.
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_LOAS);
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_OAS);
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_OAD);
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_OASD);
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_OAC);
		instance.add((Field) AttxKeyRatesTableType.ABS_BEGIN_LOAC);
		// The portfolio, benchmark and difference blocks each start with a begin-weight field,
		// followed by the same seven indicators in the absolute order. That is 8 fields per block,
		// and 7 + 3 × 8 = 31.
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_LOAS);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_OAS);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_OAD);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_OASD);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_OAC);
		instance.add((Field) AttxKeyRatesTableType.PTF_BEGIN_LOAC);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_LOAS);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_OAS);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_OAD);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_OASD);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_OAC);
		instance.add((Field) AttxKeyRatesTableType.BMK_BEGIN_LOAC);
		// The difference block closes the layout and mirrors the benchmark block field for field.
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_LOAS);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_OAS);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_OAD);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_OASD);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_OAC);
		instance.add((Field) AttxKeyRatesTableType.DIFF_BEGIN_LOAC);
		// Added to the same table type as the other layouts. It stands alone, with no
		// default-model registration.
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}

	/**
	 * End-indicator layout with id 300102. It matches the begin layout position for position,
	 * using END_ constants in place of BEGIN_ ones, for 31 fields.
	 */
	private static void createModelForEndIndicators() {
		TableModelInstance instance = new TableModelInstance(300102, "Indicateurs de fin", "End Indicators");
		// As in the begin layout, the absolute block has no weight field, and each later block
		// starts with its end weight.
		instance.add((Field) AttxKeyRatesTableType.ABS_END_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.ABS_END_LOAS);
		instance.add((Field) AttxKeyRatesTableType.ABS_END_OAS);
		instance.add((Field) AttxKeyRatesTableType.ABS_END_OAD);
		instance.add((Field) AttxKeyRatesTableType.ABS_END_OASD);
		instance.add((Field) AttxKeyRatesTableType.ABS_END_OAC);
		instance.add((Field) AttxKeyRatesTableType.ABS_END_LOAC);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_LOAS);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_OAS);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_OAD);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_OASD);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_OAC);
		instance.add((Field) AttxKeyRatesTableType.PTF_END_LOAC);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_LOAS);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_OAS);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_OAD);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_OASD);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_OAC);
		instance.add((Field) AttxKeyRatesTableType.BMK_END_LOAC);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_WEIGHT);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_YIELD_TO_WORST);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_LOAS);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_OAS);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_OAD);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_OASD);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_OAC);
		instance.add((Field) AttxKeyRatesTableType.DIFF_END_LOAC);
		// This is the last layout that registerAllInitialInstances builds, so after this call the
		// table type holds all eight layouts.
		TableModelInstanceType.addInstance(instance, AttxKeyRatesTableType.INSTANCE);
	}
}
