/*
 * Defines the string keys that identify menu actions, grouped by area under the interface's own
 * section comments. Every member is a String initialized from a literal, so each is implicitly
 * public, static and final and is a compile-time constant: a class that references one gets the
 * literal copied in when it is compiled, and can use it as a case label in a switch on a String.
 * For many constants the value repeats the constant's own name, but a number differ from it, so
 * any comparison must go by the value and not by the name. Most keys are upper-case words joined
 * by underscores; a few are lower-case words joined by hyphens and ending in -command.
 */
package com.brabetor.client.menu;

/**
 * ATR menu action names.
 */
public interface ATRMenu {
    // Administration Options
    public static final String STATIC_LABEL = "STATIC_LABEL"; //$NON-NLS-1$
    /**
     * The trailing //$NON-NLS-1$ marker only tells Eclipse's string-externalization check that the
     * first literal on the line is not meant for translation. It has no effect on the value or at
     * run time, so lines with and without it hold keys of the same kind.
     */
    public static final String OTHER_ACTORS = "OTHER_ACTORS"; //$NON-NLS-1$
    public static final String ACTORS = "ACTORS"; //$NON-NLS-1$
    public static final String CLIENT = "CLIENT"; //$NON-NLS-1$
    public static final String PORTF_AGREEMENT_COUNTRY = "PORTF_AGREEMENT_COUNTRY"; //$NON-NLS-1$
    public static final String REP_RULES = "REP_RULES"; //$NON-NLS-1$
    public static final String REPORTER = "REPORTER"; //$NON-NLS-1$
    public static final String DE_VIEWER = "DE_VIEWER"; //$NON-NLS-1$
    public static final String REPORT_GENERATOR = "REPORT_GENERATOR"; //$NON-NLS-1$
    public static final String REPORT_MAILING_LIST = "REPORT_MAILING_LIST"; //$NON-NLS-1$
    public static final String REPORT_DELIVERY_LIST = "REPORT_DELIVERY_LIST"; //$NON-NLS-1$
    public static final String REPORT_FORMAT = "REPORT_FORMAT"; //$NON-NLS-1$
    public static final String REPORT_QUERIES = "REPORT_QUERIES"; //$NON-NLS-1$
    public static final String LIST_OF_VALUES = "LIST_OF_VALUES"; //$NON-NLS-1$
    /**
     * The key here is GLOBAL_AUDIT, not the constant's name, so a string equal to
     * GENERATION_FOLLOW_UP would not match this action. Because the value is copied into
     * referencing classes at compile time, editing the literal only reaches those classes once
     * they are recompiled.
     */
    public static final String GENERATION_FOLLOW_UP = "GLOBAL_AUDIT"; //$NON-NLS-1$
    public static final String TYPOGEN_VALUES = "TYPOGEN_VALUES"; //$NON-NLS-1$
    public static final String RATINGS = "RATINGS"; //$NON-NLS-1$
    public static final String QUOTE = "QUOTE"; //$NON-NLS-1$

    public static final String INSTR_INDICATORS = "INSTR_INDICATORS"; //$NON-NLS-1$
    public static final String KEY_RATES = "KEY_RATES"; //$NON-NLS-1$
    public static final String EXTERNAL_INDICATOR = "EXTERNAL_INDICATOR"; //$NON-NLS-1$

    // Technical options
    public static final String MAIL_TEMPLATE = "MAIL_TEMPLATE"; //$NON-NLS-1$
    /**
     * Separate from CURRENCY_MENU_ACTION further down. The two keys differ only by the SCHEMA
     * word, so matching must compare the whole string, never a prefix.
     */
    public static final String CURRENCY_SCHEMA_MENU_ACTION = "CURRENCY_SCHEMA_MENU_ACTION"; //$NON-NLS-1$
    public static final String ADMIN_PROXY_ACTION = "ADMIN_PROXY_ACTION"; //$NON-NLS-1$
    public static final String ADDITIONAL_SECURITY_CODE = "ADDITIONAL_SECURITY_CODE"; //$NON-NLS-1$
    public static final String PARAM_CLASSIFICATION = "PARAM_CLASSIFICATION"; //$NON-NLS-1$

    // Workflow options
    public static final String WF_MAIN_PROCESS = "WF_PROCESS"; //$NON-NLS-1$
    /**
     * WF_MAIN_PROCESS just above carries the key WF_PROCESS, which differs from its name. This key
     * and the ones that follow share the WF_PROCESS prefix, so a test on that prefix alone would
     * also match them.
     */
    public static final String WF_PROCESS_AUDIT = "WF_PROCESS_AUDIT"; //$NON-NLS-1$
    /**
     * The key inserts EXEC before RUN, so it is WF_PROCESS_EXEC_RUN and not the constant's name.
     */
    public static final String WF_PROCESS_RUN = "WF_PROCESS_EXEC_RUN"; //$NON-NLS-1$
    public static final String WF_PROCESS_KPI = "WF_PROCESS_KPI"; //$NON-NLS-1$
    public static final String WF_PROCESS_HISTORIC_KPI = "WF_PROCESS_HISTORIC_KPI"; //$NON-NLS-1$
    public static final String WF_PURGE_MENU_ACTION = "WF_PURGE_MENU_ACTION"; //$NON-NLS-1$
    public static final String WF_USER_TASK_LIST = "WF_USER_TASK_LIST"; //$NON-NLS-1$
    public static final String WF_PRODUCTION_LINE = "WF_PRODUCTION_LINE"; //$NON-NLS-1$
    /**
     * The key adds a _COMPOSITE suffix that the constant's name lacks, and it begins with the full
     * value of WF_PRODUCTION_LINE, so only a full comparison separates the two.
     */
    public static final String WF_PRODUCTION_LINE_GIPS = "WF_PRODUCTION_LINE_GIPS_COMPOSITE"; //$NON-NLS-1$
    public static final String WF_DEADLINE = "WF_DEADLINE"; //$NON-NLS-1$
    /**
     * Deadlines, roles and priorities each come as a pair: a base key and one with an
     * _ASSOCIATIONS suffix. Each pair is two separate values, and both members must be compared in
     * full.
     */
    public static final String WF_DEADLINE_ASSOCIATIONS = "WF_DEADLINE_ASSOCIATIONS"; //$NON-NLS-1$
    public static final String WF_ROLE = "WF_ROLE"; //$NON-NLS-1$
    public static final String WF_ROLE_ASSOCIATIONS = "WF_ROLE_ASSOCIATIONS"; //$NON-NLS-1$
    public static final String WF_PRIORITY = "WF_PRIORITY"; //$NON-NLS-1$
    public static final String WF_PRIORITY_ASSOCIATIONS = "WF_PRIORITY_ASSOCIATIONS"; //$NON-NLS-1$

