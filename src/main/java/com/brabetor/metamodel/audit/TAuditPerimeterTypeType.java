/*
 * Declares the metamodel object type for audit perimeter types, bound to table
 * T_AUDIT_PERIMETER_TYPE, with an integer id, a code and a name, and creates its fixed rows.
 * Static initialization runs in textual order: the builder, INSTANCE, the three fields and the int
 * ids come first, then the static block registers key, index, stringifier fields, functional key
 * and a post-init translation hook, and then each MO_ constant builds its row and adds it to the
 * builder. The visit method takes an id, typically from a row's getId(), and dispatches it to
 * exactly one Visitor callback. A null or unmapped id raises InvalidCodeException.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Holds the type definition, its rows and the id dispatcher as static members, plus the nested row
 * class and visitor interface; nothing here creates an instance of this outer class.
 */
public class TAuditPerimeterTypeType {

	//@formatter:off
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditPerimeterType")
			.setTableName("T_AUDIT_PERIMETER_TYPE")
			.setAsTypology().setAsSystem();

	/**
	 * Read from the builder before fields, key and rows are added further down. The MO constructor
	 * passes it to super, so it has to stay declared above every MO_ constant; otherwise rows
	 * would be built while it is still null.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/// Fields

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	/**
	 * Holds each row's code, which becomes the code field and the sole functional key in the
	 * static block; the longest code set below, GIPS_COMPOSITE_GIPS_DISCLOSURE_ASSOC, is 36
	 * characters, within the 40 allowed.
	 */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);
	/**
	 * Display name of a row; many rows share a name (for example "Characteristics" or "Fees
	 * Associations"), so it cannot tell rows apart and only EXT_CODE is registered as a key.
	 */
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(80);

	/*--- Values ---*/

	public static final int FEE_COMPOSITES_ASSOCIATIONS = 1;
	/**
	 * Ids are not declared in numeric order: FEE_SHARE_ASSOCIATIONS is 3 while
	 * FEE_PORTFOLIOS_ASSOCIATIONS, declared after it, is 2; code should rely on the values, not
	 * the order of declaration.
	 */
	public static final int FEE_SHARE_ASSOCIATIONS = 3;
	public static final int FEE_PORTFOLIOS_ASSOCIATIONS = 2;

	/**
	 * Each of these three is the matching FEE_..._ASSOCIATIONS id times 100:
	 * FEE_COMPOSITES_ASSOCIATIONS 1 gives 100, FEE_PORTFOLIOS_ASSOCIATIONS 2 gives 200,
	 * FEE_SHARE_ASSOCIATIONS 3 gives 300.
	 */
	public static final int COMPOSITE_FEES_ASSOCIATIONS = 100;
	public static final int SHARE_FEES_ASSOCIATIONS = 300;
	public static final int PORTFOLIO_FEES_ASSOCIATIONS = 200;

	/**
	 * Every id here must differ from all the others, because visit uses them as switch case labels
	 * and Java rejects duplicate labels at compile time; they must also stay compile-time
	 * constants (static final int with a literal) to be usable as labels.
	 */
	public static final int FEE_CHARAC = 5;
	public static final int CLASSIFICATION_CHARAC = 6;
	public static final int INSTRUMENT_CHARAC = 7;
	public static final int INSTRUMENT_TYPOGEN = 8;
	public static final int INSTR_EXCEPTIONS = 9;
	public static final int OST = 10;
	public static final int PRICES = 11;
	public static final int RISK_NUMBERS = 12;
	public static final int EXTENDED_RISK_NUMBERS = 13;
	public static final int EXTERNAL_INDICATORS = 14;
	public static final int ADDITIONAL_SECURITY_CODES = 15;
	public static final int CASH_FLOWS = 16;
	public static final int BASKET = 17;
	public static final int PROXY = 18;
	public static final int INDEX_CHARAC = 19;
	public static final int INDEX_VALUATIONS = 20;
	public static final int INDEX_COMPOSITIONS = 21;
	public static final int PEER_GROUP = 22;
	public static final int BENCHMARK_CHARAC = 23;
	/**
	 * Equals BENCHMARK_CHARAC (23) times 10, sitting outside the 5 to 75 run used by most ids.
	 */
	public static final int BENCHMARK_TYPOGEN = 230;
	public static final int BENCHMARK_COMPOSITES_ASSOCIATIONS = 24;
	/**
	 * Equals BENCHMARK_COMPOSITES_ASSOCIATIONS (24) times 10.
	 */
	public static final int COMPOSITE_BENCHMARK_ASSOCIATIONS = 240;
	public static final int BENCHMARK_CONFIGURATION = 25;
	public static final int PORTF_SHARE_CHARAC = 26;
	public static final int PORTF_SHARE_NAV = 27;
	public static final int PORTFOLIO_CHARAC = 28;
	public static final int PORTFOLIO_TYPOGEN = 29;
	public static final int PORTFOLIO_VERSIONS = 30;
	public static final int PORTFOLIO_MEMBERSHIPS = 31;
	public static final int PORTFOLIO_NAV = 32;
	public static final int HOLDING = 33;
	public static final int TRANSACTION = 34;
	public static final int PORTF_EXCEPTIONS = 35;
	public static final int PORTF_CONFIGURATION = 36;
	public static final int COMPOSITE_CHARAC = 37;
	public static final int COMPOSITE_TYPOGEN = 38;
	public static final int COMPOSITE_VERSIONS = 39;
	public static final int COMPOSITE_MEMBERSHIPS = 40;
	/**
	 * Declared among the composite ids but numbered 66, between SHARE_BACKFILL_SETTINGS (65) and
	 * PORTFOLIO_MANAGER_CHARAC (67); COMPOSITE_STRATEGY below likewise takes 73.
	 */
	public static final int COMPOSITE_THRESHOLD = 66;
	public static final int COMPOSITE_STRATEGY = 73;
	public static final int DISCLOSURE_ASSOC = 41;
	/**
	 * Equals DISCLOSURE_ASSOC (41) times 10.
	 */
	public static final int COMPOSITE_DISCLOSURE_ASSOC = 410;
	public static final int YIELD_CURVE_CHARAC = 42;
	public static final int YIELDS = 43;
	public static final int FIRM_CHARAC = 44;
	public static final int AUM = 45;
	public static final int FIRM_DISCLOSURES_ASSOC = 46;
	public static final int FIRM_SETTINGS = 47;
	public static final int FIRM_PORTFOLIO_ASSOC = 48;
	public static final int CROSS_HOLDINGS = 49;
	public static final int DISCLOSURE_CHARAC = 50;
	public static final int DISCLOSURE_REPORTING_TAG = 51;
	public static final int EXCHANGE_RATE = 52;
	public static final int DISCLOSURES_FOOTNOTES_CHARAC = 53;
	public static final int DISCLOSURES_FOOTNOTES_ASSOC = 54;
	public static final int DISCLOSURES_FOOTNOTES_REPORTING_TAG = 55;
	public static final int COMPOSITE_REPORTING_CURRENCIES = 56;
	public static final int PORTFOLIO_RETURNS = 57;
	public static final int PORTFOLIO_COMPOSITE_ASSOC = 58;
	public static final int PORTFOLIO_FIRM_ASSOC = 59;
	public static final int PORTF_SHARE_BACK_END_LOAD = 60;
	public static final int MANAGEMENT_COMMENT_CHARAC = 61;
	public static final int MANAGEMENT_COMMENT_ASSOC = 62;
	public static final int PORTFOLIO_LANGUAGES = 63;
	public static final int SHARE_SOURCES = 64;
	public static final int SHARE_BACKFILL_SETTINGS = 65;
	public static final int PORTFOLIO_MANAGER_CHARAC = 67;
	public static final int PORTFOLIO_MANAGER_ASSOC = 68;
	public static final int PORTFOLIO_LIFE_PERIODS = 69;
	public static final int INSTRUMENT_CHECK_RULE_CHARAC = 70;
	public static final int INSTRUMENT_CHECK_TEMPLATE_CHARAC = 71;
	/**
	 * Package-private unlike its neighbours, so only code in this package can name it; visit still
	 * dispatches the value 72 for callers anywhere.
	 */
	static final int INSTRUMENT_CHECK_ACK = 72;
	public static final int COMPOSITE_STRATEGY_ASSOC = 74;
	public static final int PORTFOLIO_VALIDATION_STATE = 75;

	// Build + Fields initilization

	static {
		// Declares ID, the non-null integer field, as the primary key of the type.
		builder.addKey(ID);
		// Comes after addKey(ID), so the key this index is built from is already registered.
		builder.createIndexFromPk();

		// Registers EXT_NAME as the naming field and EXT_CODE as the code field that
		// TypeStringifiers uses for this type's rows.
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);

		// Registers EXT_CODE alone as the functional key of INSTANCE; the codes given to the rows
		// below are all distinct from one another, unlike their names.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{EXT_CODE});

		// The body is a lambda, so TAuditPerimeterTypeLgType.INSTANCE is read only when the
		// builder invokes this post-init callback, not while this static block runs. When invoked
		// it creates the translation type from that class's INSTANCE and makes NAME its translated
		// name.
		builder.postInit(() -> builder.createLg(TAuditPerimeterTypeLgType.INSTANCE).translateName(TAuditPerimeterTypeLgType.NAME));
	}

	/**
	 * Declared after the static block, so key, index and functional key are already registered
	 * when the first row is constructed; each constructor call adds its row to the builder as a
	 * side effect, and this row takes id 1.
	 */
	static final MoTAuditPerimeterTypeType MO_FEE_COMPOSITES_ASSOCIATIONS          = new MoTAuditPerimeterTypeType(FEE_COMPOSITES_ASSOCIATIONS, "Composite Associations", "FEE_COMPOSITES_ASSOCIATIONS");
	static final MoTAuditPerimeterTypeType MO_FEE_SHARE_ASSOCIATIONS               = new MoTAuditPerimeterTypeType(FEE_SHARE_ASSOCIATIONS, "Share Associations", "FEE_SHARE_ASSOCIATIONS");
	static final MoTAuditPerimeterTypeType MO_FEE_PORTFOLIOS_ASSOCIATIONS          = new MoTAuditPerimeterTypeType(FEE_PORTFOLIOS_ASSOCIATIONS, "Portfolio Associations", "FEE_PORTFOLIOS_ASSOCIATIONS");

	/**
	 * These three rows share the name "Fees Associations" and differ only by id and code, for
	 * example id 300 with code SHARE_FEES_ASSOCIATIONS.
	 */
	static final MoTAuditPerimeterTypeType MO_COMPOSITE_FEES_ASSOCIATIONS          = new MoTAuditPerimeterTypeType(COMPOSITE_FEES_ASSOCIATIONS, "Fees Associations", "COMPOSITE_FEES_ASSOCIATIONS");
	static final MoTAuditPerimeterTypeType MO_SHARE_FEES_ASSOCIATIONS          	= new MoTAuditPerimeterTypeType(SHARE_FEES_ASSOCIATIONS, "Fees Associations", "SHARE_FEES_ASSOCIATIONS");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_FEES_ASSOCIATIONS          = new MoTAuditPerimeterTypeType(PORTFOLIO_FEES_ASSOCIATIONS, "Fees Associations", "PORTFOLIO_FEES_ASSOCIATIONS");

	static final MoTAuditPerimeterTypeType MO_FEE_CHARAC                            = new MoTAuditPerimeterTypeType(FEE_CHARAC, "Characteristics", "FEE_CHARAC");

	/**
	 * Only a few rows are public (this one and the instrument characteristics, instrument
	 * user-defined characteristics, composite characteristics, user-defined characteristics,
	 * versions and threshold, and portfolio validation state rows); the rest are package-private
	 * and visible only within this package.
	 */
	public static final MoTAuditPerimeterTypeType MO_CLASSIFICATION_CHARAC          = new MoTAuditPerimeterTypeType(CLASSIFICATION_CHARAC, "Characteristics", "CLASSIFICATION_CHARAC");
	public static final MoTAuditPerimeterTypeType MO_INSTRUMENT_CHARAC              = new MoTAuditPerimeterTypeType(INSTRUMENT_CHARAC, "Characteristics", "INSTRUMENT_CHARAC");
	public static final MoTAuditPerimeterTypeType MO_INSTRUMENT_TYPOGEN             = new MoTAuditPerimeterTypeType(INSTRUMENT_TYPOGEN, "User Defined Characteristics", "INSTRUMENT_TYPOGEN");
	static final MoTAuditPerimeterTypeType MO_INSTR_EXCEPTIONS                      = new MoTAuditPerimeterTypeType(INSTR_EXCEPTIONS, "Exceptions", "INSTR_EXCEPTIONS");
	static final MoTAuditPerimeterTypeType MO_OST                                   = new MoTAuditPerimeterTypeType(OST, "Corporate Actions", "OST");
	static final MoTAuditPerimeterTypeType MO_PRICES                                = new MoTAuditPerimeterTypeType(PRICES, "Prices", "PRICES");
	static final MoTAuditPerimeterTypeType MO_RISK_NUMBERS                          = new MoTAuditPerimeterTypeType(RISK_NUMBERS, "Risk Numbers", "RISK_NUMBERS");
	static final MoTAuditPerimeterTypeType MO_EXTENDED_RISK_NUMBERS						= new MoTAuditPerimeterTypeType(EXTENDED_RISK_NUMBERS, "Extended Risk Numbers", "EXTENDED_RISK_NUMBERS");
	static final MoTAuditPerimeterTypeType MO_EXTERNAL_INDICATORS                   = new MoTAuditPerimeterTypeType(EXTERNAL_INDICATORS, "External Indicators", "EXTERNAL_INDICATORS");
	static final MoTAuditPerimeterTypeType MO_ADDITIONAL_SECURITY_CODES             = new MoTAuditPerimeterTypeType(ADDITIONAL_SECURITY_CODES, "Additional Security Codes", "ADDITIONAL_SECURITY_CODES");
	static final MoTAuditPerimeterTypeType MO_CASH_FLOWS                            = new MoTAuditPerimeterTypeType(CASH_FLOWS, "Cash Flows", "CASH_FLOWS");
	static final MoTAuditPerimeterTypeType MO_BASKET                                = new MoTAuditPerimeterTypeType(BASKET, "Basket Trade", "BASKET");
	static final MoTAuditPerimeterTypeType MO_PROXY                                 = new MoTAuditPerimeterTypeType(PROXY, "Proxy", "PROXY");

	static final MoTAuditPerimeterTypeType MO_INDEX_CHARAC                          = new MoTAuditPerimeterTypeType(INDEX_CHARAC, "Characteristics", "INDEX_CHARAC");
	static final MoTAuditPerimeterTypeType MO_INDEX_VALUATIONS                      = new MoTAuditPerimeterTypeType(INDEX_VALUATIONS, "Valuations", "INDEX_VALUATIONS");
	static final MoTAuditPerimeterTypeType MO_INDEX_COMPOSITIONS                    = new MoTAuditPerimeterTypeType(INDEX_COMPOSITIONS, "Compositions", "INDEX_COMPOSITIONS");
	static final MoTAuditPerimeterTypeType MO_PEER_GROUP                            = new MoTAuditPerimeterTypeType(PEER_GROUP, "Peer Group Returns", "PEER_GROUP");

	static final MoTAuditPerimeterTypeType MO_BENCHMARK_CHARAC                      = new MoTAuditPerimeterTypeType(BENCHMARK_CHARAC, "Characteristics", "BENCHMARK_CHARAC");
	static final MoTAuditPerimeterTypeType MO_BENCHMARK_TYPOGEN                     = new MoTAuditPerimeterTypeType(BENCHMARK_TYPOGEN, "User Defined Characteristics", "BENCHMARK_TYPOGEN");
	static final MoTAuditPerimeterTypeType MO_BENCHMARK_COMPOSITES_ASSOCIATIONS     = new MoTAuditPerimeterTypeType(BENCHMARK_COMPOSITES_ASSOCIATIONS, "Composite Associations", "BENCHMARK_COMPOSITES_ASSOCIATIONS");
	static final MoTAuditPerimeterTypeType MO_COMPOSITE_BENCHMARK_ASSOCIATIONS     = new MoTAuditPerimeterTypeType(COMPOSITE_BENCHMARK_ASSOCIATIONS, "Benchmark Associations", "COMPOSITE_BENCHMARK_ASSOCIATIONS");
	static final MoTAuditPerimeterTypeType MO_BENCHMARK_CONFIGURATION               = new MoTAuditPerimeterTypeType(BENCHMARK_CONFIGURATION, "Configuration", "BENCHMARK_CONFIGURATION");

	static final MoTAuditPerimeterTypeType MO_PORTF_SHARE_CHARAC                    = new MoTAuditPerimeterTypeType(PORTF_SHARE_CHARAC, "Characteristics", "PORTF_SHARE_CHARAC");
	static final MoTAuditPerimeterTypeType MO_PORTF_SHARE_NAV                       = new MoTAuditPerimeterTypeType(PORTF_SHARE_NAV, "NAV", "PORTF_SHARE_NAV");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_CHARAC                      = new MoTAuditPerimeterTypeType(PORTFOLIO_CHARAC, "Characteristics", "PORTFOLIO_CHARAC");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_TYPOGEN                     = new MoTAuditPerimeterTypeType(PORTFOLIO_TYPOGEN, "User Defined Characteristics", "PORTFOLIO_TYPOGEN");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_VERSIONS                    = new MoTAuditPerimeterTypeType(PORTFOLIO_VERSIONS, "Characteristics Versions", "PORTFOLIO_VERSIONS");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_MEMBERSHIPS                 = new MoTAuditPerimeterTypeType(PORTFOLIO_MEMBERSHIPS, "Aggregated Ptf Associations", "PORTFOLIO_MEMBERSHIPS");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_NAV                         = new MoTAuditPerimeterTypeType(PORTFOLIO_NAV, "NAV", "PORTFOLIO_NAV");
	static final MoTAuditPerimeterTypeType MO_HOLDING                               = new MoTAuditPerimeterTypeType(HOLDING, "Holdings", "HOLDING");
	static final MoTAuditPerimeterTypeType MO_TRANSACTION                           = new MoTAuditPerimeterTypeType(TRANSACTION, "Transactions", "TRANSACTION");
	static final MoTAuditPerimeterTypeType MO_PORTF_EXCEPTIONS                      = new MoTAuditPerimeterTypeType(PORTF_EXCEPTIONS, "Exceptions", "PORTF_EXCEPTIONS");
	static final MoTAuditPerimeterTypeType MO_PORTF_CONFIGURATION                   = new MoTAuditPerimeterTypeType(PORTF_CONFIGURATION, "Configuration", "PORTF_CONFIGURATION");

	public static final MoTAuditPerimeterTypeType MO_COMPOSITE_CHARAC               = new MoTAuditPerimeterTypeType(COMPOSITE_CHARAC, "Characteristics", "COMPOSITE_CHARAC");
	public static final MoTAuditPerimeterTypeType MO_COMPOSITE_TYPOGEN              = new MoTAuditPerimeterTypeType(COMPOSITE_TYPOGEN, "User Defined Characteristics", "COMPOSITE_TYPOGEN");
	public static final MoTAuditPerimeterTypeType MO_COMPOSITE_VERSIONS             = new MoTAuditPerimeterTypeType(COMPOSITE_VERSIONS, "Characteristics Versions", "COMPOSITE_VERSIONS");
	static final MoTAuditPerimeterTypeType MO_COMPOSITE_MEMBERSHIPS                 = new MoTAuditPerimeterTypeType(COMPOSITE_MEMBERSHIPS, "Memberships", "COMPOSITE_MEMBERSHIPS");
	public static final MoTAuditPerimeterTypeType MO_COMPOSITE_THRESHOLD             = new MoTAuditPerimeterTypeType(COMPOSITE_THRESHOLD, "Control Threshold", "COMPOSITE_THRESHOLD");

	/**
	 * The constant name, the id and the code differ here: it uses id DISCLOSURE_ASSOC (41) with
	 * code GIPS_DISCLOSURE_ASSOC, so a lookup by code must use the string given here.
	 */
	static final MoTAuditPerimeterTypeType MO_GIPS_DISCLOSURE_ASSOC 								= new MoTAuditPerimeterTypeType(DISCLOSURE_ASSOC, "Disclosures Associations", "GIPS_DISCLOSURE_ASSOC");
	/**
	 * Uses id COMPOSITE_DISCLOSURE_ASSOC (410) with code GIPS_COMPOSITE_GIPS_DISCLOSURE_ASSOC, the
	 * longest code in this list.
	 */
	static final MoTAuditPerimeterTypeType MO_GIPS_COMPOSITE_GIPS_DISCLOSURE_ASSOC  = new MoTAuditPerimeterTypeType(COMPOSITE_DISCLOSURE_ASSOC, "Disclosures Associations", "GIPS_COMPOSITE_GIPS_DISCLOSURE_ASSOC");
	static final MoTAuditPerimeterTypeType MO_YIELD_CURVE_CHARAC                    = new MoTAuditPerimeterTypeType(YIELD_CURVE_CHARAC, "Characteristics", "YIELD_CURVE_CHARAC");
	static final MoTAuditPerimeterTypeType MO_YIELDS                                = new MoTAuditPerimeterTypeType(YIELDS, "Yields", "YIELDS");

	static final MoTAuditPerimeterTypeType MO_FIRM_CHARAC                           = new MoTAuditPerimeterTypeType(FIRM_CHARAC, "Characteristics", "FIRM_CHARAC");
	static final MoTAuditPerimeterTypeType MO_AUM                                   = new MoTAuditPerimeterTypeType(AUM, "AUM", "AUM");
	static final MoTAuditPerimeterTypeType MO_FIRM_DISCLOSURES_ASSOC                = new MoTAuditPerimeterTypeType(FIRM_DISCLOSURES_ASSOC, "Disclosures Associations", "FIRM_DISCLOSURES_ASSOC");
	static final MoTAuditPerimeterTypeType MO_FIRM_SETTINGS                         = new MoTAuditPerimeterTypeType(FIRM_SETTINGS, "Settings", "FIRM_SETTINGS");
	/**
	 * The code is FIRM_ASSOC, not FIRM_PORTFOLIO_ASSOC; it is distinct from the code
	 * PORTFOLIO_FIRM_ASSOC used by id 59 further down, while both rows share the name "Firm
	 * Associations".
	 */
	static final MoTAuditPerimeterTypeType MO_FIRM_PORTFOLIO_ASSOC                  = new MoTAuditPerimeterTypeType(FIRM_PORTFOLIO_ASSOC, "Firm Associations", "FIRM_ASSOC");
	static final MoTAuditPerimeterTypeType MO_CROSS_HOLDINGS                        = new MoTAuditPerimeterTypeType(CROSS_HOLDINGS, "Cross Holdings", "CROSS_HOLDINGS");
	static final MoTAuditPerimeterTypeType MO_DISCLOSURE_CHARAC                     = new MoTAuditPerimeterTypeType(DISCLOSURE_CHARAC, "Characteristics", "DISCLOSURE_CHARAC");
	static final MoTAuditPerimeterTypeType MO_DISCLOSURE_REPORTING_TAG              = new MoTAuditPerimeterTypeType(DISCLOSURE_REPORTING_TAG, "Reporting Tags", "DISCLOSURE_REPORTING_TAG");
	static final MoTAuditPerimeterTypeType MO_EXCHANGE_RATE                         = new MoTAuditPerimeterTypeType(EXCHANGE_RATE, "Exchange rates", "EXCHANGE_RATE");
	static final MoTAuditPerimeterTypeType MO_DISCLOSURES_FOOTNOTES_CHARAC           = new MoTAuditPerimeterTypeType(DISCLOSURES_FOOTNOTES_CHARAC, "Characteristics", "DISCLOSURES_FOOTNOTES_CHARAC");
	static final MoTAuditPerimeterTypeType MO_DISCLOSURES_FOOTNOTES_ASSOC            = new MoTAuditPerimeterTypeType(DISCLOSURES_FOOTNOTES_ASSOC, "Disclosures & Footnotes Associations", "DISCLOSURES_FOOTNOTES_ASSOC");
	static final MoTAuditPerimeterTypeType MO_DISCLOSURES_FOOTNOTES_REPORTING_TAG    = new MoTAuditPerimeterTypeType(DISCLOSURES_FOOTNOTES_REPORTING_TAG, "Reporting Tags", "DISCLOSURES_FOOTNOTES_REPORTING_TAG");

	/**
	 * Uses id COMPOSITE_REPORTING_CURRENCIES (56) while its constant name and code drop the
	 * COMPOSITE prefix.
	 */
	static final MoTAuditPerimeterTypeType MO_REPORTING_CURRENCIES                  = new MoTAuditPerimeterTypeType(COMPOSITE_REPORTING_CURRENCIES, "Reporting Currencies", "REPORTING_CURRENCIES");

	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_RETURNS                     = new MoTAuditPerimeterTypeType(PORTFOLIO_RETURNS, "Portfolio Returns", "PORTFOLIO_RETURNS");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_COMPOSITE_ASSOC             = new MoTAuditPerimeterTypeType(PORTFOLIO_COMPOSITE_ASSOC, "Composite Associations", "PORTFOLIO_COMPOSITE_ASSOC");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_FIRM_ASSOC                  = new MoTAuditPerimeterTypeType(PORTFOLIO_FIRM_ASSOC, "Firm Associations", "PORTFOLIO_FIRM_ASSOC");
	static final MoTAuditPerimeterTypeType MO_PORTF_SHARE_BACK_END_LOAD             = new MoTAuditPerimeterTypeType(PORTF_SHARE_BACK_END_LOAD, "Back End Loads", "PORTF_SHARE_BACK_END_LOAD");

	static final MoTAuditPerimeterTypeType MO_MANAGEMENT_COMMENT_CHARAC             = new MoTAuditPerimeterTypeType(MANAGEMENT_COMMENT_CHARAC, "Characteristics", "MANAGEMENT_COMMENT_CHARAC");
	static final MoTAuditPerimeterTypeType MO_MANAGEMENT_COMMENT_ASSOC              = new MoTAuditPerimeterTypeType(MANAGEMENT_COMMENT_ASSOC, "Management Comment Associations", "MANAGEMENT_COMMENT_ASSOC");

	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_LANGUAGES                   = new MoTAuditPerimeterTypeType(PORTFOLIO_LANGUAGES, "Portfolio Languages", "PORTFOLIO_LANGUAGES");

	static final MoTAuditPerimeterTypeType MO_SHARE_SOURCES                         = new MoTAuditPerimeterTypeType(SHARE_SOURCES, "Sources", "SHARE_SOURCES");
	static final MoTAuditPerimeterTypeType MO_SHARE_BACKFILL_SETTINGS               = new MoTAuditPerimeterTypeType(SHARE_BACKFILL_SETTINGS, "Backfill settings", "SHARE_BACKFILL_SETTINGS");

	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_MANAGER_CHARAC               = new MoTAuditPerimeterTypeType(PORTFOLIO_MANAGER_CHARAC, "Characteristics", "PORTFOLIO_MANAGER_CHARAC");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_MANAGER_ASSOC                = new MoTAuditPerimeterTypeType(PORTFOLIO_MANAGER_ASSOC, "Portfolio Managers Associations", "PORTFOLIO_MANAGER_ASSOC");
	static final MoTAuditPerimeterTypeType MO_PORTFOLIO_LIFE_PERIODS                 = new MoTAuditPerimeterTypeType(PORTFOLIO_LIFE_PERIODS, "Portfolio Life Periods", "PORTFOLIO_LIFE_PERIODS");
	/**
	 * Public row for id 75, the highest id in the 5 to 75 run.
	 */
	public static final MoTAuditPerimeterTypeType MO_PORTFOLIO_VALIDATION_STATE      = new MoTAuditPerimeterTypeType(PORTFOLIO_VALIDATION_STATE, "Portfolio validation state", "PORTFOLIO_VALIDATION_STATE");

