package com.brabetor.treatments.repository;

/**
 * Every field here is implicitly public, static and final. Each one is a compile-time constant, so
 * callers copy its value into their own class files when they compile; after changing a number,
 * recompile every class that uses it. No two names share a value, so each number identifies
 * exactly one treatment. Keep it that way: a reused number would make two treatments
 * indistinguishable wherever these ints are compared.
 */
public interface Signatures {
	/**
	 * The numbering is not contiguous and not ordered by name. The gaps (17 to 20, 28, 31, 32, 40
	 * and others) are not assigned here, and values elsewhere in the file, such as 277 and 274,
	 * are placed out of numeric order. Before adding a constant, search the whole file for the
	 * number, not just its neighbours.
	 */
	int ASSET_BREAKDOWN_PORTFOLIO = 0;
	/**
	 * A LOT variant does not follow one fixed offset from its base. Here it is base + 1 (0 and 1),
	 * but elsewhere it is base * 10 (63 and 630), base * 100 (56 and 5600), or an unrelated number
	 * (FIA_CHECK... 269 and 270, RISK_AMPERE 220 and 22000). Look up the pair by name rather than
	 * computing it.
	 */
	int ASSET_BREAKDOWN_PORTFOLIO_LOT = 1;
	int ASSET_BREAKDOWN_SETTING = 2; 
	int CHECK_CLASSIFICATION_INDEX_UD_SEGMENT = 3; 
	int CHECK_CLASSIFICATION_PORTFOLIO = 4; 
	int CHECK_CLASSIFICATION_PORTFOLIO_UD_SEGMENT = 5; 
	int CHECK_FILTERED_INDEX_COEF = 6; 
	int DATA_IMPORT_ON_SESSION = 7; 
	int DATA_IMPORT_WITH_XML = 8; 
	int EQUITY_ATTRIB = 9;          // equity attribution
	int EQUITY_ATTRIB_LOT = 10;          // equity attribution
	int FIA = 11;                   // fixed income attribution
	int FIA_LOT = 12;                   // fixed income attribution
	int GUISE_ON_PTF = 13; 		// guise on a portfolio
	int GUISE_ON_SHARE = 14;          // guise on a share
	int NET_VALUE_CONTROL_TREATMENT = 15; // Net value control on portfolio
	int NET_VALUE_CONTROL_TREATMENT_LOT = 16; // Net value control on portfolio
	int PURGE_DI_ON_SESSION = 21; 	// purge user upload data in db
	int PURGE_DI_ON_STREAM = 22; 	// purge user upload data in file
	int PURGE_EQUITY = 23; 	        // purge equity attribution
	int PURGE_FIA = 24; 		// purge fixed income attribution
	int PURGE_INSPECTION_ON_INDEX = 25; // purge guise for an index
	int PURGE_INSPECTION_ON_PORTFOLIO = 26; // purge guise for a portfolio
	int PURGE_INSPECTION_ON_YIELD_CURVE = 27; // purge guise for a yield curve
	int ASSET_ALLOCATION = 29; 	// asset allocation
	int ASSET_ALLOCATION_LOT = 30; 	// asset allocation
	/**
	 * This number sits far from the other purge values around it, at 277, next to TOTAL_RETURN =
	 * 274 and KIID = 276 further down.
	 */
	int PURGE_TOTAL_RETURN = 277; 	// purge total return results
	int PURGE_TREATMENTS = 33; 	// purge the results of treatments for a date
	int REPORT_DELIVERY = 34; 	// delivery for report
	int REPORT_GENERATOR = 35; 	// report generation
	int RETRY_GENERATION = 36; 	
	int RISK_EX_ANTE = 37; 	
	int RISK_EX_POST = 38; 	
	int RISK_EX_POST_LOT = 39; 	
	int SMS_BOND_CONTROL_TREATMENT = 41; 	
	int SMS_BOND_CONTROL_TREATMENT_LOT = 42; 	
	int SMS_CONTROL_TREATMENT = 43; 	
	int SMS_CONTROL_TREATMENT_LOT = 44; 	
	int SMS_SHARE_CONTROL_TREATMENT = 45; 	
	int SMS_SHARE_CONTROL_TREATMENT_LOT = 46; 	
	int TOTAL_RETURN = 274;	
	int INTEGRATION_INFO_CENTRE = 51; 	// integration for info centre
	/**
	 * This is INTEGRATION_INFO_CENTRE times ten. It is not a LOT-style +1 value, because 52 is
	 * already taken by BENCHMARK_VALORIZATION.
	 */
	int INTEGRATION_INFO_CENTRE_BUCKET = 510; 	// integration for info centre
			
