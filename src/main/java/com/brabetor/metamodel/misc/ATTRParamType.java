/*
 * Declares the metamodel entry for the ATTR_PARAM table of named application parameters and
 * registers each known parameter with its default text, module label and description. The first
 * static block builds the object type and its fields. Each MoAttrParam built after it fills those
 * fields and adds itself to the same builder, so a parameter is registered as soon as it is
 * constructed, whether or not a named constant keeps it. Static helpers read current values back,
 * either from the database by parameter name or from a row the caller already loaded, and turn the
 * text into a date or a yes/no answer with a fixed fallback when the row or value is absent.
 * Because construction depends on the builder and the field handles, the textual order of the
 * static parts matters.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.Date;

/**
 * Holds the ATTRParam object type, its field handles and one MoAttrParam per declared parameter;
 * every member is static, so callers use the class without creating instances of it.
 */
public class ATTRParamType {

	/**
	 * Object type produced by the builder; every query in the helpers below names it as the type
	 * to read, and every MoAttrParam is created as an instance of it.
	 */
	public static final ObjectType INSTANCE;
	/**
	 * Kept after the type is built because the MoAttrParam constructor adds each new parameter to
	 * it; being private, registration can only happen through code in this class.
	 */
	private static final ObjectTypeBuilder builder;

	/**
	 * Field handles shared by the constructor, the getters and the query helpers; ATTR_NAME is the
	 * column every helper filters on, and ATTR_VALUE holds the parameter's text.
	 */
	public static final StringField ATTR_NAME;
	public static final StringField ATTR_VALUE;
	public static final StringField ATTR_MODULE;

	public static final StringField COMMENTS;

	/**
	 * Link to a TechEntityType row; the constructor writes the same TechEntityType entity id
	 * constant into it for each parameter.
	 */
	public static final LinkField TECH_ENTITY_ID;

	/**
	 * Module labels written into ATTR_MODULE to group parameters; all but FIXED_INCOME_MODULE are
	 * private and so are read only inside this class.
	 */
	private static final String ADMIN_MODULE = "Admin";
	private static final String MANAGEMENT_MODULE = "Management";
	private static final String CHECK_MODULE = "Check";
	private static final String RETURN_MODULE = "Return";
	private static final String INTEGRATION_MODULE = "Integration";
	public static final String FIXED_INCOME_MODULE = "AttribTaux";
	private static final String EQA_MODULE = "AttribEQA";
	private static final String RISK_MODULE = "Risk";
	private static final String INDICATOR_MODULE = "Indicator";
	private static final String REPORTING_MODULE = "ReportGenerator";
	private static final String YIELD_CURVE_MODULE = "YieldCurve";
	private static final String ASSET_BREAKDOWN_MODULE = "AssetBreakdown";
	private static final String WORKFLOW = "Workflow";

	/**
	 * Holds a parameter name, not a date pattern: it equals the name of
	 * MO_REPORTING_TOOL_DATE_FORMAT, so a lookup by this string reads that row.
	 */
	public static final String BO_DATE_FORMAT = "REPORTING_TOOL_DATE_FORMAT";
	/**
	 * Tolerance of 1e-5 kept as a plain double; it is not one of the registered parameters and is
	 * never written to the table.
	 */
	public static final double SMS_EPSILON = 0.00001;
	/**
	 * Name prefixes completed by a step id; for example PARAM_RISK_COEF_FREQ_X + 3 gives
	 * RISK_COEF_FREQ_3, registered below with value 12, and PARAM_MIN_SERIE_COUNT_X + 2 gives
	 * MIN_SERIE_COUNT_2 with value 26.
	 */
	public static final String PARAM_RISK_COEF_FREQ_X = "RISK_COEF_FREQ_";
	public static final String PARAM_MIN_SERIE_COUNT_X = "MIN_SERIE_COUNT_";
	/**
	 * Passed as both the parameter name and the module label of MO_IRR_LOWER_RANGE.
	 */
	private static final String IRR_LOWER_RANGE = "IRR_LOWER_RANGE";

