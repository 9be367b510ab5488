/*
 * Builds nine total-return table layouts and attaches each to
 * TotalReturnResultsTableType.INSTANCE. Each layout is a TableModelInstance made from a numeric id
 * and two text labels, then filled with field constants from TotalReturnResultsTableType.
 * registerAllInitialInstances is the only entry point and calls one private builder per layout, so
 * ids 300120 to 300128 are handed to TableModelInstanceType.addInstance in ascending order. The
 * class keeps no state of its own, and only the first layout is also registered as the type's
 * static default model.
 */
package com.brabetor.tablemodel.restitution.totalreturn;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

/**
 * Holds no fields and is never instantiated by the code shown; all behaviour is in static methods,
 * so every builder creates a fresh TableModelInstance on each call.
 */
public class TotalReturnResultsTableInstances {

	/**
	 * Calls each builder once, A through I. Nothing here guards against a second call, so calling
	 * this twice would pass new instances carrying the same ids to addInstance again, and would
	 * register model A as default a second time; whether that is rejected or duplicated depends on
	 * TableModelInstanceType and TableModelInstanceUtils.
	 */
	public static void registerAllInitialInstances() {
		createModelA();
		createModelB();
		createModelC();
		createModelD();
		createModelE();
		createModelF();
		createModelG();
		createModelH();
		createModelI();
	}

