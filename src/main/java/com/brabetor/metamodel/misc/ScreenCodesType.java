/*
 * Defines a fixed catalogue of screen codes as managed objects of one metamodel type, and looks
 * one up by its code text. Class initialization runs in declaration order. First come the builder
 * and its object type. Next comes the CODE string field, which the static block makes the key.
 * Then each constant is created, and its constructor fills CODE and registers the new object with
 * the same builder. getMoForCode later scans INSTANCE.getInitialMos() and compares each object's
 * CODE to the requested text without regard to case, so a screen is found by its code string
 * alone.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;

import java.util.List;

/**
 * Holds only static state: no shown code creates an instance of this outer class, and every screen
 * code is an instance of the nested MoScreenCodeType instead. All constants are public static
 * final, so the set of declared codes is fixed once class initialization has finished.
 */
public class ScreenCodesType {

	/**
	 * Shared by everything below: INSTANCE is read from it, the static block adds the key and
	 * naming field to it, and each MoScreenCodeType constructor adds its object to it. It must
	 * stay declared before INSTANCE, CODE and every constant. Java runs static initializers top to
	 * bottom, so a constant created earlier would call add on a null builder, throw a
	 * NullPointerException and abort class loading.
	 */
	private static final ObjectTypeBuilder builder = //
		new ObjectTypeBuilder("ScreenCodes")//
		.setNotInDatabase();

	/**
	 * Read from the builder before CODE, the key and any instance are added to it. Each
	 * constructor passes it to the superclass, so it must be assigned before the first constant is
	 * created, or super would receive null.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The only field this type declares. Constructors write it, and getCode and getMoForCode read
	 * it back, so renaming or retyping it changes both how a code is stored and how it is matched.
	 */
	public static final StringField CODE = //
		FieldFactory.init(builder, "code", "CODE")//
			.asString();

	static {
		// Runs after CODE is assigned and before any constant is constructed, because static
		// fields and static blocks initialize in textual order. Every constant is therefore
		// created against a type that already has its key in place.
		builder.addKey((Field) CODE);
		TypeStringifiers.setNamingField(builder, CODE);
	}

	/**
	 * One screen code as a writable managed object of INSTANCE. The constructor is
	 * package-private, so only code in com.brabetor.metamodel.misc can add new codes, and in the
	 * shown code only the constants below do so.
	 */
	public static class MoScreenCodeType extends WritableManagedObject {
		/**
		 * Each call both fills CODE and registers the object with the shared builder, so creating
		 * an instance is not free of side effects. A temporary MoScreenCodeType built just for
		 * comparison would also be added to the builder.
		 */
		MoScreenCodeType(String code) {
			// Called first, as Java requires of super, so the object is attached to INSTANCE
			// before set(CODE, code) and builder.add(this) run.
			super(INSTANCE);
			set(CODE, code);
			// Registration comes last, after CODE is filled, so the builder never receives an
			// instance whose code is still unset. The constructor does not check for duplicates,
			// so keeping codes unique rests entirely on the constants below.
			builder.add(this);
		}

		/**
		 * Overrides the inherited getCode with the value held in the CODE field. Callers that only
		 * know WritableManagedObject still get the screen code text, for example "GI05" for
		 * GIPS_RESULTS.
		 */
		@Override
		public String getCode() {
			return get(CODE);
		}

	}

	/**
	 * Created first among the instances, with the empty string as its code. It is an ordinary
	 * registered instance, distinct both from the NULL constant at the end and from a Java null.
	 */
	public static final MoScreenCodeType UNDEFINED = new MoScreenCodeType("");

	// instrument assimilation module
	public static final MoScreenCodeType INSTRUMENT_ASSIMILATION = new MoScreenCodeType("IN99");
	/**
	 * Lookup compares whole codes, so a shared prefix says nothing about grouping. IN98 and IN99
	 * sit here, while IN00 to IN22 are declared with the instrument module further down.
	 */
	public static final MoScreenCodeType INSTRUMENT_ASSIMILATION_REVIEW = new MoScreenCodeType("IN98");

	// data purge module
	public static final MoScreenCodeType EQUITY_PURGE = new MoScreenCodeType("AD01");
	/**
	 * The AD numbering skips AD02, so suffixes cannot be assumed to be contiguous when codes are
	 * generated or validated elsewhere.
	 */
	public static final MoScreenCodeType FIA_PURGE = new MoScreenCodeType("AD03");
	public static final MoScreenCodeType RISK_EX_POST_PURGE = new MoScreenCodeType("AD04");
	public static final MoScreenCodeType EXTERNAL_PERF_PURGE = new MoScreenCodeType("AD05");
	public static final MoScreenCodeType ASSET_BREAKDOWN_PURGE = new MoScreenCodeType("AD06");
	public static final MoScreenCodeType CLASSIF_INSPECTION_PURGE = new MoScreenCodeType("AD07");
	public static final MoScreenCodeType YIELD_CURVE_INSPECTION_PURGE = new MoScreenCodeType("AD08");
	public static final MoScreenCodeType DATA_IMPORT_PURGE = new MoScreenCodeType("AD09");
	public static final MoScreenCodeType WORKFLOW_PURGE = new MoScreenCodeType("AD10");
	public static final MoScreenCodeType TREATMENT_INFO_PURGE = new MoScreenCodeType("AD11");
	public static final MoScreenCodeType RISK_EX_ANTE_PURGE = new MoScreenCodeType("AD12");
	public static final MoScreenCodeType CHECKS_RESULTS_PURGE = new MoScreenCodeType("AD13");
	/**
	 * RISK_AMPERE_PURGE takes AD14, while its review counterpart REVIEW_PURGE_RISK_AMPERE below
	 * takes RD13. Pair AD and RD entries by constant, not by number.
	 */
	public static final MoScreenCodeType RISK_AMPERE_PURGE = new MoScreenCodeType("AD14");
	public static final MoScreenCodeType RISK_EX_ANTE_MULTI_FACTOR_PURGE = new MoScreenCodeType("AD15");
	public static final MoScreenCodeType LAUNCH_FIA_DATA_CONTROL_PURGE = new MoScreenCodeType("AD16");
	public static final MoScreenCodeType ASSET_ALLOCATION_PURGE = new MoScreenCodeType("AD17");
	public static final MoScreenCodeType INSTRUMENT_DATA_CHECKS_PURGE = new MoScreenCodeType("AD18");

