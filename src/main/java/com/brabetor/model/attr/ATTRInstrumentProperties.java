/*
 * Collects the string names of instrument properties as plain constants with no behaviour.
 */
package com.brabetor.model.attr;

/**
 * Abstract only so it cannot be instantiated; every member is a static constant used by value.
 */
public abstract class ATTRInstrumentProperties {

    public static final String NAME = "name";
    /**
     * Constant name and string value can differ, as INSTRUMENT_CODE gives instrumentCode; the
     * string value is the key, not the constant's name.
     */
    public static final String INSTRUMENT_CODE = "instrumentCode";
    public static final String INSTR_TYPE = "instrTypeId";
    public static final String QUOTE_TYPE = "quoteType";
    public static final String CURRENCY = "currencyId";
    /**
     * ISSUER maps to issuerId, while ATTRInstrument stores the issuer in thirdPartyId, so this key
     * is not a field name of that class.
     */
    public static final String ISSUER = "issuerId";
    public static final String MARKET = "market";
    public static final String COUNTRY = "countryId";
    public static final String SBF = "sbfId";
    public static final String STOXX = "stoxxId";
    public static final String FOOTSIE = "footsieId";
    public static final String MSCI = "msciId";
    public static final String UD_INDUSTRIAL = "udIndustrial";
    /**
     * MATURITY and MATUR_DATE are separate keys, maturity and maturDate, and neither equals
     * ATTRInstrument's maturityDate field name.
     */
    public static final String MATURITY = "maturity";
    public static final String DURATION = "duration";
    public static final String MODIF_DURATION = "modifDuration";
    /**
     * Fourteen numbered classification keys, udClassif1 to udClassif14, follow one naming pattern.
     */
    public static final String UD_CLASSIF_1 = "udClassif1";
    public static final String UD_CLASSIF_2 = "udClassif2";
    public static final String UD_CLASSIF_3 = "udClassif3";
    public static final String UD_CLASSIF_4 = "udClassif4";
    public static final String UD_CLASSIF_5 = "udClassif5";
    public static final String UD_CLASSIF_6 = "udClassif6";
    public static final String UD_CLASSIF_7 = "udClassif7";
    public static final String UD_CLASSIF_8 = "udClassif8";
    public static final String UD_CLASSIF_9 = "udClassif9";
    public static final String UD_CLASSIF_10 = "udClassif10";
    public static final String UD_CLASSIF_11 = "udClassif11";
    public static final String UD_CLASSIF_12 = "udClassif12";
    public static final String UD_CLASSIF_13 = "udClassif13";
    public static final String UD_CLASSIF_14 = "udClassif14";
    /**
     * Rating keys all end in RatingId; numbered ud1 to ud4 variants sit beside udRatingId.
     */
    public static final String SP_RATING = "spRatingId";
    public static final String MOOD_RATING = "moodRatingId";
    public static final String FITCH_RATING = "fitchRatingId";
    public static final String UD_RATING = "udRatingId";
    public static final String UD1_RATING = "ud1RatingId";
    public static final String UD2_RATING = "ud2RatingId";
    public static final String UD3_RATING = "ud3RatingId";
    public static final String UD4_RATING = "ud4RatingId";
    /**
     * FACE_VALUE matches ATTRInstrument's faceValue field, while FACE_VALUE_CUR's value
     * faceValueCur lacks the Id suffix of faceValueCurId.
     */
    public static final String FACE_VALUE = "faceValue";
    public static final String FACE_VALUE_CUR = "faceValueCur";
    public static final String FIXED_INTEREST_RATE = "fixedInterestRate";
    public static final String MATUR_DATE = "maturDate";
    public static final String COUPON_FREQ = "couponFreq";
    public static final String OPTION_TYPE = "optionType";
    public static final String INFLATION_LINK_MODEL = "inflationLinkModelId";
    public static final String INSTRUMENT_CATEGORY = "instrumentCategory";
    public static final String SETTLEMENT_DATE = "settlementDate";
    public static final String ISSUE_DATE = "issueDate";
    public static final String FIRST_CALL_DATE = "firstCallDate";
    public static final String MARGIN = "margin";
    public static final String STRIKE_PRICE = "strikePrice";
    public static final String ENTITY_CREATION_DATE = "entityCreationDate";
    public static final String FIRST_INTEREST_DATE = "firstInterestDate";
    public static final String UNDER_INSTR = "underInstrId";
    public static final String CASH_FLOW_FLAG = "cashFlowFlag";
    public static final String INDEX = "indexId";
    public static final String INTEGRATION_DATE = "integrationDate";
    public static final String INTEGRATION_STATUS = "integrationStatus";
    public static final String UNDER_INSTR_TYPE = "underInstrType";
    public static final String RATE_TYPE = "rateTypeId";
    /**
     * ADDITIVE_MARGIN's value is rateAddFactor, matching the ATTRInstrument field of that name
     * rather than MARGIN, whose value is margin.
     */
    public static final String ADDITIVE_MARGIN = "rateAddFactor";
    public static final String FIXED_INCOME_CATEGORY = "fixedIncomeCategoryId";
    public static final String EMBEDDED_OPTION = "embeddedOptionId";
    public static final String HEAD_STOCK = "headStockId";
    public static final String BENCH_ID = "benchId";
    public static final String EXCLUDED_SECURITY_CHECK = "excludedSecurityCheck";
    public static final String INSTRUMENT_OFFSET = "instrumentOffsetId";
    /**
     * Matches ATTRInstrument's vintageYear field, which holds a Date.
     */
    public static final String VINTAGE_YEAR = "vintageYear";
}