	int BENCHMARK_VALORIZATION = 52;             	
	/**
	 * This name differs from CURVE_GENERATION_FROM_TYPE (77) by only one letter, but the two
	 * values are distinct. Pick the right one deliberately.
	 */
	int CURVE_GENERATION_FROM_TYPES = 53; 	// curves generation for Yc
	int CURVE_GENERATION = 54; 	// curves generation for Yc
	int INTEGRATION_FUTUR = 55;             // integration for yc
	/**
	 * This is separate from RISK_EX_ANTE (37) even though the names nearly match. Code testing for
	 * one of them will not match the other.
	 */
	int RISK_EXANTE = 56;                   // Ex-ante risk treatment
	/**
	 * This is base * 100, so 56 becomes 5600.
	 */
	int RISK_EXANTE_LOT = 5600;                   // Ex-ante risk treatment x by x
	int CHECK_DATA_BENCHMARK_VALORIZATION = 57; // check data for valorziation benchmarks treatment
	int INTEGRATION_OSTVLBASE100 = 58; 	// integration for new SI OSTVL BASE 100 process
	/**
	 * This is 58 * 10, but it is named as a separate treatment rather than a LOT form of 58.
	 */
	int BACKFILL = 580; 	// Backfill of the historical funds
	int ADDITIONAL_TREATMENTS = 59;         // To each additional report a specific id is given
	int CHECK_CLASSIFICATION_PORTFOLIO_LOT = 61;	
	int CHECK_CLASSIFICATION_PORTFOLIO_UD_SEGMENT_LOT = 62;
	int INTEGRATION_INDEX_COEF = 63; 	// integration for index coefficients
	int INTEGRATION_INDEX_LOT_COEF = 630; 	// integration for index coefficients
	int INTEGRATION_CASH = 64; 	// Buy Sell treatment
	int INTEGRATION_CASH_LOT = 65; 	// Buy Sell treatment
	int INTEGRATION_CASH_SMS = 66; 	// Buy Sell after valorization
	int INTEGRATION_CASH_SMS_LOT = 67; 	// Buy Sell after valorization
	int INTEGRATION_CASH_CREATE = 68; 	// Buy Sell create
	int INTEGRATION_CASH_CREATE_LOT = 69; 	// Buy Sell create
	int INTEGRATION_CASH_MISSING_HOLDING = 70; 	// Buy Sell missing holding
	int INTEGRATION_CASH_MISSING_HOLDING_LOT = 71; 	// Buy Sell missing holding
	int INTEGRATION_FUTUR_LOT = 73; // integration for yc LOT
	int BENCHMARK_VALORIZATION_LOT = 74; // valorziation benchmarks LOT processus	
	int CHECK_DATA_BENCHMARK_VALORIZATION_LOT = 75; // check data for valorziation benchmarks treatment LOT
	int CURVE_GENERATION_LOT = 76; 	// curves generation for yc LOT
	int CURVE_GENERATION_FROM_TYPE = 77; 	// curves generation for yc
	int BENCHMARK_VALORIZATION_PTF = 81;             
	int MANUAL_VALIDATION = 84;               // manual workflow step validation
	int PTF_VALO_ADJUST = 85; // Portfolio valo adjustment treatment
	int PTF_VALO_ADJUST_LOT = 86; // Portfolio valo adjustment treatment LOT
	int WORKFLOW = 87; // workflow irm for post ta
	/**
	 * This value is out of numeric sequence, at 213 inside the 87 block. Its purge counterpart is
	 * PURGE_WORKFLOW_WITH_CODE = 273.
	 */
	int WORKFLOW_WITH_CODE = 213; // workflow attached to an entity with code
	int CHECK_MISSING_INDEX_LEVEL = 88; // check missing index level
	int CHECK_MISSING_INDEX_LEVEL_LOT = 89; 
	int CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION = 94; // check missing subscr redempt
	int CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION_LOT = 95;
	int CHECK_CLASSIFICATION_CHANGES = 96; // check missing class changes
	int CHECK_CLASSIFICATION_CHANGES_LOT = 97;
	int EQA_CHECK_PTF_SIGNIFICANT_RETURN = 98; // check ptf significant return
	int EQA_CHECK_PTF_SIGNIFICANT_RETURN_LOT = 99; // check ptf significant return
	int EQA_CHECK_ELEMENTARY_RETURN_RECONCILIATION = 100; // check elementary return reconciliation
	int EQA_CHECK_ELEMENTARY_RETURN_RECONCILIATION_LOT = 101;
	int CHECK_TRANSACTION_CONSISTENCY = 102; // check transaction consistency
	int CHECK_TRANSACTION_CONSISTENCY_LOT = 103;
	int CHECK_PTF_MISSING_NAV = 104; // check missing NAV
	int CHECK_PTF_MISSING_NAV_LOT = 105;
	int CHECK_INDEX_CONSTITUENTS_CONSISTENCY= 106; // check index constituents consistency
	int CHECK_INDEX_CONSTITUENTS_CONSISTENCY_LOT = 107;
	int CHECK_INDEX_SIGNIFICANT_RETURNS = 108; // check index significant returns
	int CHECK_INDEX_SIGNIFICANT_RETURNS_LOT = 109;
	int CHECK_PTF_MISSING_HOLDINGS = 110; // check ptf missing holdings
	int CHECK_PTF_MISSING_HOLDINGS_LOT = 111;
	int CHECK_INDEX_RETURN_RECONCILIATION = 112; // index_return_reconciliation
	int CHECK_INDEX_RETURN_RECONCILIATION_LOT = 113; // index_return_reconciliation
	int TRIGGER_WORKFLOW = 114; // 'step go check' new functionalities
	int CHECK_WORKFLOW = 115; // 'step go check' new functionalities
	int CHECK_CURRENCY_MISSING_FX_RATES = 116; // check currency fx rates
	int CHECK_CURRENCY_MISSING_FX_RATES_LOT = 117;
	int PURGE_ASSET_ALLOCATION = 148; 	// purge asset allocation
	int CHECK_PORTFOLIO = 150; 	// check portfolio 
	int CHECK_PORTFOLIO_LOT = 151; 	// check portfolio by lot
	/**
	 * This is 151 * 10. It is a variant of CHECK_PORTFOLIO_LOT's number, not of CHECK_PORTFOLIO's.
	 */
	int CHECK_PORTFOLIO_FROM_FIRM = 1510; 	// check portfolio 
	int CHECK_INDEX = 152; 		// check index
	int CHECK_INDEX_LOT = 153; 	// check index by lot
	
	
	