	// purge module
	public static final MoScreenCodeType REVIEW_PURGE_EQUITY_DATA = new MoScreenCodeType("RD01");
	/**
	 * RD numbers mostly reuse the AD suffix of the matching purge, as with AD01/RD01 and
	 * AD03/RD03. RD02, RD08 and RD14 are not declared, and RD05 is named for total return while
	 * AD05 is named for external performance.
	 */
	public static final MoScreenCodeType REVIEW_PURGE_FIA_DATA = new MoScreenCodeType("RD03");
	public static final MoScreenCodeType REVIEW_PURGE_RISK_EX_POST = new MoScreenCodeType("RD04");
	public static final MoScreenCodeType REVIEW_PURGE_TOTAL_RETURN = new MoScreenCodeType("RD05");
	public static final MoScreenCodeType REVIEW_PURGE_ASSET_BREAKDOWN = new MoScreenCodeType("RD06");
	public static final MoScreenCodeType REVIEW_PURGE_INSPECTION_RESULTS = new MoScreenCodeType("RD07");
	public static final MoScreenCodeType REVIEW_PURGE_DATA_IMPORT = new MoScreenCodeType("RD09");
	public static final MoScreenCodeType REVIEW_PURGE_WORKFLOW = new MoScreenCodeType("RD10");
	public static final MoScreenCodeType REVIEW_PURGE_TREATMENT_INFO = new MoScreenCodeType("RD11");
	public static final MoScreenCodeType REVIEW_PURGE_RISK_EX_ANTE = new MoScreenCodeType("RD12");
	/**
	 * The RD13 slot goes to risk ampere here, while AD13 above belongs to CHECKS_RESULTS_PURGE.
	 * The two series diverge from this point on.
	 */
	public static final MoScreenCodeType REVIEW_PURGE_RISK_AMPERE = new MoScreenCodeType("RD13");
	public static final MoScreenCodeType REVIEW_PURGE_RISK_EX_ANTE_MULTI_FACTOR = new MoScreenCodeType("RD15");
	public static final MoScreenCodeType REVIEW_PURGE_FIA_DATA_CONTROL_RESULTS = new MoScreenCodeType("RD16");
	public static final MoScreenCodeType REVIEW_PURGE_ASSET_ALLOCATION = new MoScreenCodeType("RD17");
	/**
	 * RD19, the decomposed performance review, is declared much further down next to DP02, so the
	 * RD series is split across two places in the file.
	 */
	public static final MoScreenCodeType REVIEW_PURGE_INSTRUMENT_DATA_CHECKS = new MoScreenCodeType("RD18");

	// admin batch module
	public static final MoScreenCodeType BATCH_CONTROL = new MoScreenCodeType("PR01");
	/**
	 * PR01 to PR04 share their prefix with the precalcul revaluation codes PR30, PR31, PR40 and
	 * PR41 declared later. Only the full code tells them apart.
	 */
	public static final MoScreenCodeType BATCH_HISTORY = new MoScreenCodeType("PR02");
	public static final MoScreenCodeType BATCH_NOTIFICATION = new MoScreenCodeType("PR03");
	public static final MoScreenCodeType BATCH_IN_PROGRESS = new MoScreenCodeType("PR04");

	// admin security module
	public static final MoScreenCodeType AAS_USER_MANAGEMENT = new MoScreenCodeType("US01");
	/**
	 * The security codes jump from US02 to US05. US03 and US04 are not declared in this class.
	 */
	public static final MoScreenCodeType SECURITY_GROUP = new MoScreenCodeType("US02");
	public static final MoScreenCodeType ADMINISTRATION_SESSION = new MoScreenCodeType("US05");

	// admin audit module
	public static final MoScreenCodeType AUDIT_LOG = new MoScreenCodeType("AL01");

	// decomposed performance
	public static final MoScreenCodeType DECOMPOSED_PERFORMANCE_PURGE = new MoScreenCodeType("DP02");
	/**
	 * Pairs DP02 with RD19. DP01 is HISTORICAL_PERFORMANCES in the mix module below, and PI01, the
	 * decomposed performance calculation, sits in a later group with the same section comment.
	 */
	public static final MoScreenCodeType REVIEW_PURGE_DECOMPOSED_PERFORMANCE_DATA = new MoScreenCodeType("RD19");

	// admin extended data
	public static final MoScreenCodeType CATEGORY_MANAGEMENT = new MoScreenCodeType("DA01");
	/**
	 * DA01 and DA02 share their prefix with DA30 and DA40, the derivative adjustment run and
	 * review in the precalcul group.
	 */
	public static final MoScreenCodeType EXTENDED_DATA_MANAGEMENT = new MoScreenCodeType("DA02");

	// admin free typo management
	public static final MoScreenCodeType FREE_TYPO_MANAGEMENT = new MoScreenCodeType("UD01");

	// admin data
	public static final MoScreenCodeType DATA_IMPORT_MANAGEMENT = new MoScreenCodeType("DI01");
	/**
	 * DI01 and DI02 share the DI prefix with DI30 and DI40 in the data import control section
	 * further down.
	 */
	public static final MoScreenCodeType DATA_MAPPING_MANAGEMENT = new MoScreenCodeType("DI02");

	// admin data extract
	public static final MoScreenCodeType DATA_EXTRACT_MANAGEMENT = new MoScreenCodeType("DE01");
	public static final MoScreenCodeType DATA_EXTRACT_VIEWER = new MoScreenCodeType("DE02");

	// total return share settings
	public static final MoScreenCodeType TOTAL_RETURN_SHARE_SETTINGS = new MoScreenCodeType("TR98");

	// total return benchmark settings
	public static final MoScreenCodeType TOTAL_RETURN_BENCHMARK_INDEX_SETTINGS = new MoScreenCodeType("TR97");

	// total return groups
	public static final MoScreenCodeType TOTAL_RETURN_SETTING_GROUPS = new MoScreenCodeType("TR99");

	/**
	 * From here on, constants are grouped only loosely, and not all have a section comment.
	 * Declaration order does not follow code order, so search by code text rather than by
	 * position.
	 */
	public static final MoScreenCodeType CURRENCY_SCHEMA = new MoScreenCodeType("CS01");

	/**
	 * FI01 to FI08 share the FI prefix with the calculation codes FI30 to FI40 and the results
	 * codes FI50, FI51 and FI56, even though FI56 is named RESULTS_IRR.
	 */
	public static final MoScreenCodeType YIELD_CURVE_ASSIGNMENT = new MoScreenCodeType("FI01");

	public static final MoScreenCodeType EFFECT_OVERRIDE = new MoScreenCodeType("FI05");

	public static final MoScreenCodeType SPREAD_CURVES_ASSIGNMENT = new MoScreenCodeType("FI06");

	public static final MoScreenCodeType EFFECT_OVERRIDE_TEMPLATE_USAGE = new MoScreenCodeType("FI07");