    // Other options
    public static final String REPORT_BOOK = "RIGHT_MN_REPORTING_PDF_EXPERT"; //$NON-NLS-1$
    /**
     * REPORT_BOOK just above carries a key that shares no words with its name, so it can only be
     * found by its literal value.
     */
    public static final String PORTF_LANGUAGE = "PORTF_LANGUAGE"; //$NON-NLS-1$
    /**
     * The constant is named CALENDARS but its key is PORTF_CALENDAR, singular and with the PORTF_
     * prefix used by PORTF_LANGUAGE and PORTF_CONFIGURATION nearby.
     */
    public static final String CALENDARS = "PORTF_CALENDAR"; //$NON-NLS-1$
    public static final String CURRENCY_MENU_ACTION = "CURRENCY_MENU_ACTION"; //$NON-NLS-1$
    public static final String OTHER = "OTHER"; //$NON-NLS-1$
    public static final String PORTF_CONFIGURATION = "PORTF_CONFIGURATION"; //$NON-NLS-1$
    public static final String ADMINISTRATION_SESSION = "ADMINISTRATION_SESSION"; //$NON-NLS-1$
    public static final String PORTFOLIO_LIFE_PERIOD = "PORTFOLIO_LIFE_PERIOD"; //$NON-NLS-1$
    public static final String PARTIAL_PERIOD = "PARTIAL_PERIOD"; //$NON-NLS-1$
    public static final String TAX_MENU_ACTION = "TAX_MENU_ACTION"; //$NON-NLS-1$
    public static final String CONTROL_BATCH = "CONTROL_BATCH"; //$NON-NLS-1$
    public static final String HISTORY_BATCH = "HISTORY_BATCH"; //$NON-NLS-1$
    public static final String IN_PROGRESS = "IN_PROGRESS"; //$NON-NLS-1$
    public static final String NOTIFICATION_BATCH = "NOTIFICATION_BATCH"; //$NON-NLS-1$
    public static final String GENERATION_REPLAY = "GENERATION_REPLAY"; //$NON-NLS-1$
    public static final String SECURITY_GROUP = "SECURITY_GROUP"; //$NON-NLS-1$
    public static final String AUDIT_LOG = "AUDIT_LOG"; //$NON-NLS-1$
    public static final String THIRD_PARTY = "THIRD_PARTY"; //$NON-NLS-1$
    public static final String TYPOLOGIES = "TYPOLOGIES"; //$NON-NLS-1$
    /**
     * The two refresh keys differ only in the INSTRUMENTS or ALL word before _ACTION.
     */
    public static final String REFRESH_TYPOLOGY_INSTRUMENTS_ACTION = "REFRESH_TYPOLOGY_INSTRUMENTS_ACTION"; //$NON-NLS-1$
    public static final String REFRESH_TYPOLOGY_ALL_ACTION = "REFRESH_TYPOLOGY_ALL_ACTION"; //$NON-NLS-1$
    public static final String BRABETOR_SUPPORT = "BRABETOR_SUPPORT"; //$NON-NLS-1$

    // Purge options
    public static final String PURGE_IRR_ACTION = "PURGE_IRR_ACTION"; //$NON-NLS-1$
    /**
     * In this purge block the launch keys mostly end in _MENU_ACTION, while the follow-up keys
     * further down end in _FOLLOW_UP; a launch key and its follow-up key are always two distinct
     * values.
     */
    public static final String PURGE_ATTRIBUTION_MENU_ACTION = "PURGE_ATTRIBUTION_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_RISK_EX_POST_MENU_ACTION = "PURGE_RISK_EX_POST_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_RISK_AMPERE_MENU_ACTION = "PURGE_RISK_AMPERE_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_RISK_EX_ANTE_MENU_ACTION = "PURGE_RISK_EX_ANTE_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_RISK_EX_ANTE_MULTI_FACTOR_MENU_ACTION = "PURGE_RISK_EX_ANTE_MULTI_FACTOR_MENU_ACTION"; //$NON-NLS-1$  
    public static final String PURGE_ASSET_BREAKDOWN_MENU_ACTION = "PURGE_ASSET_BREAKDOWN_MENU_ACTION"; //$NON-NLS-1$  
    public static final String PURGE_ASSET_ALLOCATION_MENU_ACTION = "PURGE_ASSET_ALLOCATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_FIA_MENU_ACTION = "PURGE_FIA_MENU_ACTION"; //$NON-NLS-1$
    /**
     * This key begins with the whole of PURGE_FIA_MENU_ACTION's stem, PURGE_FIA_, as do the two
     * data-control keys around it, so a prefix check on PURGE_FIA_ matches all of them.
     */
    public static final String PURGE_FIA_DATA_CONTROL_MENU_ACTION = "PURGE_FIA_DATA_CONTROL_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_FIA_DATA_CONTROL_FOLLOW_UP_MENU_ACTION = "PURGE_FIA_DATA_CONTROL_FOLLOW_UP_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_INSTRUMENT_DATA_CHECKS_MENU_ACTION = "PURGE_INSTRUMENT_DATA_CHECKS_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP_MENU_ACTION = "PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP_MENU_ACTION"; //$NON-NLS-1$
    /**
     * Total return is purged with the plain keys PURGE_TOTAL_RETURN and
     * PURGE_TOTAL_RETURN_FOLLOW_UP, without the _MENU_ACTION ending used by most launch keys
     * above.
     */
    public static final String PURGE_TOTAL_RETURN = "PURGE_TOTAL_RETURN"; //$NON-NLS-1$
    public static final String PURGE_TOTAL_RETURN_FOLLOW_UP = "PURGE_TOTAL_RETURN_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_FIA_FOLLOW_UP = "PURGE_FIA_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_RISK_AMPERE_FOLLOW_UP = "PURGE_RISK_AMPERE_FOLLOW_UP"; //$NON-NLS-1$
    /**
     * The value is compared exactly as written, with two underscores before FOLLOW_UP, so it
     * differs from the constant's name and from any key built by joining PURGE_ATTRIBUTION and
     * _FOLLOW_UP.
     */
    public static final String PURGE_ATTRIBUTION_FOLLOW_UP = "PURGE_ATTRIBUTION__FOLLOW_UP"; //$NON-NLS-1$
    /**
     * The key is just PURGE_IRR. It still differs from PURGE_IRR_ACTION, the launch key at the top
     * of this block, because equality on strings needs the whole text to match.
     */
    public static final String PURGE_IRR_FOLLOW_UP = "PURGE_IRR"; //$NON-NLS-1$
    /**
     * Follow-up keys spell EXANTE as one word, while the launch keys above use EX_ANTE, so a
     * launch key cannot be turned into its follow-up key by swapping suffixes.
     */
    public static final String PURGE_RISK_EXANTE_FOLLOW_UP = "PURGE_RISK_EXANTE_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_RISK_EXANTE_MULTI_FACTOR_FOLLOW_UP = "PURGE_RISK_EXANTE_MULTI_FACTOR_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_ASSET_BREAKDOWN_FOLLOW_UP = "PURGE_ASSET_BREAKDOWN_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_WORKFLOW_FOLLOW_UP = "PURGE_WORKFLOW_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_RISK_FOLLOW_UP = "PURGE_RISK_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_ASSET_ALLOCATION_FOLLOW_UP = "PURGE_ASSET_ALLOCATION_FOLLOW_UP"; //$NON-NLS-1$
    /**
     * PURGE_TREATMENTS and its follow-up form another plain pair, with no _MENU_ACTION ending on
     * the launch key.
     */
    public static final String PURGE_TREATMENTS = "PURGE_TREATMENTS"; //$NON-NLS-1$
    public static final String PURGE_TREATMENTS_FOLLOW_UP = "PURGE_TREATMENTS_FOLLOW_UP"; //$NON-NLS-1$

    /**
     * The inspection keys use _LAUNCH_MENU_ACTION for launching and _FOLLOW_UP_MENU_ACTION for
     * follow-up, an order of words unlike the _FOLLOW_UP endings above.
     */
    public static final String PURGE_INSPECTION_LAUNCH_MENU_ACTION = "PURGE_INSPECTION_LAUNCH_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_CHECKS_RESULTS_LAUNCH_MENU_ACTION = "PURGE_CHECKS_RESULTS_LAUNCH_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_INSPECTION_FOLLOW_UP_MENU_ACTION = "PURGE_INSPECTION_FOLLOW_UP_MENU_ACTION"; //$NON-NLS-1$
    public static final String PURGE_INSPECTION_YIELD_CURVE_LAUNCH_MENU_ACTION = "PURGE_INSPECTION_YIELD_CURVE_LAUNCH_MENU_ACTION"; //$NON-NLS-1$