/**
 * Shares the name "Characteristics" with the next row and many others; only the id (70 here, 71
 * next) and the code tell them apart.
 */
static final MoTAuditPerimeterTypeType MO_INSTRUMENT_CHECK_RULE_CHARAC           = new MoTAuditPerimeterTypeType(INSTRUMENT_CHECK_RULE_CHARAC, "Characteristics", "INSTRUMENT_CHECK_RULE_CHARAC");
	static final MoTAuditPerimeterTypeType MO_INSTRUMENT_CHECK_TEMPLATE_CHARAC       = new MoTAuditPerimeterTypeType(INSTRUMENT_CHECK_TEMPLATE_CHARAC, "Characteristics", "INSTRUMENT_CHECK_TEMPLATE_CHARAC");

	static final MoTAuditPerimeterTypeType MO_COMPOSITE_STRATEGY = new MoTAuditPerimeterTypeType(COMPOSITE_STRATEGY, "Composite Strategy", "COMPOSITE_STRATEGY");
	/**
	 * Built from the package-private INSTRUMENT_CHECK_ACK (72), which this class can name because
	 * it is declared here.
	 */
	static final MoTAuditPerimeterTypeType MO_INSTRUMENT_CHECK_ACK = new MoTAuditPerimeterTypeType(INSTRUMENT_CHECK_ACK, "Acknowledgement", "INSTRUMENT_CHECK_ACK");

	/**
	 * Last row constructed; after it the builder holds one row per int id declared above, 80 in
	 * all.
	 */
	static final MoTAuditPerimeterTypeType MO_COMPOSITE_STRATEGY_ASSOC = new MoTAuditPerimeterTypeType(COMPOSITE_STRATEGY_ASSOC, "Strategy Rules Associations", "COMPOSITE_STRATEGY_ASSOC");

	/**
	 * Maps an audit perimeter type id to exactly one Visitor callback, so the caller provides the
	 * behaviour for each type without comparing ids itself. Every id constant declared above has a
	 * case. Any other value, and null, throws InvalidCodeException before a visitor method is
	 * called.
	 */
	public static void visit(Integer auditPerimeterTypeId, Visitor visitor) {
		// Switching on an Integer unboxes it, and unboxing null would throw NullPointerException,
		// so the null case is turned into an InvalidCodeException with a readable message first.
		if (auditPerimeterTypeId == null) {
			throw new InvalidCodeException("Audit Perimeter Type Id is null");
		}
		// Cases are not in id order; each calls one visitor method and breaks, so there is no
		// fall-through. Example: 230 matches BENCHMARK_TYPOGEN and calls visitBenchmarkTypogen
		// only.
		switch (auditPerimeterTypeId) {
			case FEE_COMPOSITES_ASSOCIATIONS:
				visitor.visitFeeCompositesAssociations();
				break;
			case FEE_SHARE_ASSOCIATIONS:
				visitor.visitFeeShareAssociations();
				break;
			case COMPOSITE_FEES_ASSOCIATIONS:
				visitor.visitCompositeFeesAssociations();
				break;
			case SHARE_FEES_ASSOCIATIONS:
				visitor.visitShareFeesAssociations();
				break;
			case FEE_PORTFOLIOS_ASSOCIATIONS:
				visitor.visitFeePortfolioAssociations();
				break;
			case PORTFOLIO_FEES_ASSOCIATIONS:
				visitor.visitPortfolioFeesAssociations();
				break;
			case FEE_CHARAC:
				visitor.visitFeeCharac();
				break;
			case PORTFOLIO_CHARAC:
				visitor.visitPortfolioCharacteristics();
				break;
			case RISK_NUMBERS:
				visitor.visitRiskNumbers();
				break;
			case EXTENDED_RISK_NUMBERS:
				visitor.visitExtendedRiskNumbers();
				break;
			case CASH_FLOWS:
				visitor.visitCashFlows();
				break;
			case CLASSIFICATION_CHARAC:
				visitor.visitClassificationCharac();
				break;
			case INSTRUMENT_CHARAC:
				visitor.visitInstrumentCharac();
				break;
			case BENCHMARK_CHARAC:
				visitor.visitBenchmarkCharac();
				break;
			case BENCHMARK_TYPOGEN:
				visitor.visitBenchmarkTypogen();
				break;
			case PORTFOLIO_TYPOGEN:
				visitor.visitPortfolioTypogen();
				break;
			case OST:
				visitor.visitOst();
				break;
			case PRICES:
				visitor.visitPrices();
				break;
			case EXTERNAL_INDICATORS:
				visitor.visitExternalIndicators();
				break;
			case PORTFOLIO_VERSIONS:
				visitor.visitPortfolioVersions();
				break;
			case HOLDING:
				visitor.visitHolding();
				break;
			case TRANSACTION:
				visitor.visitTransaction();
				break;
			case COMPOSITE_CHARAC:
				visitor.visitCompositeCharac();
				break;
			case COMPOSITE_TYPOGEN:
				visitor.visitCompositeTypogen();
				break;
			case COMPOSITE_VERSIONS:
				visitor.visitCompositeVersions();
				break;
			case DISCLOSURE_ASSOC:
				visitor.visitGipsDisclosuresAssoc();
				break;
			case COMPOSITE_DISCLOSURE_ASSOC:
				visitor.visitGipsCompositeGipsDisclosuresAssoc();
				break;
			case FIRM_CHARAC:
				visitor.visitFirmCharac();
				break;
			case AUM:
				visitor.visitAum();
				break;
			case FIRM_DISCLOSURES_ASSOC:
				visitor.visitFirmDisclosuresAssoc();
				break;
			case FIRM_SETTINGS:
				// FIRM_SETTINGS dispatches to visitFirmDescriptionsAndSettings, whose name does
				// not follow the constant name.
				visitor.visitFirmDescriptionsAndSettings();
				break;
			case COMPOSITE_MEMBERSHIPS:
				visitor.visitCompositeMemberships();
				break;
			case COMPOSITE_REPORTING_CURRENCIES:
				visitor.visitCompositeReportingCurrencies();
				break;
			case PORTFOLIO_MEMBERSHIPS:
				visitor.visitPortfolioMemberships();
				break;
			case YIELD_CURVE_CHARAC:
				visitor.visitYieldCurveCharac();
				break;
			case YIELDS:
				visitor.visitYields();
				break;
			case BENCHMARK_COMPOSITES_ASSOCIATIONS:
				visitor.visitBenchmarkCompositesAssociations();
				break;
			case EXCHANGE_RATE:
				visitor.visitExchangeRate();
				break;
			case PORTFOLIO_NAV:
				visitor.visitPortfolioNav();
				break;
			case PORTF_EXCEPTIONS:
				visitor.visitPortfExceptions();
				break;
			case INSTR_EXCEPTIONS:
				visitor.visitInstrExceptions();
				break;
			case CROSS_HOLDINGS:
				visitor.visitCrossHoldings();
				break;
			case PORTF_SHARE_CHARAC:
				visitor.visitPortfShareCharac();
				break;
			case PORTF_SHARE_NAV:
				visitor.visitPortfShareNav();
				break;
			case COMPOSITE_BENCHMARK_ASSOCIATIONS:
				visitor.visitCompositeBenchmarksAssociations();
				break;
			case BASKET:
				visitor.visitBasket();
				break;
			case PROXY:
				visitor.visitProxy();
				break;
			case PORTF_CONFIGURATION:
				visitor.visitPortfConfiguration();
				break;
			case ADDITIONAL_SECURITY_CODES:
				visitor.visitAdditionalSecurityCodes();
				break;
			case BENCHMARK_CONFIGURATION:
				visitor.visitBenchmarkConfiguration();
				break;
			case INDEX_CHARAC:
				visitor.visitIndexCharac();
				break;
			case INDEX_VALUATIONS:
				visitor.visitIndexValuations();
				break;
			case INDEX_COMPOSITIONS:
				visitor.visitIndexCompositions();
				break;
			case PEER_GROUP:
				visitor.visitPeerGroup();
				break;
			case DISCLOSURES_FOOTNOTES_CHARAC:
				visitor.visitDisclosuresFootnotesCharac();
				break;
			case DISCLOSURES_FOOTNOTES_ASSOC:
				visitor.visitDisclosuresFootnotesAssoc();
				break;
			case DISCLOSURES_FOOTNOTES_REPORTING_TAG:
				visitor.visitDisclosuresFootnotesReportingTag();
				break;
			case DISCLOSURE_REPORTING_TAG:
				visitor.visitDisclosureReportingTag();
				break;
			case DISCLOSURE_CHARAC:
				visitor.visitDisclosureCharac();
				break;
			case FIRM_PORTFOLIO_ASSOC:
				visitor.visitFirmPortfolioAssoc();
				break;
			case PORTFOLIO_RETURNS:
				visitor.visitPortfolioReturns();
				break;
			case PORTFOLIO_COMPOSITE_ASSOC:
				visitor.visitPortfolioCompositeAssoc();
				break;
			case PORTFOLIO_FIRM_ASSOC:
				visitor.visitPortfolioFirmAssoc();
				break;
			case PORTF_SHARE_BACK_END_LOAD:
				visitor.visitPortfShareBackEndLoad();
				break;
			case MANAGEMENT_COMMENT_CHARAC:
				visitor.visitManagementCommentCharac();
				break;
			case MANAGEMENT_COMMENT_ASSOC:
				visitor.visitManagementCommentAssoc();
				break;
			case PORTFOLIO_LANGUAGES:
				visitor.visitPortfolioLanguage();
				break;
			case SHARE_SOURCES:
				visitor.visitShareSources();
				break;
			case SHARE_BACKFILL_SETTINGS:
				visitor.visitShareBackfillSettings();
				break;
			case COMPOSITE_THRESHOLD:
				visitor.visitCompositeThreshold();
				break;
			case PORTFOLIO_MANAGER_CHARAC:
				visitor.visitPortfolioManagerCharac();
				break;
			case PORTFOLIO_MANAGER_ASSOC:
				visitor.visitPortfolioManagerAssoc();
				break;
			case PORTFOLIO_LIFE_PERIODS:
				visitor.visitPortfolioLifePeriods();
				break;
			case INSTRUMENT_CHECK_RULE_CHARAC:
				// INSTRUMENT_CHECK_RULE_CHARAC maps to visitInstrumentCheckRule, without the
				// Charac suffix.
				visitor.visitInstrumentCheckRule();
				break;
			case INSTRUMENT_TYPOGEN:
				visitor.visitInstrumentTypogen();
				break;
			case INSTRUMENT_CHECK_TEMPLATE_CHARAC:
				visitor.visitInstrumentCheckTemplate();
				break;
			case INSTRUMENT_CHECK_ACK:
				visitor.visitInstrumentCheckAck();
				break;
			case COMPOSITE_STRATEGY:
				visitor.visitCompositeStrategy();
				break;
			case COMPOSITE_STRATEGY_ASSOC:
				visitor.visitCompositeStrategyAssoc();
				break;
			case PORTFOLIO_VALIDATION_STATE:
				visitor.visitPortfolioValidationState();
				break;
			// Reached by any id with no case, for example 4, which no constant uses.
			default:
				// For an input of 4 the message reads "Audit Perimeter type id = 4 is not
				// managed"; the visitor is not called.
				throw new InvalidCodeException("Audit Perimeter type id = " + auditPerimeterTypeId + " is not managed");
		}
	}

	// MO

	public static class MoTAuditPerimeterTypeType extends WritableManagedObject {
		/**
		 * Package-private, so rows can only be created from this package, in practice by the MO_
		 * constants above. The fields are set before the row is handed to the builder.
		 */
		MoTAuditPerimeterTypeType(Integer id, String name, String code) {
			// Binds the row to INSTANCE, which is already set because it is declared above every
			// MO_ constant in the outer class.
			super(INSTANCE);
			this.set(ID, id);
			this.set(EXT_NAME, name);
			this.set(EXT_CODE, code);

			// Registers the fully populated row with the shared builder; every call adds another
			// row, so constructing an extra instance anywhere else would add a row to the type.
			builder.add(this);
		}

		/**
		 * Returns the row's ID value as an Integer, the form visit accepts.
		 */
		public Integer getId() {
			return this.get(ID);
		}

		// @formatter:on
	}

	/**
	 * Callback set for visit; an implementation must supply every method, and visit invokes
	 * exactly one of them per call. Some method names differ from their ids, for example
	 * DISCLOSURE_ASSOC maps to visitGipsDisclosuresAssoc and PORTFOLIO_LANGUAGES maps to
	 * visitPortfolioLanguage.
	 */
	public interface Visitor {

		/**
		 * Called for PORTFOLIO_CHARAC (28); methods are declared here in a different order from
		 * the switch cases in visit.
		 */
		void visitPortfolioCharacteristics();

		void visitFeePortfolioAssociations();

		void visitFeeCompositesAssociations();

		void visitFeeShareAssociations();

		void visitShareFeesAssociations();

		void visitCompositeFeesAssociations();

		void visitPortfolioFeesAssociations();

		void visitFeeCharac();

		void visitClassificationCharac();

		void visitInstrumentCharac();

		void visitInstrumentTypogen();

		void visitInstrExceptions();

		void visitOst();

		void visitPrices();

		void visitRiskNumbers();

		void visitExtendedRiskNumbers();

		void visitExternalIndicators();

		void visitAdditionalSecurityCodes();

		void visitCashFlows();

		void visitBasket();

		void visitProxy();

		void visitIndexCharac();

		void visitIndexValuations();

		void visitIndexCompositions();

		void visitPeerGroup();

		void visitBenchmarkCharac();

		void visitBenchmarkTypogen();

		void visitBenchmarkCompositesAssociations();

		void visitCompositeBenchmarksAssociations();

		void visitBenchmarkConfiguration();

		void visitPortfShareCharac();

		void visitPortfShareNav();

		void visitPortfolioTypogen();

		void visitPortfolioVersions();

		void visitPortfolioMemberships();

		void visitPortfolioNav();

		void visitHolding();

		void visitTransaction();

		void visitPortfExceptions();

		void visitPortfConfiguration();

		void visitCompositeCharac();

		void visitCompositeTypogen();

		void visitCompositeVersions();

		void visitCompositeMemberships();

		void visitCompositeThreshold();

		/**
		 * Called for DISCLOSURE_ASSOC (41), while visitGipsCompositeGipsDisclosuresAssoc below is
		 * called for COMPOSITE_DISCLOSURE_ASSOC (410).
		 */
		void visitGipsDisclosuresAssoc();

		void visitGipsCompositeGipsDisclosuresAssoc();

		void visitYieldCurveCharac();

		void visitYields();

		void visitFirmCharac();

		void visitAum();

		void visitFirmDisclosuresAssoc();

		void visitFirmDescriptionsAndSettings();

		void visitCompositeReportingCurrencies();

		void visitFirmPortfolioAssoc();

		void visitCrossHoldings();

		void visitDisclosureCharac();

		void visitDisclosureReportingTag();

		void visitExchangeRate();

		void visitDisclosuresFootnotesCharac();

		void visitDisclosuresFootnotesAssoc();

		void visitDisclosuresFootnotesReportingTag();

		void visitManagementCommentAssoc();

		void visitManagementCommentCharac();

		void visitPortfShareBackEndLoad();

		void visitPortfolioFirmAssoc();

		void visitPortfolioCompositeAssoc();

		void visitPortfolioReturns();

		void visitPortfolioLanguage();

		void visitShareSources();

		void visitShareBackfillSettings();

		void visitPortfolioManagerCharac();

		void visitPortfolioManagerAssoc();

		void visitPortfolioLifePeriods();

		void visitInstrumentCheckRule();

		void visitInstrumentCheckTemplate();

		void visitInstrumentCheckAck();

		void visitCompositeStrategy();

		void visitCompositeStrategyAssoc();

		/**
		 * Called for PORTFOLIO_VALIDATION_STATE (75). Adding a new perimeter type means adding an
		 * id constant, a row constant, a case in visit and a method here; adding a method forces
		 * every implementation of this interface to change.
		 */
		void visitPortfolioValidationState();

	}
}