	// Selection of the current model when building FIA datacontrols
	public static final MoScreenCodeType FIA_DATA_CONTROL_SETTING = new MoScreenCodeType("FI08");

	public static final MoScreenCodeType CARVE_OUT_FIA = new MoScreenCodeType("CO01");

	public static final MoScreenCodeType CARVE_OUT_EQA = new MoScreenCodeType("CO02");

	public static final MoScreenCodeType PORTFOLIO_MANAGER = new MoScreenCodeType("PM01");

	public static final MoScreenCodeType VIEW_PORTFOLIO_MANAGER_ASSOC = new MoScreenCodeType("PM02");

	public static final MoScreenCodeType CALCULATION_OPTION = new MoScreenCodeType("OP01");

	public static final MoScreenCodeType GROUP_MANAGEMENT = new MoScreenCodeType("GR01");

	// results management view
	public static final MoScreenCodeType RESULT_VIEW_MANAGEMENT = new MoScreenCodeType("RV01");

	public static final MoScreenCodeType FUND_IN_FUND = new MoScreenCodeType("FF01");

	public static final MoScreenCodeType SECURITIZATION = new MoScreenCodeType("SE01");

	/**
	 * TR90 shares the TR prefix with TR97 to TR99 above and with TR01, TR02 and TR30 to TR50
	 * declared elsewhere. The whole string, not the prefix, identifies the screen.
	 */
	public static final MoScreenCodeType GROSS_RETURN_SETTINGS = new MoScreenCodeType("TR90");

	public static final MoScreenCodeType TAX_RATES = new MoScreenCodeType("TR01");

	public static final MoScreenCodeType FEES_SALES_CHARGES = new MoScreenCodeType("FS01");

	public static final MoScreenCodeType RISK_AMPERE_SETTINGS = new MoScreenCodeType("RI01");

	/**
	 * PMS01 and PMS02 have five characters, unlike the four most codes use. Code that validates or
	 * parses screen codes cannot assume a fixed length.
	 */
	public static final MoScreenCodeType PERIOD_MANAGEMENT_SETTINGS = new MoScreenCodeType("PMS01");

	public static final MoScreenCodeType PERIOD_MANAGEMENT_SIMU = new MoScreenCodeType("PMS02");

	public static final MoScreenCodeType INSTRUMENT_CHECK_RULE = new MoScreenCodeType("IC01");

	public static final MoScreenCodeType INSTRUMENT_CHECK_TEMPLATE = new MoScreenCodeType("IC02");

	/**
	 * SETI01 is six characters long, the longest code declared in this class.
	 */
	public static final MoScreenCodeType SETTINGS_DASHBOARD = new MoScreenCodeType("SETI01");

	public static final MoScreenCodeType GIPS_FIRM_DASHBOARD = new MoScreenCodeType("GI01");

	public static final MoScreenCodeType GIPS_FIRM_PTF = new MoScreenCodeType("GI02");

	// gips hierarchy
	public static final MoScreenCodeType GIPS_HIERARCHY = new MoScreenCodeType("GI25");

	/**
	 * GI codes are not declared in numeric order. GI25 and GI26 appear among GI02 to GI05, and
	 * GI21 follows right after them.
	 */
	public static final MoScreenCodeType GIPS_PORTFOLIO_RETURNS = new MoScreenCodeType("GI03");

	public static final MoScreenCodeType GIPS_SETTINGS = new MoScreenCodeType("GI04");

	public static final MoScreenCodeType GIPS_RESULTS = new MoScreenCodeType("GI05");

	public static final MoScreenCodeType GIPS_AUM_RESULTS = new MoScreenCodeType("GI26");

	// gips historical results
	public static final MoScreenCodeType GIPS_HISTORICAL_RESULTS = new MoScreenCodeType("GI21");

	public static final MoScreenCodeType CHECK_RETURN_CONSISTENCY = new MoScreenCodeType("RC01");

	public static final MoScreenCodeType CROSS_HOLDINGS = new MoScreenCodeType("GI06");

	/**
	 * CH10 and CH20 share the CH prefix with the instrument data check codes CH01, CH02 and CH03
	 * in the data control group.
	 */
	public static final MoScreenCodeType LAUNCH_PURGE_CROSS_HOLDINGS = new MoScreenCodeType("CH10");

	public static final MoScreenCodeType PURGE_CROSS_HOLDINGS_FOLLOW_UP = new MoScreenCodeType("CH20");

	public static final MoScreenCodeType COMPOSITE_DASHBOARD = new MoScreenCodeType("GI07");

	public static final MoScreenCodeType COMPOSITE_ASSOC_BMK = new MoScreenCodeType("GI28");

	public static final MoScreenCodeType COMPOSITE_COMPOSITION = new MoScreenCodeType("GI08");

	public static final MoScreenCodeType COMPOSITE_LANGUAGE = new MoScreenCodeType("GI09");

	// GIPS disclosures
	public static final MoScreenCodeType GIPS_DISCLOSURES_CREATION = new MoScreenCodeType("GI22");
	public static final MoScreenCodeType GIPS_DISCLOSURES_ASSOC = new MoScreenCodeType("GI23");

	// gips reporting tag
	public static final MoScreenCodeType REPORTING_TAG_GIPS = new MoScreenCodeType("GI24");

	public static final MoScreenCodeType LAUNCH_GIPS_PORTFOLIO_RETURNS = new MoScreenCodeType("GI10");

	public static final MoScreenCodeType GIPS_REVIEW_PORTFOLIO_RETURNS = new MoScreenCodeType("GI11");

	public static final MoScreenCodeType PURGE_GIPS_PORTFOLIO_RETURNS_RESULT = new MoScreenCodeType("GI12");

	public static final MoScreenCodeType GIPS_REVIEW_PURGE_PORTFOLIO_RETURNS = new MoScreenCodeType("GI13");

	public static final MoScreenCodeType LAUNCH_GIPS_RESULTS = new MoScreenCodeType("GI14");

	public static final MoScreenCodeType LAUNCH_GIPS_HISTORIC_RESULTS = new MoScreenCodeType("GI27");

	public static final MoScreenCodeType GIPS_REVIEW_RESULTS = new MoScreenCodeType("GI15");

	public static final MoScreenCodeType GIPS_REVIEW_AUM_RESULTS = new MoScreenCodeType("GI16");

	/**
	 * PURGE_GIPS_RESULTS takes GI20 while its review PURGE_REVIEW_GIPS_RESULTS takes GI17. Launch,
	 * review and purge numbers in this block follow no fixed offset.
	 */
	public static final MoScreenCodeType PURGE_GIPS_RESULTS = new MoScreenCodeType("GI20");