    // Evaluation options
    public static final String CALCUL_OPTIONS_MENU_ACTION_NEW = "CALCUL_OPTIONS_MENU_ACTION_NEW"; //$NON-NLS-1$
    /**
     * FIA and attribution simulation each have their own key; the attribution key is separate from
     * the attribution follow-up and restitution keys below.
     */
    public static final String SIMULATION_FIA_MENU_ACTION = "SIMULATION_FIA_MENU_ACTION"; //$NON-NLS-1$
    public static final String SIMULATION_ATTRIBUTION_MENU_ACTION = "SIMULATION_ATTRIBUTION_MENU_ACTION"; //$NON-NLS-1$
    public static final String IRR_RESULT_MENU_ACTION = "IRR_RESULT_MENU_ACTION"; //$NON-NLS-1$
    /**
     * In this block FOLLOW_UP is a prefix, as in FOLLOW_UP_IRR_MENU_ACTION, whereas the purge
     * block puts it at the end, so the position of FOLLOW_UP cannot be relied on.
     */
    public static final String FOLLOW_UP_IRR_MENU_ACTION = "FOLLOW_UP_IRR_MENU_ACTION"; //$NON-NLS-1$
    public static final String IRR_MENU_ACTION = "IRR_MENU_ACTION"; //$NON-NLS-1$
    public static final String FOLLOW_UP_ATTRIBUTION_MENU_ACTION = "FOLLOW_UP_ATTRIBUTION_MENU_ACTION"; //$NON-NLS-1$
    public static final String FOLLOW_UP_RATE_MENU_ACTION = "FOLLOW_UP_RATE_MENU_ACTION"; //$NON-NLS-1$
    public static final String FOLLOW_UP_ASSET_BREAKDOWN_ACTION = "FOLLOW_UP_ASSET_BREAKDOWN_ACTION"; //$NON-NLS-1$
    /**
     * External performance keys are split between this follow-up key and the execution, simulation
     * and result keys further down in the same block.
     */
    public static final String FOLLOW_UP_EXTERNAL_PERF_MENU_ACTION = "FOLLOW_UP_EXTERNAL_PERF_MENU_ACTION"; //$NON-NLS-1$
 
    /**
     * Unlike most of its neighbours this line has no //$NON-NLS-1$ marker, so Eclipse may report
     * the literal as not externalized; the value itself is unaffected.
     */
    public static final String EXECUTION_PORTFOLIO_RETURNS_ACTION_MENU_ACTION = "EXECUTION_PORTFOLIO_RETURNS_ACTION_MENU_ACTION";
    public static final String EXECUTION_ATTRIBUTION_ACTION_MENU_ACTION = "EXECUTION_ATTRIBUTION_ACTION_MENU_ACTION"; //$NON-NLS-1$
    /**
     * The TAUX variant is a separate key from EXECUTION_ATTRIBUTION_ACTION_MENU_ACTION, and the
     * two differ only by that word.
     */
    public static final String EXECUTION_ATTRIBUTION_TAUX_MENU_ACTION = "EXECUTION_ATTRIBUTION_TAUX_MENU_ACTION"; //$NON-NLS-1$
    public static final String RESTITUTION_IRR_ACTION_MENU_ACTION = "RESTITUTION_IRR_ACTION_MENU_ACTION"; //$NON-NLS-1$
    public static final String ATTRIBUTION_RESTITUTION_MENU_ACTION = "ATTRIBUTION_RESTITUTION_MENU_ACTION"; //$NON-NLS-1$
    public static final String SECURITIZATION_MENU_ACTION = "SECURITIZATION_MENU_ACTION"; //$NON-NLS-1$
    /**
     * Result, execution and follow-up for the same indicator are three distinct keys, with
     * FOLLOW_UP again used as a prefix.
     */
    public static final String GUISE_INDICATOR_RESULT_MENU_ACTION = "GUISE_INDICATOR_RESULT_MENU_ACTION"; //$NON-NLS-1$
    public static final String GUISE_INDICATOR_EXEC_MENU_ACTION = "GUISE_INDICATOR_EXEC_MENU_ACTION"; //$NON-NLS-1$    
    public static final String FOLLOW_UP_GUISE_INDICATOR_MENU_ACTION = "FOLLOW_UP_GUISE_INDICATOR_MENU_ACTION"; //$NON-NLS-1$
    public static final String FUND_IN_FUND_MENU_ACTION = "FUND_IN_FUND_MENU_ACTION"; //$NON-NLS-1$
    public static final String GISEMENTS_MENU_ACTION = "GISEMENTS_MENU_ACTION"; //$NON-NLS-1$
    public static final String EFFECT_OVERRIDE_ACTION = "EFFECT_OVERRIDE_ACTION"; //$NON-NLS-1$
    public static final String EFFECT_OVERRIDE_TEMPLATE_USAGE_ACTION = "EFFECT_OVERRIDE_TEMPLATE_USAGE_ACTION"; //$NON-NLS-1$
    /**
     * The restitution keys that follow vary in their endings: two end in _MENU_ACTION, one in
     * _RATE_MENU_ACTION and one, RESTITUTION_PERF_INTERNES, has no ACTION part.
     */
    public static final String RESTITUTION_TAUX_MENU_ACTION = "RESTITUTION_TAUX_MENU_ACTION"; //$NON-NLS-1$
    public static final String RESTITUTION_MULTI_PTF_MENU_ACTION = "RESTITUTION_MULTI_PTF_MENU_ACTION"; //$NON-NLS-1$
    public static final String RESTITUTION_PERF_INTERNES = "RESTITUTION_PERF_INTERNES"; //$NON-NLS-1$
    public static final String RESTITUTION_MULTI_PTF_RATE_MENU_ACTION = "RESTITUTION_MULTI_PTF_RATE_MENU_ACTION"; //$NON-NLS-1$
    /**
     * Execution, simulation and result keys share the EXTERNAL_PERF_ prefix; the matching
     * follow-up key sits above and starts with FOLLOW_UP_ instead.
     */
    public static final String EXTERNAL_PERF_EXEC_MENU_ACTION = "EXTERNAL_PERF_EXEC_MENU_ACTION"; //$NON-NLS-1$
    public static final String EXTERNAL_PERF_SIMU_MENU_ACTION = "EXTERNAL_PERF_SIMU_MENU_ACTION"; //$NON-NLS-1$
    public static final String EXTERNAL_PERF_RESULT_MENU_ACTION = "EXTERNAL_PERF_RESULT_MENU_ACTION"; //$NON-NLS-1$
    public static final String FIA_DATA_CONTROL_SETTINGS_MENU_ACTION = "FIA_DATA_CONTROL_SETTINGS_MENU_ACTION"; //$NON-NLS-1$

    /**
     * These two keys have no //$NON-NLS-1$ marker and use _FOLLOW, not _FOLLOW_UP, for the
     * follow-up; the linked-fund valorisation keys further down use the same pattern.
     */
    public static final String BENCHMARK_VALORISATION_EXECUTION = "BENCHMARK_VALORISATION_EXECUTION";
    public static final String BENCHMARK_VALORISATION_FOLLOW = "BENCHMARK_VALORISATION_FOLLOW";

