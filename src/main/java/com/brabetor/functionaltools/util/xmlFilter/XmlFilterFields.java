/*
 * Holds three fixed lists of metamodel fields taken from PortfolioType and BenchmarkType, exposed
 * as public static arrays with no methods and no other state.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Each array is filled once, when the class is initialised, and keeps its entries in the order
 * written. The main portfolio list holds 19 fields, and the benchmark list holds 13. The two
 * portfolio lists name different constants, so a field appears in only one of them. The benchmark
 * list starts with its name and code, followed by FREE_DATE 1 to 3, FREE_CARAC 1 to 5 and FREE_NUM
 * 1 to 3.
 */
public class XmlFilterFields
{
	// Portfolio fields referent to characteristics
	public static final Field[] PORTFOLIO_MAIN_CHARAC_FIELDS = new Field[] {
		PortfolioType.NAME
		, PortfolioType.CODE
		, PortfolioType.CURRENCY_ID
		, PortfolioType.COUNTRY_ID
		, PortfolioType.FREQUENCY_ID
		, PortfolioType.PORTF_CREATION_DATE
		, PortfolioType.PORTF_TRACKING_DATE
		, PortfolioType.PORTF_END_INVEST_DATE
		, PortfolioType.FUND_TYPE_ID
		, PortfolioType.JURIDICAL_FORM_TYPE_ID
		, PortfolioType.SHARE_NAV_VALUATION_TYPE_ID
		, PortfolioType.PORTF_RISK_LEVEL
		, PortfolioType.MAIN_MANAGER_ID
		, PortfolioType.MANAGEMENT_TYPE_ID
		, PortfolioType.DISCRETIONARY_TYPE
		, PortfolioType.FEE_PAYING_TYPE
		, PortfolioType.RESTRUCTURING_TYPE
		, PortfolioType.GIPS_USED
		, PortfolioType.VINTAGE_YEAR
		};

	/**
	 * The remaining portfolio characteristic fields, kept apart from the main list above.
	 */
	public static final Field[] PORTFOLIO_OTHER_CHARAC_FIELDS = new Field[] {
		PortfolioType.VALUATION_DAY_ID
		, PortfolioType.AGREEMENT_DATE
		, PortfolioType.PORTF_DEPOSIT_DATE
		, PortfolioType.PORTF_BEGIN_INVEST_DATE
		, PortfolioType.PORTF_CLOSING_DATE
		, PortfolioType.DATA_SUPPLY_DELAY
		, PortfolioType.INSTR_DATA_PROVIDER_ID
		, PortfolioType.CUR_DATA_PROVIDER_ID
		, PortfolioType.OTC_DATA_PROVIDER_ID
		, PortfolioType.VALORISATOR_T_ID
		, PortfolioType.CUSTODIAN_ID
		, PortfolioType.AUDITOR_ID
		, PortfolioType.COB_CATEGORY_TYPE_ID
		, PortfolioType.JUR_T_ID
		, PortfolioType.JURIDICAL_TYPE_ID
		, PortfolioType.JURIDICAL_RIGHT_ID
		, PortfolioType.PORTF_GUARANTEE_END_DATE
		, PortfolioType.GUARANTEE_TYPE_ID
		, PortfolioType.PORTF_GUARANTEE_LEVEL
		, PortfolioType.CHIEF_MANAGER_ID
		, PortfolioType.PRESIDENT_ID
		, PortfolioType.FUND_MANAGER_ID2
		, PortfolioType.FUND_MANAGER_ID3
		, PortfolioType.REPORT_ANALYST_ID
		, PortfolioType.CLIENT_TYPE_ID
		, PortfolioType.CLI_T_ID
		, PortfolioType.MANAGE_FORM_ID
		, PortfolioType.MANAGEMENT_PROCESS_ID
		, PortfolioType.MANAG_STYLE_ID
		, PortfolioType.FREE_NUM_1
		, PortfolioType.FREE_NUM_2
		, PortfolioType.FREE_NUM_3
		, PortfolioType.FREE_DATE_1
		, PortfolioType.FREE_DATE_2
		, PortfolioType.FREE_DATE_3
		, PortfolioType.FREE_DATE_4
		, PortfolioType.FREE_DATE_5
		, PortfolioType.FREE_CARAC_1
		, PortfolioType.FREE_CARAC_2
		, PortfolioType.FREE_CARAC_3
		, PortfolioType.FREE_CARAC_4
		, PortfolioType.FREE_CARAC_5
		, PortfolioType.NAV_PRICE_ASSOC_ID
		, PortfolioType.SOURCE_HOLDING_ID
		, PortfolioType.VALUATED_ON_SUNDAY
		, PortfolioType.IS_ALIVE
		};


	// Benchmark fields referent to characteristics
	public static final Field[] BENCHMARK_CHARAC_FIELDS = new Field[] {
		BenchmarkType.BENCH_NAME
		, BenchmarkType.BENCH_CODE
		, BenchmarkType.FREE_DATE_1
		, BenchmarkType.FREE_DATE_2
		, BenchmarkType.FREE_DATE_3
		, BenchmarkType.FREE_CARAC_1
		, BenchmarkType.FREE_CARAC_2
		, BenchmarkType.FREE_CARAC_3
		, BenchmarkType.FREE_CARAC_4
		, BenchmarkType.FREE_CARAC_5
		, BenchmarkType.FREE_NUM_1
		, BenchmarkType.FREE_NUM_2
		, BenchmarkType.FREE_NUM_3};
}