	public static final MoScreenCodeType PURGE_REVIEW_GIPS_RESULTS = new MoScreenCodeType("GI17");

	public static final MoScreenCodeType PURGE_GIPS_AUM_RESULTS = new MoScreenCodeType("GI18");

	public static final MoScreenCodeType PURGE_REVIEW_GIPS_AUM_RESULTS = new MoScreenCodeType("GI19");

	public static final MoScreenCodeType GIPS_VIEW_PTF_COMPOSITES = new MoScreenCodeType("GI29");

	// gips portfolio periods control management
	public static final MoScreenCodeType GIPS_PORTFOLIO_PERIODS_CONTROL = new MoScreenCodeType("GI30");

	public static final MoScreenCodeType GIPS_VIEW_PORTF_FIRM_ASSOC = new MoScreenCodeType("GI31");

	public static final MoScreenCodeType GIPS_RETURN_SETTINGS = new MoScreenCodeType("GI32");

	public static final MoScreenCodeType COMPOSITE_RETURN_SETTINGS_ASSOC = new MoScreenCodeType("GI33");

	public static final MoScreenCodeType GIPS_COMPOSITE_STRATEGY = new MoScreenCodeType("GI34");

	public static final MoScreenCodeType FUND_UNIVERSE_ANALYSIS_MANAGEMENT = new MoScreenCodeType("FM01");

	public static final MoScreenCodeType FUND_UNIVERSE_ANALYSIS_CALCULATION = new MoScreenCodeType("FM02");

	// portfolio Module

	public static final MoScreenCodeType PORTFOLIO_MANAGEMENT = new MoScreenCodeType("PF01");

	/**
	 * Portfolio codes mostly use PF plus two digits, yet PORTFOLIO_PARTIAL_PERIOD below uses PP01,
	 * so not every portfolio screen carries the PF prefix.
	 */
	public static final MoScreenCodeType PORTFOLIO_VL = new MoScreenCodeType("PF10");

	public static final MoScreenCodeType PORTFOLIO_HOLDINGS = new MoScreenCodeType("PF11");

	public static final MoScreenCodeType PORTFOLIO_TRANSACTIONS = new MoScreenCodeType("PF15");

	public static final MoScreenCodeType PORTFOLIO_CONFIGURATION = new MoScreenCodeType("PF03");

	/**
	 * Deprecated but still constructed during class initialization, so PF04 is registered with the
	 * builder exactly like the other codes. Only removing the constant would stop that
	 * registration.
	 */
	@Deprecated
	public static final MoScreenCodeType PORTFOLIO_SHARE_TER = new MoScreenCodeType("PF04");

	/**
	 * PF18 is declared between PF03 and PF05, another place where file order and code order
	 * differ.
	 */
	public static final MoScreenCodeType PORTFOLIO_PERIODS_CONTROL = new MoScreenCodeType("PF18");

	public static final MoScreenCodeType PORTFOLIO_COMPOSITION = new MoScreenCodeType("PF05");

	public static final MoScreenCodeType PORTFOLIO_WEIGHT_DEFINITION = new MoScreenCodeType("PF06");

	public static final MoScreenCodeType LINKED_FUND_CONSTITUENTS = new MoScreenCodeType("PF07");

	public static final MoScreenCodeType PORTFOLIO_LIFE_PERIOD = new MoScreenCodeType("PF08");

	public static final MoScreenCodeType PORTFOLIO_PARTIAL_PERIOD = new MoScreenCodeType("PP01");

	public static final MoScreenCodeType PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION = new MoScreenCodeType("PF19");

	public static final MoScreenCodeType PORTFOLIO_PERSONNEL = new MoScreenCodeType("PF20");

	public static final MoScreenCodeType PORTFOLIO_AGREEMENT_COUNTRIES = new MoScreenCodeType("PF40");

	public static final MoScreenCodeType PORTFOLIO_LANGUAGES = new MoScreenCodeType("PF50");

	// fees
	public static final MoScreenCodeType FEES_MANAGEMENT = new MoScreenCodeType("FE01");

	public static final MoScreenCodeType FEES_ASSOCIATION_PORTFOLIO = new MoScreenCodeType("FE02");

	public static final MoScreenCodeType FEES_ASSOCIATION_COMPOSITE = new MoScreenCodeType("FE03");

	public static final MoScreenCodeType FEES_ASSOCIATION_SHARE = new MoScreenCodeType("FE04");

	// benchmark index Module
	public static final MoScreenCodeType BENCHMARK_INDEX_MANAGEMENT = new MoScreenCodeType("BM01");

	public static final MoScreenCodeType BENCHMARK_MANAGEMENT = new MoScreenCodeType("BM02");

	// Instrument Module
	public static final MoScreenCodeType INSTRUMENT_MANAGEMENT = new MoScreenCodeType("IN00");

	/**
	 * Instrument codes run IN00 to IN02 and then IN10 to IN22. IN03 to IN09 and IN11 are not
	 * declared.
	 */
	public static final MoScreenCodeType INSTRUMENT_DATA = new MoScreenCodeType("IN01");

	public static final MoScreenCodeType INSTRUMENT_CORPORATE_ACTIONS = new MoScreenCodeType("IN02");

	public static final MoScreenCodeType INSTRUMENT_HOLDINGS = new MoScreenCodeType("IN10");

	public static final MoScreenCodeType INSTRUMENT_PRICES = new MoScreenCodeType("IN12");

	public static final MoScreenCodeType INSTRUMENT_RISK_NUMBERS = new MoScreenCodeType("IN13");

	public static final MoScreenCodeType INSTRUMENT_EXTENDED_RISK_NUMBERS = new MoScreenCodeType("IN14");

	public static final MoScreenCodeType INSTRUMENT_CASH_FLOWS = new MoScreenCodeType("IN15");

	public static final MoScreenCodeType INSTRUMENT_BASKET_TRADE = new MoScreenCodeType("IN16");

	public static final MoScreenCodeType INSTRUMENT_PROXY = new MoScreenCodeType("IN17");

	public static final MoScreenCodeType INSTRUMENT_ADDITIONAL_SECURITY_CODES = new MoScreenCodeType("IN18");

	public static final MoScreenCodeType INSTRUMENT_EXTERNAL_INDICATOR = new MoScreenCodeType("IN19");

	public static final MoScreenCodeType INSTRUMENT_EXCEPTIONS = new MoScreenCodeType("IN20");

	public static final MoScreenCodeType INSTRUMENT_MASS_UPDATE = new MoScreenCodeType("IN21");