    // Valorisation options
    public static final String CASH_FLOWS_MENU_ACTION = "CASH_FLOW_MENU_ACTION"; //$NON-NLS-1$
    /**
     * CASH_FLOWS_MENU_ACTION just above has the key CASH_FLOW_MENU_ACTION, singular, so a string
     * equal to the constant's plural name would not match it.
     */
    public static final String INSTRUMENT_POSITION_MENU_ACTION = "INSTRUMENT_POSITION_MENU_ACTION"; //$NON-NLS-1$
    public static final String LOTS_ACTION = "LOTS_ACTION"; //$NON-NLS-1$
    public static final String PORTFOLIO_TRANSACTION_ACTION = "PORTFOLIO_TRANSACTION_ACTION"; //$NON-NLS-1$
    /**
     * The key PORTFOLIO_POSITION_ACTION belongs to VL_ACTION, not to the constant named
     * PORTFOLIO_POSITION_ACTION on the next line. For example, a handler that receives the string
     * PORTFOLIO_POSITION_ACTION matches VL_ACTION.equals, while PORTFOLIO_POSITION_ACTION.equals
     * returns false for it.
     */
    public static final String VL_ACTION = "PORTFOLIO_POSITION_ACTION"; //$NON-NLS-1$
    /**
     * This constant's key is PORTFOLIO_POSITION_CLASSIF_ACTION; swapping it with VL_ACTION's key
     * would change which action every recompiled caller selects.
     */
    public static final String PORTFOLIO_POSITION_ACTION = "PORTFOLIO_POSITION_CLASSIF_ACTION"; //$NON-NLS-1$
    public static final String PORTFOLIO_DATE_ACTION = "PORTFOLIO_DATE_ACTION"; //$NON-NLS-1$
    /**
     * The literal is wrapped onto the next line, and the marker sits there because Eclipse reads
     * the marker per line and counts only the literals on that line.
     */
    public static final String PORTFOLIO_MULTI_LEVEL_CONTROLS_ACTION =
        "PORTFOLIO_MULTI_LEVEL_CONTROLS_ACTION"; //$NON-NLS-1$
    /**
     * GIPS_PORTFOLIO_DATE_ACTION ends with the full text of PORTFOLIO_DATE_ACTION, so a suffix
     * check would confuse the two; they are separate keys.
     */
    public static final String GIPS_PORTFOLIO_DATE_ACTION = "GIPS_PORTFOLIO_DATE_ACTION"; //$NON-NLS-1$
    public static final String PORTFOLIO_COMPOSITION = "PORTFOLIO_COMPOSITION"; //$NON-NLS-1$
    public static final String LINKED_FUND_CONSTITUENTS = "LINKED_FUND_CONSTITUENTS";
    public static final String INSTR_CORPORATE_ACTION = "INSTR_CORPORATE_ACTION"; //$NON-NLS-1$
    public static final String INSTR_MANAGEMENT_ACTION = "INSTR_MANAGEMENT_ACTION"; //$NON-NLS-1$
    /**
     * BENCH_CARACTERISTIQUES_ACTION and BENCH_CHARAC_ACTION below are two separate keys with
     * different values, even though both names refer to characteristics.
     */
    public static final String BENCH_CARACTERISTIQUES_ACTION = "BENCH_CARACTERISTIQUES_ACTION"; //$NON-NLS-1$
    public static final String BENCH_CONFIG_PORTF_ACTION = "BENCH_CONFIG_PORTF_ACTION"; //$NON-NLS-1$
    public static final String BENCH_COMPOSITES_ACTION = "BENCH_COMPOSITES_ACTION"; //$NON-NLS-1$
    public static final String BENCH_CHARAC_ACTION = "BENCH_CHARAC_ACTION"; //$NON-NLS-1$
    public static final String BENCH_CLASSIFIED_WEIGHT_ACTION = "BENCH_CLASSIFIED_WEIGHT_ACTION"; //$NON-NLS-1$
    public static final String BENCH_VALUATION_ACTION = "BENCH_VALUATION_ACTION"; //$NON-NLS-1$
    public static final String BENCH_SETTING_ACTION = "BENCH_SETTING_ACTION"; //$NON-NLS-1$

    /**
     * Asset breakdown has both ASSET_BREAKDOWN_ACTION and ASSET_BREAKDOWN_ACTION_RESULT, where
     * RESULT comes after ACTION, while the allocation results key puts RESULTS before ACTION.
     */
    public static final String INDEX_DASHBOARD_ACTION = "INDEX_DASHBOARD_ACTION"; //$NON-NLS-1$
    public static final String ASSET_BREAKDOWN_ACTION = "ASSET_BREAKDOWN_ACTION"; //$NON-NLS-1$
    public static final String ASSET_ALLOCATION_LAUNCHER_ACTION = "ASSET_ALLOCATION_LAUNCHER_ACTION"; //$NON-NLS-1$
    public static final String ASSET_ALLOCATION_SIMULATION_LAUNCHER_ACTION = "ASSET_ALLOCATION_SIMULATION_LAUNCHER_ACTION"; //$NON-NLS-1$
    public static final String ASSET_BREAKDOWN_LAUNCHER_ACTION = "ASSET_BREAKDOWN_LAUNCHER_ACTION"; //$NON-NLS-1$
    public static final String ASSET_ALLOCATION_SETTING_ACTION = "ASSET_ALLOCATION_SETTING_ACTION"; //$NON-NLS-1$
    public static final String ASSET_ALLOCATION_RESULTS_ACTION = "ASSET_ALLOCATION_RESULTS_ACTION"; //$NON-NLS-1$
    public static final String ASSET_BREAKDOWN_ACTION_RESULT = "ASSET_BREAKDOWN_ACTION_RESULT"; //$NON-NLS-1$
    /**
     * The follow-up key extends ASSET_ALLOCATION_LAUNCHER_ACTION's stem with _FOLLOW_UP_ACTION, so
     * it shares a prefix with the launcher key without being equal to it.
     */
    public static final String ASSET_ALLOCATION_LAUNCHER_FOLLOW_UP_ACTION =
        "ASSET_ALLOCATION_LAUNCHER_FOLLOW_UP_ACTION"; //$NON-NLS-1$

    // User options
    public static final String MANAGMENT_COMMENT_ADMIN = "MANAGMENT_COMMENT_ADMIN"; //$NON-NLS-1$
    /**
     * The administration keys in this block end in _ADMIN, while the disclosure footnote keys
     * below end in MANAGEMENT, ASSOCIATION or USAGES.
     */
    public static final String GENERIC_DISCLOSURE_ADMIN = "GENERIC_DISCLOSURE_ADMIN"; //$NON-NLS-1$
    public static final String PORTFOLIO_DISCLOSURE_ADMIN = "PORTFOLIO_DISCLOSURE_ADMIN"; //$NON-NLS-1$
    public static final String DISCLOSURES_FOOTNOTES_MANAGEMENT = "DISCLOSURES_FOOTNOTES_MANAGEMENT"; //$NON-NLS-1$
    public static final String DISCLOSURES_FOOTNOTES_ASSOCIATION = "DISCLOSURES_FOOTNOTES_ASSOCIATION"; //$NON-NLS-1$
    public static final String DISCLOSURES_FOOTNOTES_USAGES = "DISCLOSURES_FOOTNOTES_USAGES"; //$NON-NLS-1$

    /**
     * The constant's name says COMMENTS but its key says COMMENT, singular, so the key must be
     * copied from the literal rather than from the name.
     */
    public static final String MANAGEMENT_COMMENTS_CATEGORY_MANAGEMENT =
        "MANAGEMENT_COMMENT_CATEGORY_MANAGEMENT"; //$NON-NLS-1$
    public static final String MANAGEMENT_COMMENTS = "MANAGEMENT_COMMENTS"; //$NON-NLS-1$

