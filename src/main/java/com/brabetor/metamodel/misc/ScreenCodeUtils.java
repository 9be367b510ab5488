/*
 * Builds a single static table that pairs technical unit rights with screen codes, held in one
 * ScreenCodeMapping, and answers lookups from it. The static block fills the table once, during
 * class initialisation, by calling registerUnitRight with a right followed by one or more screen
 * codes. After that block, this class only reads the table. Callers reach it either through
 * getScreenCodes, which passes a unit-right managed object straight to the mapping, or through
 * getAccessor, which hands out the same lookup as a function. initialise lets startup code force
 * the registrations to run before the first lookup.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.model.ScreenCodeMapping;

import java.util.List;

/**
 * Maps technical unit rights to the screen codes they give access to.
 */
public class ScreenCodeUtils {

	/**
	 * Static initialisers run in textual order, so this instance exists before the block below
	 * registers into it. Being final, the reference never changes. getScreenCodes and every
	 * accessor from getAccessor therefore read the same table that the block filled.
	 */
	private static final ScreenCodeMapping mapping = new ScreenCodeMapping();
	
	static {
		// Purge screens come first. This call shows the multi-code form: one right, then every
		// screen code it is tied to, here two. A right holding two codes this way is equivalent in
		// intent to two separate calls, and the file uses both styles.
		mapping.registerUnitRight(
			TechUnitRightType.INSTRUMENT_AGGREGATION,
			ScreenCodesType.INSTRUMENT_ASSIMILATION,
			ScreenCodesType.INSTRUMENT_ASSIMILATION_REVIEW);
	    // Each line in this run ties one purge right to one purge screen. Adding a purge screen
	    // means adding a line here, and a matching review line in the next group if the screen has
	    // a review counterpart.
	    mapping.registerUnitRight(TechUnitRightType.PURGE_EQUITY_RESULTS, ScreenCodesType.EQUITY_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_FIA_RESULTS, ScreenCodesType.FIA_PURGE);
	    // This right is registered again in the review-purge group, with a second screen. The same
	    // holds for the risk Ampere, asset breakdown, asset allocation, data import, workflow,
	    // risk ex-ante and multi-factor purge rights in this run. What a right yields therefore
	    // depends on both calls.
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_EX_POST, ScreenCodesType.RISK_EX_POST_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_AMPERE, ScreenCodesType.RISK_AMPERE_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_TOTAL_RETURN, ScreenCodesType.EXTERNAL_PERF_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT, ScreenCodesType.ASSET_BREAKDOWN_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT, ScreenCodesType.ASSET_ALLOCATION_PURGE);
	    // One launch right covers two inspection purge screens. The review side of inspection
	    // purges uses a separate follow-up right further down.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS, ScreenCodesType.CLASSIF_INSPECTION_PURGE, ScreenCodesType.YIELD_CURVE_INSPECTION_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_DATA_IMPORT, ScreenCodesType.DATA_IMPORT_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_WORKFLOW, ScreenCodesType.WORKFLOW_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PURGE_TREATMENT, ScreenCodesType.TREATMENT_INFO_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_EX_ANTE, ScreenCodesType.RISK_EX_ANTE_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR, ScreenCodesType.RISK_EX_ANTE_MULTI_FACTOR_PURGE);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS, ScreenCodesType.CHECKS_RESULTS_PURGE);
		mapping.registerUnitRight(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS, ScreenCodesType.DECOMPOSED_PERFORMANCE_PURGE);