	int PURGE_RISK_EX_POST = 154; 	// purge risk ex post
	int PURGE_ASSET_BREAKDOWN = 155; 	// purge asset Breakdown
	int PURGE_ASSET_BREAKDOWN_LOT = 156; 	// purge asset Breakdown by lot
	int PURGE_WORKFLOW = 157;				// purge workflow
	int PURGE_WORKFLOW_WITH_CODE = 273;				// purge workflow with attached entity code

	int REPORT_PTF = 158; 			// reports of portfolio
	int REPORT_INDEX = 159; 		// report of index
	int REPORT_BENCH = 160; 		// report of benchmarks
	/**
	 * Declared after 160 but numbered 172, after CHANGE_CLOSED_PERIOD = 161 through
	 * CHECK_GIPS_COMPOSITE = 171.
	 */
	int REPORT = 172; 	// report
	int CHANGE_CLOSED_PERIOD = 161; // change the closing period of a portfolio
	int PURGE_RISK_EX_ANTE = 162; 	// purge risk ex ante
	int PORTFOLIO_REVALUATION = 163;      
	int PORTFOLIO_REVALUATION_LOT = 164;  
	int PRICE_REVALUATION_PREPARATION = 165;
	int INTEGRATION_OPTIM_TABLE = 166; //integration optim table in file
	// GIPS portfolio association check
	int GIPS_CHECK_PORTFOLIOS_ASSOCIATIONS_TREATMENT_FROM_PORTFOLIO = 167; 
	int GIPS_CHECK_PORTFOLIOS_ASSOCIATIONS_TREATMENT_FROM_PORTFOLIO_LOT = 168; 
	/**
	 * In the GIPS block, a FIRM or extra variant often reuses its sibling's number times ten (168
	 * becomes 1680, 169 becomes 1690). The same pattern appears below at 2090, 2110, 2120, 2150
	 * and so on.
	 */
	int GIPS_CHECK_PORTFOLIOS_ASSOCIATIONS_TREATMENT_FROM_FIRM = 1680; 
	int GIPS_CHECK_UNASSIGNED_PTF_IN_FIRM = 169; 
	int GIPS_CHECK_UNASSIGNED_PTF_IN_FIRM_WITH_PTF = 1690; 
	int CHECK_FIRM = 170; 
	int CHECK_GIPS_COMPOSITE = 171; 
	int GIPS_COMPUTE_DATA_PTF = 190;            
	int GIPS_COMPUTE_DATA_PTF_LOT = 191;            
	int GIPS_COMPUTE_DATA_FIRM = 193;            
	int GIPS_PURGE_DATA_PTF = 194;            
	int GIPS_PURGE_DATA_PTF_LOT = 195;            
	int GIPS_PURGE_DATA_FIRM = 197;            
	int PURGE_CHECKS_RESULTS = 198;
	int GIPS_CHECK_UNASSIGNED_COMPOSITE_FROM_COMPOSITE = 200;
	int GIPS_CHECK_UNASSIGNED_COMPOSITE_FROM_FIRM = 211;
	/**
	 * The _LOT value here (2110) is derived from the FIRM value (211), not from the COMPOSITE
	 * value (200).
	 */
	int GIPS_CHECK_UNASSIGNED_COMPOSITE_FROM_COMPOSITE_LOT = 2110;
	int GIPS_COMPUTE_RESULTS_FIRM = 201;            
	int GIPS_COMPUTE_RESULTS_COMPOSITE = 202;            
	/**
	 * The LOT value here is 239, not near 202. Likewise, the purge LOT below is 240 while its base
	 * is 204.
	 */
	int GIPS_COMPUTE_RESULTS_COMPOSITE_LOT = 239;            
	int GIPS_COMPOSITONS_CHANGES_FROM_COMPOSITE = 203; 
	int GIPS_COMPOSITONS_CHANGES_FROM_FIRM = 209;
	int GIPS_COMPOSITONS_CHANGES_FROM_COMPOSITE_LOT = 2090;
	int GIPS_PURGE_RESULTS_COMPOSITE = 204;     
	int GIPS_PURGE_RESULTS_COMPOSITE_LOT = 240;     
	int GIPS_PURGE_RESULTS_FIRM = 205;        
	int GIPS_COMPUTE_AUM_FIRM = 206;            
	int GIPS_PURGE_AUM_FIRM = 207;            
	int ASSIMILATION = 208; 
	int GIPS_COMPOSITE_CHECK_FROM_FIRM = 212;
	int GIPS_COMPOSITE_CHECK_FROM_COMPOSITE_LOT = 2120;
	int GIPS_COMPOSITE_PORTFOLIOS_DISPERSION_FROM_COMPOSITE = 214;
	int GIPS_COMPOSITE_PORTFOLIOS_DISPERSION_FROM_FIRM = 215;
	int GIPS_COMPOSITE_PORTFOLIOS_DISPERSION_FROM_COMPOSITE_LOT = 2150;
	int GIPS_BENCHMARK_PORTFOLIOS_DISPERSION_FROM_COMPOSITE = 216;
	int GIPS_BENCHMARK_PORTFOLIOS_DISPERSION_FROM_FIRM = 217;
	int GIPS_BENCHMARK_PORTFOLIOS_DISPERSION_FROM_COMPOSITE_LOT = 2170;
	int GIPS_COMPOSITE_BENCHMARK_DISPERSION_FROM_COMPOSITE = 218;
	int GIPS_COMPOSITE_BENCHMARK_DISPERSION_FROM_FIRM = 219;
	int GIPS_COMPOSITE_BENCHMARK_DISPERSION_FROM_COMPOSITE_LOT = 2190;
	int GIPS_SPREAD_OF_RETURN_DISPERSION_FROM_COMPOSITE = 223;
	int GIPS_SPREAD_OF_RETURN_DISPERSION_FROM_FIRM = 224;
	int GIPS_SPREAD_OF_RETURN_DISPERSION_FROM_COMPOSITE_LOT = 2240;
	int GIPS_MIN_MAX_ACCOUNT_SIZE_FROM_COMPOSITE = 227;
	int GIPS_MIN_MAX_ACCOUNT_SIZE_FROM_FIRM = 228;
	int GIPS_MIN_MAX_ACCOUNT_SIZE_FROM_COMPOSITE_LOT = 2280;
	int GIPS_COMPOSITE_WITHOUT_BENCHMARK_FROM_COMPOSITE = 396;
	/**
	 * From the COMPOSITE value 396: FIRM = 396 * 10 = 3960, and LOT = 3960 + 1 = 3961.
	 */
	int GIPS_COMPOSITE_WITHOUT_BENCHMARK_FROM_FIRM = 3960;
	int GIPS_COMPOSITE_WITHOUT_BENCHMARK_FROM_COMPOSITE_LOT = 3961;
	