    /**
     * The yield curve menu and assignment keys here are separate from the generation, follow and
     * visualisation keys further down.
     */
    public static final String YIELD_CURVE_MENU_ACTION = "YIELD_CURVE_MENU_ACTION"; //$NON-NLS-1$
    public static final String YIELD_CURVE_AFFECT_MENU_ACTION = "YIELD_CURVE_AFFECT_MENU_ACTION"; //$NON-NLS-1$
    public static final String AFFECT_SPREAD_CURVE = "AFFECT_SPREAD_CURVE"; //$NON-NLS-1$
    public static final String AUDIT_CALCUL_TAUX_MENU_ACTION = "AUDIT_CALCUL_TAUX_MENU_ACTION"; //$NON-NLS-1$

    // Securitization
    public static final String CARVE_OUT_FIA_MENU_ACTION = "CARVE_OUT_FIA_MENU_ACTION"; //$NON-NLS-1$
    /**
     * FIA and EQA carve-outs are two keys that differ only in that word.
     */
    public static final String CARVE_OUT_EQA_MENU_ACTION = "CARVE_OUT_EQA_MENU_ACTION"; //$NON-NLS-1$

    public static final String POSITION_AJUSTMENT_INTEGRATION_MENU_ACTION =
        "POSITION_AJUSTMENT_INTEGRATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String SQL_CLIENT_INTEGRATION_MENU_ACTION = "SQL_CLIENT_INTEGRATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String SQL_TREATMENT_PARAM_MENU_ACTION = "SQL_TREATMENT_PARAM_MENU_ACTION"; //$NON-NLS-1$
    /**
     * The OST follow-up uses the FOLLOW_INTEG_ prefix, like the derivatives and cash follow-ups in
     * the next block.
     */
    public static final String FOLLOW_INTEG_OST_MENU_ACTION = "FOLLOW_INTEG_OST_MENU_ACTION"; //$NON-NLS-1$

    // Profondeur History
    public static final String BACKFILL_MENU_ACTION = "BACKFILL_MENU_ACTION"; //$NON-NLS-1$
    /**
     * Backfill launch and follow-up differ by the FOLLOW_ prefix on the second key.
     */
    public static final String FOLLOW_BACKFILL_MENU_ACTION = "FOLLOW_BACKFILL_MENU_ACTION"; //$NON-NLS-1$

    // Caracteristiques
    public static final String VIEW_SYSTEM_PARAMETERS_MENU_ACTION = "VIEW_SYSTEM_PARAMETERS_MENU_ACTION"; //$NON-NLS-1$

    public static final String INSTRUMENT_ASSIMILATION_MENU_ACTION = "INSTRUMENT_ASSIMILATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String INFOCENTER_INTEGRATION_MENU_ACTION = "INFOCENTER_INTEGRATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String DERIVATES_INTEGRATION_MENU_ACTION = "DERIVATES_INTEGRATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String TABLE_PARAMETER_MENU_ACTION = "TABLE_PARAMETER_MENU_ACTION"; //$NON-NLS-1$
    /**
     * FOLLOW_INTEG_DERIVATES_MENU_ACTION follows DERIVATES_INTEGRATION_MENU_ACTION, and
     * FOLLOW_INTEG_CASH_MENU_ACTION follows CASH_INTEGRATION_MENU_ACTION a few lines below, with
     * INTEGRATION shortened to INTEG in the follow-up.
     */
    public static final String FOLLOW_INTEG_DERIVATES_MENU_ACTION = "FOLLOW_INTEG_DERIVATES_MENU_ACTION"; //$NON-NLS-1$
    public static final String FOLLOW_INTEG_CASH_MENU_ACTION = "FOLLOW_INTEG_CASH_MENU_ACTION"; //$NON-NLS-1$

    /**
     * The constant says REVIEW_MENU_ACTION but its key ends in MENU_FOLLOW_UP, so it shares the
     * stem INFOCENTER_INTEGRATION_MENU_ with the launch key above.
     */
    public static final String INFOCENTER_INTEGRATION_REVIEW_MENU_ACTION = "INFOCENTER_INTEGRATION_MENU_FOLLOW_UP"; //$NON-NLS-1$
    public static final String CASH_INTEGRATION_MENU_ACTION = "CASH_INTEGRATION_MENU_ACTION"; //$NON-NLS-1$
    public static final String PTF_VALO_ADJUST_MENU_ACTION = "PTF_VALO_ADJUST_MENU_ACTION"; //$NON-NLS-1$
    /**
     * The valuation adjustment follow-up again uses the FOLLOW_ prefix on the launch key's text.
     */
    public static final String FOLLOW_PTF_VALO_ADJUST_MENU_ACTION = "FOLLOW_PTF_VALO_ADJUST_MENU_ACTION"; //$NON-NLS-1$

    /**
     * The review and run keys for mixed-source analytics differ only in the REVIEW or RUN word.
     */
    public static final String MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW_MENU_ACTION =
        "MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW_MENU_ACTION";
    public static final String MIXED_SOURCES_ANALYTICS_GENERATION_RUN_MENU_ACTION =
        "MIXED_SOURCES_ANALYTICS_GENERATION_RUN_MENU_ACTION";

    // Dashboard actions
    public static final String PORTFOLIO_DASHBOARD_ACTION = "PORTFOLIO_DASHBOARD_ACTION"; //$NON-NLS-1$
    public static final String FEES_DASHBOARD_ACTION = "FEES_DASHBOARD_ACTION"; //$NON-NLS-1$
    /**
     * Fees association has three keys, one each for PORTFOLIO, COMPOSITE and SHARE, differing only
     * in that last word.
     */
    public static final String FEES_ASSOCIATION_ACTION_PORTFOLIO = "FEES_ASSOCIATION_ACTION_PORTFOLIO"; //$NON-NLS-1$
    public static final String FEES_ASSOCIATION_ACTION_COMPOSITE = "FEES_ASSOCIATION_ACTION_COMPOSITE"; //$NON-NLS-1$
    public static final String FEES_ASSOCIATION_ACTION_SHARE = "FEES_ASSOCIATION_ACTION_SHARE"; //$NON-NLS-1$
    public static final String FEES_SALES_CHARGES_MENU_ACTION = "FEES_SALES_CHARGES_MENU_ACTION"; //$NON-NLS-1$

    public static final String TOTAL_RETURN_SHARE_SETTINGS_MENU_ACTION = "TOTAL_RETURN_SHARE_SETTINGS_MENU_ACTION"; //$NON-NLS-1$
    /**
     * The key spells the BENCHMARK word differently from the constant's name, so a text search for
     * the key will not find this constant by its name.
     */
    public static final String TOTAL_RETURN_BENCHAMRK_INDEX_SETTINGS_MENU_ACTION =
        "TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS_MENU_ACTION"; //$NON-NLS-1$
    /**
     * The name reads SETTING_GROUPS while the key reads GROUP_SETTINGS, so the order of words in
     * the key is not that of the name.
     */
    public static final String TOTAL_RETURN_SETTING_GROUPS_MENU_ACTION = "TOTAL_RETURN_GROUP_SETTINGS_MENU_ACTION"; //$NON-NLS-1$

    public static final String INSTRUMENT_ASSIMILATION_REVIEW_MENU_ACTION = "INSTRUMENT_ASSIMILATION_REVIEW_MENU_ACTION";
    public static final String SEGMENTATION_MENU_ACTION = "SEGMENTATION_MENU_ACTION";