	/**
	 * Layout 300120 holds per-period results rather than indicators: it identifies the row by
	 * entity type, entity, REF_ID, currencies, NAV association, NAV type, frequency and valuation
	 * type, bounds it by PERF_BEGIN_DATE and PERF_END_DATE, then lists portfolio net, gross and
	 * annualised returns, the after-tax pre- and post-liquidation variants, the NAV at both ends,
	 * and the reference net returns and values.
	 */
	private static void createModelA() {
		TableModelInstance instance = new TableModelInstance(300120, "Perf Externes", "Total return");
		// Each constant is cast to Field so that add is resolved against the Field type whatever
		// the constant's declared type is; a new column added to any builder needs the same cast
		// to match.
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.REF_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID);
		instance.add((Field) TotalReturnResultsTableType.NAV_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.VALUATION_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.PERF_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_NET);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_GROSS);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS);
		instance.add((Field) TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN);
		instance.add((Field) TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN);
		instance.add((Field) TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_RETURN);
		instance.add((Field) TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_NAV_BEGIN);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_NAV_END);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_NET);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_ANNUAL_NET);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_VALUE_BEGIN);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_VALUE_END);
		// Attaches the finished layout to the results table type; every builder ends with this
		// call, and a layout built without it is simply discarded when the method returns.
		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
		// Only model A reaches this call, so it is the single layout this class marks as the
		// static default for TotalReturnResultsTableType.INSTANCE; the layout is attached to the
		// type just before it is registered as default.
		TableModelInstanceUtils.registerStaticDefaultModel(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300121 opens with the seven fields shared by most indicator layouts (entity type,
	 * entity, currency, performance currency, frequency, INDIC_BEGIN_DATE, INDIC_END_DATE). It
	 * then lists portfolio and reference return statistics side by side: flat and annualised
	 * returns, best and worst elementary returns, profit frequencies and average returns, plus
	 * excess-return extremes and their positive frequency.
	 */
	private static void createModelB() {
		TableModelInstance instance = new TableModelInstance(300121, "Indicateurs - Perf", "Statistics - Return");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_FLAT);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_ANNUALISED);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_ELEM_MAX);
		instance.add((Field) TotalReturnResultsTableType.PTF_PERF_ELEM_MIN);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_FLAT);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_ANNUALISED);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_ELEM_MAX);
		instance.add((Field) TotalReturnResultsTableType.REF_PERF_ELEM_MIN);
		instance.add((Field) TotalReturnResultsTableType.EXCESS_RETURN_MAX);
		instance.add((Field) TotalReturnResultsTableType.EXCESS_RETURN_MIN);
		instance.add((Field) TotalReturnResultsTableType.PTF_FREQ_PROFIT_ABS);
		instance.add((Field) TotalReturnResultsTableType.REF_FREQ_PROFIT_ABS);
		instance.add((Field) TotalReturnResultsTableType.FREQ_POS_EXCESS_RETURN);
		instance.add((Field) TotalReturnResultsTableType.PTF_AVG_RETURN);
		instance.add((Field) TotalReturnResultsTableType.PTF_AVG_RETURN_ANNUALISED);
		instance.add((Field) TotalReturnResultsTableType.REF_AVG_RETURN);
		instance.add((Field) TotalReturnResultsTableType.REF_AVG_RETURN_ANNUALISED);

		// Attached to the type but not registered as default, like every layout after model A.
		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300122 reuses the seven-field indicator prefix and adds risk and regression
	 * statistics: portfolio and reference volatility, tracking error, covariance, overall, bear
	 * and bull beta, alpha, overall, bear and bull correlation, R2, and specific and systematic
	 * risk.
	 */
	private static void createModelC() {
		TableModelInstance instance = new TableModelInstance(300122, "Indicateurs - Stat", "Statistics - Stat");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_VOLATILITY);
		instance.add((Field) TotalReturnResultsTableType.REF_VOLATILITY);
		instance.add((Field) TotalReturnResultsTableType.TRACKING_ERROR);
		instance.add((Field) TotalReturnResultsTableType.COVARIANCE);
		instance.add((Field) TotalReturnResultsTableType.BETA);
		instance.add((Field) TotalReturnResultsTableType.BEAR_BETA);
		instance.add((Field) TotalReturnResultsTableType.BULL_BETA);
		instance.add((Field) TotalReturnResultsTableType.ALPHA);
		instance.add((Field) TotalReturnResultsTableType.CORRELATION_COEFF);
		instance.add((Field) TotalReturnResultsTableType.BEAR_CORRELATION);
		instance.add((Field) TotalReturnResultsTableType.BULL_CORRELATION);
		instance.add((Field) TotalReturnResultsTableType.R2);
		instance.add((Field) TotalReturnResultsTableType.SPECIFIC_RISK);
		instance.add((Field) TotalReturnResultsTableType.SYSTEMATIC_RISK);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300123 reuses the indicator prefix and adds six risk-adjusted ratios; only the Sharpe
	 * ratio appears for both portfolio and reference, while Treynor, Jensen, information ratio and
	 * M_SQUARED appear once each.
	 */
	private static void createModelD() {
		TableModelInstance instance = new TableModelInstance(300123, "Indicateurs - Ratio", "Statistics - Ratio");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_SHARPE_RATIO);
		instance.add((Field) TotalReturnResultsTableType.REF_SHARPE_RATIO);
		instance.add((Field) TotalReturnResultsTableType.TREYNOR_RATIO);
		instance.add((Field) TotalReturnResultsTableType.JENSEN_RATIO);
		instance.add((Field) TotalReturnResultsTableType.INFO_RATIO);
		instance.add((Field) TotalReturnResultsTableType.M_SQUARED);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300124 covers value-at-risk: parametric, Cornish-Fisher and conditional VaR, each
	 * once for the portfolio and once for the reference.
	 */
	private static void createModelE() {
		TableModelInstance instance = new TableModelInstance(300124, "Indicateurs - VaR", "Statistics - VaR");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		// Among the nine layouts, only this one carries PERF_FREQUENCY_ID next to FREQUENCY_ID, so
		// its prefix has eight fields instead of seven, inserted before the indicator dates.
		instance.add((Field) TotalReturnResultsTableType.PERF_FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_VAR_PARAM);
		instance.add((Field) TotalReturnResultsTableType.REF_VAR_PARAM);
		instance.add((Field) TotalReturnResultsTableType.PTF_VAR_CORNISH_FISHER);
		instance.add((Field) TotalReturnResultsTableType.REF_VAR_CORNISH_FISHER);
		instance.add((Field) TotalReturnResultsTableType.PTF_CVAR);
		instance.add((Field) TotalReturnResultsTableType.REF_CVAR);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300125 reuses the seven-field prefix and adds distribution-shape statistics in
	 * portfolio and reference pairs: semi-volatility, skewness, kurtosis and the Jarque-Bera test,
	 * with SEMI_TRACKING_ERROR as the only unpaired column.
	 */
	private static void createModelF() {
		TableModelInstance instance = new TableModelInstance(300125, "Indicateurs - HF Stat", "Statistics - HF Stat");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_SEMI_VOLATILITY);
		instance.add((Field) TotalReturnResultsTableType.REF_SEMI_VOLATILITY);
		instance.add((Field) TotalReturnResultsTableType.SEMI_TRACKING_ERROR);
		instance.add((Field) TotalReturnResultsTableType.PTF_SKEWNESS);
		instance.add((Field) TotalReturnResultsTableType.REF_SKEWNESS);
		instance.add((Field) TotalReturnResultsTableType.PTF_KURTOSIS);
		instance.add((Field) TotalReturnResultsTableType.REF_KURTOSIS);
		instance.add((Field) TotalReturnResultsTableType.PTF_JARQUE_BERA_TEST);
		instance.add((Field) TotalReturnResultsTableType.REF_JARQUE_BERA_TEST);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300126 reuses the prefix; Calmar and Omega ratios come in portfolio and reference
	 * pairs, while SORTINO_RATIO, STUTZER_RATIO and SHARPE_OMEGA_RATIO appear once each.
	 */
	private static void createModelG() {
		TableModelInstance instance = new TableModelInstance(300126, "Indicateurs - HF Ratio", "Statistics - HF Ratio");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.SORTINO_RATIO);
		instance.add((Field) TotalReturnResultsTableType.PTF_CALMAR_RATIO);
		instance.add((Field) TotalReturnResultsTableType.REF_CALMAR_RATIO);
		instance.add((Field) TotalReturnResultsTableType.STUTZER_RATIO);
		instance.add((Field) TotalReturnResultsTableType.PTF_OMEGA_RATIO);
		instance.add((Field) TotalReturnResultsTableType.REF_OMEGA_RATIO);
		instance.add((Field) TotalReturnResultsTableType.SHARPE_OMEGA_RATIO);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300127 reuses the prefix and lists drawdown figures as portfolio and reference pairs:
	 * current drawdown, maximum drawdown, maximum loss, drawdown delay and recovery delay, ten
	 * columns in all.
	 */
	private static void createModelH() {
		TableModelInstance instance = new TableModelInstance(300127, "Indicateurs - Drawdown", "Statistics - Drawdown");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.INDIC_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.INDIC_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PTF_DRAWDOWN);
		instance.add((Field) TotalReturnResultsTableType.REF_DRAWDOWN);
		instance.add((Field) TotalReturnResultsTableType.PTF_MAX_DRAWDOWN);
		instance.add((Field) TotalReturnResultsTableType.REF_MAX_DRAWDOWN);
		instance.add((Field) TotalReturnResultsTableType.PTF_MAX_LOSS);
		instance.add((Field) TotalReturnResultsTableType.REF_MAX_LOSS);
		instance.add((Field) TotalReturnResultsTableType.PTF_DRAWDOWN_DELAY);
		instance.add((Field) TotalReturnResultsTableType.REF_DRAWDOWN_DELAY);
		instance.add((Field) TotalReturnResultsTableType.PTF_RECOVERY_DELAY);
		instance.add((Field) TotalReturnResultsTableType.REF_RECOVERY_DELAY);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}

	/**
	 * Layout 300128 replaces the indicator dates with KIID_BEGIN_DATE and KIID_END_DATE after the
	 * five shared identifying fields. It then gives SRRI and volatility for three sources
	 * (portfolio, benchmark and proxy), followed by the proxy date, fund type, global VaR and VaR
	 * horizon.
	 */
	private static void createModelI() {
		TableModelInstance instance = new TableModelInstance(300128, "KIID", "KIID");
		instance.add((Field) TotalReturnResultsTableType.ENTITY_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.ENTITY_ID);
		instance.add((Field) TotalReturnResultsTableType.CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.PERF_CURRENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.FREQUENCY_ID);
		instance.add((Field) TotalReturnResultsTableType.KIID_BEGIN_DATE);
		instance.add((Field) TotalReturnResultsTableType.KIID_END_DATE);
		instance.add((Field) TotalReturnResultsTableType.PORTF_KIID_SRRI);
		instance.add((Field) TotalReturnResultsTableType.PORTF_KIID_VOLAT);
		instance.add((Field) TotalReturnResultsTableType.BENCH_KIID_SRRI);
		instance.add((Field) TotalReturnResultsTableType.BENCH_KIID_VOLAT);
		instance.add((Field) TotalReturnResultsTableType.PROXY_KIID_SRRI);
		instance.add((Field) TotalReturnResultsTableType.PROXY_KIID_VOLAT);
		instance.add((Field) TotalReturnResultsTableType.PROXY_DATE);
		instance.add((Field) TotalReturnResultsTableType.KIID_FUND_TYPE_ID);
		instance.add((Field) TotalReturnResultsTableType.KIID_GLOBAL_VAR);
		instance.add((Field) TotalReturnResultsTableType.KIID_VAR_HORIZON);

		TableModelInstanceType.addInstance(instance, TotalReturnResultsTableType.INSTANCE);
	}
}
