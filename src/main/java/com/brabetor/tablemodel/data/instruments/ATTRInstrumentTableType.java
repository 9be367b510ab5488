/*
 * Builds an instrument table model as a metamodel object type, adding one field at a time through
 * a single shared builder, keying it on id plus release number and marking it as not in the
 * database. Each field is declared with FieldFactory against that builder, and the second static
 * block binds it to the field of the same role in ATTRInstrumentType and tags the resulting
 * column. Java runs static initializers in textual order, so the order here is fixed: the builder,
 * then every field, then the key, then the column registrations. The initial-instance callback and
 * the dynamic column provider come last, after every fixed column.
 */
package com.brabetor.tablemodel.data.instruments;

import static com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator.createKey;
import static com.brabetor.core.mo.utils.TableModels.registerColumn;
import static com.brabetor.core.mo.utils.TableModels.registerDynamicColumns;
import static com.brabetor.core.mo.utils.TableModels.registerUnderlyingType;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TBondTypeType;
import com.brabetor.metamodel.typology.TConventionTypeType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInflationLinkModelType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TInterestRateTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TOptionTypeType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.TRedemptionTypeType;

/***
 * Objet greffee au ATTRInstrument.
 */
public class ATTRInstrumentTableType {

	/**
	 * Integer-typed key info, obtained from createKey once when the class loads and exposed as a
	 * public constant.
	 */
	public static final KeyInfo<Integer> TYPOGEN_TYPE_KEY = createKey();

	/**
	 * A second Integer-typed key, from its own createKey call and exposed the same way.
	 */
	public static final KeyInfo<Integer> EXTERNAL_CODE_TYPE_KEY = createKey();

	/**
	 * Shared by every FieldFactory.init call below, so it must stay above the first field: reading
	 * it before its declaration in a static initializer is an illegal forward reference and would
	 * not compile. setNotInDatabase is applied once, here, to the whole type.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRInstrumentTable").setNotInDatabase();
	/**
	 * Taken from the builder before any field exists. The later steps pass this same INSTANCE and
	 * builder to the key and registration calls, so every step refers to one type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	// operationnel
	private static final LinkField ID = FieldFactory.init(builder, "id", "ATINS_ID").asLink(ATTRInstrRefType.INSTANCE);
	/**
	 * Declared non-null because it is the second part of the composite key added in the first
	 * static block, after ID.
	 */
	private static final IntegerField RELEASE_NUMBER = FieldFactory.init(builder, "release", "ATINS_RELEASE_NUMBER").setNullAllowed(false).asInteger();

	// CHARAC D INST
	public static final StringField CODE = FieldFactory.init(builder, "code", "ATINS_CODE").asString(80);
	/**
	 * NAME is the only string field declared non-null. CODE above and the other string fields
	 * leave nullability unset, and asString gives the sizes 80, 120 and 20.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "ATINS_NAME").setNullAllowed(false).asString(120);
	/**
	 * Plain double with no nullability or default set, unlike MARGIN further down.
	 */
	private static final DoubleField FACE_VALUE = FieldFactory.init(builder, "faceValue", "ATINS_FACE_VALUE").asDouble();

