/*
 * Defines the Instrument object type of the metamodel, mapped to table INSTRUMENT. A static
 * ObjectTypeBuilder collects every field declared through FieldFactory, in declaration order. The
 * static block then adds the primary key, indexes, display stringifiers, audit and user-tracking
 * metadata, typology tags and event-trigger flags. Work that reads other types' fields is queued
 * with postInit and runs only when the builder invokes that callback: the composite foreign keys
 * and the extended type setup. After the static block come the fixed negative IDs and the fixed
 * managed objects built from them, and each MoInstrumentType registers itself with the same
 * builder. Java runs these static initializers top to bottom, so INSTANCE exists before any
 * self-link or fixed object needs it.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.metamodel.metadescription.ObjectTypeType;
import com.brabetor.core.metamodel.metadescription.multiviews.EventObjectTypeSourceDescription;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TBondGuarantTypeType;
import com.brabetor.metamodel.typology.TBondTypeType;
import com.brabetor.metamodel.typology.TConventionTypeType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TForexTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TInflationLinkModelType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrMarketTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TInterestRateTypeType;
import com.brabetor.metamodel.typology.TInterestTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TMonthsType;
import com.brabetor.metamodel.typology.TMpalSectorsType;
import com.brabetor.metamodel.typology.TOptionStyleType;
import com.brabetor.metamodel.typology.TOptionTypeType;
import com.brabetor.metamodel.typology.TQuoteMethodType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.TRedemptionTypeType;
import com.brabetor.metamodel.typology.TSettlementTypeType;
import com.brabetor.metamodel.typology.TSwapLegTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class InstrumentType {

	/**
	 * Shared by every field initializer, the static block, the postInit callback and the
	 * MoInstrumentType constructor. It is declared first because Java initializes statics in text
	 * order and every later initializer reads it.
	 */
	private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("Instrument")).setTableName("INSTRUMENT").asDocumentable(DocCategory.INSTRUMENT);
	/**
	 * Taken from the builder before any field exists, so the self-referencing links
	 * (UNDERL_INSTR_ID, HEAD_STOCK_ID, INSTRUMENT_OFFSET_ID) and the MoInstrumentType constructor
	 * see a non-null type. The fields declared below are added afterwards through the same
	 * builder.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	// ********************************************* instrument ********************************************* //
	public static final IntegerField ID = FieldFactory.init(builder, "id", "INSTR_ID").setNullAllowed(false).asInteger();
	/**
	 * Non-null, at most 120 characters. It is set as the naming field, so the stringifier in the
	 * static block returns this value for any row whose ID is not one of the two special ones.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "INSTR_NAME").setNullAllowed(false).asString(120);
	/**
	 * Registered as the code field and indexed together with ID. MoInstrumentType copies the name
	 * into it, so each fixed object has the same text for name and code.
	 */
	public static final StringField INTERNAL_CODE = FieldFactory.init(builder, "internalCode", "INSTR_INTERNAL_CODE").asString(120);
	public static final StringField INSTR_ISIN_CODE = FieldFactory.init(builder, "instrIsinCode", "INSTR_ISIN_CODE").asString(20);
	public static final StringField INSTR_SHORT_NAME = FieldFactory.init(builder, "instrShortName", "INSTR_SHORT_NAME").asString(80);
	/**
	 * Stored as an integer rather than as a BooleanField. The boxed constant IS_ALIVE further down
	 * holds the integer 1.
	 */
	public static final IntegerField ALIVE = FieldFactory.init(builder, "alive", "INSTR_ALIVE").asInteger();
	
	/**
	 * Indexed on its own as IDX_INSTR_TYPE_ID. It is also one of the four columns MoInstrumentType
	 * sets, giving each fixed object the undefined, leverage or forward-contract type id.
	 */
	public static final LinkField INSTR_TYPE_ID = FieldFactory.init(builder, "instrTypeId", "INSTR_TYPE_ID").asLink(TInstrumentTypeType.INSTANCE);
	public static final LinkField INSTR_CATEGORY_TYPE_ID = FieldFactory.init(builder, "instrCategoryTypeId", "INSTR_CATEGORY_TYPE_ID").asLink(TInstrCategoryTypeType.INSTANCE);
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "INSTR_CUR_ID").asLink(TCurrencyType.INSTANCE);
	public static final DoubleField FACE_VALUE = FieldFactory.init(builder, "faceValue", "INSTR_FACE_VALUE_QTY").asDouble();
	public static final LinkField FACE_VALUE_CUR_ID = FieldFactory.init(builder, "faceValueCurId", "FACE_VALUE_CUR_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
	public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID").asLink(TMarketLocationType.INSTANCE);
	public static final DateField ISSUE_DATE = FieldFactory.init(builder, "issueDate", "INSTR_ISSUE_DATE").asDate();
	/**
	 * Issue, maturity and first-interest dates are all tagged with instrument field typology
	 * entries in the static block.
	 */
	public static final DateField MATURITY_DATE = FieldFactory.init(builder, "maturityDate", "INSTR_MATURITY_DATE").asDate();
	public static final DateField FIRST_INTEREST_DATE = FieldFactory.init(builder, "instrFirstInterestDate", "INSTR_FIRST_INTEREST_DATE").asDate();
	public static final LinkField FIXED_INCOME_CATEGORY_ID = FieldFactory.init(builder, "fixedIncomeCategoryId", "FIXED_INCOME_CATEGORY_ID").asLink(TFixedIncomeCategoryType.INSTANCE);
	/**
	 * The annotation only affects Java callers. The field is still built on the builder, so its
	 * COUPON_FREQ_ID column remains part of the type.
	 */
	@Deprecated
	public static final LinkField COUPON_FREQUENCY = FieldFactory.init(builder, "couponFrequency", "COUPON_FREQ_ID").asLink(TFrequencyType.INSTANCE);
	public static final LinkField BOND_TYPE_ID = FieldFactory.init(builder, "bondTypeId", "BOND_TYPE_ID").asLink(TBondTypeType.INSTANCE);
	/**
	 * Explicitly nullable, like the portfolio and composite-index links that follow. Of these
	 * three, INDEX_ID also gets its own index and a typology tag, while PORTF_ID gets neither.
	 */
	public static final LinkField INFLATION_LINK_MODEL_ID = FieldFactory.init(builder, "inflationLinkModelId", "INFLATION_LINK_MODEL_ID").setNullAllowed(true).asLink(TInflationLinkModelType.INSTANCE);
	public static final LinkField PORTF_ID =  FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
	
	/**
	 * Private, yet still a column of the type because it is built on the builder. Code outside
	 * this class cannot name it, and its only use here is the currency ISO-code stringifier in the
	 * static block. STRIKE_PRICE_CUR_ID and FIRST_INT_CUR_ID follow the same pattern.
	 */
	private static final LinkField UNDERL_CUR_ID = FieldFactory.init(builder, "underlCurId", "UNDERL_CUR_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField INSTR_MARKET_TYPE_ID = FieldFactory.init(builder, "instrMarketTypeId", "INSTR_MARKET_TYPE_ID").asLink(TInstrMarketTypeType.INSTANCE);
	public static final DoubleField OPT_STRIKE_PRICE = FieldFactory.init(builder, "optStrikePrice", "OPT_STRIKE_PRICE").asDouble();
	private static final LinkField STRIKE_PRICE_CUR_ID = FieldFactory.init(builder, "strikePriceCurId", "STRIKE_PRICE_CUR_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField EMBEDDED_OPTION_ID = FieldFactory.init(builder, "embeddedOptionId", "EMBEDDED_OPTION_ID").asLink(TEmbeddedOptionType.INSTANCE);
	public static final LinkField OPTION_TYPE_ID = FieldFactory.init(builder, "optionTypeId", "OPTION_TYPE_ID").asLink(TOptionTypeType.INSTANCE);
	public static final LinkField QUOTE_TYPE_ID = FieldFactory.init(builder, "quoteTypeId", "QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
	public static final LinkField QUOTE_METHOD_ID = FieldFactory.init(builder, "quoteMethodId", "QUOTE_METHOD_ID").asLink(TQuoteMethodType.INSTANCE);
	public static final LinkField MPAL_SECTOR_ID = FieldFactory.init(builder, "mpalSectorId", "MPAL_SECTOR_ID").asLink( TMpalSectorsType.INSTANCE );
	
	public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString(80);
	public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString(80);
	public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString(80);
	public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString(80);
	public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString(80);
	public static final DoubleField FREE_NUM_1 = FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();
	public static final DoubleField FREE_NUM_2 = FieldFactory.init(builder, "freeNum2", "FREE_NUM_2").asDouble();
	public static final DoubleField FREE_NUM_3 = FieldFactory.init(builder, "freeNum3", "FREE_NUM_3").asDouble();
	public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();
	public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();
	public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();
	public static final DateField FREE_DATE_4 = FieldFactory.init(builder, "freeDate4", "FREE_DATE_4").asDate();
	public static final DateField FREE_DATE_5 = FieldFactory.init(builder, "freeDate5", "FREE_DATE_5").asDate();
	/**
	 * Each of the three FREE_TYPOTYPE_ID / FREE_TYPOVALUE_ID pairs combines a nullable soft link
	 * to the generic typology type with a plain integer value id. The composite foreign keys added
	 * in postInit tie each pair to a single TTypogenValueType row.
	 */
	private static final LinkField FREE_TYPOTYPE_ID1 = FieldFactory.init(builder, "freeTypotypeId1", "FREE_TYPOTYPE_ID1").setNullAllowed(true).asSoftLink(TTypogenTypeType.INSTANCE);
	private static final IntegerField FREE_TYPOVALUE_ID1 = FieldFactory.init(builder, "freeTypovalueId1", "FREE_TYPOVALUE_ID1").asInteger();
	private static final LinkField FREE_TYPOTYPE_ID2 = FieldFactory.init(builder, "freeTypotypeId2", "FREE_TYPOTYPE_ID2").setNullAllowed(true).asSoftLink(TTypogenTypeType.INSTANCE);
	private static final IntegerField FREE_TYPOVALUE_ID2 = FieldFactory.init(builder, "freeTypovalueId2", "FREE_TYPOVALUE_ID2").asInteger();
	private static final LinkField FREE_TYPOTYPE_ID3 = FieldFactory.init(builder, "freeTypotypeId3", "FREE_TYPOTYPE_ID3").setNullAllowed(true).asSoftLink(TTypogenTypeType.INSTANCE);
	private static final IntegerField FREE_TYPOVALUE_ID3 = FieldFactory.init(builder, "freeTypovalueId3", "FREE_TYPOVALUE_ID3").asInteger();
	
	public static final DoubleField FOREX_SPOT_RATE = FieldFactory.init(builder, "forexSpotRate", "FOREX_SPOT_RATE").asDouble();
	public static final DateField SWAP_STARTING_DATE = FieldFactory.init(builder, "swapStartingDate", "SWAP_STARTING_DATE").asDate();
	public static final DoubleField RATE_ADD_FACTOR = FieldFactory.init(builder, "instrRateAddFactor", "INSTR_RATE_ADD_FACTOR").asDouble();
	public static final StringField INSTR_RGA_CODE = FieldFactory.init(builder, "instrRgaCode", "INSTR_RGA_CODE").asString(20);

	public static final DoubleField CFC_RATE_CAP = FieldFactory.init(builder, "cfcRateCap", "CFC_RATE_CAP").asDouble();
	public static final IntegerField INSTR_RELIT_NUMBER = FieldFactory.init(builder, "instrRelitNumber", "INSTR_RELIT_NUMBER").asInteger();
	public static final LinkField FOREX_TYPE_ID = FieldFactory.init(builder, "forexTypeId", "FOREX_TYPE_ID").asLink(TForexTypeType.INSTANCE);
	
	public static final DoubleField OPT_ACTIVATION_BARRIER = FieldFactory.init(builder, "optActivationBarrier", "OPT_ACTIVATION_BARRIER").asDouble();
	public static final DoubleField MMI_UNDERLYING_QTY = FieldFactory.init(builder, "mmiUnderlyingQty", "MMI_UNDERLYING_QTY").asDouble();
	public static final DoubleField INSTR_PARITY_SOURCE = FieldFactory.init(builder, "instrParitySource", "INSTR_PARITY_SOURCE").asDouble();
	public static final DoubleField EQTY_MIN_TRADING_LOT_SIZE = FieldFactory.init(builder, "eqtyMinTradingLotSize", "EQTY_MIN_TRADING_LOT_SIZE").asDouble();
	public static final LinkField COUPON_CONV_TYPE_ID = FieldFactory.init(builder, "couponConvTypeId", "COUPON_CONV_TYPE_ID").asLink(TConventionTypeType.INSTANCE);
	
	private static final LinkField FIRST_INT_CUR_ID = FieldFactory.init(builder, "firstIntCurId", "FIRST_INT_CUR_ID").asLink(TCurrencyType.INSTANCE);
	public static final LinkField BOND_GUARANTEE_TYPE_ID = FieldFactory.init(builder, "bondGuaranteeTypeId", "BOND_GUARANTEE_TYPE_ID").asLink(TBondGuarantTypeType.INSTANCE);
	public static final LinkField SETTLEMENT_TYPE_ID = FieldFactory.init(builder, "settlementTypeId", "SETTLEMENT_TYPE_ID").asLink(TSettlementTypeType.INSTANCE);
	
	public static final DateField INSTR_END_DATE = FieldFactory.init(builder, "instrEndDate", "INSTR_END_DATE").asDate();
	public static final DoubleField FOREX_COUNTERPART_AMOUNT = FieldFactory.init(builder, "forexCounterpartAmount", "FOREX_COUNTERPART_AMOUNT").asDouble();
	public static final DoubleField RATE_MULT_FACTOR = FieldFactory.init(builder, "instrRateMultFactor", "INSTR_RATE_MULT_FACTOR").asDouble();
	
	/**
	 * The issuer, promoter, guarantor and counterpart links to ThirdPartyType are all nullable.
	 * Only the issuer and guarantor links receive instrument field typology tags in the static
	 * block.
	 */
	public static final LinkField ISSUER_ID = FieldFactory.init(builder, "issuerId", "ISSUER_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
	public static final LinkField PROMOTER_TID = FieldFactory.init(builder, "promoterTId", "PROMOTER_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
	public static final LinkField GUARANTOR_T_ID = FieldFactory.init(builder, "guarantorTId", "GUARANTOR_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
	public static final LinkField COUNTERPART_T_ID = FieldFactory.init(builder, "counterpartTId", "COUNTERPART_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
	public static final LinkField MONTH_ID = FieldFactory.init(builder, "monthId", "MONTH_ID").asLink(TMonthsType.INSTANCE);
	public static final LinkField INTEREST_TYPE_ID = FieldFactory.init(builder, "interestTypeId", "INTEREST_TYPE_ID").asLink(TInterestTypeType.INSTANCE);
	
	public static final DateField SWAP_ODD_LEG_DATE = FieldFactory.init(builder, "swapOddLegDate", "SWAP_ODD_LEG_DATE").asDate();
	public static final DateField INSTR_BEGIN_DATE = FieldFactory.init(builder, "instrBeginDate", "INSTR_BEGIN_DATE").asDate();
	public static final LinkField FIRST_INT_QUOTE_TYPE_ID = FieldFactory.init(builder, "firstIntQuoteTypeId", "FIRST_INT_QUOTE_TYPE_ID").asLink(TQuoteTypeType.INSTANCE);
	public static final DoubleField BOND_ISSUE_PREMIUM = FieldFactory.init(builder, "bondIssuePremium", "BOND_ISSUE_PREMIUM").asDouble();
	public static final DoubleField RATE_MAX = FieldFactory.init(builder, "instrRateMax", "INSTR_RATE_MAX").asDouble();
	
	public static final IntegerField MMI_DELIVER_UNDERLYING = FieldFactory.init(builder, "mmiDeliverUnderlying", "MMI_DELIVER_UNDERLYING").asInteger();
	public static final DoubleField EQTY_PEA_ELIGIBLE = FieldFactory.init(builder, "eqtyPeaEligible", "EQTY_PEA_ELIGIBLE").asDouble();
	public static final DoubleField BOND_REDEMPTION_PREMIUM = FieldFactory.init(builder, "bondRedemptionPremium", "BOND_REDEMPTION_PREMIUM").asDouble();
	public static final LinkField RESET_DAY_CONV_TYPE_ID = FieldFactory.init(builder, "resetDayConvTypeId", "RESET_DAY_CONV_TYPE_ID").asLink(TConventionTypeType.INSTANCE);
	public static final DoubleField INSTR_SIZE = FieldFactory.init(builder, "instrSize", "INSTR_SIZE").asDouble();
	
	public static final DoubleField INSTR_EQUIV_YIELD = FieldFactory.init(builder, "instrEquivYield", "INSTR_EQUIV_YIELD").asDouble();
	public static final DoubleField CFC_RATE_FLOOR = FieldFactory.init(builder, "cfcRateFloor", "CFC_RATE_FLOOR").asDouble();
	public static final DoubleField OPT_EXERCISE_SIZE = FieldFactory.init(builder, "optExerciseSize", "OPT_EXERCISE_SIZE").asDouble();
	public static final DoubleField OPT_DISACTIVATION_BARRIER = FieldFactory.init(builder, "optDisactivationBarrier", "OPT_DISACTIVATION_BARRIER").asDouble();
	public static final DoubleField EQTY_SHARE_NUMBER = FieldFactory.init(builder, "eqtyShareNumber", "EQTY_SHARE_NUMBER").asDouble();
	
	public static final DoubleField OPT_NEGO_SIZE = FieldFactory.init(builder, "optNegoSize", "OPT_NEGO_SIZE").asDouble();
	public static final DoubleField LOWER_PART_BASIS = FieldFactory.init(builder, "instrLowerPartBasis", "INSTR_LOWER_PART_BASIS").asDouble();
	public static final DoubleField UPPER_PART_BASIS = FieldFactory.init(builder, "instrUpperPartBasis", "INSTR_UPPER_PART_BASIS").asDouble();
	public static final LinkField OPT_PREMIUM_FREQ_ID = FieldFactory.init(builder, "optPremiumFreqId", "OPT_PREMIUM_FREQ_ID").asLink(TFrequencyType.INSTANCE);
	/**
	 * Integer column, as are BOND_ISSUE_GUARANTEED and BOND_CAP_RESERVE. Of the three, only
	 * BOND_ISSUE_GUARANTEED receives a typology tag.
	 */
	public static final IntegerField BOND_DEPRECIATION_RESERVE = FieldFactory.init(builder, "bondDepreciationReserve", "BOND_DEPRECIATION_RESERVE").asInteger();
	
	public static final IntegerField BOND_ISSUE_GUARANTEED = FieldFactory.init(builder, "bondIssueGuaranteed", "BOND_ISSUE_GUARANTEED").asInteger();
	public static final LinkField REDEMPTION_TYPE_ID = FieldFactory.init(builder, "redemptionTypeId", "REDEMPTION_TYPE_ID").asLink(TRedemptionTypeType.INSTANCE);
	public static final StringField INSTR_ACRONYM = FieldFactory.init(builder, "instrAcronym", "INSTR_ACRONYM").asString(20);
	public static final DoubleField INSTR_CURRENCY_TICK = FieldFactory.init(builder, "instrCurrencyTick", "INSTR_CURRENCY_TICK").asDouble();
	public static final IntegerField BOND_CAP_RESERVE = FieldFactory.init(builder, "bondCapReserve", "BOND_CAP_RESERVE").asInteger();
	
	public static final IntegerField MMI_NOTICE_DAY = FieldFactory.init(builder, "mmiNoticeDay", "MMI_NOTICE_DAY").asInteger();
	public static final StringField INSTR_UNDERL_REF = FieldFactory.init(builder, "instrUnderlRef", "INSTR_UNDERL_REF").asString(40);
	/**
	 * Nullable link to a composite index. Together with UNDERL_INSTR_ID and UNDERL_BASKET_ID it
	 * forms the three underlying references, and each of the three is tagged in the typology
	 * block.
	 */
	public static final LinkField UNDERL_INDEX_ID = FieldFactory.init(builder, "underlIndexId", "UNDERL_INDEX_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
	/**
	 * Soft link back to this same type, built from InstrumentType.INSTANCE, which is already
	 * assigned here because it is initialized near the top of the class. It is nullable with a
	 * null default.
	 */
	public static final LinkField UNDERL_INSTR_ID = FieldFactory.init(builder, "underlInstrId", "UNDERL_INSTR_ID").setNullAllowed(true).setDefaultValue(null).asSoftLink(InstrumentType.INSTANCE);
	public static final LinkField UNDERL_BASKET_ID = FieldFactory.init(builder, "underlBasketId", "UNDERL_BASKET_ID").setNullAllowed(true).setDefaultValue(null).asLink(InstrBasketType.INSTANCE);
	
	/**
	 * A second nullable soft self-link with a null default, stored in column INSTR_HEAD_STOCK_ID.
	 */
	public static final LinkField HEAD_STOCK_ID = FieldFactory.init(builder, "headStockId", "INSTR_HEAD_STOCK_ID").setNullAllowed(true).setDefaultValue(null).asSoftLink(InstrumentType.INSTANCE);
	public static final DoubleField INSTR_BASIC_TICK = FieldFactory.init(builder, "instrBasicTick", "INSTR_BASIC_TICK").asDouble();
	public static final LinkField JUR_COUNTRY_ID = FieldFactory.init(builder, "jurCountryId", "JUR_COUNTRY_ID").setNullAllowed(true).asLink(TCountryType.INSTANCE);
	public static final DoubleField EQTY_TAX_CREDIT = FieldFactory.init(builder, "eqtyTaxCredit", "EQTY_TAX_CREDIT").asDouble();
	public static final DoubleField INSTR_ADDITIONNAL_SPREAD = FieldFactory.init(builder, "instrAdditionnalSpread", "INSTR_ADDITIONNAL_SPREAD").asDouble();
	
	public static final DateField BOND_VALUE_DATE = FieldFactory.init(builder, "bondValueDate", "BOND_VALUE_DATE").asDate();
	public static final DoubleField FOREX_RATE = FieldFactory.init(builder, "forexRate", "FOREX_RATE").asDouble();
	public static final DoubleField RATE_MIN = FieldFactory.init(builder, "instrRateMin", "INSTR_RATE_MIN").asDouble();
	public static final LinkField CAPIT_FREQ_ID = FieldFactory.init(builder, "capitFreqId", "CAPIT_FREQ_ID").asLink(TFrequencyType.INSTANCE);
	public static final LinkField RATE_TYPE_ID = FieldFactory.init(builder, "rateTypeId", "RATE_TYPE_ID").asLink(TInterestRateTypeType.INSTANCE);
	
	public static final DoubleField SWAP_INDEX_VALUE = FieldFactory.init(builder, "swapIndexValue", "SWAP_INDEX_VALUE").asDouble();
	public static final IntegerField EP_CATEG_ID = FieldFactory.init(builder, "epCategId", "EP_CATEG_ID").asInteger();
	public static final DoubleField BOND_TAX_CREDIT_ALLOWED = FieldFactory.init(builder, "bondTaxCreditAllowed", "BOND_TAX_CREDIT_ALLOWED").asDouble();
	public static final LinkField SHIFT_SETTL_CONV_TYPE_ID = FieldFactory.init(builder, "shiftSettlConvTypeId", "SHIFT_SETTL_CONV_TYPE_ID").asLink(TConventionTypeType.INSTANCE);
	public static final LinkField OPT_STYLE_ID = FieldFactory.init(builder, "optStyleId", "OPT_STYLE_ID").asLink(TOptionStyleType.INSTANCE);
	
	public static final DoubleField BOND_ISSUE_RATE = FieldFactory.init(builder, "bondIssueRate", "BOND_ISSUE_RATE").asDouble();
	public static final DoubleField INSTR_FIRST_INTEREST_AMOUNT = FieldFactory.init(builder, "instrFirstInterestAmount", "INSTR_FIRST_INTEREST_AMOUNT").asDouble();
	public static final DoubleField INSTR_PARITY_RESULT = FieldFactory.init(builder, "instrParityResult", "INSTR_PARITY_RESULT").asDouble();
	public static final DoubleField BOND_WITHHOLDING_TAX_RATE = FieldFactory.init(builder, "bondWithholdingTaxRate", "BOND_WITHHOLDING_TAX_RATE").asDouble();
	public static final DateField MMI_NOTICE_DATE = FieldFactory.init(builder, "mmiNoticeDate", "MMI_NOTICE_DATE").asDate();
	
	public static final StringField SWAP_LEG_REF = FieldFactory.init(builder, "swapLegRef", "SWAP_LEG_REF").asString(20);
	public static final LinkField SWAP_LEG_TYPE_ID = FieldFactory.init(builder, "swapLegTypeId", "SWAP_LEG_TYPE_ID").asLink(TSwapLegTypeType.INSTANCE);
	public static final DoubleField EQTY_SRD_ELIGIBLE = FieldFactory.init(builder, "eqtySrdEligible", "EQTY_SRD_ELIGIBLE").asDouble();
	/**
	 * A plain integer, unlike PORTF_ID, which is a link to PortfolioType; no link target is
	 * declared for this column.
	 */
	public static final IntegerField OTC_PORTF_ID = FieldFactory.init(builder, "otcPortfId", "OTC_PORTF_ID").asInteger();
	public static final BooleanField CASH_FLOW_FLAG = FieldFactory.init(builder, "cashFlowFlag", "CASH_FLOW_FLAG").asBoolean();
	
	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
	/**
	 * Defaults to FALSE rather than null, so the flag starts off unless it is set.
	 */
	public static final BooleanField EXCLUDED_SECURITY_CHECK = FieldFactory.init(builder, "excludedSecurityCheck", "EXCLUDED_SECURITY_CHECK").setDefaultValue(Boolean.FALSE).asBoolean();
	public static final StringField EXTERNAL_CODE_1 = FieldFactory.init(builder, "externalCode1", "EXTERNAL_CODE_1").asString(80);
	public static final StringField EXTERNAL_CODE_2 = FieldFactory.init(builder, "externalCode2", "EXTERNAL_CODE_2").asString(80);
	public static final StringField EXTERNAL_CODE_3 = FieldFactory.init(builder, "externalCode3", "EXTERNAL_CODE_3").asString(80);
	/**
	 * Links to a TechUserType row, and the static block registers it under
	 * CREATION_USER_FIELD_KEY. MODIF_USER_ID is registered under MODIF_USER_FIELD_KEY.
	 */
	public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGuid", "TECH_GUID").asLink(TechUserType.INSTANCE);
	
	/**
	 * Built with asCreationDate and asModificationDate rather than asDate. The modifying-user link
	 * declared between them is marked non-auditable.
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
	public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
	
	public static final DateField EFFECTIVE_DATE = FieldFactory.init(builder, "effectiveDate", "EFFECTIVE_DATE").asDate();
	/**
	 * A third nullable soft self-link, and the only self-link that gets its own index,
	 * IDX_INSTRUMENT_OFFSET_ID.
	 */
	public static final LinkField INSTRUMENT_OFFSET_ID = FieldFactory.init(builder, "instrumentOffsetId", "INSTRUMENT_OFFSET_ID").setNullAllowed(true).setDefaultValue(null).asSoftLink(InstrumentType.INSTANCE);
	/**
	 * A boxed constant, not a field: it is not created through FieldFactory, so it adds no column
	 * to the type. Its name pairs it with the integer ALIVE column.
	 */
	public static final Integer IS_ALIVE = 1;
	
	public static final DateField VINTAGE_YEAR = FieldFactory.init(builder, "vintageYear", "VINTAGE_YEAR").asDate();
	/**
	 * Non-null with a default of 0.0, unlike most numeric columns here, which set neither rule.
	 */
	public static final DoubleField MARGIN = FieldFactory.init(builder, "margin", "MARGIN").setNullAllowed(false).setDefaultValue(0.0D).asDouble();
	public static final DateField SETTLEMENT_DATE = FieldFactory.init(builder, "settlementDate", "SETTLEMENT_DATE").asDate();
	/**
	 * Both of these 80-character codes get an index of their own in the static block, and both are
	 * tagged in the typology block.
	 */
	public static final StringField FACTSET_CODE = FieldFactory.init(builder, "factsetCode", "INSTR_FACTSET_S_CODE").asString(80);
	public static final StringField FACTSET_REGIONAL_CODE = FieldFactory.init(builder, "factsetRegionalCode", "INSTR_FACTSET_R_CODE").asString(80);

	static {
		// Runs after every field initializer above, because static blocks and field initializers
		// execute in text order. The ID constants and fixed objects declared after this block are
		// still null while it runs.
		builder.addKey(ID);
		// Builds the primary-key index from the key just added, which is why addKey comes first.
		builder.createIndexFromPk();
		
		builder.createIndex("IDX_INSTR_TYPE_ID").add(INSTR_TYPE_ID);
		builder.createIndex("IDX_INDEX_ID").add(INDEX_ID);
		builder.createIndex("IDX_INSTR_CODE").add(INSTR_ISIN_CODE);
		// A two-column index on internal code followed by ID. The other secondary indexes each
		// cover a single column.
		builder.createIndex("IDX_INSTR_INT_CODE").add(INTERNAL_CODE).add(ID);
		builder.createIndex("IDX_INSTRUMENT_OFFSET_ID").add(INSTRUMENT_OFFSET_ID);
		builder.createIndex("IDX_INSTR_FACTSET_S_CODE").add(FACTSET_CODE);
		builder.createIndex("IDX_INSTR_FACTSET_R_CODE").add(FACTSET_REGIONAL_CODE);
		
		// The naming stringifier decides an instrument's display text. The two special IDs it
		// compares against are assigned after this block, which works only because they are read
		// when toString is called, not when this object is created.
		TypeStringifiers.setNamingField(builder, NAME, new MoStringifier() {

			@Override
			public String toString(ManagedObject instrumentMo, ReadOnlyMoSet moSet) {
				// A null object renders as the empty string instead of throwing.
				if (instrumentMo == null) {
					return "";
				} else if (InstrumentType.ALL_INSTRUMENTS_ID.equals(instrumentMo.get(InstrumentType.ID))) {
					// Calling equals on the constant means a null ID does not throw; it falls
					// through to the later branches. Example: MO_ALL_INSTRUMENTS has ID -1 and
					// NAME "-", yet it is shown with the all-instruments label for the set's
					// current locale.
					return ModelStringifier.getAllInstrumentsName(moSet.getCurrentLocale());
				} else if (InstrumentType.NEW_INSTRUMENT_ID.equals(instrumentMo.get(InstrumentType.ID))) {
					// ID -5 gets the localized new-instrument label. None of the fixed objects
					// built in this class uses this ID.
					return ModelStringifier.getNewInstrumentName(moSet.getCurrentLocale());
				} else {
					// Every other ID, including the residual objects such as -20_000 and the
					// leverage and forward ones, shows its stored NAME.
					return instrumentMo.get(InstrumentType.NAME);
				}
			}
		});
		// The code field is INTERNAL_CODE, which MoInstrumentType fills with the same text as
		// NAME.
		TypeStringifiers.setCodeField(builder, INTERNAL_CODE);
		
		// The lambda body runs when the builder invokes it, not during this static block. The
		// TTypogenValueType fields and the extended type are therefore read at that later point.
		builder.postInit(() -> {
			// Each key spans two columns: the value id maps to TTypogenValueType.ID and the type
			// id to its TYPOGEN_TYPE_ID. Under these keys a pair such as (value 7, type 3) is
			// accepted only if value row 7 belongs to type 3.
			builder.createForeignKey("FK_INSTRUME_FREE_TYPO_T_TYPOG1").add(FREE_TYPOVALUE_ID1, TTypogenValueType.ID).add(FREE_TYPOTYPE_ID1, TTypogenValueType.TYPOGEN_TYPE_ID);
			builder.createForeignKey("FK_INSTRUME_FREE_TYPO_T_TYPOG2").add(FREE_TYPOVALUE_ID2, TTypogenValueType.ID).add(FREE_TYPOTYPE_ID2, TTypogenValueType.TYPOGEN_TYPE_ID);
			builder.createForeignKey("FK_INSTRUME_FREE_TYPO_T_TYPOG3").add(FREE_TYPOVALUE_ID3, TTypogenValueType.ID).add(FREE_TYPOTYPE_ID3, TTypogenValueType.TYPOGEN_TYPE_ID);
			
			// Registers a row filter under FILTER_KEY on the type, inside the deferred callback.
			INSTANCE.registerAdditionalData(ObjectTypeType.FILTER_KEY, new MoFilter(){
				
				@Override
				public boolean accept(ManagedObject mo) {
					// Keeps ordinary positive IDs and ALL_INSTRUMENTS_ID. For example, 42 and -1
					// pass, but -5 (NEW_INSTRUMENT_ID) does not. The leverage and forward IDs
					// (-10_000 to -10_105) and the residual IDs (-20_000, -20_001) are also
					// rejected. The ID is unboxed for the comparison.
					return ( mo.get(ID) >= - 1 );
				}
			});
			
			// extended ObjectType of the current one
			ObjectType extInstrumentType = ExtendedModel.getExtendedType(INSTANCE);
			// ExtendedModel may return null, in which case nothing more is registered. Otherwise
			// the extended type gets the same event-trigger marking as INSTANCE, and its field is
			// found by the column name INSTR_ID that ID uses.
			if (extInstrumentType != null) {
				// the extended type is an event trigger table as well
				extInstrumentType.registerAdditionalData(EventObjectTypeSourceDescription.IS_EVENT_TRIGGER_TABLE, Boolean.TRUE);
				// register the instrument ID field of the extended type
				extInstrumentType.registerAdditionalData(EventObjectTypeSourceDescription.INSTR_ID_FIELD, extInstrumentType.findFieldForColumn("INSTR_ID"));
			}
		});
		
		// Attaches the default audit description to the type. It then names TECH_GUID and
		// MODIF_USER_ID as the fields that hold the creating and modifying user.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_GUID);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
		
		// Covers all five currency links declared in this class, the two public ones and the three
		// private ones. Each is shown through the linked currency's ISO code, and each gets its
		// own stringifier instance.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(FACE_VALUE_CUR_ID, new MoLinkStringifier(FACE_VALUE_CUR_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(UNDERL_CUR_ID, new MoLinkStringifier(UNDERL_CUR_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(STRIKE_PRICE_CUR_ID, new MoLinkStringifier(STRIKE_PRICE_CUR_ID, new CurrencyIsoCodeStringifier()));
		FieldStringifiers.registerStringifier(FIRST_INT_CUR_ID, new MoLinkStringifier(FIRST_INT_CUR_ID, new CurrencyIsoCodeStringifier()));

		// link the fields to their instrument field typology entries
		NAME.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_NAME);
		// Only fields listed in this block carry a FIELD_KEY tag. Fields without a line here, such
		// as ALIVE or the FREE_* columns, get no tag, so a new field needs its own line to be
		// tagged.
		INTERNAL_CODE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_INTERNAL_CODE);
		INSTR_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_TYPE_ID);
		INSTR_CATEGORY_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_CATEGORY_TYPE_ID);
		CURRENCY_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_CUR_ID);
		FACE_VALUE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_FACE_VALUE_QTY);
		FACE_VALUE_CUR_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_FACE_VALUE_CUR_ID);
		COUNTRY_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_COUNTRY_ID);
		MARKET_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_MARKET_ID);
		ISSUE_DATE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_ISSUE_DATE);
		MATURITY_DATE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_MATURITY_DATE);
		FIRST_INTEREST_DATE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_FIRST_INTEREST_DATE);
		FIXED_INCOME_CATEGORY_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_FIXED_INCOME_CATEGORY_ID);
		BOND_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_BOND_TYPE_ID);
		INFLATION_LINK_MODEL_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INFLATION_LINK_MODEL_ID);
		INDEX_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INDEX_ID);
		OPT_STRIKE_PRICE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_OPT_STRIKE_PRICE);
		EMBEDDED_OPTION_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_EMBEDDED_OPTION_ID);
		OPTION_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_OPTION_TYPE_ID);
		QUOTE_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_QUOTE_TYPE_ID);
		RATE_ADD_FACTOR.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_RATE_ADD_FACTOR);
		COUPON_CONV_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_COUPON_CONV_TYPE_ID);
		RATE_MULT_FACTOR.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_RATE_MULT_FACTOR);
		ISSUER_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_ISSUER_T_ID);
		GUARANTOR_T_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_GUARANTOR_T_ID);
		RATE_MAX.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_RATE_MAX);
		LOWER_PART_BASIS.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_LOWER_PART_BASIS);
		UPPER_PART_BASIS.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_UPPER_PART_BASIS);
		BOND_ISSUE_GUARANTEED.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_BOND_ISSUE_GUARANTEED);
		REDEMPTION_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_REDEMPTION_TYPE_ID);
		UNDERL_INDEX_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_UNDERL_INDEX_ID);
		// The underlying-instrument self-link is tagged here, and the head-stock and offset
		// self-links are tagged further down.
		UNDERL_INSTR_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_UNDERL_INSTR_ID);
		UNDERL_BASKET_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_UNDERL_BASKET_ID);
		HEAD_STOCK_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_HEAD_STOCK_ID);
		RATE_MIN.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTR_RATE_MIN);
		RATE_TYPE_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_RATE_TYPE_ID);
		BOND_WITHHOLDING_TAX_RATE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_BOND_WITHHOLDING_TAX_RATE);
		SWAP_LEG_REF.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_SWAP_LEG_REF);
		CASH_FLOW_FLAG.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_CASH_FLOW_FLAG);
		BENCH_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_BENCH_ID);
		EXCLUDED_SECURITY_CHECK.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_EXCLUDED_SECURITY_CHECK);
		INSTRUMENT_OFFSET_ID.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_INSTRUMENT_OFFSET_ID);
		VINTAGE_YEAR.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_VINTAGE_YEAR);
		MARGIN.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_MARGIN);
		SETTLEMENT_DATE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_SETTLEMENT_DATE);
		FACTSET_CODE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_FACTSET_CODE);
		FACTSET_REGIONAL_CODE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_FACTSET_REGIONAL_CODE);
		
		//add the instrument ID tag to the definition of the table instrument
		INSTANCE.registerAdditionalData(EventObjectTypeSourceDescription.INSTR_ID_FIELD, ID);
		//indicate that the table instrument is an event trigger table
		INSTANCE.registerAdditionalData(EventObjectTypeSourceDescription.IS_EVENT_TRIGGER_TABLE, Boolean.TRUE);
	
	}

	// ******************************************* instruments IDs ****************************************** //
	// --- leverage forward --- //
	static final Integer
	EUR_LEVER_INSTR_ID = -10_000,
	GBP_LEVER_INSTR_ID = -10_001,
	USD_LEVER_INSTR_ID = -10_002,
	JPY_LEVER_INSTR_ID = -10_003,
	CAD_LEVER_INSTR_ID = -10_004;

	// --- forex --- //
	static final Integer
	FORWARD_EUR_ID = -10_100,
	FORWARD_GBP_ID = -10_101,
	FORWARD_USD_ID = -10_102,
	FORWARD_JPY_ID = -10_103,
	FORWARD_CAD_ID = -10_104,
	FORWARD_CHF_ID = -10_105;
	
	// --- residual --- //
	public static final Integer
	OFFICIAL_NUMBERS_RESIDUAL_ID = -20_000,
	OFF_PORTFOLIO_SECURITY_ID     = -20_001,
	
	// --- fake instruments --- //
	ALL_INSTRUMENTS_ID = -1,
	NEW_INSTRUMENT_ID = -5;

	// ******************************************* managed objects ****************************************** //
	// --- fake instruments --- //
	public static final ManagedObject MO_ALL_INSTRUMENTS = new MoInstrumentType(ALL_INSTRUMENTS_ID, "-", TInstrumentTypeType.UNDEFINED_ID);
	// --- leverage forward --- //
	public static final ManagedObject MO_EUR_LEVER_INSTR = new MoInstrumentType(EUR_LEVER_INSTR_ID, "EUR_LEVER_INSTR", TInstrumentTypeType.LEVER_INSTR_TYPE_ID);
	/**
	 * The leverage objects use IDs -10_000 through -10_004 and the leverage instrument type id.
	 * All of them fall below -1, so the FILTER_KEY filter rejects them.
	 */
	public static final ManagedObject MO_GBP_LEVER_INSTR = new MoInstrumentType(GBP_LEVER_INSTR_ID, "GBP_LEVER_INSTR", TInstrumentTypeType.LEVER_INSTR_TYPE_ID);
	public static final ManagedObject MO_USD_LEVER_INSTR = new MoInstrumentType(USD_LEVER_INSTR_ID, "USD_LEVER_INSTR", TInstrumentTypeType.LEVER_INSTR_TYPE_ID);
	public static final ManagedObject MO_JPY_LEVER_INSTR = new MoInstrumentType(JPY_LEVER_INSTR_ID, "JPY_LEVER_INSTR", TInstrumentTypeType.LEVER_INSTR_TYPE_ID);
	public static final ManagedObject MO_CAD_LEVER_INSTR = new MoInstrumentType(CAD_LEVER_INSTR_ID, "CAD_LEVER_INSTR", TInstrumentTypeType.LEVER_INSTR_TYPE_ID);
	// --- forex --- //
	public static final ManagedObject MO_FORWARD_EUR = new MoInstrumentType(FORWARD_EUR_ID, "FORWARD_EUR", TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID);
	/**
	 * The forward objects use IDs -10_100 through -10_105 and the forward-contract type id. The
	 * FILTER_KEY filter rejects them too, while the stringifier shows their stored names.
	 */
	public static final ManagedObject MO_FORWARD_GBP = new MoInstrumentType(FORWARD_GBP_ID, "FORWARD_GBP", TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID);
	public static final ManagedObject MO_FORWARD_USD = new MoInstrumentType(FORWARD_USD_ID, "FORWARD_USD", TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID);
	public static final ManagedObject MO_FORWARD_JPY = new MoInstrumentType(FORWARD_JPY_ID, "FORWARD_JPY", TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID);
	public static final ManagedObject MO_FORWARD_CAD = new MoInstrumentType(FORWARD_CAD_ID, "FORWARD_CAD", TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID);
	public static final ManagedObject MO_FORWARD_CHF = new MoInstrumentType(FORWARD_CHF_ID, "FORWARD_CHF", TInstrumentTypeType.FORWARD_CONTRACT_TYPE_ID);
	// --- residuals --- //
	public static final ManagedObject 
		MO_OFFICIAL_NUMBERS_RESIDUAL = new MoInstrumentType(OFFICIAL_NUMBERS_RESIDUAL_ID, "Official Return Residual", TInstrumentTypeType.UNDEFINED_ID),
		MO_OFF_PORTFOLIO_INSTR =  new MoInstrumentType(OFF_PORTFOLIO_SECURITY_ID, "Off Portfolio Aggregated Security", TInstrumentTypeType.UNDEFINED_ID);

	// ******************************** individual managed object declaration ******************************* //
	static class MoInstrumentType extends WritableManagedObject {
		
		/**
		 * Fills only the four columns a fixed object needs: ID, NAME, INTERNAL_CODE (a copy of the
		 * name) and INSTR_TYPE_ID. Every other column keeps whatever WritableManagedObject starts
		 * with.
		 */
		MoInstrumentType(final Integer id, final String name, final Integer instrTypeId){
			// Binds the object to INSTANCE, which is non-null here because it was initialized near
			// the top of the class, before any fixed object is built.
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(INTERNAL_CODE, name);
			set(INSTR_TYPE_ID, instrTypeId);
			// Hands the object to the builder only after its values are set, so the builder
			// receives it populated. Each fixed constant above registers itself this way once,
			// when the class initializes.
			builder.add(this);
		}
	}
}