	public static final MoScreenCodeType INSTRUMENT_MASS_UPDATE_EXCEPTIONS = new MoScreenCodeType("IN22");

	// mix module
	public static final MoScreenCodeType SOURCE_SETTINGS = new MoScreenCodeType("SV01");

	public static final MoScreenCodeType MIXED_SOURCE_MANAGEMENT = new MoScreenCodeType("SV02");

	/**
	 * HISTORICAL_PERFORMANCES uses DP01 inside the mix module, while DP02 is the decomposed
	 * performance purge declared near the top.
	 */
	public static final MoScreenCodeType HISTORICAL_PERFORMANCES = new MoScreenCodeType("DP01");

	// classification
	public static final MoScreenCodeType CLASSIFICATION_CONTRUCTION = new MoScreenCodeType("CL01");

	public static final MoScreenCodeType CLASSIFICATION_SETTINGS = new MoScreenCodeType("CL02");

	// section currency rate
	public static final MoScreenCodeType DATA_CURRENCY_RATES = new MoScreenCodeType("CR01");

	/**
	 * DATA_CALENDARS uses DC01, while DC30 and DC40 belong to portfolio double counting in the
	 * precalcul group.
	 */
	public static final MoScreenCodeType DATA_CALENDARS = new MoScreenCodeType("DC01");

	// Module Data
	// Yield Curves
	public static final MoScreenCodeType DATA_YIELD_CURVE_MANAGEMENT = new MoScreenCodeType("YC01");

	// management comment
	public static final MoScreenCodeType DATA_REPORTING_MANAGMENT_COMMENT = new MoScreenCodeType("DR01");

	// data
	public static final MoScreenCodeType DATA_REPORTING_GENERIC_DISCLOSURE = new MoScreenCodeType("DR02");

	public static final MoScreenCodeType DATA_REPORTING_PORTFOLIO_DISCLOSURE = new MoScreenCodeType("DR03");

	// Static Categories and Labels
	public static final MoScreenCodeType DATA_REPORTING_STATIC_CATEGORIES_AND_LABELS = new MoScreenCodeType("DR04");

	// Reporting Rules
	public static final MoScreenCodeType DATA_REPORTING_RULES = new MoScreenCodeType("DR05");

	// personnel
	public static final MoScreenCodeType DATA_THIRD_PARTY_PERSONNEL = new MoScreenCodeType("DT01");

	// client
	public static final MoScreenCodeType DATA_THIRD_PARTY_CLIENT = new MoScreenCodeType("DT02");

	// other
	public static final MoScreenCodeType DATA_THIRD_PARTY = new MoScreenCodeType("DT03");

	// section data import control
	public static final MoScreenCodeType IMPORT_DATA_CONTROL_RUN = new MoScreenCodeType("DI30");
	/**
	 * Run and review pairs in the import sections mostly end in 30 and 40, as with DI30/DI40,
	 * IV30/IV40 and MD30/MD40 just below.
	 */
	public static final MoScreenCodeType IMPORT_DATA_CONTROL_AUDIT = new MoScreenCodeType("DI40");

	// instrument version management
	public static final MoScreenCodeType IMPORT_INSTRUMENT_VERSION_MANAGEMENT_RUN = new MoScreenCodeType("IV30");
	public static final MoScreenCodeType IMPORT_INSTRUMENT_VERSION_MANAGEMENT_REVIEW = new MoScreenCodeType("IV40");

	// missing data control

	public static final MoScreenCodeType IMPORT_MISSING_DATA_CONTROL_RUN = new MoScreenCodeType("MD30");
	public static final MoScreenCodeType IMPORT_MISSING_DATA_CONTROL_RESULT = new MoScreenCodeType("MD40");