	// Risk Ampere
	int RISK_AMPERE = 220;                   // Ampere risk treatment
	/**
	 * These are 220 * 100 = 22000 and 22000 + 1 = 22001. The purge value is derived from the same
	 * base, not from a purge range.
	 */
	int RISK_AMPERE_LOT = 22000;
	int PURGE_RISK_AMPERE = 22001;
	
	// Portfolio Returns data step
	int GIPS_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK_FROM_PORTFOLIO = 221;
	int GIPS_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK_FROM_PORTFOLIO_LOT = 222;
	/**
	 * The COMPOSITE forms continue from the FIRM value: 222 * 10 = 2220, then 2221 and 2222. The
	 * same scheme is used at 2260 to 2262 and at 2300 to 2302.
	 */
	int GIPS_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK_FROM_FIRM = 2220;
	int GIPS_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK_FROM_COMPOSITE = 2221;
	int GIPS_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK_FROM_COMPOSITE_LOT = 2222;
	
	// Portfolio Returns check step
	int GIPS_PORTFOLIO_RETURNS_CHECK_FROM_PORTFOLIO = 225;
	int GIPS_PORTFOLIO_RETURNS_CHECK_FROM_PORTFOLIO_LOT = 226;
	int GIPS_PORTFOLIO_RETURNS_CHECK_FROM_FIRM = 2260;
	int GIPS_PORTFOLIO_RETURNS_CHECK_FROM_COMPOSITE = 2261;
	int GIPS_PORTFOLIO_RETURNS_CHECK_FROM_COMPOSITE_LOT = 2262;
	