	    // These are the review-of-purge screens. Most are tied to a dedicated follow-up right, so
	    // a user can be allowed to review purges without being allowed to run them. Where a plain
	    // purge right is reused instead, that one right opens both the purge and its review.
	    mapping.registerUnitRight(TechUnitRightType.PURGE_EQUITY_RESULTS_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_EQUITY_DATA);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_FIA_RESULTS_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_FIA_DATA);
	    // This review screen uses the same right as the ex-post purge screen above, not a
	    // follow-up right. Holding PURGE_RISK_EX_POST gives both screens.
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_EX_POST, ScreenCodesType.REVIEW_PURGE_RISK_EX_POST);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_TOTAL_RETURN_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_TOTAL_RETURN);
	    // Like the ex-post case, the asset breakdown, asset allocation, data import, workflow,
	    // risk ex-ante, Ampere and multi-factor review screens in this run reuse their purge
	    // right.
	    mapping.registerUnitRight(TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT, ScreenCodesType.REVIEW_PURGE_ASSET_BREAKDOWN);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT, ScreenCodesType.REVIEW_PURGE_ASSET_ALLOCATION);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_INSPECTION_RESULTS_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_INSPECTION_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_DATA_IMPORT, ScreenCodesType.REVIEW_PURGE_DATA_IMPORT);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_WORKFLOW, ScreenCodesType.REVIEW_PURGE_WORKFLOW);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_TREATMENT_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_TREATMENT_INFO);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_EX_ANTE, ScreenCodesType.REVIEW_PURGE_RISK_EX_ANTE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_AMPERE, ScreenCodesType.REVIEW_PURGE_RISK_AMPERE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR, ScreenCodesType.REVIEW_PURGE_RISK_EX_ANTE_MULTI_FACTOR);
	    // LAUNCH_RISK_MULTIFACTOR_CHECK is registered again under the data checks with its run
	    // screen. DATA_PRESENCE_PTF_INDEX_RESULT is also reached through the portfolio, index and
	    // benchmark review-check rights. Removing this line alone leaves the result screen open to
	    // those other rights.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK, ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_FIA_DATA_CONTROL_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_FIA_DATA_CONTROL_RESULTS);
	    // PURGE_GIPS_CALCULATION_RESULT appears again in the calculation section, tied to the GIPS
	    // launch screens. Its full set of codes spans both places.
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT, ScreenCodesType.PURGE_GIPS_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS, ScreenCodesType.INSTRUMENT_DATA_CHECKS_PURGE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_INSTRUMENT_DATA_CHECKS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP, ScreenCodesType.REVIEW_PURGE_DECOMPOSED_PERFORMANCE_DATA);

    	// BATCH_CONTROL is given two screens through two separate calls, rather than one call with
    	// two codes. How repeated calls for one right combine is decided by registerUnitRight.
    	mapping.registerUnitRight(TechUnitRightType.BATCH_CONTROL, ScreenCodesType.BATCH_CONTROL);
	    mapping.registerUnitRight(TechUnitRightType.BATCH_CONTROL, ScreenCodesType.BATCH_IN_PROGRESS);
	    mapping.registerUnitRight(TechUnitRightType.BATCH_HISTORY, ScreenCodesType.BATCH_HISTORY);
	    mapping.registerUnitRight(TechUnitRightType.BATCH_NOTIFICATION, ScreenCodesType.BATCH_NOTIFICATION);
	    // One call ties user management to two screens: the user management screen and the
	    // security group screen.
	    mapping.registerUnitRight(TechUnitRightType.USER_MANAGEMENT, ScreenCodesType.AAS_USER_MANAGEMENT, ScreenCodesType.SECURITY_GROUP);
	    mapping.registerUnitRight(TechUnitRightType.SESSION_ADMIN, ScreenCodesType.ADMINISTRATION_SESSION);
	    // KILL_PROCESSES reaches the same two batch screens as the BATCH_CONTROL and BATCH_HISTORY
	    // rights. Each of those screens is therefore reachable through two different rights, and a
	    // screen code does not have to belong to just one right.
	    mapping.registerUnitRight(TechUnitRightType.KILL_PROCESSES, ScreenCodesType.BATCH_CONTROL, ScreenCodesType.BATCH_HISTORY);

	    mapping.registerUnitRight(TechUnitRightType.AUDIT_LOG, ScreenCodesType.AUDIT_LOG);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PURGE_FIA_DATA_CONTROL, ScreenCodesType.LAUNCH_FIA_DATA_CONTROL_PURGE);

		// The IRR purge and its review are tied to two distinct rights, one screen each, following
		// the same purge/review split as the groups above.
		mapping.registerUnitRight(TechUnitRightType.PURGE_IRR_RESULTS, ScreenCodesType.PURGE_IRR_RESULTS);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_PURGE_IRR_RESULTS, ScreenCodesType.REVIEW_PURGE_IRR_RESULTS);

		// Settings and definition screens follow, mostly one right to one screen. Most of the
		// right and screen names here match, but not all: TYPOLOGIES opens CATEGORY_MANAGEMENT.
		mapping.registerUnitRight(TechUnitRightType.TYPOLOGIES, ScreenCodesType.CATEGORY_MANAGEMENT);
		mapping.registerUnitRight(TechUnitRightType.GENERIC_TYPOLOGIES, ScreenCodesType.FREE_TYPO_MANAGEMENT);
		mapping.registerUnitRight(TechUnitRightType.IMPORT_STREAM_DEFINITION, ScreenCodesType.DATA_IMPORT_MANAGEMENT);
		mapping.registerUnitRight(TechUnitRightType.TRANSCO_DEFINITION, ScreenCodesType.DATA_MAPPING_MANAGEMENT);
		// DE_FORMAT_DEFINITION is registered again in the reporting section, with the
		// list-of-values screen.
		mapping.registerUnitRight(TechUnitRightType.DE_FORMAT_DEFINITION, ScreenCodesType.DATA_EXTRACT_MANAGEMENT);
		mapping.registerUnitRight(TechUnitRightType.DE_FORMAT_VIEWER,  ScreenCodesType.DATA_EXTRACT_VIEWER);
	    // The three total return settings screens are tied to one right through three separate
	    // calls. Holding TOTAL_RETURN_SETTINGS is meant to open all three, subject to how
	    // registerUnitRight combines repeated calls.
	    mapping.registerUnitRight(TechUnitRightType.TOTAL_RETURN_SETTINGS, ScreenCodesType.TOTAL_RETURN_SHARE_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.TOTAL_RETURN_SETTINGS, ScreenCodesType.TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.TOTAL_RETURN_SETTINGS, ScreenCodesType.TOTAL_RETURN_SETTING_GROUPS);
	    mapping.registerUnitRight(TechUnitRightType.CURRENCY_SCHEMA, ScreenCodesType.CURRENCY_SCHEMA);
	    mapping.registerUnitRight(TechUnitRightType.YIELD_CURVE_LINK, ScreenCodesType.YIELD_CURVE_ASSIGNMENT);
	    mapping.registerUnitRight(TechUnitRightType.CARVE_OUT_FIA, ScreenCodesType.CARVE_OUT_FIA);
	    mapping.registerUnitRight(TechUnitRightType.CARVE_OUT_EQA, ScreenCodesType.CARVE_OUT_EQA);
	    // EFFECT_OVERRIDE gets its main screen and its template-usage screen through two
	    // consecutive calls.
	    mapping.registerUnitRight(TechUnitRightType.EFFECT_OVERRIDE, ScreenCodesType.EFFECT_OVERRIDE);
	    mapping.registerUnitRight(TechUnitRightType.EFFECT_OVERRIDE, ScreenCodesType.EFFECT_OVERRIDE_TEMPLATE_USAGE);
	    mapping.registerUnitRight(TechUnitRightType.FIA_DATA_CONTROL_SETTING, ScreenCodesType.FIA_DATA_CONTROL_SETTING);

	    mapping.registerUnitRight(TechUnitRightType.CALCULATION_OPTIONS, ScreenCodesType.CALCULATION_OPTION);
	    mapping.registerUnitRight(TechUnitRightType.GROUPS_SETTINGS, ScreenCodesType.GROUP_MANAGEMENT);

	    mapping.registerUnitRight(TechUnitRightType.OUTPUT_DEFINITION, ScreenCodesType.RESULT_VIEW_MANAGEMENT);
	    mapping.registerUnitRight(TechUnitRightType.FUND_IN_FUND_SETTINGS, ScreenCodesType.FUND_IN_FUND);
	    mapping.registerUnitRight(TechUnitRightType.SECURITIZATION_SETTINGS, ScreenCodesType.SECURITIZATION);
	    // CLASSIF_PARAM opens the spread curve assignment screen here. In the reference section it
	    // also opens the classification settings screen, so that one right spans two
	    // unrelated-looking places.
	    mapping.registerUnitRight(TechUnitRightType.CLASSIF_PARAM, ScreenCodesType.SPREAD_CURVES_ASSIGNMENT);
	    mapping.registerUnitRight(TechUnitRightType.GROSS_RETURN_SETTINGS, ScreenCodesType.GROSS_RETURN_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.TAX, ScreenCodesType.TAX_RATES);
	    mapping.registerUnitRight(TechUnitRightType.RISK_AMPERE_SETTINGS, ScreenCodesType.RISK_AMPERE_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.FEES_SALES_CHARGES, ScreenCodesType.FEES_SALES_CHARGES);

	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_MANAGER, ScreenCodesType.PORTFOLIO_MANAGER);

	    mapping.registerUnitRight(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT, ScreenCodesType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT);
	    mapping.registerUnitRight(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_CALCULATION, ScreenCodesType.FUND_UNIVERSE_ANALYSIS_CALCULATION);

	    //settings dashboard
	    mapping.registerUnitRight(TechUnitRightType.SETTINGS_MANAGEMENT, ScreenCodesType.SETTINGS_DASHBOARD);

	    //
	    // *** PA Tab ***
	    //

	    // Portfolio Database
	    mapping.registerUnitRight(TechUnitRightType.SOURCE_SETTINGS, ScreenCodesType.SOURCE_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.MIXED_SOURCE_MANAGEMENT, ScreenCodesType.MIXED_SOURCE_MANAGEMENT);
	    // Period management opens both its settings screen and its simulation screen from one
	    // right.
	    mapping.registerUnitRight(TechUnitRightType.PERIOD_MANAGEMENT, ScreenCodesType.PERIOD_MANAGEMENT_SETTINGS, ScreenCodesType.PERIOD_MANAGEMENT_SIMU);
		// One settings right covers both the instrument check rule screen and the instrument check
		// template screen.
		mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING , ScreenCodesType.INSTRUMENT_CHECK_RULE, ScreenCodesType.INSTRUMENT_CHECK_TEMPLATE);

	    // The GIPS firm dashboard right opens three screens, including cross holdings. The cross
	    // holdings launch-purge and follow-up screens have their own rights further down.
	    mapping.registerUnitRight(TechUnitRightType.GIPS_FIRM_DASHBOARD, ScreenCodesType.GIPS_FIRM_DASHBOARD, ScreenCodesType.GIPS_FIRM_PTF, ScreenCodesType.CROSS_HOLDINGS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_COMPOSITE_DASHBOARD, ScreenCodesType.COMPOSITE_DASHBOARD);
	    // Composite composition also opens the GIPS hierarchy screen.
	    mapping.registerUnitRight(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION, ScreenCodesType.COMPOSITE_COMPOSITION, ScreenCodesType.GIPS_HIERARCHY);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_COMPOSITE_ASSOC_BMK, ScreenCodesType.COMPOSITE_ASSOC_BMK);

	    mapping.registerUnitRight(TechUnitRightType.GIPS_COMPOSITE_LANGUAGE, ScreenCodesType.COMPOSITE_LANGUAGE);
	    // The launch right opens both the first run and the recalculation screen for GIPS
	    // portfolio returns. Purging and reviewing them use the separate rights that follow.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS, ScreenCodesType.LAUNCH_GIPS_PORTFOLIO_RETURNS, ScreenCodesType.RECALCULATE_GIPS_PORTFOLIO_RETURNS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT, ScreenCodesType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_FOLLOW_UP, ScreenCodesType.GIPS_REVIEW_PURGE_PORTFOLIO_RETURNS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_PORTFOLIO_RETURNS, ScreenCodesType.GIPS_PORTFOLIO_RETURNS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_RESULTS, ScreenCodesType.GIPS_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_AUM_RESULTS, ScreenCodesType.GIPS_AUM_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_HISTORICAL_RESULTS, ScreenCodesType.GIPS_HISTORICAL_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_RETURN_SETTINGS, ScreenCodesType.GIPS_RETURN_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_RETURN_SETTINGS_ASSOC, ScreenCodesType.COMPOSITE_RETURN_SETTINGS_ASSOC);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_SETTINGS, ScreenCodesType.GIPS_SETTINGS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_COMPOSITE_STRATEGY, ScreenCodesType.GIPS_COMPOSITE_STRATEGY);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_AUM_FOLLOW_UP, ScreenCodesType.PURGE_REVIEW_GIPS_AUM_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_CALCULATION_FOLLOW_UP, ScreenCodesType.PURGE_REVIEW_GIPS_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_AUM_RESULT, ScreenCodesType.PURGE_GIPS_AUM_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_AUM_CALCULATION_FOLLOW_UP, ScreenCodesType.GIPS_REVIEW_AUM_RESULTS);
	    // Disclosure creation and disclosure association share one right.
	    mapping.registerUnitRight(TechUnitRightType.GIPS_DISCLOSURES_CREATION, ScreenCodesType.GIPS_DISCLOSURES_CREATION, ScreenCodesType.GIPS_DISCLOSURES_ASSOC);
		// REPORTING_TAG_DISCLOSURES_FOOTNOTES is also tied to DISCLOSURES_FOOTNOTES_MANAGEMENT in
		// the publication section. Either right reaches it.
		mapping.registerUnitRight(TechUnitRightType.REPORTING_TAG_GIPS , ScreenCodesType.REPORTING_TAG_GIPS, ScreenCodesType.REPORTING_TAG_DISCLOSURES_FOOTNOTES);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_VIEW_PTF_COMPOSITES, ScreenCodesType.GIPS_VIEW_PTF_COMPOSITES);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_VIEW_PORTF_FIRM_ASSOC, ScreenCodesType.GIPS_VIEW_PORTF_FIRM_ASSOC);
	    // These three rights all lead to the same portfolio periods control screen. Holding any
	    // one of approval date edition, composite data or locking date edition is enough to reach
	    // it.
	    mapping.registerUnitRight(TechUnitRightType.GIPS_APPROVAL_DATE_EDITION, ScreenCodesType.GIPS_PORTFOLIO_PERIODS_CONTROL);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_COMPOSITE_DATA, ScreenCodesType.GIPS_PORTFOLIO_PERIODS_CONTROL);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_LOCKING_DATE_EDITION, ScreenCodesType.GIPS_PORTFOLIO_PERIODS_CONTROL);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PURGE_CROSS_HOLDINGS, ScreenCodesType.LAUNCH_PURGE_CROSS_HOLDINGS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_CROSS_HOLDINGS_FOLLOW_UP, ScreenCodesType.PURGE_CROSS_HOLDINGS_FOLLOW_UP);

		// Portfolio Tab>>>
	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_DASHBOARD, ScreenCodesType.PORTFOLIO_MANAGEMENT);
	    // Portfolio screens follow. Each right maps to a single screen except fees association,
	    // which covers the portfolio, composite and share variants, and VL holdings, which covers
	    // both the VL and the holdings screens.
	    mapping.registerUnitRight(TechUnitRightType.AGGREGATED_PORTFOLIO, ScreenCodesType.PORTFOLIO_COMPOSITION);
	    mapping.registerUnitRight(TechUnitRightType.AGGREGATED_PTF_WEIGHT_DEF, ScreenCodesType.PORTFOLIO_WEIGHT_DEFINITION);
	    mapping.registerUnitRight(TechUnitRightType.FEES_DASHBOARD, ScreenCodesType.FEES_MANAGEMENT);
	    mapping.registerUnitRight(TechUnitRightType.FEES_ASSOCIATION, ScreenCodesType.FEES_ASSOCIATION_PORTFOLIO, ScreenCodesType.FEES_ASSOCIATION_COMPOSITE, ScreenCodesType.FEES_ASSOCIATION_SHARE);

	    mapping.registerUnitRight(TechUnitRightType.VL_HOLDINGS, ScreenCodesType.PORTFOLIO_VL, ScreenCodesType.PORTFOLIO_HOLDINGS);
	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_TRANSACTION, ScreenCodesType.PORTFOLIO_TRANSACTIONS);
		mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_CONFIG, ScreenCodesType.PORTFOLIO_CONFIGURATION);

	    // This is the non-GIPS counterpart of the periods control screen above. It is opened by a
	    // single right.
	    mapping.registerUnitRight(TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION, ScreenCodesType.PORTFOLIO_PERIODS_CONTROL);
		/* Multi-level approvals >>> */
		mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION, ScreenCodesType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION);

	    mapping.registerUnitRight(TechUnitRightType.LINKED_FUND, ScreenCodesType.LINKED_FUND_CONSTITUENTS);

	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_LIFE_PERIOD, ScreenCodesType.PORTFOLIO_LIFE_PERIOD);
	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_PARTIAL_PERIOD, ScreenCodesType.PORTFOLIO_PARTIAL_PERIOD);

	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_ACTORS, ScreenCodesType.PORTFOLIO_PERSONNEL);
		mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_COUNTRY, ScreenCodesType.PORTFOLIO_AGREEMENT_COUNTRIES);
	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_LANG, ScreenCodesType.PORTFOLIO_LANGUAGES);

	    mapping.registerUnitRight(TechUnitRightType.INDEX, ScreenCodesType.BENCHMARK_INDEX_MANAGEMENT);
	    mapping.registerUnitRight(TechUnitRightType.BENCHMARK_DATA, ScreenCodesType.BENCHMARK_MANAGEMENT);

	    // Portfolio Tab>>> Instrument
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_DATA,ScreenCodesType.INSTRUMENT_DATA, ScreenCodesType.INSTRUMENT_MANAGEMENT, ScreenCodesType.INSTRUMENT_MASS_UPDATE);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_CORPORATE_ACTIONS, ScreenCodesType.INSTRUMENT_CORPORATE_ACTIONS);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_HOLDINGS, ScreenCodesType.INSTRUMENT_HOLDINGS);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_QUOTE, ScreenCodesType.INSTRUMENT_PRICES);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_INDICATORS, ScreenCodesType.INSTRUMENT_RISK_NUMBERS);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_KEYRATES, ScreenCodesType.INSTRUMENT_EXTENDED_RISK_NUMBERS);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_EXTERNAL_INDICATOR, ScreenCodesType.INSTRUMENT_EXTERNAL_INDICATOR);
	    mapping.registerUnitRight(TechUnitRightType.CASH_FLOW, ScreenCodesType.INSTRUMENT_CASH_FLOWS);

		mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_BASKET, ScreenCodesType.INSTRUMENT_BASKET_TRADE);
		mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_PROXY, ScreenCodesType.INSTRUMENT_PROXY);

		mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_CODES,ScreenCodesType.INSTRUMENT_ADDITIONAL_SECURITY_CODES);

		// Instrument exceptions opens both the exceptions screen and its mass update variant.
		mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_EXCEPTIONS , ScreenCodesType.INSTRUMENT_EXCEPTIONS, ScreenCodesType.INSTRUMENT_MASS_UPDATE_EXCEPTIONS);

		mapping.registerUnitRight(TechUnitRightType.INTERNAL_PERF_FOLLOW_UP, ScreenCodesType.HISTORICAL_PERFORMANCES);

		// Reference Tab>>> Instrument
		mapping.registerUnitRight(TechUnitRightType.CLASSIFICATION, ScreenCodesType.CLASSIFICATION_CONTRUCTION);
		// This is the second registration of CLASSIF_PARAM, the first being with the spread curves
		// assignment screen.
		mapping.registerUnitRight(TechUnitRightType.CLASSIF_PARAM, ScreenCodesType.CLASSIFICATION_SETTINGS);

		// Reference Database
	    mapping.registerUnitRight(TechUnitRightType.CURRENCY, ScreenCodesType.DATA_CURRENCY_RATES);
	    // Calendar is the widest single call in this part of the file. One right opens four
	    // screens: the calendar data, a generation run, its review, and the calendar-day purge.
	    mapping.registerUnitRight(TechUnitRightType.CALENDAR, ScreenCodesType.DATA_CALENDARS, ScreenCodesType.CALENDAR_GENERATION_RUN, ScreenCodesType.PURGE_CALENDAR_DAYS, ScreenCodesType.CALENDAR_GENERATION_REVIEW );
	    mapping.registerUnitRight(TechUnitRightType.YIELD_CURVE, ScreenCodesType.DATA_YIELD_CURVE_MANAGEMENT);

		// Reporting reference screens follow, one right each.
		mapping.registerUnitRight(TechUnitRightType.MANAGEMENT_ADMIN_COMMENT, ScreenCodesType.DATA_REPORTING_MANAGMENT_COMMENT);
	    mapping.registerUnitRight(TechUnitRightType.GENERIC_ADMIN_DISCLOSURE, ScreenCodesType.DATA_REPORTING_GENERIC_DISCLOSURE);
	    mapping.registerUnitRight(TechUnitRightType.PORTFOLIO_ADMIN_DISCLOSURE, ScreenCodesType.DATA_REPORTING_PORTFOLIO_DISCLOSURE);
	    mapping.registerUnitRight(TechUnitRightType.STATIC_LABELS, ScreenCodesType.DATA_REPORTING_STATIC_CATEGORIES_AND_LABELS);
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_RULES, ScreenCodesType.DATA_REPORTING_RULES);

		// Third party Database
	    mapping.registerUnitRight(TechUnitRightType.ACTORS, ScreenCodesType.DATA_THIRD_PARTY_PERSONNEL);
		// Third-party data is split into three rights, one per screen: client, third party and the
		// personnel screen above.
		mapping.registerUnitRight(TechUnitRightType.CLIENT, ScreenCodesType.DATA_THIRD_PARTY_CLIENT);
		mapping.registerUnitRight(TechUnitRightType.THIRD_PARTIES, ScreenCodesType.DATA_THIRD_PARTY);
	    mapping.registerUnitRight(TechUnitRightType.EXTENDED_DATA_MANAGEMENT, ScreenCodesType.EXTENDED_DATA_MANAGEMENT);

	    // Instrument data checks split into launch, result and result dashboard rights. This lets
	    // a user see results without launching a run.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_INSTRUMENT_DATA_CHECKS, ScreenCodesType.INSTRUMENT_DATA_CHECKS_RUN);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS, ScreenCodesType.INSTRUMENT_DATA_CHECKS_RESULT);
	    mapping.registerUnitRight(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS_DASHBOARD, ScreenCodesType.INSTRUMENT_DATA_CHECKS_RESULT_DASHBOARD);

	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_DATA_IMPORT, ScreenCodesType.IMPORT_DATA_CONTROL_RUN);
		mapping.registerUnitRight(TechUnitRightType.AUDIT_FORMATED_DATA, ScreenCodesType.IMPORT_DATA_CONTROL_AUDIT);
		// INFO_CENTRE opens both the run and the review screen of instrument version management.
		mapping.registerUnitRight(TechUnitRightType.INFO_CENTRE, ScreenCodesType.IMPORT_INSTRUMENT_VERSION_MANAGEMENT_RUN , ScreenCodesType.IMPORT_INSTRUMENT_VERSION_MANAGEMENT_REVIEW);

		// Missing data controls
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_PTF_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_INDEX_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_BENCHMARK_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_CURRENCY_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RUN);
		// LAUNCH_PTF_CHECK, LAUNCH_INDEX_CHECK, REVIEW_PTF_CHECK and REVIEW_INDEX_CHECK are
		// registered again under the data checks. The portfolio pair appears a third time in the
		// calculation section.
		mapping.registerUnitRight(TechUnitRightType.REVIEW_PTF_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RESULT);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_INDEX_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RESULT);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_BENCHMARK_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RESULT);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_CURRENCY_CHECK, ScreenCodesType.IMPORT_MISSING_DATA_CONTROL_RESULT);

	    // Import
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_PTF_REVALUATION , ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_REVALUATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.PTF_REVALUATION_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_REVALUATION_REVIEW);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_HOLDINGS_SIMULATION , ScreenCodesType.IMPORT_PRECALCUL_HOLDINGS_SIMULATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.HOLDINGS_SIMULATION_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_HOLDINGS_SIMULATION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_VALO_ADJUST , ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_RUN);
	    mapping.registerUnitRight(TechUnitRightType.VALO_ADJUST_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_BACKFILL , ScreenCodesType.IMPORT_PRECALCUL_BACKFILL_RUN);
	    mapping.registerUnitRight(TechUnitRightType.BACKFILL_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_BACKFILL_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PTF_DOUBLE_COUNTING , ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_RUN);
	    mapping.registerUnitRight(TechUnitRightType.PTF_DOUBLE_COUNTING_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION , ScreenCodesType.IMPORT_PRECALCUL_PRICE_REVALUATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.PRICE_REVALUATION_PREPARATION_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_PRICE_REVALUATION_REVIEW);
	    // PTF_VALO_ADJUST is tied to the local currency conversion run, not to the portfolio
	    // adjustment screens above, which use LAUNCH_VALO_ADJUST. Its follow-up right mirrors
	    // this.
	    mapping.registerUnitRight(TechUnitRightType.PTF_VALO_ADJUST , ScreenCodesType.IMPORT_PRECALCUL_LOCAL_CURR_CONVERSION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.PTF_VALO_ADJUST_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_LOCAL_CURR_CONVERSION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_CASH , ScreenCodesType.IMPORT_PRECALCUL_CASH_GENERATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.CASH_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_CASH_GENERATION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_DERIVATIVES , ScreenCodesType.IMPORT_PRECALCUL_DERIVATIVE_ADJUSTMENT_RUN);
	    mapping.registerUnitRight(TechUnitRightType.DERIVATIVES_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_DERIVATIVE_ADJUSTMENT_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_INDEX_ADJUST , ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_RUN);
	    mapping.registerUnitRight(TechUnitRightType.INDEX_ADJUST_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_BENCHMARK_VALO , ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.BENCHMARK_VALO_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_BMK_VALUATION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LINKED_FUND_VALUATION , ScreenCodesType.IMPORT_PRECALCUL_LINKED_FUND_VALUATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.LINKED_FUND_VALUATION_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_LINKED_FUND_VALUATION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_YIELD_CURVE , ScreenCodesType.IMPORT_PRECALCUL_YC_VALUATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.YIELD_CURVE_FOLLOW_UP , ScreenCodesType.IMPORT_PRECALCUL_YC_VALUATION_REVIEW);

		// Data Checks
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_INDEX_CHECK ,ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RUN);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_INDEX_CHECK , ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_PTF_CHECK ,ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RUN);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_PTF_CHECK , ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT);

		mapping.registerUnitRight(TechUnitRightType.LAUNCH_BENCHMARK_CONSISTENCY_CHECK, ScreenCodesType.DATA_PRESENCE_BENCHMARK_RUN);
		// The benchmark consistency launch opens its own benchmark run screen, but its review
		// right opens the shared portfolio and index result screen. That result screen is reached
		// by four rights in all.
		mapping.registerUnitRight(TechUnitRightType.REVIEW_BENCHMARK_CONSISTENCY_CHECK, ScreenCodesType.DATA_PRESENCE_PTF_INDEX_RESULT);

		// Classification checks split into three rights: launch, follow-up review and results. The
		// multi-factor checks below follow the same three-way split.
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_CLASSIFICATION_CHECK , ScreenCodesType.DATA_PRESENCE_CLASSIFICATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.CHECK_CLASSIFICATION_FOLLOW_UP , ScreenCodesType.DATA_PRESENCE_CLASSIFICATION_REVIEW);
		mapping.registerUnitRight(TechUnitRightType.CHECK_CLASSIFICATION_RESULTS , ScreenCodesType.DATA_PRESENCE_CLASSIFICATION_RESULT);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_FIA_DATA_CONTROL , ScreenCodesType.FIA_DATA_CONTROL_RUN);
	    mapping.registerUnitRight(TechUnitRightType.FIA_DATA_CONTROL_RESULTS , ScreenCodesType.FIA_DATA_CONTROL_RESULTS);
		mapping.registerUnitRight(TechUnitRightType.ADDITIONAL_PROCESS , ScreenCodesType.DATA_PRESENCE_USER_DEFINED_PROCESS);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK , ScreenCodesType.DATA_RISK_MULTIFACTOR_CHECK_RUN);
		mapping.registerUnitRight(TechUnitRightType.CHECK_RISK_MULTIFACTOR_FOLLOW_UP , ScreenCodesType.DATA_RISK_MULTIFACTOR_CHECK_FOLLOWUP);
		mapping.registerUnitRight(TechUnitRightType.CHECK_RISK_MULTIFACTOR_RESULTS , ScreenCodesType.DATA_RISK_MULTIFACTOR_CHECK_RESULT);
		// GIPS checks use one launch right. The review right is tied to two results screens
		// through two separate calls, the second being the legacy variant.
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_GIPS_CHECK , ScreenCodesType.GIPS_CHECK_RUN);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_GIPS_CHECK , ScreenCodesType.GIPS_CHECK_RESULTS);
		mapping.registerUnitRight(TechUnitRightType.REVIEW_GIPS_CHECK , ScreenCodesType.GIPS_CHECK_RESULTS_LEGACY);

	    //
	    // *** Calculation Tab ***
	    //

	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_TOTAL_RETURN, ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_RUN, ScreenCodesType.RECALCULATE_TOTAL_RETURN);
	    mapping.registerUnitRight(TechUnitRightType.TOTAL_RETURN_SIMULATION, ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_SIMULATION);
	    mapping.registerUnitRight(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP, ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_REVIEW);
		// Brinson attribution screens are tied to rights named for equity attribution: a launch
		// right, a follow-up right and a separate simulation launch right.
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_EQUITY_ATTRIBUTION, ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.EQUITY_ATTRIBUTION_FOLLOW_UP, ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_EQUITY_SIMULATION, ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_SIMU);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_FIA, ScreenCodesType.CALCULATIONS_FIA_RUN);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_FIA_SIMULATION, ScreenCodesType.CALCULATIONS_FIA_SIMULATION);
	    // IRR splits into launch, results and review rights. The IRR purge rights registered
	    // earlier are separate again.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_IRR, ScreenCodesType.CALCULATIONS_IRR_RUN);
	    mapping.registerUnitRight(TechUnitRightType.IRR_RESULTS, ScreenCodesType.RESULTS_IRR);
    	mapping.registerUnitRight(TechUnitRightType.IRR_FOLLOW_UP, ScreenCodesType.IRR_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.AUDIT_FIA, ScreenCodesType.CALCULATIONS_FIA_AUDIT);
	    mapping.registerUnitRight(TechUnitRightType.FIA_FOLLOW_UP, ScreenCodesType.CALCULATIONS_FIA_REVIEW);
	    // LAUNCH_RISK_EX_ANTE opens the run screen and the matrix management screen here. In the
	    // outputs section it also opens the matrix result screen.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_RUN, ScreenCodesType.RISK_EXANTE_MATRIX_MGNT);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_SIMULATION_EX_ANTE, ScreenCodesType.RISK_EXANTE_SIMULATION);
		mapping.registerUnitRight(TechUnitRightType.RISK_EX_ANTE_FOLLOW_UP, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.RISK_EX_ANTE_WHAT_IF, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_WHAT_IF);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_EX_POST, ScreenCodesType.CALCULATIONS_RISK_EX_POST_RUN);
	    mapping.registerUnitRight(TechUnitRightType.RISK_EX_POST_FOLLOW_UP, ScreenCodesType.CALCULATIONS_RISK_EX_POST_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_AMPERE, ScreenCodesType.CALCULATIONS_RISK_AMPERE_RUN);
	    // The multi-factor launch right opens both the run and the audit screen through two
	    // separate calls.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_RUN);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_AUDIT);
	    mapping.registerUnitRight(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_FOLLOW_UP, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.RISK_AMPERE_FOLLOW_UP, ScreenCodesType.CALCULATIONS_RISK_AMPERE_REVIEW);

	    // This is the third registration of LAUNCH_PTF_CHECK, here for the reconciliation run. The
	    // review right below gets its third registration too.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_PTF_CHECK,ScreenCodesType.CALCULATIONS_RESULT_RECONCILIATION_RUN);

	    mapping.registerUnitRight(TechUnitRightType.REVIEW_PTF_CHECK,ScreenCodesType.CALCULATIONS_RESULT_RECONCILIATION_REVIEW);

	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_GUISE, ScreenCodesType.CALCULATIONS_GUISE_INDICATORS_RUN);
	    mapping.registerUnitRight(TechUnitRightType.GUISE_FOLLOW_UP, ScreenCodesType.CALCULATIONS_GUISE_INDICATORS_REVIEW);
	    // Three different rights, for launching the calculation, purging it and launching the AUM
	    // calculation, all open the same pair of GIPS launch screens. Holding any one of them is
	    // enough.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_GIPS_CALCULATION, ScreenCodesType.LAUNCH_GIPS_RESULTS, ScreenCodesType.LAUNCH_GIPS_HISTORIC_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT, ScreenCodesType.LAUNCH_GIPS_RESULTS, ScreenCodesType.LAUNCH_GIPS_HISTORIC_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_GIPS_AUM, ScreenCodesType.LAUNCH_GIPS_RESULTS, ScreenCodesType.LAUNCH_GIPS_HISTORIC_RESULTS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_PORTFOLIO_RETURNS_FOLLOW_UP, ScreenCodesType.GIPS_REVIEW_PORTFOLIO_RETURNS);
	    mapping.registerUnitRight(TechUnitRightType.GIPS_CALCULATION_FOLLOW_UP, ScreenCodesType.GIPS_REVIEW_RESULTS);

	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_VOLATILITY_EFFECT, ScreenCodesType.CALCULATIONS_VOLATILITY_EFFECT_RUN);
	    mapping.registerUnitRight(TechUnitRightType.REVIEW_VOLATILITY_EFFECT, ScreenCodesType.CALCULATIONS_VOLATILITY_EFFECT_REVIEW);

	    // Volatility
	    mapping.registerUnitRight(TechUnitRightType.PURGE_VOLATILITY_DURATION, ScreenCodesType.PURGE_VOLATILITY_DURATION);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_VOLATILITY_SURFACE, ScreenCodesType.PURGE_VOLATILITY_SURFACE);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_VOLATILITY_SURFACE_FOLLOW_UP, ScreenCodesType.PURGE_VOLATILITY_SURFACE_FOLLOW_UP);
	    mapping.registerUnitRight(TechUnitRightType.PURGE_VOLATILITY_DURATION_FOLLOW_UP, ScreenCodesType.PURGE_VOLATILITY_DURATION_FOLLOW_UP);
	    mapping.registerUnitRight(TechUnitRightType.VIEW_VOLATILITY_DURATION, ScreenCodesType.VIEW_VOLATILITY_DURATION);
	    mapping.registerUnitRight(TechUnitRightType.VIEW_VOLATILITY_SURFACE, ScreenCodesType.VIEW_VOLATILITY_SURFACE);

		// Although grouped with the calculations, this right opens a pre-calculation run screen,
		// like the import group above.
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_RECALCULATE_VALUATIONS, ScreenCodesType.IMPORT_PRECALCUL_RECALCULATE_VALUATIONS_RUN);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE, ScreenCodesType.CALCULATIONS_PORTFOLIO_DECOMPOSED_PERFORMANCE);

	    //
	    // *** Outputs Tab ***
	    //

	    mapping.registerUnitRight(TechUnitRightType.TOTAL_RETURN_RESULTS, ScreenCodesType.RESULTS_TOTAL_RETURN_AND_STATISTICS);
	    mapping.registerUnitRight(TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS, ScreenCodesType.RESULTS_BRINSON_ATTRIBUTION);
	    mapping.registerUnitRight(TechUnitRightType.EQUITY_ATTRIBUTION_MULTI_PTF, ScreenCodesType.RESULTS_BRINSON_ATTRIBUTION_MULTI_PTF);
	    mapping.registerUnitRight(TechUnitRightType.FIA_RESULTS, ScreenCodesType.RESULTS_FIA);
	    mapping.registerUnitRight(TechUnitRightType.FIA_RESULTS_MULTI_PTF, ScreenCodesType.RESULTS_FIA_MULTI_PTF);
	    mapping.registerUnitRight(TechUnitRightType.RISK_EX_ANTE_RESULTS, ScreenCodesType.RESULTS_RISK_EX_ANTE);
	    mapping.registerUnitRight(TechUnitRightType.RISK_EX_POST_RESULTS, ScreenCodesType.RESULTS_RISK_EX_POST);
	    // This is the second registration of LAUNCH_RISK_EX_ANTE. A launch right, rather than a
	    // results right, is what reaches the matrix result screen.
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_RISK_EX_ANTE, ScreenCodesType.RESULTS_RISK_EXANTE_MATRIX);
	    mapping.registerUnitRight(TechUnitRightType.GUISE_RESULTS, ScreenCodesType.RESULTS_GUISE_INDICATORS);

		// Outputs-->Data Identification
		mapping.registerUnitRight(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_RESULTS, ScreenCodesType.RESULTS_RISK_EX_ANTE_MULTI_FACTOR);

		// Data Viewers
	    mapping.registerUnitRight(TechUnitRightType.ASSET_BREAKDOWN_SETTINGS, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_CONFIGURE);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_ASSET_BREAKDOWN, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_RUN);
	    mapping.registerUnitRight(TechUnitRightType.ASSET_BREAKDOWN_FOLLOW_UP, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.ASSET_BREAKDOWN_RESULT, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_RESULTS);
	    //
	    mapping.registerUnitRight(TechUnitRightType.ASSET_ALLOCATION_SETTINGS, ScreenCodesType.REPORTING_ASSET_ALLOCATION_CONFIGURE);
	    mapping.registerUnitRight(TechUnitRightType.LAUNCH_ASSET_ALLOCATION, ScreenCodesType.REPORTING_ASSET_ALLOCATION_RUN);
	    mapping.registerUnitRight(TechUnitRightType.ASSET_ALLOCATION_FOLLOW_UP, ScreenCodesType.REPORTING_ASSET_ALLOCATION_REVIEW);
	    mapping.registerUnitRight(TechUnitRightType.ASSET_ALLOCATION_RESULT, ScreenCodesType.REPORTING_ASSET_ALLOCATION_RESULTS);
		mapping.registerUnitRight(TechUnitRightType.LAUNCH_ASSET_ALLOCATION_SIMULATION , ScreenCodesType.REPORTING_ASSET_ALLOCATION_SIMULATION);

	    // Report generator rights each open one screen: management, audit of generations and
	    // replay.
	    mapping.registerUnitRight(TechUnitRightType.REPORT_MANAGEMENT, ScreenCodesType.REPORTING_REPORT_GENERATOR_MANAGEMENT);
	    mapping.registerUnitRight(TechUnitRightType.GLOBAL_AUDIT_GENERATIONS, ScreenCodesType.REPORTING_REPORT_GENERATOR_AUDIT);
	    mapping.registerUnitRight(TechUnitRightType.GENERATION_REPLAY, ScreenCodesType.REPORTING_REPORT_GENERATOR_REPLAY);
	    //
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_DELIVERIES, ScreenCodesType.REPORTING_REPORT_SETTINGS_DELIVERY_MANAGEMENT);
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_OUTPUT_FORMAT, ScreenCodesType.REPORTING_REPORT_FORMAT);
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_QUERIES, ScreenCodesType.REPORTING_REPORT_QUERIES);
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_MAILING_LIST, ScreenCodesType.REPORTING_REPORT_MAILING_LIST);
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_MAIL_TEMPLATE, ScreenCodesType.REPORTING_REPORT_MAIL_TEMPLATE);
	    mapping.registerUnitRight(TechUnitRightType.REPORTING_EXPERT_MERGING, ScreenCodesType.REPORTING_REPORT_GENERATOR_ADVANCED_PACKAGING);
		mapping.registerUnitRight(TechUnitRightType.REPORTER, ScreenCodesType.REPORTING_REPORT_VIEWER);
		mapping.registerUnitRight(TechUnitRightType.REPORTING_LIST_OF_VALUES, ScreenCodesType.REPORTING_REPORT_LIST_OF_VALUES);
		// This is the second right for the list-of-values screen, next to
		// REPORTING_LIST_OF_VALUES. DE_FORMAT_DEFINITION also opens the data extract management
		// screen earlier.
		mapping.registerUnitRight(TechUnitRightType.DE_FORMAT_DEFINITION, ScreenCodesType.REPORTING_REPORT_LIST_OF_VALUES);
		// The Ampere results right opens both the normal and the transposed results screens.
		mapping.registerUnitRight(TechUnitRightType.RISK_AMPERE_RESULTS, ScreenCodesType.RESULTS_RISK_AMPERE, ScreenCodesType.RESULTS_RISK_AMPERE_TRANSPOSED);

		// Publication Tab>>>
	    mapping.registerUnitRight(TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT, ScreenCodesType.DISCLOSURES_FOOTNOTES_MANAGEMENT, ScreenCodesType.DISCLOSURES_FOOTNOTES_ASSOCIATION, ScreenCodesType.DISCLOSURES_FOOTNOTES_USAGES, ScreenCodesType.REPORTING_TAG_DISCLOSURES_FOOTNOTES);
		// Management comments opens both its category management screen and the comments screen
		// itself.
		mapping.registerUnitRight(TechUnitRightType.MANAGEMENT_COMMENTS , ScreenCodesType.MANAGEMENT_COMMENTS_CATEGORY_MANAGEMENT, ScreenCodesType.MANAGEMENT_COMMENTS);

	    //
	    // *** Administration Tab ***
	    //

	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_MANAGEMENT, ScreenCodesType.WORKFLOW_PROCESS_DEFINITION);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_PROCESS_RUN, ScreenCodesType.WORKFLOW_PROCESS_RUN);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_DEADLINE, ScreenCodesType.WORKFLOW_DEADLINE);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_DEADLINE_ASSOCIATIONS, ScreenCodesType.WORKFLOW_DEADLINE_ASSOCIATIONS);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_ROLE, ScreenCodesType.WORKFLOW_ROLE);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_ROLE_ASSOCIATIONS, ScreenCodesType.WORKFLOW_ROLE_ASSOCIATIONS);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_PRIORITY, ScreenCodesType.WORKFLOW_PRIORITY);
	    mapping.registerUnitRight(TechUnitRightType.WORKFLOW_PRIORITY_ASSOCIATIONS , ScreenCodesType.WORKFLOW_PRIORITY_ASSOCIATIONS);

	    // The workflow dashboard is opened by the audit workflow right, not by a right named for
	    // the dashboard.
	    mapping.registerUnitRight(TechUnitRightType.AUDIT_WORKFLOW, ScreenCodesType.WORKFLOW_PROCESS_DASHBOARD);

	    mapping.registerUnitRight(TechUnitRightType.USER_TASK_LIST_WORKFLOW, ScreenCodesType.WORKFLOW_USER_TASK_LIST);
	    // Production workflow opens both the production line and its GIPS variant. KPI workflow
	    // opens current and historic KPI screens.
	    mapping.registerUnitRight(TechUnitRightType.PRODUCTION_WORKFLOW, ScreenCodesType.WORKFLOW_PRODUCTION_LINE, ScreenCodesType.WORKFLOW_PRODUCTION_LINE_GIPS);
	    mapping.registerUnitRight(TechUnitRightType.KPI_WORKFLOW, ScreenCodesType.WORKFLOW_PROCESS_KPI, ScreenCodesType.WORKFLOW_PROCESS_HISTORIC_KPI);
	    mapping.registerUnitRight(TechUnitRightType.CHECK_RETURN_CONSISTENCY, ScreenCodesType.CHECK_RETURN_CONSISTENCY);

	    // Tools
	    mapping.registerUnitRight(TechUnitRightType.SQL_CLIENT, ScreenCodesType.TOOLS_QUERY_TOOL);
	    mapping.registerUnitRight(TechUnitRightType.TOOLS_VIEW_SYSTEM_PARAMETERS, ScreenCodesType.TOOLS_VIEW_SYSTEM_PARAMETERS);
	    mapping.registerUnitRight(TechUnitRightType.OPTIONS_LANGUAGES, ScreenCodesType.TOOLS_LANGUAGES);

	    //OPTIONS
	    mapping.registerUnitRight(TechUnitRightType.NO_RIGHT_DEFINED, ScreenCodesType.VIEW_CLIENT_LOG);
	    mapping.registerUnitRight(TechUnitRightType.NO_RIGHT_DEFINED, ScreenCodesType.RECALCULATE_GIPS_COMPOSITE_AND_FIRM);
	    mapping.registerUnitRight(TechUnitRightType.NO_RIGHT_DEFINED, ScreenCodesType.SETTINGS_DASHBOARD);

	    // Mixed-source analytics generation is the last registration. One right opens its run and
	    // review screens, after which class initialisation completes and the table is read-only as
	    // far as this class goes.
	    mapping.registerUnitRight(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION, ScreenCodesType.MIXED_SOURCES_ANALYTICS_GENERATION_RUN, ScreenCodesType.MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW);
    }

    /**
     * The lookup is left entirely to ScreenCodeMapping.getScreenCodes. That includes how the
     * managed object is resolved to a right, and what comes back for an unregistered right or a
     * null argument. Calling any static method first completes class initialisation, so the
     * registrations have all run before the first lookup. Per the Java rules for class
     * initialisation, other threads see the finished table.
     */
    public static List<ManagedObject> getScreenCodes(ManagedObject unitRightMo){
		return mapping.getScreenCodes(unitRightMo);
	}

    /**
     * @return an accessor delegating to this class's mapping
     */
	public static ScreenCodeMapping.Accessor getAccessor() {
		// The method reference captures the final mapping instance when getAccessor runs. By then
		// class initialisation has finished, so the instance is non-null and fully registered. It
		// compiles because Accessor's functional method accepts and returns what getScreenCodes
		// does. Every accessor answers from the same table as the static getScreenCodes above.
		return mapping::getScreenCodes;
	}
	
	/**
	 * Forces class initialisation, which runs the registrations above.
	 */
	public static void initialise(){
		// no code
	}
}