	// precalcul
	public static final MoScreenCodeType IMPORT_PRECALCUL_PORTFOLIO_REVALUATION_RUN = new MoScreenCodeType("PR30");
	/**
	 * The precalcul group mixes several numbering styles. Most run and review pairs end in 30 and
	 * 40, but holdings simulation uses HS01/HS02, backfill uses BF10/BF11, linked fund uses
	 * LF01/LF02, and price revaluation uses PR31/PR41.
	 */
	public static final MoScreenCodeType IMPORT_PRECALCUL_PORTFOLIO_REVALUATION_REVIEW = new MoScreenCodeType("PR40");
	public static final MoScreenCodeType IMPORT_PRECALCUL_HOLDINGS_SIMULATION_RUN = new MoScreenCodeType("HS01");
	public static final MoScreenCodeType IMPORT_PRECALCUL_HOLDINGS_SIMULATION_REVIEW = new MoScreenCodeType("HS02");
	public static final MoScreenCodeType IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_RUN = new MoScreenCodeType("PA30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_PORTFOLIO_ADJUSTMENT_REVIEW = new MoScreenCodeType("PA40");
	public static final MoScreenCodeType IMPORT_PRECALCUL_BACKFILL_RUN = new MoScreenCodeType("BF10");
	public static final MoScreenCodeType IMPORT_PRECALCUL_BACKFILL_REVIEW = new MoScreenCodeType("BF11");

	public static final MoScreenCodeType IMPORT_PRECALCUL_PRICE_REVALUATION_RUN = new MoScreenCodeType("PR31");
	public static final MoScreenCodeType IMPORT_PRECALCUL_PRICE_REVALUATION_REVIEW = new MoScreenCodeType("PR41");
	public static final MoScreenCodeType IMPORT_PRECALCUL_LOCAL_CURR_CONVERSION_RUN = new MoScreenCodeType("CC30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_LOCAL_CURR_CONVERSION_REVIEW = new MoScreenCodeType("CC40");
	/**
	 * CG30 and CG40 share the CG prefix with the GIPS check codes CG10 to CG12 and the calendar
	 * generation codes CG01 to CG03. These are three separate groups told apart only by their
	 * numbers.
	 */
	public static final MoScreenCodeType IMPORT_PRECALCUL_CASH_GENERATION_RUN = new MoScreenCodeType("CG30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_CASH_GENERATION_REVIEW = new MoScreenCodeType("CG40");
	public static final MoScreenCodeType IMPORT_PRECALCUL_DERIVATIVE_ADJUSTMENT_RUN = new MoScreenCodeType("DA30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_DERIVATIVE_ADJUSTMENT_REVIEW = new MoScreenCodeType("DA40");
	public static final MoScreenCodeType IMPORT_PRECALCUL_INDEX_ADJUSTMENT_RUN = new MoScreenCodeType("IA30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_INDEX_ADJUSTMENT_REVIEW = new MoScreenCodeType("IA40");

	public static final MoScreenCodeType IMPORT_PRECALCUL_BMK_VALUATION_RUN = new MoScreenCodeType("BV30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_BMK_VALUATION_REVIEW = new MoScreenCodeType("BV40");

	public static final MoScreenCodeType IMPORT_PRECALCUL_LINKED_FUND_VALUATION_RUN = new MoScreenCodeType("LF01");
	public static final MoScreenCodeType IMPORT_PRECALCUL_LINKED_FUND_VALUATION_REVIEW = new MoScreenCodeType("LF02");

	public static final MoScreenCodeType IMPORT_PRECALCUL_YC_VALUATION_RUN = new MoScreenCodeType("YC30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_YC_VALUATION_REVIEW = new MoScreenCodeType("YC40");

	public static final MoScreenCodeType IMPORT_PRECALCUL_RECALCULATE_VALUATIONS_RUN = new MoScreenCodeType("VR01");
	public static final MoScreenCodeType IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_RUN = new MoScreenCodeType("DC30");
	public static final MoScreenCodeType IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_REVIEW = new MoScreenCodeType("DC40");

	// data presence
	public static final MoScreenCodeType DATA_PRESENCE_PTF_INDEX_RUN = new MoScreenCodeType("PI30");
	public static final MoScreenCodeType DATA_PRESENCE_PTF_INDEX_RESULT = new MoScreenCodeType("PI40");

	/**
	 * PI41 is a run code with a 4x number, so the 30-for-run and 40-for-review pattern of PI30 and
	 * PI40 does not extend to it.
	 */
	public static final MoScreenCodeType DATA_PRESENCE_BENCHMARK_RUN = new MoScreenCodeType("PI41");

	public static final MoScreenCodeType DATA_PRESENCE_CLASSIFICATION_RUN = new MoScreenCodeType("CL30");
	public static final MoScreenCodeType DATA_PRESENCE_CLASSIFICATION_REVIEW = new MoScreenCodeType("CL40");
	public static final MoScreenCodeType DATA_PRESENCE_CLASSIFICATION_RESULT = new MoScreenCodeType("CL50");

	/**
	 * FIA_DATA_CONTROL_RESULTS sits in the CL series as CL52 rather than next to its run FD01, so
	 * the two codes share no prefix.
	 */
	public static final MoScreenCodeType FIA_DATA_CONTROL_RESULTS = new MoScreenCodeType("CL52");

	public static final MoScreenCodeType DATA_PRESENCE_USER_DEFINED_PROCESS = new MoScreenCodeType("UP30");

	public static final MoScreenCodeType GIPS_CHECK_RUN = new MoScreenCodeType("CG10");
	public static final MoScreenCodeType GIPS_CHECK_RESULTS = new MoScreenCodeType("CG11");
	public static final MoScreenCodeType GIPS_CHECK_RESULTS_LEGACY = new MoScreenCodeType("CG12");

	// data control

	public static final MoScreenCodeType FIA_DATA_CONTROL_RUN = new MoScreenCodeType("FD01");

	public static final MoScreenCodeType INSTRUMENT_DATA_CHECKS_RUN = new MoScreenCodeType("CH01");

	public static final MoScreenCodeType INSTRUMENT_DATA_CHECKS_RESULT = new MoScreenCodeType("CH02");

	public static final MoScreenCodeType INSTRUMENT_DATA_CHECKS_RESULT_DASHBOARD = new MoScreenCodeType("CH03");

	/**
	 * RI63 to RI65 follow RI60 and RI61, the ampere run and review. RI62 is not declared.
	 */
	public static final MoScreenCodeType DATA_RISK_MULTIFACTOR_CHECK_RUN = new MoScreenCodeType("RI63");

	public static final MoScreenCodeType DATA_RISK_MULTIFACTOR_CHECK_FOLLOWUP = new MoScreenCodeType("RI64");

	public static final MoScreenCodeType DATA_RISK_MULTIFACTOR_CHECK_RESULT = new MoScreenCodeType("RI65");

	public static final MoScreenCodeType CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_RUN = new MoScreenCodeType("TR30");

	public static final MoScreenCodeType CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_SIMULATION = new MoScreenCodeType("TR31");

	public static final MoScreenCodeType CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_REVIEW = new MoScreenCodeType("TR40");

	public static final MoScreenCodeType CALCULATIONS_BRINSON_ATTRIBUTION_RUN = new MoScreenCodeType("EA30");

	public static final MoScreenCodeType CALCULATIONS_BRINSON_ATTRIBUTION_REVIEW = new MoScreenCodeType("EA40");

	public static final MoScreenCodeType CALCULATIONS_BRINSON_ATTRIBUTION_SIMU = new MoScreenCodeType("EA31");

	public static final MoScreenCodeType CALCULATIONS_FIA_RUN = new MoScreenCodeType("FI30");

	public static final MoScreenCodeType CALCULATIONS_FIA_AUDIT = new MoScreenCodeType("FI31");

	public static final MoScreenCodeType CALCULATIONS_FIA_SIMULATION = new MoScreenCodeType("FI32");

	public static final MoScreenCodeType CALCULATIONS_FIA_REVIEW = new MoScreenCodeType("FI40");

	/**
	 * Risk codes spread over RI30 to RI42 for runs, reviews, simulation and what-if, with RI35 for
	 * matrix management. Declaration order here does not follow the numbers.
	 */
	public static final MoScreenCodeType CALCULATIONS_RISK_EX_ANTE_RUN = new MoScreenCodeType("RI30");

	public static final MoScreenCodeType RISK_EXANTE_SIMULATION = new MoScreenCodeType("RI32");
	public static final MoScreenCodeType RISK_EXANTE_MATRIX_MGNT = new MoScreenCodeType("RI35");

	/**
	 * II30 to II33 cover the IRR calculation, review and purge, but the IRR results screen below
	 * is FI56, not an II code.
	 */
	public static final MoScreenCodeType CALCULATIONS_IRR_RUN = new MoScreenCodeType("II30");

	public static final MoScreenCodeType IRR_REVIEW = new MoScreenCodeType("II31");

	public static final MoScreenCodeType REVIEW_PURGE_IRR_RESULTS = new MoScreenCodeType("II32");

	public static final MoScreenCodeType PURGE_IRR_RESULTS = new MoScreenCodeType("II33");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_ANTE_REVIEW = new MoScreenCodeType("RI40");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_ANTE_WHAT_IF = new MoScreenCodeType("RI42");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_POST_RUN = new MoScreenCodeType("RI31");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_POST_REVIEW = new MoScreenCodeType("RI41");

	public static final MoScreenCodeType CALCULATIONS_RISK_AMPERE_RUN = new MoScreenCodeType("RI60");

	public static final MoScreenCodeType CALCULATIONS_RISK_AMPERE_REVIEW = new MoScreenCodeType("RI61");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_RUN = new MoScreenCodeType("RI70");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_AUDIT = new MoScreenCodeType("RI71");

	public static final MoScreenCodeType CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_REVIEW = new MoScreenCodeType("RI72");

	public static final MoScreenCodeType CALCULATIONS_RESULT_RECONCILIATION_RUN = new MoScreenCodeType("RR30");

	public static final MoScreenCodeType CALCULATIONS_RESULT_RECONCILIATION_REVIEW = new MoScreenCodeType("RR40");

	public static final MoScreenCodeType CALCULATIONS_GUISE_INDICATORS_RUN = new MoScreenCodeType("GU30");

	public static final MoScreenCodeType CALCULATIONS_GUISE_INDICATORS_REVIEW = new MoScreenCodeType("GU40");

	public static final MoScreenCodeType RECALCULATE_TOTAL_RETURN = new MoScreenCodeType("TR02");

	public static final MoScreenCodeType RECALCULATE_GIPS_PORTFOLIO_RETURNS = new MoScreenCodeType("RG01");

	public static final MoScreenCodeType RECALCULATE_GIPS_COMPOSITE_AND_FIRM = new MoScreenCodeType("RG02");

	// for Volatility
	public static final MoScreenCodeType CALCULATIONS_VOLATILITY_EFFECT_RUN = new MoScreenCodeType("VE01");

	public static final MoScreenCodeType CALCULATIONS_VOLATILITY_EFFECT_REVIEW = new MoScreenCodeType("VE02");

	/**
	 * Volatility codes pair by suffix across two prefixes: VD01/VS01 for purge, VD02/VS02 for
	 * follow-up and VD03/VS03 for view.
	 */
	public static final MoScreenCodeType PURGE_VOLATILITY_DURATION = new MoScreenCodeType("VD01");

	public static final MoScreenCodeType PURGE_VOLATILITY_SURFACE = new MoScreenCodeType("VS01");

	public static final MoScreenCodeType PURGE_VOLATILITY_DURATION_FOLLOW_UP = new MoScreenCodeType("VD02");

	public static final MoScreenCodeType PURGE_VOLATILITY_SURFACE_FOLLOW_UP = new MoScreenCodeType("VS02");

	public static final MoScreenCodeType VIEW_VOLATILITY_DURATION = new MoScreenCodeType("VD03");

	public static final MoScreenCodeType VIEW_VOLATILITY_SURFACE = new MoScreenCodeType("VS03");

	// decomposed performance

	public static final MoScreenCodeType CALCULATIONS_PORTFOLIO_DECOMPOSED_PERFORMANCE = new MoScreenCodeType("PI01");

	// result module
	public static final MoScreenCodeType RESULTS_TOTAL_RETURN_AND_STATISTICS = new MoScreenCodeType("TR50");

	/**
	 * Result screens mostly end in 50 or above, as with TR50, EA50, FI50 and RI50. Multi-portfolio
	 * variants sit one number higher, as with EA51 and FI51.
	 */
	public static final MoScreenCodeType RESULTS_BRINSON_ATTRIBUTION = new MoScreenCodeType("EA50");

	public static final MoScreenCodeType RESULTS_BRINSON_ATTRIBUTION_MULTI_PTF = new MoScreenCodeType("EA51");

	public static final MoScreenCodeType RESULTS_FIA = new MoScreenCodeType("FI50");

	public static final MoScreenCodeType RESULTS_FIA_MULTI_PTF = new MoScreenCodeType("FI51");

	public static final MoScreenCodeType RESULTS_IRR = new MoScreenCodeType("FI56");

	public static final MoScreenCodeType RESULTS_RISK_EX_ANTE = new MoScreenCodeType("RI50");

	public static final MoScreenCodeType RESULTS_RISK_EXANTE_MATRIX = new MoScreenCodeType("RI55");

	public static final MoScreenCodeType RESULTS_RISK_EX_POST = new MoScreenCodeType("RI51");

	public static final MoScreenCodeType RESULTS_GUISE_INDICATORS = new MoScreenCodeType("GU50");

	public static final MoScreenCodeType RESULTS_RISK_AMPERE_TRANSPOSED = new MoScreenCodeType("RI52");

	public static final MoScreenCodeType RESULTS_RISK_AMPERE = new MoScreenCodeType("RI53");

	public static final MoScreenCodeType RESULTS_RISK_EX_ANTE_MULTI_FACTOR = new MoScreenCodeType("RI54");

	/**
	 * Asset breakdown uses 01, 30, 40 and 50 for configure, run, review and results, while asset
	 * allocation below counts AA01 to AA05 instead.
	 */
	public static final MoScreenCodeType REPORTING_ASSET_BREAKDOWN_CONFIGURE = new MoScreenCodeType("AB01");

	public static final MoScreenCodeType REPORTING_ASSET_BREAKDOWN_RUN = new MoScreenCodeType("AB30");

	public static final MoScreenCodeType REPORTING_ASSET_BREAKDOWN_REVIEW = new MoScreenCodeType("AB40");

	public static final MoScreenCodeType REPORTING_ASSET_BREAKDOWN_RESULTS = new MoScreenCodeType("AB50");

	public static final MoScreenCodeType REPORTING_ASSET_ALLOCATION_CONFIGURE = new MoScreenCodeType("AA01");

	public static final MoScreenCodeType REPORTING_ASSET_ALLOCATION_RUN = new MoScreenCodeType("AA02");

	public static final MoScreenCodeType REPORTING_ASSET_ALLOCATION_REVIEW = new MoScreenCodeType("AA03");

	public static final MoScreenCodeType REPORTING_ASSET_ALLOCATION_RESULTS = new MoScreenCodeType("AA04");

	public static final MoScreenCodeType REPORTING_ASSET_ALLOCATION_SIMULATION = new MoScreenCodeType("AA05");

	/**
	 * Report codes run RP01 to RP03 for the generator, RP10 to RP14 for settings, RP30 for
	 * packaging and RP50 to RP56 for viewer and disclosures, with RP99 for the list of values.
	 */
	public static final MoScreenCodeType REPORTING_REPORT_GENERATOR_MANAGEMENT = new MoScreenCodeType("RP01");

	public static final MoScreenCodeType REPORTING_REPORT_GENERATOR_AUDIT = new MoScreenCodeType("RP02");

	public static final MoScreenCodeType REPORTING_REPORT_GENERATOR_REPLAY = new MoScreenCodeType("RP03");

	public static final MoScreenCodeType REPORTING_REPORT_SETTINGS_DELIVERY_MANAGEMENT = new MoScreenCodeType("RP10");

	public static final MoScreenCodeType REPORTING_REPORT_FORMAT = new MoScreenCodeType("RP11");

	public static final MoScreenCodeType REPORTING_REPORT_QUERIES = new MoScreenCodeType("RP12");

	public static final MoScreenCodeType REPORTING_REPORT_MAILING_LIST = new MoScreenCodeType("RP13");

	public static final MoScreenCodeType REPORTING_REPORT_MAIL_TEMPLATE = new MoScreenCodeType("RP14");

	public static final MoScreenCodeType REPORTING_REPORT_GENERATOR_ADVANCED_PACKAGING = new MoScreenCodeType("RP30");

	public static final MoScreenCodeType REPORTING_REPORT_VIEWER = new MoScreenCodeType("RP50");

	public static final MoScreenCodeType REPORTING_REPORT_LIST_OF_VALUES = new MoScreenCodeType("RP99");

	public static final MoScreenCodeType DISCLOSURES_FOOTNOTES_MANAGEMENT = new MoScreenCodeType("RP51");
	public static final MoScreenCodeType DISCLOSURES_FOOTNOTES_ASSOCIATION = new MoScreenCodeType("RP52");
	public static final MoScreenCodeType DISCLOSURES_FOOTNOTES_USAGES = new MoScreenCodeType("RP53");

	public static final MoScreenCodeType REPORTING_TAG_DISCLOSURES_FOOTNOTES = new MoScreenCodeType("RP56");

	/**
	 * RP54 and RP55 are declared after RP56, so file order is not code order here either.
	 */
	public static final MoScreenCodeType MANAGEMENT_COMMENTS_CATEGORY_MANAGEMENT = new MoScreenCodeType("RP54");

	public static final MoScreenCodeType MANAGEMENT_COMMENTS = new MoScreenCodeType("RP55");

	public static final MoScreenCodeType WORKFLOW_PROCESS_DEFINITION = new MoScreenCodeType("WF01");

	public static final MoScreenCodeType WORKFLOW_PROCESS_RUN = new MoScreenCodeType("WF02");

	public static final MoScreenCodeType WORKFLOW_PROCESS_DASHBOARD = new MoScreenCodeType("WF20");

	public static final MoScreenCodeType WORKFLOW_USER_TASK_LIST = new MoScreenCodeType("WF21");

	/**
	 * Workflow codes are declared out of numeric order: WF29 comes right after WF26, and WF22 to
	 * WF28 follow it.
	 */
	public static final MoScreenCodeType WORKFLOW_PRODUCTION_LINE = new MoScreenCodeType("WF26");
	public static final MoScreenCodeType WORKFLOW_PRODUCTION_LINE_GIPS = new MoScreenCodeType("WF29");

	public static final MoScreenCodeType WORKFLOW_ROLE = new MoScreenCodeType("WF22");
	public static final MoScreenCodeType WORKFLOW_ROLE_ASSOCIATIONS = new MoScreenCodeType("WF23");
	public static final MoScreenCodeType WORKFLOW_DEADLINE = new MoScreenCodeType("WF24");
	public static final MoScreenCodeType WORKFLOW_DEADLINE_ASSOCIATIONS = new MoScreenCodeType("WF25");
	public static final MoScreenCodeType WORKFLOW_PRIORITY = new MoScreenCodeType("WF27");
	public static final MoScreenCodeType WORKFLOW_PRIORITY_ASSOCIATIONS = new MoScreenCodeType("WF28");

	public static final MoScreenCodeType WORKFLOW_PROCESS_KPI = new MoScreenCodeType("WF30");
	public static final MoScreenCodeType WORKFLOW_PROCESS_HISTORIC_KPI = new MoScreenCodeType("WF31");

	public static final MoScreenCodeType TOOLS_LANGUAGES = new MoScreenCodeType("LG01");

	public static final MoScreenCodeType TOOLS_QUERY_TOOL = new MoScreenCodeType("QY01");

	public static final MoScreenCodeType TOOLS_VIEW_SYSTEM_PARAMETERS = new MoScreenCodeType("VP01");

	public static final MoScreenCodeType VIEW_CLIENT_LOG = new MoScreenCodeType("VL01");

	/**
	 * DMS01 is the review and DMS02 the run, the reverse of the run-before-review numbering used
	 * elsewhere, so do not infer the screen from which number is lower.
	 */
	public static final MoScreenCodeType MIXED_SOURCES_ANALYTICS_GENERATION_REVIEW = new MoScreenCodeType("DMS01");

	public static final MoScreenCodeType MIXED_SOURCES_ANALYTICS_GENERATION_RUN = new MoScreenCodeType("DMS02");

	/**
	 * CG01 to CG03 complete the CG prefix already used by GIPS check and cash generation. Only the
	 * full code keeps the three groups apart.
	 */
	public static final MoScreenCodeType CALENDAR_GENERATION_RUN = new MoScreenCodeType("CG01");
	public static final MoScreenCodeType CALENDAR_GENERATION_REVIEW = new MoScreenCodeType("CG02");
	public static final MoScreenCodeType PURGE_CALENDAR_DAYS = new MoScreenCodeType("CG03");

	/**
	 * NULL is a registered instance with the code "ZZ99", not a Java null, so a test such as code
	 * == null will not detect it. When nothing matches, getMoForCode returns Java null, not this
	 * constant.
	 */
	public static final MoScreenCodeType NULL = new MoScreenCodeType("ZZ99");

	/**
	 * Does a linear search over INSTANCE.getInitialMos() in list order and returns the first
	 * object whose CODE equals screenCode ignoring case, so "gi05" and "GI05" both select the
	 * object coded "GI05". Because the first match wins, of two codes differing only in case, the
	 * later one is never returned. Nothing is cached or indexed, so each call costs time in
	 * proportion to the list size. The result is typed ManagedObject, so callers that need
	 * MoScreenCodeType must cast it.
	 */
	public static ManagedObject getMoForCode(String screenCode) {
		List<ManagedObject> mos = INSTANCE.getInitialMos();
		for (ManagedObject mo : mos) {
			// Passes the requested code first and the stored CODE second to
			// StringUtils.equalsIgnoreCase, so letter case on either side does not affect the
			// match.
			if (StringUtils.equalsIgnoreCase(screenCode, mo.get(CODE))) {
				return mo;
			}
		}

		// Reached when the list is empty or no code matches. Callers receive a plain null and must
		// test for it before using the result.
		return null;
	}

}