	// Portfolio Returns for benchmarks check step
	int GIPS_PORTFOLIO_RETURNS_BMK_CHECK_FROM_PORTFOLIO = 229;
	int GIPS_PORTFOLIO_RETURNS_BMK_CHECK_FROM_PORTFOLIO_LOT = 230;
	int GIPS_PORTFOLIO_RETURNS_BMK_CHECK_FROM_FIRM = 2300;
	int GIPS_PORTFOLIO_RETURNS_BMK_CHECK_FROM_COMPOSITE = 2301;
	int GIPS_PORTFOLIO_RETURNS_BMK_CHECK_FROM_COMPOSITE_LOT = 2302;	
	
	// Purge GIPS Portfolio Returns check step results 
	int PURGE_GIPS_CHECKS_MISSING_RESULTS_FROM_PORTFOLIO = 400;
	int PURGE_GIPS_CHECKS_MISSING_RESULTS_FROM_PORTFOLIO_LOT = 401;
	int PURGE_GIPS_CHECKS_MISSING_RESULTS_FROM_COMPOSITE = 402;
	int PURGE_GIPS_CHECKS_MISSING_RESULTS_FROM_COMPOSITE_LOT = 403;
	int PURGE_GIPS_CHECKS_MISSING_RESULTS_FROM_FIRM = 404;
	int PURGE_GIPS_CHECKS_RETURNS_CONSISTENCY_RESULTS_FROM_COMPOSITE = 405;
	int PURGE_GIPS_CHECKS_RETURNS_CONSISTENCY_RESULTS_FROM_COMPOSITE_LOT = 406;
	int PURGE_GIPS_CHECKS_RETURNS_CONSISTENCY_RESULTS_FROM_FIRM = 407;
	int PURGE_GIPS_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS_FROM_COMPOSITE = 408;
	int PURGE_GIPS_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS_FROM_COMPOSITE_LOT = 409;
	int PURGE_GIPS_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS_FROM_FIRM = 410;
	int PURGE_GIPS_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS_FROM_COMPOSITE = 411;
	int PURGE_GIPS_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS_FROM_COMPOSITE_LOT = 412;
	int PURGE_GIPS_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS_FROM_FIRM = 413;
	int PURGE_GIPS_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS_FROM_PORTFOLIO = 414;
	int PURGE_GIPS_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS_FROM_PORTFOLIO_LOT = 415;
	int PURGE_GIPS_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS_FROM_COMPOSITE = 416;
	int PURGE_GIPS_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS_FROM_COMPOSITE_LOT = 417;
	int PURGE_GIPS_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS_FROM_FIRM = 418;
	