    public static final String RISK_EXANTE_TREATMENT_MENU_ACTION = "RISK_EXANTE_TREATMENT_MENU_ACTION";
    public static final String RISK_EXANTE_SIMULATION_MENU_ACTION = "RISK_EXANTE_SIMULATION_MENU_ACTION";
    public static final String RISK_EXANTE_RESTITUTION_MENU_ACTION = "RISK_EXANTE_RESTITUTION_MENU_ACTION";
    /**
     * The key drops MENU and ends in FOLLOW_UP_ACTION, unlike the constant's name.
     */
    public static final String RISK_EXANTE_FOLLOW_UP_MENU_ACTION = "RISK_EXANTE_FOLLOW_UP_ACTION";
    /**
     * The constant's name mentions MANAGEMENT but its key is RISK_EXANTE_MATRIX_MENU_ACTION, so it
     * differs from RISK_EXANTE_VIEW_MATRIX_MENU_ACTION on the next line only by VIEW_.
     */
    public static final String RISK_EXANTE_MATRIX_MANAGEMENT_MENU_ACTION = "RISK_EXANTE_MATRIX_MENU_ACTION";
    public static final String RISK_EXANTE_VIEW_MATRIX_MENU_ACTION = "RISK_EXANTE_VIEW_MATRIX_MENU_ACTION";
    public static final String RISK_EXANTE_WHAT_IF_MENU_ACTION = "RISK_EXANTE_WHAT_IF_MENU_ACTION";

    /**
     * FIA data-control launch and results keys sit here, while its settings key is in the
     * evaluation block and its purge keys are in the purge block.
     */
    public static final String FIA_DATA_CONTROL_LAUNCH_MENU_ACTION = "FIA_DATA_CONTROL_LAUNCH_MENU_ACTION";
    public static final String FIA_DATA_CONTROL_RESULTS_MENU_ACTION = "FIA_DATA_CONTROL_RESULTS_MENU_ACTION";

    public static final String SEGMENTATION_CHECK_LAUNCH_MENU_ACTION = "SEGMENTATION_CHECK_LAUNCH_MENU_ACTION";
    public static final String SEGMENTATION_CHECK_RESTITUTION_MENU_ACTION =
        "SEGMENTATION_CHECK_RESTITUTION_MENU_ACTION";
    /**
     * Segmentation checks use launch, restitution and follow-up keys, each spelled in full after
     * SEGMENTATION_CHECK_.
     */
    public static final String SEGMENTATION_CHECK_FOLLOW_UP_MENU_ACTION = "SEGMENTATION_CHECK_FOLLOW_UP_MENU_ACTION";

    public static final String FUND_UNIVERSE_ANALYSIS_MANAGEMENT_ACTION = "FUND_UNIVERSE_ANALYSIS_MANAGEMENT_ACTION";
    /**
     * The execution key ends in _MENU_ACTION while the management key above ends in _ACTION only.
     */
    public static final String FUND_UNIVERSE_ANALYSIS_EXECUTION_MENU_ACTION =
        "FUND_UNIVERSE_ANALYSIS_EXECUTION_MENU_ACTION";

    public static final String LINKED_FUND_VALORISATION_EXECUTION = "LINKED_FUND_VALORISATION_EXECUTION";
    /**
     * As with the benchmark valorisation pair, the follow-up key ends in _FOLLOW and neither line
     * has a //$NON-NLS-1$ marker.
     */
    public static final String LINKED_FUND_VALORISATION_FOLLOW = "LINKED_FUND_VALORISATION_FOLLOW";

    public static final String RISK_EXANTE_MULTI_FACTOR_RESTITUTION_MENU_ACTION =
        "RISK_EXANTE_MULTI_FACTOR_RESTITUTION_MENU_ACTION";
    public static final String RISK_EXANTE_MULTI_FACTOR_TREATMENT_MENU_ACTION =
        "RISK_EXANTE_MULTI_FACTOR_TREATMENT_MENU_ACTION";
    /**
     * The multi-factor keys cover restitution, treatment, audit, follow-up and checks, all under
     * the RISK_EXANTE_MULTI_FACTOR_ prefix, which also begins with RISK_EXANTE_.
     */
    public static final String RISK_EXANTE_MULTI_FACTOR_AUDIT_MENU_ACTION =
        "RISK_EXANTE_MULTI_FACTOR_AUDIT_MENU_ACTION";
    public static final String RISK_EXANTE_MULTI_FACTOR_FOLLOW_UP_MENU_ACTION =
        "RISK_EXANTE_MULTI_FACTOR_FOLLOW_UP_MENU_ACTION";
    public static final String RISK_EXANTE_MULTI_FACTOR_CHECK_LAUNCH_MENU_ACTION =
        "RISK_EXANTE_MULTI_FACTOR_CHECK_LAUNCH_MENU_ACTION";
    public static final String RISK_EXANTE_MULTI_FACTOR_CHECK_RESTITUTION_MENU_ACTION =
        "RISK_EXANTE_MULTI_FACTOR_CHECK_RESTITUTION_MENU_ACTION";

    public static final String RISK_EXPOST_TREATMENT_MENU_ACTION = "RISK_EXPOST_TREATMENT_MENU_ACTION";
    public static final String RISK_EXPOST_RESTITUTION_MENU_ACTION = "RISK_EXPOST_RESTITUTION_MENU_ACTION";
    /**
     * As with the ex ante follow-up, the key drops MENU and ends in FOLLOW_UP_ACTION.
     */
    public static final String RISK_EXPOST_FOLLOW_UP_MENU_ACTION = "RISK_EXPOST_FOLLOW_UP_ACTION";

    public static final String RISK_AMPERE_TREATMENT_MENU_ACTION = "RISK_AMPERE_TREATMENT_MENU_ACTION";
    public static final String RISK_AMPERE_FOLLOW_UP_MENU_ACTION = "RISK_AMPERE_FOLLOW_UP_MENU_ACTION";
    public static final String RISK_AMPERE_RESTITUTION_MENU_ACTION = "RISK_AMPERE_RESTITUTION_MENU_ACTION";
    /**
     * The simple restitution key contains RISK_AMPERE_ and RESTITUTION_MENU_ACTION, like
     * RISK_AMPERE_RESTITUTION_MENU_ACTION, but the two are separate values.
     */
    public static final String RISK_AMPERE_SIMPLE_RESTITUTION_MENU_ACTION =
        "RISK_AMPERE_SIMPLE_RESTITUTION_MENU_ACTION";

    public static final String YIELD_CURVE_GENERATE_ACTION = "YIELD_CURVE_GENERATE_ACTION"; //$NON-NLS-1$
    /**
     * The follow key places FOLLOW between MENU and ACTION, unlike the FOLLOW_ prefix used by
     * other follow-up keys.
     */
    public static final String YIELD_CURVE_MENU_FOLLOW_ACTION = "YIELD_CURVE_MENU_FOLLOW_ACTION"; //$NON-NLS-1$
    public static final String YIELD_CURVE_VISUALISATION_ACTION = "YIELD_CURVE_VISUALISATION_ACTION"; //$NON-NLS-1$

    /**
     * Ampere settings are a separate key from the treatment, follow-up and restitution keys above.
     */
    public static final String RISK_AMPERE_SETTING_ACTION = "RISK_AMPERE_SETTING_ACTION"; //$NON-NLS-1$