	static {
		// Binds the type to table ATTR_PARAM; the fields created next belong to this builder, and
		// both must exist before any MoAttrParam is constructed.
		builder = new ObjectTypeBuilder("ATTRParam").setSoftKey().setTableName("ATTR_PARAM");
		INSTANCE = builder.getObjectType();
		// The name column rejects nulls and is declared without an explicit length, unlike the
		// three other string columns, which are declared with 255.
		ATTR_NAME = FieldFactory.init(builder, "attrName", "ATTR_NAME").setNullAllowed(false).asString();
		ATTR_VALUE = FieldFactory.init(builder, "attrValue", "ATTR_VALUE").asString(255);
		ATTR_MODULE = FieldFactory.init(builder, "module", "ATTR_MODULE").asString(255);
		COMMENTS = FieldFactory.init(builder, "comments", "COMMENTS").asString(255);
		// Links each parameter row to a TechEntityType row; the constructor fills it, so callers
		// never set it themselves.
		TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID").asLink(
				TechEntityType.INSTANCE);
		// Parameters are keyed by name alone, so each name passed to the constructor must be
		// distinct; the helpers rely on this when they take only the first row matching a name.
		builder.addKey(ATTR_NAME);
	}

	/**
	 * Writable object for one parameter row; the constructor is private, so the constants and the
	 * unnamed registrations in this class are its only instances.
	 */
	public static class MoAttrParam extends WritableManagedObject {

		/**
		 * Fills the columns and then registers itself, so a parameter whose value fails the length
		 * check is never added to the builder. paramValue must not be null, since its length is
		 * read. The constructor uses builder and ATTR_VALUE, which the first static block sets;
		 * Java runs static initializers in source order, so a constant declared above that block
		 * would find builder still null.
		 */
		private MoAttrParam(String paramName, String paramValue, String module, String comments) {
			// Creates the object as an instance of INSTANCE, which the first static block has
			// already assigned.
			super(INSTANCE);
			set(ATTR_NAME, paramName);
			// Checks the value against the limit read from ATTR_VALUE itself; the test is strictly
			// greater, so with a limit of 255 a 255-character value passes and a 256-character one
			// throws. Since constants are built during class initialization, this unchecked
			// exception surfaces as an ExceptionInInitializerError and the whole class becomes
			// unusable.
			if (paramValue.length() > ATTR_VALUE.getMaxLength()) {
				throw new InvalidDataException(Message.error("msg.value.too.long").set("MAX_LENGTH",
						ATTR_VALUE.getMaxLength()));
			}
			set(ATTR_VALUE, paramValue);
			set(ATTR_MODULE, module);
			set(COMMENTS, comments);
			set(TECH_ENTITY_ID, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
			// Registration step: once class initialization ends, every parameter constructed in
			// this class, named or not, has been added to the builder.
			builder.add(this);
		}

		/**
		 * Getters read back the columns set in the constructor; getParamName is what the query
		 * helpers pass as the name constraint.
		 */
		public String getParamName() {
			return get(ATTR_NAME);
		}

		/**
		 * On the constants this is the default given at construction; the query helpers below read
		 * the value currently stored in the database instead.
		 */
		public String getParamValue() {
			return get(ATTR_VALUE);
		}

		public String getModuleName() {
			return get(ATTR_MODULE);
		}

		public String getComment() {
			return get(COMMENTS);
		}
	};

	// --- TECHNICAL PARAMETERS ------------------------------------------------------------------------------------
	public static final MoAttrParam MO_DI_UPLOAD_DIRECTORY = new MoAttrParam("DI_UPLOAD_DIRECTORY", "", ADMIN_MODULE, "Data Import: Directory located on server to upload external files");
	/**
	 * Every value is stored as text whatever it means, so numbers, booleans, dates and lists all
	 * arrive as strings, and an empty string is the registered default for several entries.
	 */
	public static final MoAttrParam MO_SQL_SEPARATOR = new MoAttrParam("SQL_SEPARATOR", "#", ADMIN_MODULE, "SQL separator for Sql Client screen and Free Sql Web Service");
	/**
	 * Boolean defaults mostly use lowercase true or false, while DISABLE_WORKFLOW_DEPENDENCY uses
	 * TRUE; isImpactAnalysisEnabled compares ignoring case, so both spellings read the same there.
	 */
	public static final MoAttrParam MO_ADDITIONAL_PARAM_SAVE_LAST_VALUE = new MoAttrParam("ADDITIONAL_PARAM_SAVE_LAST_VALUE", "true", MANAGEMENT_MODULE, "If false, restore previous parameter value in additional process (true if empty)");
	public static final MoAttrParam MO_DESKTOP_BACKGROUND_COLOR = new MoAttrParam("DESKTOP_BACKGROUND_COLOR", "", ADMIN_MODULE, "Background Color - format: Red,Green,Blue (33, 48, 77 if empty)");
	/**
	 * Durations carry the unit named in their description: seconds here and in BATCH_EXECUTE_LAPS,
	 * milliseconds or minutes for some reporting entries further down.
	 */
	public static final MoAttrParam MO_BATCH_REFRESH_LAPS = new MoAttrParam("BATCH_REFRESH_LAPS", "30", ADMIN_MODULE, "Time between 2 batch refresh (in sec) - process management and batch end dialog (30 if empty)");
	public static final MoAttrParam MO_BATCH_EXECUTE_LAPS = new MoAttrParam("BATCH_EXECUTE_LAPS", "600", ADMIN_MODULE, "Number of seconds that processes remain visible in Process Management after ending (600 if empty)");

	// --- FUNCTIONAL PARAMETERS -----------------------------------------------------------------------------------
	public static final MoAttrParam MO_CURRENCY_ID = new MoAttrParam("CURRENCY_ID", "170", MANAGEMENT_MODULE, "Main Currency ID - Reference for currency conversion (mandatory)");
	public static final MoAttrParam MO_CURRENCY_LAPS = new MoAttrParam("CURRENCY_LAPS", "5", MANAGEMENT_MODULE, "Backdated currency quote - day count (0 if empty)");
	public static final MoAttrParam MO_DAY_CASH_FLOW_OFFSET = new MoAttrParam("DAY_CASH_FLOW_OFFSET", "5", MANAGEMENT_MODULE, "Day count offset for theoretical and real coupon date: begin date - offset, end date + offset (mandatory)");
	public static final MoAttrParam MO_VL_COMMON_DATE_MAXIMUM_GAP = new MoAttrParam("VL_COMMON_DATE_MAXIMUM_GAP", "31", MANAGEMENT_MODULE, "Maximum gap between two common dates for composite NAV per share (0 if empty)");
	public static final MoAttrParam MO_VL_CHECK_COMMON_DATE_END_OF_MONTH = new MoAttrParam("VL_CHECK_COMMON_DATE_END_OF_MONTH", "0", MANAGEMENT_MODULE, "Check if common date in composite NAV per share must have a calendar end of month (0 or 1) (0 if empty)");
	public static final MoAttrParam MO_VL_CHECK_CASH_FLOW_WEIGHT = new MoAttrParam("VL_CHECK_CASH_FLOW_WEIGHT", "0.5", MANAGEMENT_MODULE, "Check cash flow in composite NAV per share: if 0.5, cash flow cannot be 50% more than the beginning holding (0 if empty)");
	public static final MoAttrParam MO_MAX_DAY_COUNT_FOR_CHAIN_LINKING = new MoAttrParam("MAX_DAY_COUNT_FOR_CHAIN_LINKING", "10", MANAGEMENT_MODULE, "Backdated end date for calculation date during chain-linking (10 if empty)");
	public static final MoAttrParam MO_CHAIN_LINKING_CHECK_ERROR = new MoAttrParam("CHAIN_LINKING_CHECK_ERROR", "false", MANAGEMENT_MODULE, "Behaviour when the MAX_DAY_COUNT_FOR_CHAIN_LINKING has been reached (if true then log an error and block chaining, log a warning otherwise)");
	/**
	 * Read back by getDefaultFirstIntegrationDate(Db); an empty stored value, or one on which
	 * DateUtils.parse throws NumberFormatException, falls back to DateUtils.MIN_DATE.
	 */
	public static final MoAttrParam MO_INSTR_INTEG_DATE = new MoAttrParam("INSTR_INTEG_DATE", "01/01/1970", INTEGRATION_MODULE, "First release date for instrument versioning (if null, 01/01/1970 will be used)");
	public static final MoAttrParam MO_INSTR_INTEG_ONLY_ONE_VERSION_MODE = new MoAttrParam("INSTR_INTEG_ONLY_ONE_VERSION_MODE", "false", INTEGRATION_MODULE, "Update or Replace only one instrument version. No new version will be created (false if empty)");
	public static final MoAttrParam MO_INSTR_INTEG_EXCLUDED_FIELD_FILE_PATH = new MoAttrParam("INSTR_INTEG_EXCLUDED_FIELD_FILE_PATH", "", INTEGRATION_MODULE, "Path of exclusion field file for instrument versioning (if null, no exclusion)");
	/**
	 * A negative id is kept as the text -1, the same value its description gives for an empty
	 * entry.
	 */
	public static final MoAttrParam MO_CASH_CATEGORY = new MoAttrParam("CASH_CATEGORY", "-1", INTEGRATION_MODULE, "T_INSTRUMENT_TYPE.INSTR_CATEGORY_TYPE_ID for Cash Instruments in transaction screens (-1 if empty)");
	public static final MoAttrParam MO_INTEG_CASH_CUR = new MoAttrParam("INTEG_CASH_CUR", "0", INTEGRATION_MODULE, "0: generate cash in portfolio currency - other: in settlement currency (mandatory)");
	public static final MoAttrParam MO_CASH_HOLDING_TYPE = new MoAttrParam("CASH_HOLDING_TYPE", "", INTEGRATION_MODULE, "Holding type ID for generated cash (must be different from integrated holding types) (mandatory)");
	public static final MoAttrParam MO_FUTUR_TYPE = new MoAttrParam("FUTUR_TYPE", "", INTEGRATION_MODULE, "Transaction Type ID for Future Offset (T_TRANSACTION_TYPE) (mandatory)");
	public static final MoAttrParam MO_OPTION_TYPE = new MoAttrParam("OPTION_TYPE", "", INTEGRATION_MODULE, "Transaction Type ID for Option Offset (T_TRANSACTION_TYPE) (mandatory)");
	public static final MoAttrParam MO_OPTION_ADJUST_TYPE = new MoAttrParam("OPTION_ADJUST_TYPE", "", INTEGRATION_MODULE, "Transaction Type ID (T_TRANSACTION_TYPE) to delete old technical currency transaction for Future (mandatory)");
	/**
	 * The stored name is DERIVATIVE_ADJUST_LEGACY_END_DATE, shorter than the constant's
	 * identifier, so lookups must use getParamName() or that exact string.
	 */
	public static final MoAttrParam MO_DERIVATIVE_ADJUSTEMENT_LEGACY_END_DATE = new MoAttrParam("DERIVATIVE_ADJUST_LEGACY_END_DATE", "", INTEGRATION_MODULE, "Legacy Derivative Adjustement algorithm end date [DD/MM/YYYY] (If not specified, the legacy algorithm is disabled).");
	public static final MoAttrParam MO_INSTR_GEN_BATCH_SIZE_WORKFLOW = new MoAttrParam("INSTR_GEN_BATCH_SIZE_WORKFLOW", "50000", MANAGEMENT_MODULE, "Maximum number of instruments per bucket of Instrument Generation process via Workflow (default : 50000)");
	/**
	 * Two bucket sizes for the same generation process: 50000 when run through a workflow, 5000
	 * otherwise, both stored as whole-number text.
	 */
	public static final MoAttrParam MO_INSTR_GEN_BATCH_SIZE_BATCH = new MoAttrParam("INSTR_GEN_BATCH_SIZE_BATCH", "5000", MANAGEMENT_MODULE, "Maximum number of instruments per bucket of Instrument Generation process (default : 5000)");
	public static final MoAttrParam MO_LARGE_CASH_FLOW = new MoAttrParam("LARGE_CASH_FLOW", "0.3", RETURN_MODULE, "Internal large cash flow threshold (mandatory)");
	// Global Threshold - coupon detection method
	public static final MoAttrParam MO_COUPON_THRESHOLD_1 = new MoAttrParam("COUPON_THRESHOLD_1", "0.25", FIXED_INCOME_MODULE, "Threshold to detect coupon payment (mandatory)");
	/**
	 * Coupon thresholds are decimal fractions: 0.25 and 0.5 for detection, 0.1 for the consistency
	 * check.
	 */
	public static final MoAttrParam MO_COUPON_THRESHOLD_2 = new MoAttrParam("COUPON_THRESHOLD_2", "0.5", FIXED_INCOME_MODULE, "Threshold to detect coupon payment if no FIXED_INTEREST_RATE provided (mandatory)");
	public static final MoAttrParam MO_COUPON_CONSISTENCY_CHECK = new MoAttrParam("COUPON_CONSISTENCY_CHECK", "0.1", FIXED_INCOME_MODULE, "Threshold to check consistency coupon payment (mandatory)");

	// Attribution Taux : Spread Averages yield curve distortion analysis maturities (in years)
	static final MoAttrParam MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_1 = new MoAttrParam("ATTX_SPREAD_YC_DISTORTION_MATURITY_1", "1", FIXED_INCOME_MODULE, "First maturity point (mandatory)");
	/**
	 * Maturity points in years across the five entries, ascending 1, 3, 7, 12, 17; they are
	 * package-private, so only code in this package can reach them by constant.
	 */
	static final MoAttrParam MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_2 = new MoAttrParam("ATTX_SPREAD_YC_DISTORTION_MATURITY_2", "3", FIXED_INCOME_MODULE, "Second maturity point (mandatory)");
	static final MoAttrParam MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_3 = new MoAttrParam("ATTX_SPREAD_YC_DISTORTION_MATURITY_3", "7", FIXED_INCOME_MODULE, "Third maturity point (mandatory)");
	static final MoAttrParam MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_4 = new MoAttrParam("ATTX_SPREAD_YC_DISTORTION_MATURITY_4", "12", FIXED_INCOME_MODULE, "Fourth maturity point (mandatory)");
	static final MoAttrParam MO_ATTX_SPREAD_YC_DISTORTION_MATURITY_5 = new MoAttrParam("ATTX_SPREAD_YC_DISTORTION_MATURITY_5", "17", FIXED_INCOME_MODULE, "Fifth maturity point (mandatory)");
	public static final MoAttrParam MO_ATTX_EXCLUDE_FROM_SPREAD_AVERAGES = new MoAttrParam("ATTX_EXCLUDE_FROM_SPREAD_AVERAGES", "", FIXED_INCOME_MODULE, "Exclude instrument type ids from Spread Averages");

	public static final MoAttrParam MO_PTF_BASIS_OFFSET = new MoAttrParam("PTF_BASIS_OFFSET", "0", RISK_MODULE, "Backdated Equity Attribution Results for Risk Ex-Post (day count) (mandatory)");
	// Annualization coefficients by frequency type for Ex Ante Performance / Risk
	public static final MoAttrParam MO_RISK_COEF_FREQ_1 = new MoAttrParam("RISK_COEF_FREQ_1", "252", RISK_MODULE, "Day count per year for daily step (Ex-Ante Risk and External Perf)");
	/**
	 * 52.18 is a decimal, so this family has to be read as a floating-point number even though the
	 * daily, monthly and quarterly entries are whole numbers (252, 12, 4).
	 */
	public static final MoAttrParam MO_RISK_COEF_FREQ_2 = new MoAttrParam("RISK_COEF_FREQ_2", "52.18", RISK_MODULE, "Day count per year for weekly step (Ex-Ante Risk and External Perf)");
	public static final MoAttrParam MO_RISK_COEF_FREQ_3 = new MoAttrParam("RISK_COEF_FREQ_3", "12", RISK_MODULE, "Day count per year for monthly step (Ex-Ante Risk and External Perf)");
	public static final MoAttrParam MO_RISK_COEF_FREQ_5 = new MoAttrParam("RISK_COEF_FREQ_5", "4", RISK_MODULE, "Day count per year for quarterly step (Ex-Ante Risk and External Perf)");

	public static final MoAttrParam MO_SMS_PRECISION = new MoAttrParam("SMS_PRECISION", "4", CHECK_MODULE, "Threshold for SMS (5 if empty)");
	public static final MoAttrParam MO_SMS_CASH_THRESHOLD = new MoAttrParam("SMS_CASH_THRESHOLD", "", CHECK_MODULE, "Threshold for SMS Cash");
	/**
	 * Both composition precisions default to 0 digits; the description's example maps 3 to 0.001.
	 */
	public static final MoAttrParam MO_BMK_COMPO_PRECISION = new MoAttrParam("BMK_COMPO_PRECISION", "0", CHECK_MODULE, "Precision for Benchmark composition: 3 <=> 0.001 (mandatory)");
	public static final MoAttrParam MO_PTF_COMPO_PRECISION = new MoAttrParam("PTF_COMPO_PRECISION", "0", CHECK_MODULE, "Precision for Portfolio composition: 3 <=> 0.001 (mandatory)");
	public static final MoAttrParam MO_PARAM_EQUITY_INDEX_RETURN_THRESHOLD = new MoAttrParam("PARAM_EQUITY_INDEX_RETURN_THRESHOLD", "0.25", CHECK_MODULE, "Significant Security Return Threshold for Equity Index Class (mandatory for checks)");
	/**
	 * Return thresholds are decimal fractions, e.g. 0.25 for equity and 0.02 for bonds, with
	 * reconciliation thresholds of 0.0001 and 0.00005 below.
	 */
	public static final MoAttrParam MO_PARAM_BOND_INDEX_RETURN_THRESHOLD = new MoAttrParam("PARAM_BOND_INDEX_RETURN_THRESHOLD", "0.02", CHECK_MODULE, "Significant Security Return Threshold for Bond Index Class (mandatory for checks)");
	public static final MoAttrParam MO_EQUITY_INDEX_RETURN_RECON_THRESHOLD = new MoAttrParam("EQUITY_INDEX_RETURN_RECON_THRESHOLD", "0.0001", CHECK_MODULE, "Elementary Return Reconciliation Threshold for Equity Index Class (mandatory for checks)");
	public static final MoAttrParam MO_BOND_INDEX_RETURN_RECON_THRESHOLD = new MoAttrParam("BOND_INDEX_RETURN_RECON_THRESHOLD", "0.00005", CHECK_MODULE, "Elementary Return Reconciliation Threshold for Bond Index Class (mandatory for checks)");

	/**
	 * Thirteen maturities held as one string separated by ';', the same list the description names
	 * for an empty value.
	 */
	public static final MoAttrParam MO_YC_GENERATION_POINTS = new MoAttrParam("YC_GENERATION_POINTS", "1;2;3;4;5;7;10;15;20;25;30;40;50", YIELD_CURVE_MODULE, "Key maturities for Yield Curve generation separated by ';' (1;2;3;4;5;7;10;15;20;25;30;40;50 if empty)");

	// Guices Levels for Performance Indicators
	public static final MoAttrParam MO_LOW_GUISE = new MoAttrParam("LOW_GUISE", "1.0", INDICATOR_MODULE, "Guise Level Low (max value excluded) (0 if empty)");
	/**
	 * Guise levels run downward from LOW at 1.0 through 0.95 and 0.90 to EXTREME HIGH at 0.75,
	 * each an excluded upper bound per its description.
	 */
	public static final MoAttrParam MO_HIGH_GUISE = new MoAttrParam("HIGH_GUISE", "0.95", INDICATOR_MODULE, "Guise Level High (max value excluded) (0 if empty)");
	public static final MoAttrParam MO_VERY_HIGH_GUISE = new MoAttrParam("VERY_HIGH_GUISE", "0.90", INDICATOR_MODULE, "Guise Level Very High (max value excluded) (0 if empty)");
	public static final MoAttrParam MO_EXTREM_HIGH_GUISE = new MoAttrParam("EXTREM_HIGH_GUISE", "0.75", INDICATOR_MODULE, "Guise Level Extreme High (max value excluded) (0 if empty)");
	public static final MoAttrParam MO_NULL_CLOSING_DATES = new MoAttrParam("NULL_CLOSING_DATES", "", INDICATOR_MODULE, "Guise constants for no share closing date separated by ';' (format: DD/MM/YYYY;DD/MM/YYYY)");
	/**
	 * Names are PARAM_MIN_SERIE_COUNT_X plus a step id, using the same ids as the RISK_COEF_FREQ
	 * family: 1 daily 120, 2 weekly 26, 3 monthly 12, 5 quarterly 4.
	 */
	public static final MoAttrParam MO_MIN_SERIE_COUNT_1 = new MoAttrParam("MIN_SERIE_COUNT_1", "120", INDICATOR_MODULE, "Minimum element count in series for daily step");
	public static final MoAttrParam MO_MIN_SERIE_COUNT_2 = new MoAttrParam("MIN_SERIE_COUNT_2", "26", INDICATOR_MODULE, "Minimum element count in series for weekly step");
	public static final MoAttrParam MO_MIN_SERIE_COUNT_3 = new MoAttrParam("MIN_SERIE_COUNT_3", "12", INDICATOR_MODULE, "Minimum element count in series for monthly step");
	public static final MoAttrParam MO_MIN_SERIE_COUNT_5 = new MoAttrParam("MIN_SERIE_COUNT_5", "4", INDICATOR_MODULE, "Minimum element count in series for quarterly step");

	// BO Parameters
	public static final MoAttrParam MO_REPORTING_TOOL_USER_NAME = new MoAttrParam("REPORTING_TOOL_USER_NAME", "BO_ATTRIB", REPORTING_MODULE, "BO user account (mandatory for BO)");
	public static final MoAttrParam MO_REPORTING_TOOL_USER_PASSWORD = new MoAttrParam("REPORTING_TOOL_USER_PASSWORD", "", REPORTING_MODULE, "BO password (mandatory for BO)");
	/**
	 * Its name is the string held by BO_DATE_FORMAT, so code holding that constant reaches this
	 * row.
	 */
	public static final MoAttrParam MO_REPORTING_TOOL_DATE_FORMAT = new MoAttrParam("REPORTING_TOOL_DATE_FORMAT", "dd/MM/yyyy", REPORTING_MODULE, "Reporting date format (mandatory)");
	public static final MoAttrParam MO_REPORTING_RETRY_NUMBER = new MoAttrParam("REPORTING_RETRY_NUMBER", "5", REPORTING_MODULE, "Retry count for BO calls (3 if empty)");
	public static final MoAttrParam MO_REPORTING_RETRY_TIMEOUT_IN_MS = new MoAttrParam("REPORTING_RETRY_TIMEOUT_IN_MS", "5000", REPORTING_MODULE, "Elapsed time between 2 retries (in millisecond) (5000 if empty)");
	public static final MoAttrParam MO_REPORTING_BIRT_REPOSITORY = new MoAttrParam("REPORTING_BIRT_REPOSITORY", "", REPORTING_MODULE, "Birt repository absolute root path (mandatory for BIRT)");
	public static final MoAttrParam MO_REPORTING_STANDARD_MAX_NEW_VALUE = new MoAttrParam("REPORTING_STANDARD_MAX_NEW_VALUE", "1.0", REPORTING_MODULE, "Max number of selection replays/retries (unlimited if empty)");
	public static final MoAttrParam MO_REPORTING_TMP_STORAGE_PATH = new MoAttrParam("REPORTING_TMP_STORAGE_PATH", "", REPORTING_MODULE, "Temporary reporting directory (java property 'java.io.tmpdir' if empty)");
	// Birt Expert Timeout
	public static final MoAttrParam MO_REPORTING_EXPERT_PDF_TIMEOUT = new MoAttrParam("REPORTING_EXPERT_PDF_TIMEOUT", "60000", REPORTING_MODULE, "Reporting: generation time out - in ms (30000 if empty)");
	// Report Viewer Timeout (in minutes)
	public static final MoAttrParam MO_REPORTER_TIMEOUT = new MoAttrParam("MO_REPORTER_TIMEOUT", "30", REPORTING_MODULE, "Report Viewer Timeout (in minutes) (30 if empty)");
	// Report Viewer Pooling Period
	public static final MoAttrParam MO_REPORTER_POOLING = new MoAttrParam("MO_REPORTER_POOLING", "1", REPORTING_MODULE, "Report Viewer Pooling Period (in seconds) (1 if empty)");
	// Generic Mail Sender
	public static final MoAttrParam MO_SHOULD_SEND_SYSTEM_EMAILS = new MoAttrParam("SHOULD_SEND_SYSTEM_EMAILS", "true", REPORTING_MODULE, "Flag to indicate whether to send e-mails or not (false if empty)");
	public static final MoAttrParam MO_ADMIN_MAILER_IDENTITY = new MoAttrParam("ADMIN_MAILER_IDENTITY", "automat@127.0.0.1", REPORTING_MODULE, "Administrator recipient - Workflow, Reporting (mandatory SHOULD_SEND_SYSTEM_EMAILS=true)");
	public static final MoAttrParam MO_REPORTING_MAIL_SERVER_ADDRESS = new MoAttrParam("REPORTING_MAIL_SERVER_ADDRESS", "mailhost.example", REPORTING_MODULE, "Mail server address - Workflow, Reporting (mandatory SHOULD_SEND_SYSTEM_EMAILS=true)");
	public static final MoAttrParam MO_REPORTING_MAIL_SERVER_PORT = new MoAttrParam("REPORTING_MAIL_SERVER_PORT", "25", REPORTING_MODULE, "Mail server tcp port - Workflow, Reporting (mandatory SHOULD_SEND_SYSTEM_EMAILS=true)");
	public static final MoAttrParam MO_REPORTING_MAILER_IDENTITY = new MoAttrParam("REPORTING_MAILER_IDENTITY", "BoneRgUser@127.0.0.1", REPORTING_MODULE, "Default mail sender - Workflow, Reporting (mandatory SHOULD_SEND_SYSTEM_EMAILS=true)");
	public static final MoAttrParam MO_REPORTING_OTHER_MAILER_IDENTITY = new MoAttrParam("REPORTING_OTHER_MAILER_IDENTITY", "", REPORTING_MODULE, "Other mail sender");
	public static final MoAttrParam MO_REPORTING_MAILER_USE_SMTPS = new MoAttrParam("REPORTING_MAILER_USE_SMTPS", "false", REPORTING_MODULE, "Use SMTPS protocol (default is false)");
	public static final MoAttrParam MO_REPORTING_MAILER_CRYPTED_PASSWORD = new MoAttrParam("REPORTING_MAILER_CRYPTED_PASSWORD", "", REPORTING_MODULE, "Crypted password for default mail sender if authentification is necessary");
	public static final MoAttrParam MO_REPORTING_COMMENT_MODE = new MoAttrParam("REPORTING_COMMENT_MODE", "NEW", REPORTING_MODULE, "Comment mode values : OLD, NEW, BOTH (default is NEW)");
	/**
	 * Read by both isImpactAnalysisDisabled overloads; the empty default counts as not disabled,
	 * because only a value equal to TRUE, ignoring case, disables.
	 */
	public static final MoAttrParam MO_DISABLE_IMPACT_ANALYSIS = new MoAttrParam("DISABLE_IMPACT_ANALYSIS", "", MANAGEMENT_MODULE, "If TRUE, disable Impact Analysis screen (false if empty)");
	public static final MoAttrParam MO_DISABLE_IMPACT_ANALYSIS_WORKFLOW = new MoAttrParam("DISABLE_IMPACT_ANALYSIS_WORKFLOW", "", MANAGEMENT_MODULE, "If TRUE, disable Impact Analysis for Workflow Impacts (false if empty)");
	/**
	 * Uses uppercase TRUE as its default text, unlike the lowercase booleans elsewhere in this
	 * file.
	 */
	public static final MoAttrParam MO_DISABLE_WORKFLOW_DEPENDENCY = new MoAttrParam("DISABLE_WORKFLOW_DEPENDENCY", "TRUE", MANAGEMENT_MODULE, "If TRUE, disable Dependency for Workflow (false if empty, default is TRUE)");
	public static final MoAttrParam MO_MATRIX_INPUT_DIR = new MoAttrParam("MATRIX_INPUT_DIR", "", RISK_MODULE, "Directory where Ex-Ante Risk input matrices are fetched (mandatory for Ex-Ante Risk)");
	public static final MoAttrParam MO_FILE_MATRIX_THRESHOLD = new MoAttrParam("FILE_MATRIX_THRESHOLD", "", RISK_MODULE, "Threshold for matrices size. Above this threshold the matrices are handled in temporary binary files. (2000 if empty) ");
	public static final MoAttrParam MO_MATRIX_SIZE = new MoAttrParam("MATRIX_SIZE", "", RISK_MODULE, "Maximum number of instruments in Matrix for restitution. (2000 if empty)");
	public static final MoAttrParam MO_REPORTING_MULTI_VALUE_SEPARATOR = new MoAttrParam("REPORTING_MULTI_VALUE_SEPARATOR", ";", REPORTING_MODULE, "Separator character for multi values (only one value considered if empty)");
	public static final MoAttrParam MO_FIF_DATE_SEARCH_ALGORITHM = new MoAttrParam("FIF_DATE_SEARCH_ALGORITHM", "0", RETURN_MODULE, "Number of days for Fund in Fund Date Search Algorithm. If the value is null or empty, date search algorithm is based on holdings and share net values.");
	public static final MoAttrParam MO_REPORTING_TABLES_FILTER_FILE_PATH = new MoAttrParam("REPORTING_TABLES_FILTER_FILE_PATH", "", INTEGRATION_MODULE, "Path of filter file for reporting tables integration (if null, only characteristics)");
	public static final MoAttrParam MO_RISK_EX_ANTE_DEBUG_SERIES = new MoAttrParam("RISK_EX_ANTE_DEBUG_SERIES", "", RISK_MODULE, "Activate Debug Dump (csv file) of Returns Time Series (default is Disabled)");
	public static final MoAttrParam MO_NAV_DUPLICATION = new MoAttrParam("NAV_DUPLICATION", "", MANAGEMENT_MODULE, "If equal to 1, the NAV for Mandate type funds will be duplicated when begining holdings equal to 0");
	public static final MoAttrParam MO_RISK_FREE_RATE_MODE = new MoAttrParam("RISK_FREE_RATE_MODE", "1", MANAGEMENT_MODULE, "If equal to 1 risk free rate is load from entity. If equal to 2 risk free rate is load from target currency");
	public static final MoAttrParam MO_DATA_SUPPLY_DELAY = new MoAttrParam("DATA_SUPPLY_DELAY", "0", MANAGEMENT_MODULE, "Offset Days Number between production Date and Data Supply Date");
	public static final MoAttrParam MO_DEFAULT_PORTF_VERSIONNING = new MoAttrParam("DEFAULT_PORTF_VERSIONNING", "enable", MANAGEMENT_MODULE, "Default choice when saving portfolio modifications. Set to [enable] for time-binding or to [disable] for old behavior");
	public static final MoAttrParam MO_INDEX_WEIGHTING_OPTION = new MoAttrParam("INDEX_WEIGHTING_OPTION", "default", ASSET_BREAKDOWN_MODULE, "Column to use in Asset Breakdown for Benchmark repartition. Set to [default] to use IDXW_INSTR_WEIGHT or to [report] for IDXW_INSTR_REPORT_WEIGHT");
	public static final MoAttrParam MO_RISK_AMPERE_DEBUG_SERIES = new MoAttrParam("RISK_AMPERE_DEBUG_SERIES", "", RISK_MODULE, "Activate Debug Dump of Risk Reconciliation Returns Series (default is Disabled)");
	public static final MoAttrParam MO_WF_CALENDAR = new MoAttrParam("WF_CALENDAR", "", WORKFLOW, "Open Day Calendar ID for workflow");
	public static final MoAttrParam MO_MULTI_FACTOR_RISK_EXCLUDED_MATURITIES = new MoAttrParam("MULTI_FACTOR_RISK_EXCLUDED_MATURITIES", "", RISK_MODULE, "Ex-Ante Multi Factor Risk excluded maturities (default is empty)");
	public static final MoAttrParam MO_RISK_AMPERE_VIEW_SERIES_MAX_INSTR_COUNT = new MoAttrParam("RISK_AMPERE_VIEW_SERIES_MAX_INSTR_COUNT", "1000", RISK_MODULE, "Maximum number of instruments displayed in Risk Reconciliation View Series Screens (default is 1000)");
	public static final MoAttrParam MO_MULTI_FACTOR_CHECK_MESSAGES_MAX_COUNT = new MoAttrParam("MULTI_FACTOR_CHECK_MESSAGES_MAX_COUNT", "500", CHECK_MODULE, "Maximum number of messages displayed in Ex-Ante Multi Factor Risk Check Results Screens (default is 500)");
	public static final MoAttrParam MO_ACTIVE_AUDIT_COMMENT = new MoAttrParam("ACTIVE_AUDIT_COMMENT", "", MANAGEMENT_MODULE, "Activate Audit Comment (default is Disabled)");
	public static final MoAttrParam MO_AUDIT_LOG_LIMITATION = new MoAttrParam("AUDIT_LOG_LIMITATION", "1000", MANAGEMENT_MODULE, "Maximum number of audits displayed in Audit Log screen (default is 1000)");
	public static final MoAttrParam MO_MESSAGE_LIMITATION = new MoAttrParam("MESSAGE_LIMITATION", "50", MANAGEMENT_MODULE, "Maximum occurrences of a message raised by a process (default is 50 ; 0 is infinite)");
	public static final MoAttrParam MO_SERVER_DETECTION_POOLING = new MoAttrParam("SERVER_DETECTION_POOLING", "20", MANAGEMENT_MODULE, "Server Detection Pooling Period (in second) (default is 20); -1 to disable detection");
	public static final MoAttrParam MO_DEFAULT_HIDE_OFF_PORTFOLIO_SECURITIES = new MoAttrParam("DEFAULT_HIDE_OFF_PORTFOLIO_SECURITIES", "false", FIXED_INCOME_MODULE, "If true the filter off portfolio securities for FIA result screen is enabled by default");
	public static final MoAttrParam MO_END_PROCESS_DIALOG = new MoAttrParam("END_PROCESS_DIALOG", "false", MANAGEMENT_MODULE, "Activate the display of the End Of Process Popup (Default is false)");
	public static final MoAttrParam MO_COMPUTE_GOV_CARRY_FROM_KEYRATES = new MoAttrParam("COMPUTE_GOV_CARRY_FROM_KEYRATES", "false", FIXED_INCOME_MODULE, "Activate the Computation of Govt Carry Effects from KeyRates (Default is false)");
	public static final MoAttrParam MO_TOTAL_RETURN_MAX_RESULTS_DISPLAYED = new MoAttrParam("TOTAL_RETURN_MAX_RESULTS_DISPLAYED", "10000", RETURN_MODULE, "Maximum number of Total Return results displayed (Default is 10000)");
	public static final MoAttrParam MO_FX_RESEARCH_MECHANISM = new MoAttrParam("FX_RESEARCH_MECHANISM", "1", RETURN_MODULE, "FX Research Mechanism :1.Main Entity;2:First Previous non week-end day");
	public static final MoAttrParam MO_CONSISTENT_RETURNS_TR_STAT = new MoAttrParam("CONSISTENT_RETURNS_TR_STAT", "false", RETURN_MODULE, "Use TR returns in Statistics ratios instead of Stats returns (returns consistency)");
	public static final MoAttrParam MO_KRD_RELATIVE_SPREAD = new MoAttrParam("KRD_RELATIVE_SPREAD", "true", FIXED_INCOME_MODULE, "Activate the KRD Relative Spread by Unit Duration (default is true)");
	public static final MoAttrParam MO_ALLOW_OVERRIDDEN_COMMENTS = new MoAttrParam("ALLOW_OVERRIDDEN_COMMENTS", "true", REPORTING_MODULE, "Allow overridden comments to be retrieved by WS (default is true)");
	public static final MoAttrParam MO_COMPUTE_VOLATILITY_EFFECT = new MoAttrParam("COMPUTE_VOLATILITY_EFFECT", "false", FIXED_INCOME_MODULE, "Volatility Effects will be computed (in column VOLATILITY_RETURN in table KEY_RATES) (default is false)");
	public static final MoAttrParam MO_INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES = new MoAttrParam("INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES", "", MANAGEMENT_MODULE, "List of favorite instrument external code types : up to 3 code types, comma separated (e.g. SEDOL,ISIN,BBGTIC)");
	public static final MoAttrParam MO_AFTER_TAX_STARTING_DATE = new MoAttrParam("AFTER_TAX_STARTING_DATE", "", MANAGEMENT_MODULE, "Start Date for After Tax Computation");
	/**
	 * The stored name is SINCE_INCEPTION_ANNUALIZE_LAST_WORKDAY, not the constant's identifier, so
	 * lookups must use getParamName() or that exact string.
	 */
	public static final MoAttrParam MO_SINCE_INCEPTION_ANNUALIZATION_EXCLUDES_WEEKENDS = new MoAttrParam("SINCE_INCEPTION_ANNUALIZE_LAST_WORKDAY", "true", MANAGEMENT_MODULE, "Since Inception Annualization Excludes Weekends");
	/**
	 * The default 0 makes isBreakdownModeOnCalcOption return true; any other stored text, such as
	 * 1, makes it return false.
	 */
	public static final MoAttrParam MO_EQA_BREAKDOWN_MODE = new MoAttrParam("EQA_BREAKDOWN_MODE", "0", EQA_MODULE, "Switch to select the way EQA Breakdown mode is done (0:from Calculation option/1:from Portfolio) (default is 0)");
	public static final MoAttrParam MO_WORKFLOW_ALLOW_EMPTY_ENTITIES = new MoAttrParam("WORKFLOW_ALLOW_EMPTY_ENTITIES", "0", WORKFLOW, "Message Status if the workflow has no associated entities (0 - error / 2 - warning / 1 - error if this is the main workflow, warning if this is a secondary workflow)");
	/**
	 * Private, so other code reaches it only through isSpikeReturnAggregDevOnlyEnabled, which
	 * reads the stored value as an integer and enables only on exactly 1; the default 0 leaves it
	 * off.
	 */
	private static final MoAttrParam MO_SPIKE_RETURN_AGGREG_DEV_ONLY = new MoAttrParam("SPIKE_RETURN_AGGREG_DEV_ONLY", "0", EQA_MODULE, "### WARNING - DEV ONLY ### In EQA, If parameter is true, Return at bucket level is computed by aggregating (Instrument Weight * Instrument Perf)/Bucket Weight (default is 0)");
	public static final MoAttrParam MO_TR_SIMULATION_TIMEOUT = new MoAttrParam("TR_SIMULATION_TIMEOUT", "240", RETURN_MODULE, "Total Return Simulation: timeout for multithreaded simulation (in seconds) (default is 240 seconds)");
	public static final MoAttrParam MO_TR_SIMULATION_PARALLEL = new MoAttrParam("TR_SIMULATION_PARALLEL", "false", RETURN_MODULE, "Total Return Simulation: run in parallel (false / true)");
	public static final MoAttrParam MO_GIPS_BACKWARD = new MoAttrParam("GIPS_BACKWARD", "2", MANAGEMENT_MODULE, "Backward search for GIPS - opened days count (default is 2)");
	public static final MoAttrParam MO_DATA_EXTRACT_ROWS_LIMITATION = new MoAttrParam("DATA_EXTRACT_ROWS_LIMITATION", "100000", REPORTING_MODULE, "Maximum number of rows retrieved by an extract on module Data Extract (default is 100,000)");
	public static final MoAttrParam MO_DATA_EXTRACT_FIF_PARENTHOOD_LEVEL = new MoAttrParam("DATA_EXTRACT_FIF_PARENTHOOD_LEVEL", "10", REPORTING_MODULE, "Maximum number of Look-through Parenthood levels retrieved by an extract on module Data Extract (default is 10)");
	public static final MoAttrParam MO_IDLE_TIME_BLOCKED_PROCESS = new MoAttrParam("IDLE_TIME_BLOCKED_PROCESS", "10", ADMIN_MODULE, "Idle time duration (in minutes) before considering a process as blocked (default is 1 min)");
	public static final MoAttrParam MO_DRAWDOWN_FREQUENCY_MODE = new MoAttrParam("DRAWDOWN_FREQUENCY_MODE", "0", MANAGEMENT_MODULE, "0 : drawdown calculation based on all available data for entity and reference (default mode). 1 : drawdown calculation based on statistics calculation frequency for both entity and reference.");
	public static final MoAttrParam MO_MULTI_DATE_MAX_CALC_WARNING = new MoAttrParam("MULTI_DATE_MAX_CALC_WARNING", "20", EQA_MODULE, "Maximum number of dates for multi-dates EQA/FIA without user alert");
	public static final MoAttrParam MO_LEGACY_COMPOSITE_CTRL_RES = new MoAttrParam("LEGACY_COMPOSITE_CTRL_RES", "0", CHECK_MODULE, "Provide access to the legacy Composite Control Screen");
	public static final MoAttrParam MO_COMPOSITE_REASON_IN_MODE = new MoAttrParam("COMPOSITE_REASON_IN_MODE", "0", MANAGEMENT_MODULE, "0 : 'reason in' is optional (default mode).1 : 'reason in' is mandatory. ");
	public static final MoAttrParam MO_SRRI_MIN_SERIE_COUNT_DAILY = new MoAttrParam("SRRI_MIN_SERIE_COUNT_DAILY", "1260", INDICATOR_MODULE, "Minimum element count in SRRI series for daily step (Default is 1260)");
	public static final MoAttrParam MO_SRRI_MIN_SERIE_COUNT_WEEKLY = new MoAttrParam("SRRI_MIN_SERIE_COUNT_WEEKLY", "260", INDICATOR_MODULE, "Minimum element count in SRRI series for weekly step (Default is 260)");
	public static final MoAttrParam MO_SRRI_MIN_SERIE_COUNT_MONTHLY = new MoAttrParam("SRRI_MIN_SERIE_COUNT_MONTHLY", "60", INDICATOR_MODULE, "Minimum element count in SRRI series for monthly step (Default is 60)");
	public static final MoAttrParam MO_SOURCE_SETTINGS_MODE = new MoAttrParam("SOURCE_SETTINGS_MODE", "0", MANAGEMENT_MODULE, "0 : no source settings mode (default mode).1 : source settings mode enabled. ");
	public static final MoAttrParam MO_HOLDINGS_SIMULATION_LAG = new MoAttrParam("HOLDINGS_SIMULATION_LAG", "10", MANAGEMENT_MODULE, "Backward search limit in days for Holdings Simulation pre-calculation process (default : 10)");
	/**
	 * IRR_LOWER_RANGE is passed twice, so this row's module label is the same text as its name
	 * rather than one of the module constants.
	 */
	public static final MoAttrParam MO_IRR_LOWER_RANGE = new MoAttrParam(IRR_LOWER_RANGE, "-1", IRR_LOWER_RANGE, "Lower IRR range");
	public static final MoAttrParam MO_WF_GIPS_SYNC_ENTITIES = new MoAttrParam("WF_GIPS_SYNC_ENTITIES", "", WORKFLOW, "Synchronize static data from FactSet");
	/**
	 * Read by isImpactAnalysisTbrFlagUpdateDisabledForModule; besides a boolean, the value may
	 * hold a module name, which is matched against the module's name ignoring case.
	 */
	public static final MoAttrParam MO_IMPACT_ANALYSIS_TBR_DISABLED = new MoAttrParam("IMPACT_ANALYSIS_TBR_DISABLED", "false", RETURN_MODULE, "Impact Analysis : deactivate update on flag TO_BE_RECALCULATED (false - enabled for all modules/ true - disabled for all modules/ TOTAL_RETURN - disabled only for TOTAL_RETURN / GIPS - disabled only for GIPS)");
	public static final MoAttrParam MO_PTF_CONFIG_FLAG_DISABLED = new MoAttrParam("PTF_CONFIG_FLAG_DISABLED", "", MANAGEMENT_MODULE, "Semi colon-separated list of Modules unchecked by default at Portfolio Configuration creation.Values : AB; AA; TR; EQA; FIA; IRR; WF; RISK_EX_ANTE; RISK_EX_POST; RISK_REC");
	public static final MoAttrParam MO_WS_TYPED_PRECISION = new MoAttrParam("WS_TYPED_PRECISION", "", REPORTING_MODULE, "Decimals precision for typed webservices");
	public static final MoAttrParam MO_GLOBAL_LOCK_DATE = new MoAttrParam("GLOBAL_LOCK_DATE", "", MANAGEMENT_MODULE, "Global Lock Date");
	public static final MoAttrParam MO_VALIDATION_FREQUENCY = new MoAttrParam("VALIDATION_FREQUENCY", "", MANAGEMENT_MODULE, "Validation Frequency in days");
	public static final MoAttrParam MO_NEXT_APPROVAL_DATE = new MoAttrParam("NEXT_APPROVAL_DATE", "", MANAGEMENT_MODULE, "Next Approval Date");

	// Vermilion Server config at file level
	public static final MoAttrParam MO_REPORTING_VRS_URL = new MoAttrParam("REPORTING_VRS_URL", "", REPORTING_MODULE, "Vermilion Server Url");
	public static final MoAttrParam MO_REPORTING_VRS_USER = new MoAttrParam("REPORTING_VRS_USER", "", REPORTING_MODULE, "Vermilion User");
	public static final MoAttrParam MO_REPORTING_VRS_PASSWORD = new MoAttrParam("REPORTING_VRS_PASSWORD", "", REPORTING_MODULE, "Vermilion User Password");
	public static final MoAttrParam MO_REPORTING_VRS_TENANCY = new MoAttrParam("REPORTING_VRS_TENANCY", "", REPORTING_MODULE, "Vermilion Tenancy");
	public static final MoAttrParam MO_REPORTING_VRS_LOGIN = new MoAttrParam("REPORTING_VRS_LOGIN", "", REPORTING_MODULE, "Vermilion Login");
	public static final MoAttrParam MO_REPORTING_VRS_LOGIN_MP = new MoAttrParam("REPORTING_VRS_LOGIN_MP", "", REPORTING_MODULE, "Vermilion Login Password");
	public static final MoAttrParam MO_TR_DEVIATION_METHODOLOGY = new MoAttrParam("TR_DEVIATION_METHODOLOGY", "2", RETURN_MODULE, "Total Return: Deviation Methodology when MAR set to reference (1: Elementary reference return/2: De-annualized reference return - default is 2)");
	/**
	 * The stored name starts with WF_, not WORKFLOW_ as the constant's identifier does, so lookups
	 * must use getParamName() or that exact string.
	 */
	public static final MoAttrParam MO_WORKFLOW_SORT_SEQUENCE_WHEN_REPLAY_QUERY = new MoAttrParam("WF_SORT_SEQUENCE_WHEN_REPLAY_QUERY", "1", WORKFLOW, "Sort sequence execution by production date when replay query is activated ( 0 - do not sort (previous behaviour) / 1 - sort by production date (default) )");
	public static final MoAttrParam MO_WEBPORTAL_HELP_DOCUMENT_PATH = new MoAttrParam("WEBPORTAL_HELP_DOCUMENT_PATH", "", MANAGEMENT_MODULE, "Path to access to help document for the web portal");

	// Parameters registered with the object type only, without a named constant
	static {
		// Constructing without keeping a reference still registers the parameter, because the
		// constructor adds itself to builder; these entries are registered like the constants but
		// can only be looked up by their name string.
		new MoAttrParam("INTERNAL_FLOW_DAY", "MIDDLE", RETURN_MODULE, "Default value for transaction flow (BEGIN / MIDDLE / END) (END if empty)");
		new MoAttrParam("VL_UNKNOWN", "CC", RETURN_MODULE, "NAV per share param; CC: subscription mode is known price - CI: unknown price (CC if empty)");

		// A comma-separated list, unlike the ';'-separated lists elsewhere in this file.
		new MoAttrParam("ATTX_TYPES_TO_VAL", "", FIXED_INCOME_MODULE, "Instrument types which generate cash carry in combined method (separate by comma)");
		// Frequency ids 6 and 7 are appended to the name, giving 2 periods per year for id 6 and 1
		// for id 7.
		new MoAttrParam("ATTX_FREQ_COEF_6", "2", FIXED_INCOME_MODULE, "Period count in a year for 'Semi-annual' frequency (ID: 6) (1 if empty)");
		new MoAttrParam("ATTX_FREQ_COEF_7", "1", FIXED_INCOME_MODULE, "Period count in a year for 'Annual' frequency (ID: 7) (1 if empty)");
		// The description is joined from two literals at compile time; only the value, a single
		// class name here, is checked against the ATTR_VALUE length limit.
		new MoAttrParam("ATTX_INDIC_PROVIDER", "InstrumentIndicatorsProviderImpl", FIXED_INCOME_MODULE, "Either 'InstrumentIndicatorsProviderImpl' to load all indicators or 'MixedIndicatorsProvider' to compute spread only or 'IndicatorsEngineAdapter' to compute all indicators "
				+ "(mandatory for successive combined method)");

		// Webportal defaults
		new MoAttrParam("WEBPORTAL_DEFAULT_SOURCE_HOLDING", TSourceHoldingType.MO_UNDEFINED.getId() + "", MANAGEMENT_MODULE, "Default Source Holding (ID of table T_SOURCE_HOLDING) (default is -1)");
		// These defaults take ids from other type classes and turn them into text by appending an
		// empty string, so TSourceHoldingType and TNavPriceAssocType are initialized while this
		// class initializes.
		new MoAttrParam("WEBPORTAL_DEFAULT_NAV_PRICE_ASSOC", TNavPriceAssocType.MO_UNDEFINED.getId() + "", MANAGEMENT_MODULE, "Default Nav Price Assoc (ID of table T_NAV_PRICE_ASSOC) (default is -1)");
		// A literal -1 rather than an id looked up from another type class.
		new MoAttrParam("WEBPORTAL_DEFAULT_NAV_TYPE", "-1", MANAGEMENT_MODULE, "Default Nav Type (ID of table T_NAV_TYPE) (default is -1)");

		// The default is whatever column name ShareNetValueType.NAV reports, captured once when
		// this class initializes, not each time the parameter is read.
		new MoAttrParam("WEBPORTAL_NAV_COLUMN", ShareNetValueType.NAV.getColumnName(), MANAGEMENT_MODULE, "Column to be returned by methods retrieving Asset Value data for Share");
	}

	/**
	 * Turns raw parameter text into a date, substituting DateUtils.MIN_DATE whenever conversion
	 * yields null; the Db overload funnels into this one, and callers that already hold the text
	 * can call it directly without a query.
	 */
	public static Date getDefaultFirstIntegrationDate(String parameterStringValue) {
		Date instrIntegDate = convertStringToDateValue(parameterStringValue);
		if (instrIntegDate == null) {
			instrIntegDate = DateUtils.MIN_DATE;
		}
		return instrIntegDate;
	}

	/**
	 * Returns null for a value isEmptyString reports as empty, or for text on which
	 * DateUtils.parse throws NumberFormatException; any other exception thrown by parse is not
	 * caught and reaches the caller.
	 */
	private static Date convertStringToDateValue(String paramValue) {
		if (StringUtils.isEmptyString(paramValue)) {
			return null;
		}
		try {
			return DateUtils.parse(paramValue);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Retrieves and returns Instrument Integration first date parameter value. 
	 */
	public static Date getDefaultFirstIntegrationDate(Db db) {
		// Filters ATTR_PARAM on the name of MO_INSTR_INTEG_DATE and selects only ATTR_VALUE, the
		// one column read below; the first matching row is kept, or null when there is none.
		ManagedObject instrumentIntegrationDateMo = db.getQueryBuilder(INSTANCE, Constraints.equal(ATTR_NAME,MO_INSTR_INTEG_DATE.getParamName()))
			.select(ATTR_VALUE).getQuery().executeAsMoList().getFirstOrNull(); 
		// Stays null when the row is missing, so an absent row takes the same fallback as an empty
		// or unparsable value.
		String parameterStringValue = null;
		if (instrumentIntegrationDateMo != null) {
			parameterStringValue = instrumentIntegrationDateMo.get(ATTR_VALUE);
		}
		// If value parameter is null or value is not a Date, default value is set to minimal date
		return getDefaultFirstIntegrationDate(parameterStringValue);
	}

	/**
	 * Returns <code>true</code> if the Impact Analysis is disabled, <code>false</code> otherwise.
	 * Default value for Impact Analysis is <code>false</code>
	 */
	public static boolean isImpactAnalysisDisabled(MoAccess moAccess) {
		// Uses MoAccess's query API rather than Db; both overloads select the whole row, filter on
		// DISABLE_IMPACT_ANALYSIS and pass the first match, or null, to the same helper.
		ManagedObject impactAnalysisParamMo =
			moAccess.startQuery(INSTANCE, Constraints.equal(ATTR_NAME, MO_DISABLE_IMPACT_ANALYSIS.getParamName()))
			.selectAll().execute().getFirstOrNull();
		// The helper's answer is returned as is: true only when the row exists and its value is
		// TRUE in any letter case; e.g. true or True give true, while 1, an empty or null value,
		// or a missing row give false.
		return isImpactAnalysisEnabled(impactAnalysisParamMo);
	}

	/**
	 * Returns <code>true</code> if the Impact Analysis is disabled, <code>false</code> otherwise.
	 * Default value for Impact Analysis is <code>false</code>
	 */
	public static boolean isImpactAnalysisDisabled(Db db) {
		// Same lookup as the MoAccess overload, through Db's query builder; keeping the two
		// filters identical makes both kinds of caller agree.
		ManagedObject impactAnalysisParamMo =
			db.getQueryBuilder(INSTANCE, Constraints.equal(ATTR_NAME, MO_DISABLE_IMPACT_ANALYSIS.getParamName()))
			.selectAll().getQuery().executeAsMoList().getFirstOrNull();
		return isImpactAnalysisEnabled(impactAnalysisParamMo);
	}

	/**
	 * Returns <code>true</code> if the deactivation of the update of flag 
	 * TO_BE_RECALCULATED in Impact Analysis is enabled for Module.
	 * Default value is <code>false</code> : update is allowed
	 */
	public static boolean isImpactAnalysisTbrFlagUpdateDisabledForModule(Db db, TechModuleDefinitionType.MoTechModuleDefinition module) {
		// Reads the IMPACT_ANALYSIS_TBR_DISABLED row; with no row the method returns false without
		// touching module.
		ManagedObject tbrDisabledParamMo = db.getQueryBuilder(INSTANCE, Constraints.equal(ATTR_NAME, MO_IMPACT_ANALYSIS_TBR_DISABLED.getParamName()))
				.selectAll().getQuery().executeAsMoList().getFirstOrNull();
		// Two ways to disable: a value BooleanUtils reads as true (default false) applies to every
		// module, and otherwise a value equal to module.getName(), ignoring case, applies to that
		// module alone; e.g. with value TOTAL_RETURN, a module named total_return passes the
		// second test. module is dereferenced only when a row exists and the boolean test fails.
		return (tbrDisabledParamMo != null) 
				&& (BooleanUtils.getBooleanValue(tbrDisabledParamMo.get(ATTR_VALUE), false)
				|| StringUtils.equalsIgnoreCase(tbrDisabledParamMo.get(ATTR_VALUE), module.getName()));
	}
	
	/**
	 * Returns <code>true</code> if SpikeReturnAggregDev is enable.
	 */
	public static boolean isSpikeReturnAggregDevOnlyEnabled(Db db) {
		// Leaves reading and integer conversion to AttrParamUtils, looked up by the parameter's
		// name string.
		Integer isSpikeReturnAggregDevOnlyAsInteger = AttrParamUtils.getIntegerParam(MO_SPIKE_RETURN_AGGREG_DEV_ONLY.getParamName(), db);

		// The null test must come first: comparing the Integer with 1 unboxes it, which throws
		// NullPointerException on null. Only exactly 1 enables; 0, 2 or a missing value give
		// false.
		return (isSpikeReturnAggregDevOnlyAsInteger != null) 
				&& isSpikeReturnAggregDevOnlyAsInteger == 1;
	}

	/**
	 * Helper method to know if the Impact Analysis is enabled or disabled
	 */
	private static boolean isImpactAnalysisEnabled(ManagedObject impactAnalysisParamMo) {
		// The Impact Analysis is disable if there is a param DISABLE_IMPACT_ANALYSIS with the value equals to true
		// Otherwise, the Impact Analysis is enable
		return impactAnalysisParamMo != null && "TRUE".equalsIgnoreCase(impactAnalysisParamMo.get(ATTR_VALUE));
	}

	/**
	 * Returns true if the breakdown mode should be performed by looking at 
	 * the calculation option. 
	 * Otherwise, returns false if it should be performed with only at Portfolio level 
	 * (outdated behavior).
	 * 
	 * @param paramMo
	 * 			the parameter with {@link #MO_EQA_BREAKDOWN_MODE} value
	 */
	public static boolean isBreakdownModeOnCalcOption(ManagedObject paramMo) {
		// A missing row counts as the default mode and gives true, as does a row whose value is 0;
		// any other value gives false, including a row whose value is null, since equalsIgnoreCase
		// returns false for a null argument.
		return paramMo == null 
				|| "0".equalsIgnoreCase(paramMo.get(ATTR_VALUE));
	}

}