	/**
	 * KIID = 276 is declared before TR_AND_KIID = 275. Both sit next to TOTAL_RETURN = 274 and
	 * PURGE_TOTAL_RETURN = 277.
	 */
	int KIID = 276;
	int TR_AND_KIID = 275;	// treatment for TOTAL_RETURN and Feedback for KIID
	
	// RISK EXANTE MULTI FACTOR
	int RISK_EX_ANTE_MULTI_FACTOR = 241;
	int RISK_EX_ANTE_MULTI_FACTOR_LOT = 242; // multi factor ex ante risk treatment on multi lots  
	int PURGE_RISK_EX_ANTE_MULTI_FACTOR = 243;
	
	// management comment
	int CHECK_MGT_COMMENT = 244;
	
	/* Multi-factor risk treatment controls:
	 * Analytics, Prices, Yield curves, Exchange rates */
	int CHECK_ANALYTICS_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD = 245; // check Analytics (more ptfs and more adhoc)
	int CHECK_ANALYTICS_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD_BY_LOT = 246; // check Analytics (one ptf and more adhoc)
	int CHECK_ANALYTICS_RISK_EX_ANTE_MULTI_FACTOR = 249; // check Analytics (more ptfs and no adhoc)
	int CHECK_ANALYTICS_RISK_EX_ANTE_MULTI_FACTOR_BY_LOT = 250; // check Analytics (one ptf and no adhoc)
	int CHECK_PRICES_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD = 251; // check Prices (more ptfs and more adhoc)
	int CHECK_PRICES_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD_BY_LOT = 252; // check Prices (one ptf and more adhoc)
	int CHECK_PRICES_RISK_EX_ANTE_MULTI_FACTOR = 255; //check Prices (more ptfs and no adhoc)
	int CHECK_PRICES_RISK_EX_ANTE_MULTI_FACTOR_BY_LOT = 256; //check Prices (one ptf and no adhoc)
	int CHECK_YC_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD = 257; // check Yc (more ptfs and more adhoc)
	int CHECK_YC_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD_BY_LOT = 258; // check Yc (one ptf and more adhoc)
	int CHECK_YC_RISK_EX_ANTE_MULTI_FACTOR = 261; //check Yc (more ptfs and no adhoc)
	int CHECK_YC_RISK_EX_ANTE_MULTI_FACTOR_BY_LOT = 262; //check Yc (one ptf and no adhoc)
	int CHECK_EXCH_RATE_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD = 263; //check Exch Rate (more ptfs and more adhoc)
	int CHECK_EXCH_RATE_RISK_EX_ANTE_MULTI_FACTOR_WITH_ADHOC_PERIOD_BY_LOT = 264; //check Exch Rate (one ptf and more adhoc)
	int CHECK_EXCH_RATE_RISK_EX_ANTE_MULTI_FACTOR = 267; //check Exch Rate (more ptfs and no adhoc)
	int CHECK_EXCH_RATE_RISK_EX_ANTE_MULTI_FACTOR_BY_LOT = 268; //check Exch Rate (one ptf and no adhoc)
	