    /**
     * The six keys from here on combine CHECK or RESULT with one of three stages, POST_LOAD,
     * PRE_CALCUL and POST_CALCUL, for portfolios.
     */
    public static final String ACTION_COMMAND_CHECK_PTF_POST_LOAD = "ACTION_COMMAND_CHECK_PTF_POST_LOAD"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_CHECK_PTF_PRE_CALCUL = "ACTION_COMMAND_CHECK_PTF_PRE_CALCUL"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_CHECK_PTF_POST_CALCUL = "ACTION_COMMAND_CHECK_PTF_POST_CALCUL"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_RESULT_PTF_POST_LOAD = "ACTION_COMMAND_RESULT_PTF_POST_LOAD"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_RESULT_PTF_PRE_CALCUL = "ACTION_COMMAND_RESULT_PTF_PRE_CALCUL"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_RESULT_PTF_POST_CALCUL = "ACTION_COMMAND_RESULT_PTF_POST_CALCUL"; //$NON-NLS-1$

    /**
     * The result keys that follow apply the same stage words to benchmarks, currencies and
     * indexes; only INDEX has both POST_LOAD and PRE_CALCUL.
     */
    public static final String ACTION_COMMAND_RESULT_BENCHMARK_POST_LOAD =
        "ACTION_COMMAND_RESULT_BENCHMARK_POST_LOAD"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_RESULT_CURRENCY_POST_LOAD =
        "ACTION_COMMAND_RESULT_CURRENCY_POST_LOAD"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_RESULT_INDEX_POST_LOAD = "ACTION_COMMAND_RESULT_INDEX_POST_LOAD"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_RESULT_INDEX_PRE_CALCUL =
        "ACTION_COMMAND_RESULT_INDEX_PRE_CALCUL"; //$NON-NLS-1$
    /**
     * Instrument data checks have keys for the check itself, its result data, its result
     * dashboard, rule management and template management.
     */
    public static final String ACTION_COMMAND_INSTRUMENTS_CHECK_DATA = "ACTION_COMMAND_INSTRUMENTS_CHECK_DATA"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DATA =
        "ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DATA"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DASHBOARD =
        "ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DASHBOARD"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_INSTRUMENTS_CHECK_DATA_RULE_MANAGEMENT =
        "ACTION_COMMAND_INSTRUMENTS_CHECK_DATA_RULE_MANAGEMENT"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_INSTRUMENTS_CHECK_DATA_TEMPLATE_MANAGEMENT =
        "ACTION_COMMAND_INSTRUMENTS_CHECK_DATA_TEMPLATE_MANAGEMENT"; //$NON-NLS-1$

    public static final String INDEX_COEF_MENU_ACTION = "INDEX_COEF_MENU_ACTION";

    /**
     * The follow key puts FOLLOW between MENU and ACTION, as the yield curve follow key does.
     */
    public static final String INDEX_COEF_MENU_FOLLOW_ACTION = "INDEX_COEF_MENU_FOLLOW_ACTION";

    public static final String VIEW_CLIENT_LOG_ACTION = "VIEW_CLIENT_LOG_ACTION";

    public static final String PORTFOLIO_REVALUATION_MENU_ACTION = "PORTFOLIO_REVALUATION_MENU_ACTION";

    /**
     * Each run key in this group is paired with a follow key formed by adding the FOLLOW_ prefix
     * to the whole run key.
     */
    public static final String FOLLOW_PORTFOLIO_REVALUATION_MENU_ACTION = "FOLLOW_PORTFOLIO_REVALUATION_MENU_ACTION";

    public static final String HOLDINGS_SIMULATION_MENU_ACTION = "HOLDINGS_SIMULATION_MENU_ACTION";

    public static final String FOLLOW_HOLDINGS_SIMULATION_MENU_ACTION = "FOLLOW_HOLDINGS_SIMULATION_MENU_ACTION";

    public static final String PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION = "PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION";

    public static final String FOLLOW_PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION =
        "FOLLOW_PORTFOLIO_DOUBLE_COUNTING_MENU_ACTION";

    public static final String PRICE_REVALUATION_PREPARATION_MENU_ACTION =
        "PRICE_REVALUATION_PREPARATION_MENU_ACTION";

    public static final String FOLLOW_PRICE_REVALUATION_PREPARATION_MENU_ACTION =
        "FOLLOW_PRICE_REVALUATION_PREPARATION_MENU_ACTION";

    // Data integration
    public static final String DI_FORMAT_MENU_ACTION = "DI_FORMAT_MENU_ACTION";
    /**
     * The data integration keys share the DI_ prefix and cover format, transcoding, launch,
     * follow-up and purge.
     */
    public static final String DI_TRANSCO_MENU_ACTION = "DI_TRANSCO_MENU_ACTION";
    public static final String DI_LAUNCH_MENU_ACTION = "DI_LAUNCH_MENU_ACTION";
    public static final String DI_FOLLOW_UP_MENU_ACTION = "DI_FOLLOW_UP_MENU_ACTION";
    public static final String DI_PURGE_MENU_ACTION = "DI_PURGE_MENU_ACTION";
    /**
     * Here the follow-up suffix comes after the full purge key, giving
     * DI_PURGE_MENU_ACTION_FOLLOW_UP.
     */
    public static final String DI_PURGE_MENU_ACTION_FOLLOW_UP = "DI_PURGE_MENU_ACTION_FOLLOW_UP";

    // Delivery Engineering
    public static final String REPORTING_TAG_GIPS = "REPORTING_TAG_GIPS";
    /**
     * These reporting tag keys and the format key share no common prefix with one another.
     */
    public static final String REPORTING_TAG_DISCLOSURES_FOOTNOTES = "REPORTING_TAG_DISCLOSURES_FOOTNOTES";
    public static final String DE_FORMAT_MENU_ACTION = "DE_FORMAT_MENU_ACTION";

    // GIPS
    public static final String GIPS_COMPOSITE_STRATEGY = "GIPS_COMPOSITE_STRATEGY";
    public static final String GIPS_FIRMS_DATA = "GIPS_FIRMS_DATA";
    public static final String GIPS_FIRMS_PTF = "GIPS_FIRMS_PTF";
    public static final String GIPS_HIERARCHY = "GIPS_HIERARCHY";
    public static final String GIPS_COMPUTE_PORTFOLIO_RETURNS = "GIPS_COMPUTE_PORTFOLIO_RETURNS";
    /**
     * GIPS follow-up keys end in _FOLLOW_UP, while some GIPS purge keys below use a PURGE_REVIEW_
     * prefix instead.
     */
    public static final String GIPS_COMPUTE_PORTFOLIO_RETURNS_FOLLOW_UP = "GIPS_COMPUTE_PORTFOLIO_RETURNS_FOLLOW_UP";
    public static final String GIPS_COMPUTE_RESULTS_FOLLOW_UP = "GIPS_COMPUTE_RESULTS_FOLLOW_UP";
    public static final String GIPS_COMPUTE_AUM_FOLLOW_UP = "GIPS_COMPUTE_AUM_FOLLOW_UP";
    public static final String GIPS_PURGE_PORTFOLIO_RETURNS = "GIPS_PURGE_PORTFOLIO_RETURNS";
    public static final String GIPS_PORTFOLIO_RETURNS_FOLLOW_UP = "GIPS_PORTFOLIO_RETURNS_FOLLOW_UP";
    public static final String GIPS_PORTFOLIO_RETURNS_DATA = "GIPS_PORTFOLIO_RETURNS_DATA";
    public static final String GIPS_RESULTS = "GIPS_RESULTS";
    public static final String GIPS_AUM_RESULTS = "GIPS_AUM_RESULTS";
    public static final String GIPS_HISTORICAL_RESULTS = "GIPS_HISTORICAL_RESULTS";
    public static final String GIPS_RETURN_SETTINGS = "GIPS_RETURN_SETTINGS";
    public static final String GIPS_SETTINGS = "GIPS_SETTINGS";
    public static final String GIPS_COMPUTE_RESULTS = "GIPS_COMPUTE_RESULTS";
    public static final String GIPS_COMPUTE_HISTORICAL_RESULTS = "GIPS_COMPUTE_HISTORICAL_RESULTS";
    public static final String GIPS_PURGE_RESULTS = "GIPS_PURGE_RESULTS";
    public static final String GIPS_PURGE_RESULTS_FOLLOW_UP = "GIPS_PURGE_RESULTS_FOLLOW_UP";
    public static final String GIPS_PURGE_AUM = "GIPS_PURGE_AUM";
    /**
     * The AUM and cross-holdings purges are followed with keys that start GIPS_PURGE_REVIEW_
     * rather than ending in _FOLLOW_UP.
     */
    public static final String GIPS_PURGE_REVIEW_AUM = "GIPS_PURGE_REVIEW_AUM";
    public static final String GIPS_CROSS_HOLDINGS = "GIPS_CROSS_HOLDINGS";
    public static final String GIPS_PURGE_CROSS_HOLDINGS = "GIPS_PURGE_CROSS_HOLDINGS";
    public static final String GIPS_PURGE_REVIEW_CROSS_HOLDINGS = "GIPS_PURGE_REVIEW_CROSS_HOLDINGS";