	/**
	 * CURRENCY_ID, INSTR_TYPE_ID and COUNTRY_ID are public, so other classes can name them
	 * directly. Private fields such as SETTLEMENT_DATE are not referenced by name outside this
	 * class.
	 */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	private static final DateField SETTLEMENT_DATE = FieldFactory.init(builder, "settlementDate", "ATINS_SETTLEMENT_DATE").asDate();
	private static final LinkField OPTION_TYPE = FieldFactory.init(builder, "optionType", "ATINS_OPTION_TYPE").asLink(TOptionTypeType.INSTANCE);
	public static final LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
	public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
	/**
	 * Declared with asDate like the other calendar fields. Only ATIR_INTEG_DATE uses asDateTime.
	 */
	private static final DateField VINTAGE_YEAR = FieldFactory.init(builder, "vintageYear", "VINTAGE_YEAR").asDate();
	private static final DoubleField STRIKE_PRICE = FieldFactory.init(builder, "strikePrice", "ATINS_STRIKE_PRICE").asDouble();
	private static final LinkField QUOTE_TYPE_ID = FieldFactory.init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);

	// for technical timestamps
	public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modifUserId", "MODIF_USER_ID").asLink(TechUserType.INSTANCE);

	/**
	 * EFFECT_DATE, MODIF_DATE, CREATION_DATE and FIRST_EFFECT_DATE are the date fields declared
	 * non-null. The other date fields leave nullability unset.
	 */
	private static final DateField EFFECT_DATE = FieldFactory.init(builder, "effectDate", "EFFECT_DATE").setNullAllowed(false).asDate();
	/**
	 * Built with asModificationDate instead of asDate, as CREATION_DATE uses asCreationDate. These
	 * are the two technical timestamps that the comment above groups with MODIF_USER_ID.
	 */
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asModificationDate();
	private static final DateField FIRST_INTEREST_DATE = FieldFactory.init(builder, "firstInterestDate", "ATINS_FIRST_INTEREST_DATE").asDate();
	private static final LinkField FACE_VALUE_CUR_ID = FieldFactory.init(builder, "faceValueCurId", "ATINS_FACE_VALUE_CUR_ID").asLink(TCurrencyType.INSTANCE);
	/**
	 * Explicitly nullable link to the composite index type, so a row need not reference an index.
	 */
	private static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
	private static final IntegerField UNDER_TYPE = FieldFactory.init(builder, "underType", "ATINS_UNDER_TYPE").asInteger();
	/**
	 * Soft link back to the same reference type as ID, with null allowed and null as its default,
	 * so a row can carry no head stock. INSTRUMENT_OFFSET_ID further down is declared the same
	 * way.
	 */
	private static final LinkField HEAD_STOCK_ID = FieldFactory.init(builder, "headStockId", "ATINS_HEAD_STOCK_ID").setNullAllowed(true).setDefaultValue(null)
			.asSoftLink(ATTRInstrRefType.INSTANCE);
	private static final LinkField INSTR_CATEGORY_TYPE_ID = FieldFactory.init(builder, "instrCategoryTypeId", "INSTR_CATEGORY_TYPE_ID")
			.asLink(TInstrCategoryTypeType.INSTANCE);
	/**
	 * ISSUE_DATE, END_VALID_DATE and MATURITY_DATE are ordinary optional dates with no non-null
	 * rule.
	 */
	private static final DateField ISSUE_DATE = FieldFactory.init(builder, "issueDate", "ATINS_ISSUE_DATE").asDate();
	private static final DateField END_VALID_DATE = FieldFactory.init(builder, "endValidDate", "END_VALID_DATE").asDate();
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE").setNullAllowed(false).asCreationDate();
	private static final BooleanField CASH_FLOW_FLAG = FieldFactory.init(builder, "cashFlowFlag", "ATINS_CASH_FLOW_FLAG").asBoolean();
	/**
	 * The field is named thirdPartyId but maps to the column T_ID. It is nullable with a null
	 * default, while GUARANTOR_T_ID links to the same third-party type with only null allowed.
	 */
	public static final LinkField THIRD_PARTY_ID = FieldFactory.init(builder, "thirdPartyId", "T_ID").setNullAllowed(true).setDefaultValue(null)
			.asLink(ThirdPartyType.INSTANCE);
	private static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
	private static final LinkField AT_STATUT_ID = FieldFactory.init(builder, "atStatutId", "AT_STATUT_ID").asLink(TAttrStatutType.INSTANCE);
	public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);

	private static final DateField FIRST_EFFECT_DATE = FieldFactory.init(builder, "firstEffectDate", "ATINS_FIRST_EFFECT_DATE").setNullAllowed(false).asDate();
	private static final DateField MATURITY_DATE = FieldFactory.init(builder, "maturityDate", "ATINS_MATUR_DATE").asDate();
	/**
	 * The only field that pairs a non-null rule with an explicit default, 0.0.
	 */
	private static final DoubleField MARGIN = FieldFactory.init(builder, "margin", "ATINS_MARGIN").setNullAllowed(false).setDefaultValue(0.0).asDouble();
	private static final LinkField INFLATION_LINK_MODEL = FieldFactory.init(builder, "inflationLinkModelId", "INFLATION_LINK_MODEL_ID").setNullAllowed(true)
			.asLink(TInflationLinkModelType.INSTANCE);
	/**
	 * The shortest string field, sized 20.
	 */
	private static final StringField SWAP_LEG_REF = FieldFactory.init(builder, "swapLegRef", "ATINS_SWAP_LEG_REF").asString(20);
	private static final DoubleField RATE_ADD_FACTOR = FieldFactory.init(builder, "rateAddFactor", "ATINS_RATE_ADD_FACTOR").asDouble();
	private static final DoubleField RATE_MAX = FieldFactory.init(builder, "rateMax", "ATINS_RATE_MAX").asDouble();
	private static final DoubleField RATE_MIN = FieldFactory.init(builder, "rateMin", "ATINS_RATE_MIN").asDouble();
	private static final LinkField COUPON_CONV_TYPE = FieldFactory.init(builder, "couponConvType", "COUPON_CONV_TYPE").asLink(TConventionTypeType.INSTANCE);
	private static final IntegerField BOND_ISSUE_GUAR = FieldFactory.init(builder, "bondIssueGuar", "ATINS_BOND_ISSUE_GUAR").asInteger();
	/**
	 * Uses asDateTime rather than asDate, and is public with the other timestamp-like fields.
	 */
	public static final DateField ATIR_INTEG_DATE = FieldFactory.init(builder, "integDate", "ATIR_INTEG_DATE").asDateTime();
	private static final DoubleField RATE_MULT_FACTOR = FieldFactory.init(builder, "rateMultFactor", "ATINS_RATE_MULT_FACTOR").asDouble();
	private static final LinkField BOND_TYPE_ID = FieldFactory.init(builder, "bondTypeId", "BOND_TYPE_ID").asLink(TBondTypeType.INSTANCE);
	private static final LinkField REDEMPTION_TYPE_ID = FieldFactory.init(builder, "redemptionType", "REDEMPTION_TYPE_ID").asLink(TRedemptionTypeType.INSTANCE);
	private static final LinkField GUARANTOR_T_ID = FieldFactory.init(builder, "guarantorTId", "GUARANTOR_T_ID").setNullAllowed(true)
			.asLink(ThirdPartyType.INSTANCE);

	/**
	 * RATE_TYPE_ID through FACTSET_CODE belong to the same characteristic set and are registered
	 * in the same order in the block below.
	 */
	private static final LinkField RATE_TYPE_ID = FieldFactory.init(builder, "rateTypeId", "RATE_TYPE_ID").asLink(TInterestRateTypeType.INSTANCE);
	private static final DoubleField BOND_WH_TAX_RATE = FieldFactory.init(builder, "bondWhTaxRate", "ATINS_BOND_WH_TAX_RATE").asDouble();
	private static final DoubleField LOWER_PART_BASIS = FieldFactory.init(builder, "lowerPartBasis", "ATINS_LOWER_PART_BASIS").asDouble();
	private static final DoubleField UPPER_PART_BASIS = FieldFactory.init(builder, "upperPartBasis", "ATINS_UPPER_PART_BASIS").asDouble();
	private static final LinkField FIXED_INCOME_CATEGORY_ID = FieldFactory.init(builder, "fixedIncomeCategoryId", "FIXED_INCOME_CATEGORY_ID")
			.asLink(TFixedIncomeCategoryType.INSTANCE);
	private static final LinkField EMBEDDED_OPTION_ID = FieldFactory.init(builder, "embeddedOptionId", "EMBEDDED_OPTION_ID").asLink(TEmbeddedOptionType.INSTANCE);
	private static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
	/**
	 * Defaults to Boolean.FALSE but leaves nullability unset.
	 */
	private static final BooleanField EXCLUDED_SECURITY_CHECK = FieldFactory.init(builder, "excludedSecurityCheck", "EXCLUDED_SECURITY_CHECK")
			.setDefaultValue(Boolean.FALSE).asBoolean();
	private static final LinkField INSTRUMENT_OFFSET_ID = FieldFactory.init(builder, "instrumentOffsetId", "INSTRUMENT_OFFSET_ID").setNullAllowed(true)
			.setDefaultValue(null).asSoftLink(ATTRInstrRefType.INSTANCE);
	/**
	 * Last field declared. Both static blocks below run only after every field above has been
	 * added to the builder.
	 */
	private static final StringField FACTSET_CODE = FieldFactory.init(builder, "factsetCode", "ATINS_FACTSET_CODE").asString(80);

	// INFOS TECH
	static {
		// ID is added first, then RELEASE_NUMBER, so one row is identified by an instrument
		// reference together with its release number. This block precedes the registrations in the
		// source, so the key is set before any column is bound.
		builder.addKey(ID);
		builder.addKey(RELEASE_NUMBER);
	}

	// les champs operationnels
	static {
		// Names ATTRInstrumentType as the underlying type before any column is bound. Each
		// registerColumn call below pairs a field of this table with its counterpart there and
		// returns the column that then takes one tag.
		registerUnderlyingType(INSTANCE, ATTRInstrumentType.INSTANCE);

		// The two key columns are registered without a tag, so they sit in none of the tag groups
		// below.
		registerColumn(ID, ATTRInstrumentType.ID);
		registerColumn(RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER);

		// INSTRUMENT_CHARAC goes to twelve columns: code, name, currency, settlement date,
		// instrument type, country, quote type, effect date, third party, market, excluded
		// security check and the last code column. The rest take INSTRUMENT_ADDITIONAL_CHARAC,
		// except two fixed-income columns.
		registerColumn(CODE, ATTRInstrumentType.CODE).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(NAME, ATTRInstrumentType.NAME).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(FACE_VALUE, ATTRInstrumentType.FACE_VALUE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(CURRENCY_ID, ATTRInstrumentType.CURRENCY_ID).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(SETTLEMENT_DATE, ATTRInstrumentType.SETTLEMENT_DATE).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(OPTION_TYPE, ATTRInstrumentType.OPTION_TYPE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(INSTR_TYPE_ID, ATTRInstrumentType.INSTR_TYPE_ID).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(COUNTRY_ID, ATTRInstrumentType.COUNTRY_ID).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(VINTAGE_YEAR, ATTRInstrumentType.VINTAGE_YEAR).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(STRIKE_PRICE, ATTRInstrumentType.STRIKE_PRICE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(QUOTE_TYPE_ID, ATTRInstrumentType.QUOTE_TYPE_ID).addTag(Tag.INSTRUMENT_CHARAC);
		// MODIF_USER_ID is public but tagged as an additional characteristic, like
		// CREATION_USER_ID.
		registerColumn(MODIF_USER_ID, ATTRInstrumentType.MODIF_USER_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);

		// EFFECT_DATE is the only non-null date tagged INSTRUMENT_CHARAC. MODIF_DATE,
		// CREATION_DATE and FIRST_EFFECT_DATE are tagged additional.
		registerColumn(EFFECT_DATE, ATTRInstrumentType.EFFECT_DATE).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(MODIF_DATE, ATTRInstrumentType.MODIF_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(FIRST_INTEREST_DATE, ATTRInstrumentType.FIRST_INTEREST_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(FACE_VALUE_CUR_ID, ATTRInstrumentType.FACE_VALUE_CUR_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(INDEX_ID, ATTRInstrumentType.INDEX_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(UNDER_TYPE, ATTRInstrumentType.UNDER_TYPE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(HEAD_STOCK_ID, ATTRInstrumentType.HEAD_STOCK_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(INSTR_CATEGORY_TYPE_ID, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(ISSUE_DATE, ATTRInstrumentType.ISSUE_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(END_VALID_DATE, ATTRInstrumentType.END_VALID_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(CREATION_DATE, ATTRInstrumentType.CREATION_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(CASH_FLOW_FLAG, ATTRInstrumentType.CASH_FLOW_FLAG).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		// Nullable yet tagged INSTRUMENT_CHARAC, so that tag does not imply a required value.
		registerColumn(THIRD_PARTY_ID, ATTRInstrumentType.THIRD_PARTY_ID).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(MARKET_ID, ATTRInstrumentType.MARKET_ID).addTag(Tag.INSTRUMENT_CHARAC);

		registerColumn(AT_STATUT_ID, ATTRInstrumentType.AT_STATUT_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(CREATION_USER_ID, ATTRInstrumentType.CREATION_USER_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);

		// This run follows the field declarations from FIRST_EFFECT_DATE to GUARANTOR_T_ID in the
		// same order, each tagged additional.
		registerColumn(FIRST_EFFECT_DATE, ATTRInstrumentType.FIRST_EFFECT_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(MATURITY_DATE, ATTRInstrumentType.MATURITY_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(MARGIN, ATTRInstrumentType.MARGIN).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(INFLATION_LINK_MODEL, ATTRInstrumentType.INFLATION_LINK_MODEL).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(SWAP_LEG_REF, ATTRInstrumentType.SWAP_LEG_REF).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(RATE_ADD_FACTOR, ATTRInstrumentType.RATE_ADD_FACTOR).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(RATE_MAX, ATTRInstrumentType.RATE_MAX).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(RATE_MIN, ATTRInstrumentType.RATE_MIN).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(COUPON_CONV_TYPE, ATTRInstrumentType.COUPON_CONV_TYPE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(BOND_ISSUE_GUAR, ATTRInstrumentType.BOND_ISSUE_GUAR).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		// The one date-time column, tagged like the plain date columns around it.
		registerColumn(ATIR_INTEG_DATE, ATTRInstrumentType.ATIR_INTEG_DATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(RATE_MULT_FACTOR, ATTRInstrumentType.RATE_MULT_FACTOR).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(BOND_TYPE_ID, ATTRInstrumentType.BOND_TYPE_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(REDEMPTION_TYPE_ID, ATTRInstrumentType.REDEMPTION_TYPE_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(GUARANTOR_T_ID, ATTRInstrumentType.GUARANTOR_T_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);

		// RATE_TYPE_ID, BOND_WH_TAX_RATE, LOWER_PART_BASIS and UPPER_PART_BASIS are tagged
		// additional.
		registerColumn(RATE_TYPE_ID, ATTRInstrumentType.RATE_TYPE_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(BOND_WH_TAX_RATE, ATTRInstrumentType.BOND_WH_TAX_RATE).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(LOWER_PART_BASIS, ATTRInstrumentType.LOWER_PART_BASIS).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(UPPER_PART_BASIS, ATTRInstrumentType.UPPER_PART_BASIS).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		// Only FIXED_INCOME_CATEGORY_ID and EMBEDDED_OPTION_ID take INSTRUMENT_FIXED_INCOME.
		registerColumn(FIXED_INCOME_CATEGORY_ID, ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID).addTag(Tag.INSTRUMENT_FIXED_INCOME);
		registerColumn(EMBEDDED_OPTION_ID, ATTRInstrumentType.EMBEDDED_OPTION_ID).addTag(Tag.INSTRUMENT_FIXED_INCOME);
		registerColumn(BENCH_ID, ATTRInstrumentType.BENCH_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		// Tagged INSTRUMENT_CHARAC although declared next to the additional fields. Its
		// Boolean.FALSE default comes from the field declaration, not from this registration.
		registerColumn(EXCLUDED_SECURITY_CHECK, ATTRInstrumentType.EXCLUDED_SECURITY_CHECK).addTag(Tag.INSTRUMENT_CHARAC);
		registerColumn(INSTRUMENT_OFFSET_ID, ATTRInstrumentType.INSTRUMENT_OFFSET_ID).addTag(Tag.INSTRUMENT_ADDITIONAL_CHARAC);
		registerColumn(FACTSET_CODE, ATTRInstrumentType.FACTSET_CODE).addTag(Tag.INSTRUMENT_CHARAC);

		// The method reference is handed to the builder through postInit rather than called here,
		// so the builder decides when registerAllInitialInstances runs.
		builder.postInit(ATTRInstrumentTableInstances::registerAllInitialInstances);

		// Dynamic columns are attached last, after every fixed column is registered, through a new
		// ATTRInstrumentTableColumnsProvider created during class initialization.
		registerDynamicColumns(INSTANCE, new ATTRInstrumentTableColumnsProvider());
	}

}