	// check elementary return reconciliation FIA
	int FIA_CHECK_ELEMENTARY_RETURN_RECONCILIATION = 269;
	int FIA_CHECK_ELEMENTARY_RETURN_RECONCILIATION_LOT = 270;

	// check portfolio significant return FIA
	int FIA_CHECK_PTF_SIGNIFICANT_RETURN = 271;
	int FIA_CHECK_PTF_SIGNIFICANT_RETURN_LOT = 272;
	
	int IMPACT_TOTAL_RETURN = 278;
	int IMPACT_ANALYSIS_RECOMPUTE = 279;
	int IMPACT_FIRM_AUM = 280;
	int IMPACT_GIPS_PORTFOLIO = 281;
	int IMPACT_GIPS_COMPOSITE = 282;

	
	int CHECK_DATA_BENCHMARK_CONSISTENCY = 283; // check data benchmarks for consistency
	int CHECK_DATA_BENCHMARK_CONSISTENCY_LOT = 284; // check data benchmarks for consistency for lot processus
	
	// Instruments automatic valuation
	int IA_DEPENDENCY_ENTITY_RESOLVER = 375;
	int IA_DEPENDENCY_ENTITY_PURGER = 376;
	int INSTR_VOLATILITY_EFFECT = 377;
	int PURGE_VOLATILITY_DURATION = 378;
	int PURGE_VOLATILITY_SURFACE = 379;
	int IA_RECOMPUTE_VALUATIONS = 380;
	int INSTR_EXTERNAL_CODES_UDPATER = 381;
	
	int LINKED_FUND_VALUATION = 382; // Linked fund valuation treatment
	int LINKED_FUND_VALUATION_LOT = 383; // Linked fund valuation treatment (by lot)
	
	int RIMES_VALIDATION = 384; // RIMES validation
	int DOUBLE_COUNTING = 385; // Double counting  treatment
	int PURGE_CROSS_HOLDINGS = 386; // purge cross holdings
	int DATA_EXTRACT = 387; // data extraction
	int FIA_DATA_CONTROL = 388; // Fixed income attribution generic controls by group
	int FIA_DATA_CONTROL_BY_LOT = 389; // Fixed income attribution generic controls by group (by lots)
	int FIA_DATA_CONTROL_TEMPLATE = 390; // Fixed income attribution generic controls by template
	int FIA_DATA_CONTROL_TEMPLATE_BY_LOT = 391; // Fixed income attribution generic controls by template (by lots)
	int PURGE_FIA_DATA_CONTROL_TEMPLATE = 392; 
	int PURGE_FIA_DATA_CONTROL_GENERIC_RULE = 393;
	int IRR = 394; 
	int PURGE_IRR = 395; 
	/**
	 * This is IRR * 10 + 1 = 3941. It is not IRR + 1, because 395 is already used by PURGE_IRR.
	 */
	int IRR_LOT = 3941; 
	