    /**
     * These keys use lower-case words joined by hyphens and ending in -command; since they contain
     * lower-case letters they can never equal the upper-case keys above.
     */
    public static final String ACTION_COMMAND_KEY_ONLINE_HELP = "help-online-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_WHATS_NEW = "whatsnew-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_DOCUMENTATION = "documentation-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_JSP = "jsp-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_SWAGGER = "swagger-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_ABOUT = "about-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_HOME = "home-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_EXIT = "exit-command"; //$NON-NLS-1$
    public static final String ACTION_COMMAND_KEY_OPTIONS = "options-command"; //$NON-NLS-1$

    public static final String RECALCULATE_TOTAL_RETURN = "RECALCULATE_TOTAL_RETURN";
    public static final String RECALCULATE_GIPS_PORTFOLIO_RETURNS = "RECALCULATE_GIPS_PORTFOLIO_RETURN ";
    /**
     * The composite-and-firm recalculation key is separate from the GIPS portfolio returns
     * recalculation key above it.
     */
    public static final String RECALCULATE_GIPS_COMPOSITE_AND_FIRM = "RECALCULATE_GIPS_COMPOSITE_AND_FIRM";

    public static final String PORTFOLIO_MANAGER_MENU_ACTION = "PORTFOLIO_MANAGER_MENU_ACTION";

    /**
     * This key follows the hyphenated -command pattern of the keys above, even though it sits
     * among upper-case keys.
     */
    public static final String ACTION_COMMAND_KEY_LAUNCH_AAS_MODULE = "launch-aas-module-command";
    public static final String GROSS_RETURN_SETTING_MENU_ACTION = "GROSS_RETURN_SETTING_MENU_ACTION";

    public static final String GIPS_DISCLOSURES_CREATION = "GIPS_DISCLOSURES_CREATION";
    public static final String GIPS_DISCLOSURES_ASSOC = "GIPS_DISCLOSURES_ASSOC";

    /**
     * The key ends in _COMMAND while the constant's name ends in _ACTION, and it stays upper-case,
     * unlike the hyphenated -command keys.
     */
    public static final String PERIOD_MANAGEMENT_ACTION = "PERIOD_MANAGEMENT_COMMAND"; //$NON-NLS-1$
    public static final String SETTING_DASHBOARD_ACTION = "SETTING_DASHBOARD_ACTION";

    // GIPS Composite

    public static final String GIPS_COMPOSITE_DASHBOARD_ACTION = "GIPS_COMPOSITE_DASHBOARD_ACTION";
    public static final String GIPS_COMPOSITE_COMPOSITION = "GIPS_COMPOSITE_COMPOSITION";
    /**
     * COMPOSITE_LANGUAGE is separate from PORTF_LANGUAGE in the other options block.
     */
    public static final String COMPOSITE_LANGUAGE = "COMPOSITE_LANGUAGE";
    public static final String COMPOSITE_RETURN_SETTING_ASSOC = "COMPOSITE_RETURN_SETTING_ASSOC";


    // check gips 
    public static final String ACTION_COMMAND_RESULT_CHECK_GIPS = "ACTION_COMMAND_RESULT_CHECK_GIPS"; //$NON-NLS-1$
    /**
     * The LEGACY key extends ACTION_COMMAND_RESULT_CHECK_GIPS's value with a suffix, so only a
     * full comparison separates the two.
     */
    public static final String ACTION_COMMAND_RESULT_CHECK_GIPS_LEGACY = "ACTION_COMMAND_RESULT_CHECK_GIPS_LEGACY"; //$NON-NLS-1$

    public static final String ACTION_COMMAND_CHECK_GIPS = "ACTION_COMMAND_CHECK_GIPS"; //$NON-NLS-1$
    
    //Volatility
    public static final String COMPUTE_VOLATILITY_EFFECT_ACTION = "COMPUTE_VOLATILITY_EFFECT_ACTION"; //$NON-NLS-1$
    /**
     * The effect computation has an ACTION key and a REVIEW key that differ only in that last
     * word.
     */
    public static final String COMPUTE_VOLATILITY_EFFECT_REVIEW = "COMPUTE_VOLATILITY_EFFECT_REVIEW"; //$NON-NLS-1$
    public static final String RECALCULATE_VALUATIONS_ACTION = "RECALCULATE_VALUATIONS_ACTION"; //$NON-NLS-1$      

    public static final String PURGE_VOLATILITY_DURATION = "PURGE_VOLATILITY_DURATION"; //$NON-NLS-1$
    public static final String PURGE_VOLATILITY_SURFACE = "PURGE_VOLATILITY_SURFACE"; //$NON-NLS-1$
    /**
     * Each volatility purge key, DURATION and SURFACE, has a follow-up key formed by adding
     * _FOLLOW_UP.
     */
    public static final String PURGE_VOLATILITY_DURATION_FOLLOW_UP = "PURGE_VOLATILITY_DURATION_FOLLOW_UP"; //$NON-NLS-1$
    public static final String PURGE_VOLATILITY_SURFACE_FOLLOW_UP = "PURGE_VOLATILITY_SURFACE_FOLLOW_UP"; //$NON-NLS-1$
    
    /**
     * The duration and surface view keys differ only in that last word.
     */
    public static final String VIEW_VOLATILITY_DURATION = "VIEW_VOLATILITY_DURATION"; //$NON-NLS-1$
    public static final String VIEW_VOLATILITY_SURFACE = "VIEW_VOLATILITY_SURFACE"; //$NON-NLS-1$
    
    public static final String CHECK_RETURN_CONSISTENCY = "CHECK_RETURN_CONSISTENCY";
    
    public static final String CALENDAR_GENERATION_RUN = "CALENDAR_GENERATION_RUN"; //$NON-NLS-1$
    /**
     * The review key repeats the run key with REVIEW in place of RUN.
     */
    public static final String CALENDAR_GENERATION_REVIEW =  "CALENDAR_GENERATION_REVIEW";
    
    public static final String PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE = "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE";
    /**
     * The key is longer than the constant's name, adding PORTFOLIO_ and _RESULTS_FOLLOW_UP around
     * the decomposed performance words, so it must be matched by its literal.
     */
    public static final String PURGE_DECOMPOSED_PERFORMANCES_FOLLOW_UP = "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP";
    /**
     * Calendar days are purged with a plain key, with no follow-up key shown beside it.
     */
    public static final String PURGE_CALENDAR_DAYS = "PURGE_CALENDAR_DAYS";
}