	// gips controls
	int CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS_FROM_COMPOSITE = 419; 
	int CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS_FROM_FIRM = 420; 
	int CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS_FROM_COMPOSITE_LOT = 421; 
	int GIPS_CHECK_MISSING_FX_RATES_FROM_FIRM = 422; 
	/**
	 * The CURRENCY variants use the FIRM number times ten, so 422 becomes 4220 and 423 becomes
	 * 4230.
	 */
	int GIPS_CHECK_MISSING_FX_RATES_FROM_CURRENCY = 4220; 
	int CHECK_MISSING_RISK_FREE_RATES_FROM_FIRM = 423; 
	int CHECK_MISSING_RISK_FREE_RATES_FROM_CURRENCY = 4230; 
	int CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM_FROM_PORTFOLIO = 424; 
	int CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM_FROM_PORTFOLIO_LOT = 425; 
	int CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW_FROM_COMPOSITE = 428; 
	int CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW_FROM_COMPOSITE_LOT = 429; 
	int CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW_FROM_FIRM = 430; 
	int CHECK_COMPOSITES_WITHOUT_PORTFOLIO_FROM_COMPOSITE = 431; 
	int CHECK_COMPOSITES_WITHOUT_PORTFOLIO_FROM_COMPOSITE_LOT = 432; 
	int CHECK_COMPOSITES_WITHOUT_PORTFOLIO_FROM_FIRM = 433; 
	
	// purge gips controls
	int PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS_FROM_COMPOSITE = 434; 
	int PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS_FROM_FIRM = 435; 
	int PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS_FROM_COMPOSITE_LOT = 436; 
	int PURGE_CHECK_MISSING_RATES_FROM_FIRM = 437; 
	/**
	 * This is the FIRM value 437 times ten. 440 and 441 are not assigned here.
	 */
	int PURGE_CHECK_MISSING_RATES_FROM_CURRENCY = 4370; 
	int PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM_FROM_PORTFOLIO = 438; 
	int PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM_FROM_PORTFOLIO_LOT = 439; 
	int PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW_FROM_COMPOSITE = 442; 
	int PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW_FROM_COMPOSITE_LOT = 443; 
	int PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW_FROM_FIRM = 444; 
	int PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO_FROM_COMPOSITE = 445; 
	int PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO_FROM_COMPOSITE_LOT = 446; 
	int PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO_FROM_FIRM = 447; 
	
	// Instrument data quality , check step
	int INSTRUMENTS_DATA_CHECKS = 448;
	int INSTRUMENTS_DATA_CHECKS_WITH_INSTRUMENTS = 449;

	// Instrument data quality , purge step
	int PURGE_INSTRUMENT_DATA_CHECKS = 450;

	// Mixed Sources controls
	int MIXED_SOURCES_ANALYTICS_GENERATION = 451;
	int MIXED_SOURCES_ANALYTICS_GENERATION_ALL_ENTITIES = 452;
	
	// Holding simulation
	int HOLDINGS_SIMULATION = 453; 	// Simulates a holdings for a set of portfolio
	int HOLDINGS_SIMULATION_LOT = 454; 	// Simulates a holdings for a set of funds
	
	// CHAINING portfolio parts
	int LAUNCH_CHAINING = 455;
	int PURGE_CHAINING = 457;
	int PURGE_CHAINING_LOT = 458;

	// Utility to update specific funds with the POSF flag
	int UPDATE_FACTSET_PORTFOLIO_FLAG = 459;
	int UPDATE_FACTSET_PORTFOLIO_FLAG_LOT = 460;

	int PORTFOLIO_DECOMPOSED_PERFORMANCE = 461;
	int PORTFOLIO_DECOMPOSED_PERFORMANCE_LOT = 462;

	int CALENDAR_GENERATION = 463;

	// Purge performance
	int PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS = 464;
	int PURGE_CALENDAR_DAYS = 465;

	/**
	 * 466 to 468 are not assigned here. This is paired with PURGE_INSTRUMENT_DATA_CHECKS (450).
	 */
	int PURGE_INSTRUMENT_DATA_CHECKS_WITH_CODE = 469;

}
