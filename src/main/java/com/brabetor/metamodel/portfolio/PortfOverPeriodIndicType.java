/*
 * Defines the persisted metamodel type for one stored row of portfolio-over-period indicator
 * results, mapped to the PORTF_OVER_PERIOD_INDIC table. A single static builder collects every
 * field in declaration order. The static block then attaches the primary key, four secondary
 * indexes, a TotalReturnResult adapter and a currency stringifier. Most of the fields are nullable
 * doubles, often in portfolio and benchmark pairs. A smaller group of ids, dates, links and flags
 * identifies which entity, reference, period and calculation settings a row was computed for.
 * Other code reaches those identifying fields generically through IndicatorResult rather than by
 * naming the constants here.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

/**
 * All members are static, so the type is fully built the first time this class is initialised, and
 * nothing here needs to be instantiated.
 */
public class PortfOverPeriodIndicType {

    /**
     * The builder must be the first static initialiser, because Java runs static initialisers in
     * textual order and every FieldFactory.init call below registers its field on this builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfOverPeriodIndic").setTableName("PORTF_OVER_PERIOD_INDIC").asDocumentable(DocCategory.RESULTS);
    /**
     * Read right after the builder is created and before any field is declared; the static block
     * later uses this same reference to register additional data.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null integer id; the static block makes it the sole key and derives the primary-key
     * index from it.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "POIND_ID").setNullAllowed(false).asInteger();
    /**
     * Defaults to -1 instead of null, so every row has a value in the leading column of IDX1 and
     * of the begin and end date indexes.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
    /**
     * A plain link, unlike PORTF_SHARE_ID below, which is created with asSoftLink and explicitly
     * allows null.
     */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").setNullAllowed(true).asSoftLink(PortfolioShareClassType.INSTANCE);
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    /**
     * Begin date is non-null, while END_DATE sets no nullability, so a row may be stored with an
     * open end date.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "POIND_BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "POIND_END_DATE").asDate();
    /**
     * Calculation date is non-null and is the third column of IDX1, right after the entity id and
     * type.
     */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "POIND_CALC_DATE").setNullAllowed(false).asDate();
    /**
     * FREQUENCY_ID and PERF_FREQUENCY_ID both link to TFrequencyType; the adapter below exposes
     * them through separate getters, so they must not be swapped.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField PERF_FREQUENCY_ID = FieldFactory.init(builder, "perfFrequencyId", "PERF_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    /**
     * Uses the same -1 default and non-null rule as ENTITY_ID, so IDX1 always has a value for it.
     */
    public static final IntegerField REF_ID = FieldFactory.init(builder, "refId", "REF_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
    /**
     * Free-text reference name capped at 255 characters; it is not part of any index or of the
     * adapter.
     */
    public static final StringField REF_NAME = FieldFactory.init(builder, "refName", "REF_NAME").asString(255);
    /**
     * NAV_PRICE_ASSOC_ID, SOURCE_HOLDING_ID and NAV_TYPE_ID are links that default to -1 rather
     * than null, and all three are columns of IDX1.
     */
    public static final LinkField NAV_PRICE_ASSOC_ID = FieldFactory.init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").setDefaultValue(-1).asLink(TNavPriceAssocType.INSTANCE);
    public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setDefaultValue(-1).asLink(TSourceHoldingType.INSTANCE);
    public static final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navTypeId", "NAV_TYPE_ID").setDefaultValue(-1).asLink(TNavTypeType.INSTANCE);
    /**
     * The indicator values start here; none of them set nullability or a default, none is indexed,
     * and most come as a portfolio field paired with a BENCH_ field.
     */
    public static final DoubleField PORTF_PERF_FLAT = FieldFactory.init(builder, "portfPerfFlat", "POIND_PERF_FLAT").asDouble();
    /**
     * The column name does not follow the field name here (POIND_PERF_FLAT_ANNUAL for
     * portfPerfAnnualised), so column and field names must always be taken from the constant, not
     * derived from each other.
     */
    public static final DoubleField PORTF_PERF_ANNUALISED = FieldFactory.init(builder, "portfPerfAnnualised", "POIND_PERF_FLAT_ANNUAL").asDouble();
    public static final DoubleField PORTF_PERF_ELEM_MAX = FieldFactory.init(builder, "portfPerfElemMax", "POIND_PERF_ELEM_MAX").asDouble();
    public static final DoubleField PORTF_PERF_ELEM_MIN = FieldFactory.init(builder, "portfPerfElemMin", "POIND_PERF_ELEM_MIN").asDouble();
    public static final DoubleField BENCH_PERF_FLAT = FieldFactory.init(builder, "benchPerfFlat", "POIND_BENCH_PERF_FLAT").asDouble();
    public static final DoubleField BENCH_PERF_ANNUALISED = FieldFactory.init(builder, "benchPerfAnnualised", "POIND_BENCH_PERF_FLAT_ANNUAL").asDouble();
    public static final DoubleField BENCH_PERF_ELEM_MAX = FieldFactory.init(builder, "benchPerfElemMax", "POIND_BENCH_PERF_ELEM_MAX").asDouble();
    public static final DoubleField BENCH_PERF_ELEM_MIN = FieldFactory.init(builder, "benchPerfElemMin", "POIND_BENCH_PERF_ELEM_MIN").asDouble();
    public static final DoubleField EXCESS_RETURN_MAX = FieldFactory.init(builder, "excessReturnMax", "POIND_EXCESS_RETURN_MAX").asDouble();
    public static final DoubleField EXCESS_RETURN_MIN = FieldFactory.init(builder, "excessReturnMin", "POIND_EXCESS_RETURN_MIN").asDouble();
    /**
     * The only double declared with DoubleFormat.INTEGER, so it is still stored as a double but
     * given a whole-number display format.
     */
    public static final DoubleField MAX_CONSEC_POS_EXCESS_RETURN = FieldFactory.init(builder, "maxConsecPosExcessReturn", "POIND_MAX_CONS_POS_EXCESS_R").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField PORTF_FREQ_PROFIT_ABS = FieldFactory.init(builder, "portfFreqProfitAbs", "POIND_FREQ_PROFIT_ABS").asDouble();
    public static final DoubleField BENCH_FREQ_PROFIT_ABS = FieldFactory.init(builder, "benchFreqProfitAbs", "POIND_BENCH_FREQ_PROFIT_ABS").asDouble();
    public static final DoubleField FREQ_POS_EXCESS_RETURN = FieldFactory.init(builder, "freqPosExcessReturn", "POIND_FREQ_POS_EXCESS_RETURN").asDouble();
    public static final DoubleField PORTF_AVG_RETURN = FieldFactory.init(builder, "portfAvgReturn", "POIND_AVG_RETURN").asDouble();
    public static final DoubleField PORTF_AVG_RETURN_ANNUALISED = FieldFactory.init(builder, "portfAvgReturnAnnualised", "POIND_AVG_RETURN_ANNUAL").asDouble();
    public static final DoubleField PORTF_AVG_RETURN_OVER_12M = FieldFactory.init(builder, "portfAvgReturnOver12M", "POIND_AVG_RETURN_OVER_12M").asDouble();
    public static final DoubleField BENCH_AVG_RETURN = FieldFactory.init(builder, "benchAvgReturn", "POIND_BENCH_AVG_RETURN").asDouble();
    public static final DoubleField BENCH_AVG_RETURN_ANNUALISED = FieldFactory.init(builder, "benchAvgReturnAnnualised", "POIND_BENCH_AVG_RETURN_ANNUAL").asDouble();
    public static final DoubleField VOLATILITY = FieldFactory.init(builder, "volatility", "POIND_VOLATILITY").asDouble();
    public static final DoubleField BENCH_VOLATILITY = FieldFactory.init(builder, "benchVolatility", "POIND_BENCH_VOLATILITY").asDouble();
    public static final DoubleField VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "volatilityNotAnnualised", "POIND_VOLAT_NOT_ANNUAL").asDouble();
    public static final DoubleField BENCH_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "benchVolatilityNotAnnualised", "POIND_BENCH_VOLAT_NOT_ANNUAL").asDouble();
    public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "trackingError", "POIND_TRACKING_ERROR").asDouble();
    /**
     * Several columns from here on, such as this one and COVARIANCE or M_SQUARED, drop the POIND_
     * prefix that most columns carry.
     */
    public static final DoubleField TRACKING_ERROR_NOT_ANNUALISED = FieldFactory.init(builder, "trackingErrorNotAnnualised", "TRACKING_ERROR_NOT_ANNUAL").asDouble();
    public static final DoubleField COVARIANCE = FieldFactory.init(builder, "covariance", "COVARIANCE").asDouble();
    public static final DoubleField BETA = FieldFactory.init(builder, "beta", "POIND_BETA").asDouble();
    public static final DoubleField BEAR_BETA = FieldFactory.init(builder, "bearBeta", "POIND_BEAR_BETA").asDouble();
    public static final DoubleField BULL_BETA = FieldFactory.init(builder, "bullBeta", "POIND_BULL_BETA").asDouble();
    public static final DoubleField ALPHA = FieldFactory.init(builder, "alpha", "POIND_ALPHA").asDouble();
    public static final DoubleField ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "alphaNotAnnualised", "POIND_ALPHA_NOT_ANNUALISED").asDouble();
    public static final DoubleField BULL_ALPHA = FieldFactory.init(builder, "bullAlpha", "POIND_BULL_ALPHA").asDouble();
    public static final DoubleField BULL_ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "bullAlphaNotAnnualised", "POIND_BULL_ALPHA_NOT_ANNUAL").asDouble();
    public static final DoubleField BEAR_ALPHA = FieldFactory.init(builder, "bearAlpha", "POIND_BEAR_ALPHA").asDouble();
    public static final DoubleField BEAR_ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "bearAlphaNotAnnualised", "POIND_BEAR_ALPHA_NOT_ANNUAL").asDouble();
    public static final DoubleField CORRELATION_COEFF = FieldFactory.init(builder, "correlationCoeff", "POIND_CORRELATION_COEFF").asDouble();
    public static final DoubleField BEAR_CORRELATION = FieldFactory.init(builder, "bearCorrelation", "POIND_BEAR_CORRELATION").asDouble();
    public static final DoubleField BULL_CORRELATION = FieldFactory.init(builder, "bullCorrelation", "POIND_BULL_CORRELATION").asDouble();
    public static final DoubleField R2 = FieldFactory.init(builder, "r2", "POIND_R2").asDouble();
    public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "POIND_SPECIFIC_RISK").asDouble();
    public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "POIND_SYSTEMATIC_RISK").asDouble();
    public static final DoubleField SHARPE_RATIO = FieldFactory.init(builder, "sharpeRatio", "POIND_SHARPE_RATIO").asDouble();
    public static final DoubleField BENCH_SHARPE_RATIO = FieldFactory.init(builder, "benchSharpeRatio", "POIND_BENCH_SHARPE_RATIO").asDouble();
    public static final DoubleField TREYNOR_RATIO = FieldFactory.init(builder, "treynorRatio", "POIND_TREYNOR_RATIO").asDouble();
    public static final DoubleField JENSEN_RATIO = FieldFactory.init(builder, "jensenRatio", "POIND_JENSEN_RATIO").asDouble();
    public static final DoubleField INFO_RATIO = FieldFactory.init(builder, "infoRatio", "POIND_INFO_RATIO").asDouble();
    public static final DoubleField INFO_RATIO_NOT_ANNUALISED = FieldFactory.init(builder, "infoRatioNotAnnualised", "INFO_RATIO_NOT_ANNUALISED").asDouble();
    public static final DoubleField M_SQUARED = FieldFactory.init(builder, "mSquared", "M_SQUARED").asDouble();
    public static final DoubleField PORTF_VAR_PARAM = FieldFactory.init(builder, "portfVarParam", "POIND_VAR_PARAM").asDouble();
    public static final DoubleField BENCH_VAR_PARAM = FieldFactory.init(builder, "benchVarParam", "POIND_BENCH_VAR_PARAM").asDouble();
    public static final DoubleField PORTF_VAR_CORNISH_FISHER = FieldFactory.init(builder, "portfVarCornishFisher", "POIND_VAR_CORNISH_FISHER").asDouble();
    public static final DoubleField BENCH_VAR_CORNISH_FISHER = FieldFactory.init(builder, "benchVarCornishFisher", "POIND_BENCH_VAR_CORNISH_FISHER").asDouble();
    public static final DoubleField PORTF_CVAR = FieldFactory.init(builder, "portfCvar", "POIND_CVAR").asDouble();
    public static final DoubleField BENCH_CVAR = FieldFactory.init(builder, "benchCvar", "POIND_BENCH_CVAR").asDouble();
    public static final DoubleField SEMI_VOLATILITY = FieldFactory.init(builder, "semiVolatility", "POIND_SEMI_VOLATILITY").asDouble();
    public static final DoubleField SEMI_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "semiVolatilityNotAnnualised", "SEMI_VOLATILITY_NOT_ANNUAL").asDouble();
    public static final DoubleField BENCH_SEMI_VOLATILITY = FieldFactory.init(builder, "benchSemiVolatility", "POIND_BENCH_SEMI_VOLATILITY").asDouble();
    public static final DoubleField BENCH_SEMI_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "benchSemiVolatilityNotAnnualised", "BENCH_SEMI_VOLAT_NOT_ANNUAL").asDouble();
    public static final DoubleField SEMI_TRACKING_ERROR = FieldFactory.init(builder, "semiTrackingError", "SEMI_TRACKING_ERROR").asDouble();
    public static final DoubleField SEMI_TRACKING_ERROR_NOT_ANNUALISED = FieldFactory.init(builder, "semiTrackingErrorNotAnnualised", "SEMI_TRACK_ERROR_NOT_ANNUAL").asDouble();
    public static final DoubleField PORTF_SKEWNESS = FieldFactory.init(builder, "portfSkewness", "POIND_SKEWNESS").asDouble();
    public static final DoubleField BENCH_SKEWNESS = FieldFactory.init(builder, "benchSkewness", "POIND_BENCH_SKEWNESS").asDouble();
    public static final DoubleField PORTF_KURTOSIS = FieldFactory.init(builder, "portfKurtosis", "POIND_KURTOSIS").asDouble();
    public static final DoubleField BENCH_KURTOSIS = FieldFactory.init(builder, "benchKurtosis", "POIND_BENCH_KURTOSIS").asDouble();
    public static final DoubleField PORTF_JARQUE_BERA_TEST = FieldFactory.init(builder, "portfJarqueBeraTest", "POIND_JARQUE_BERA_TEST").asDouble();
    public static final DoubleField BENCH_JARQUE_BERA_TEST = FieldFactory.init(builder, "benchJarqueBeraTest", "POIND_BENCH_JARQUE_BERA_TEST").asDouble();
    public static final DoubleField SORTINO_RATIO = FieldFactory.init(builder, "sortinoRatio", "POIND_SORTINO_RATIO").asDouble();
    public static final DoubleField PORTF_CALMAR_RATIO = FieldFactory.init(builder, "portfCalmarRatio", "POIND_CALMAR_RATIO").asDouble();
    public static final DoubleField BENCH_CALMAR_RATIO = FieldFactory.init(builder, "benchCalmarRatio", "POIND_BENCH_CALMAR_RATIO").asDouble();
    public static final DoubleField STUTZER_RATIO = FieldFactory.init(builder, "stutzerRatio", "POIND_STUTZER_RATIO").asDouble();
    public static final DoubleField PORTF_OMEGA_RATIO = FieldFactory.init(builder, "portfOmegaRatio", "POIND_OMEGA_RATIO").asDouble();
    public static final DoubleField BENCH_OMEGA_RATIO = FieldFactory.init(builder, "benchOmegaRatio", "POIND_BENCH_OMEGA_RATIO").asDouble();
    public static final DoubleField PORTF_SHARPE_OMEGA_RATIO = FieldFactory.init(builder, "portfSharpeOmegaRatio", "POIND_SHARPE_OMEGA_RATIO").asDouble();
    /**
     * The constant is DRAWDOWN, but the field name is portfDrawdown; code that looks fields up by
     * name must use the portf-prefixed name.
     */
    public static final DoubleField DRAWDOWN = FieldFactory.init(builder, "portfDrawdown", "POIND_DRAWDOWN").asDouble();
    /**
     * Each drawdown, maximum drawdown and maximum loss value is followed by one or more date
     * fields. For example, PORTF_MAX_DRAWDOWN has start, end and recovery dates.
     */
    public static final DateField DRAWDOWN_DATE = FieldFactory.init(builder, "portfDrawdownDate", "POIND_DD_DATE").asDate();
    public static final DoubleField BENCH_DRAWDOWN = FieldFactory.init(builder, "benchDrawdown", "POIND_BENCH_DRAWDOWN").asDouble();
    public static final DateField BENCH_DRAWDOWN_DATE = FieldFactory.init(builder, "benchDrawdownDate", "POIND_BENCH_DD_DATE").asDate();
    public static final DoubleField PORTF_MAX_DRAWDOWN = FieldFactory.init(builder, "portfMaxDrawdown", "POIND_MAX_DRAWDOWN").asDouble();
    public static final DateField PORTF_MAX_DD_START = FieldFactory.init(builder, "portfMaxDrawdownStart", "POIND_MAX_DD_START").asDate();
    public static final DateField PORTF_MAX_DD_END = FieldFactory.init(builder, "portfMaxDrawdownEnd", "POIND_MAX_DD_END").asDate();
    /**
     * The field name ends in Recover and the column in _REC, while the constant ends in RECOVERY;
     * the same pattern repeats for the benchmark at BENCH_MAX_DD_RECOVERY.
     */
    public static final DateField PORTF_MAX_DD_RECOVERY = FieldFactory.init(builder, "portfMaxDrawdownRecover", "POIND_MAX_DD_REC").asDate();
    public static final DoubleField BENCH_MAX_DRAWDOWN = FieldFactory.init(builder, "benchMaxDrawdown", "POIND_BENCH_MAX_DRAWDOWN").asDouble();
    public static final DateField BENCH_MAX_DD_START = FieldFactory.init(builder, "benchMaxDrawdownStart", "POIND_BENCH_MAX_DD_START").asDate();
    public static final DateField BENCH_MAX_DD_END = FieldFactory.init(builder, "benchMaxDrawdownEnd", "POIND_BENCH_MAX_DD_END").asDate();
    public static final DateField BENCH_MAX_DD_RECOVERY = FieldFactory.init(builder, "benchMaxDrawdownRecover", "POIND_BENCH_MAX_DD_REC").asDate();
    public static final DoubleField MAX_LOSS = FieldFactory.init(builder, "maxLoss", "POIND_MAX_LOSS").asDouble();
    public static final DateField MAX_LOSS_DATE = FieldFactory.init(builder, "maxLossDate", "POIND_MAX_LOSS_DATE").asDate();
    public static final DoubleField BENCH_MAX_LOSS = FieldFactory.init(builder, "benchMaxLoss", "POIND_BENCH_MAX_LOSS").asDouble();
    public static final DateField BENCH_MAX_LOSS_DATE = FieldFactory.init(builder, "benchMaxLossDate", "POIND_BENCH_MAX_LOSS_DATE").asDate();
    /**
     * The delay fields are doubles, not dates, so they hold amounts rather than points in time.
     */
    public static final DoubleField DRAWDOWN_DELAY = FieldFactory.init(builder, "drawdownDelay", "POIND_DRAWDOWN_DELAY").asDouble();
    public static final DoubleField BENCH_DRAWDOWN_DELAY = FieldFactory.init(builder, "benchDrawdownDelay", "POIND_BENCH_DRAWDOWN_DELAY").asDouble();
    public static final DoubleField RECOVERY_DELAY = FieldFactory.init(builder, "recoveryDelay", "POIND_RECOVERY_DELAY").asDouble();
    public static final DoubleField BENCH_RECOVERY_DELAY = FieldFactory.init(builder, "benchRecoveryDelay", "POIND_BENCH_RECOVERY_DELAY").asDouble();
    public static final DoubleField ROTATION = FieldFactory.init(builder, "rotation", "POIND_ROTATION").asDouble();
    public static final DoubleField UPSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "upsideMarketCapture", "UPSIDE_MARKET_CAPTURE").asDouble();
    public static final DoubleField DOWNSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "downsideMarketCapture", "DOWNSIDE_MARKET_CAPTURE").asDouble();
    public static final DoubleField PORTF_UPSIDE_DEVIATION = FieldFactory.init(builder, "portfUpsideDeviation", "PORTF_UPSIDE_DEVIATION").asDouble();
    public static final DoubleField PORTF_DOWNSIDE_DEVIATION = FieldFactory.init(builder, "portfDownsideDeviation", "PORTF_DOWNSIDE_DEVIATION").asDouble();
    public static final DoubleField PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "portfDownsideDeviationNotAnnualised", "PORTF_DOWNSIDE_DEV_NOT_ANNUAL").asDouble();
    public static final DoubleField BENCH_UPSIDE_DEVIATION = FieldFactory.init(builder, "benchUpsideDeviation", "BENCH_UPSIDE_DEVIATION").asDouble();
    public static final DoubleField BENCH_DOWNSIDE_DEVIATION = FieldFactory.init(builder, "benchDownsideDeviation", "BENCH_DOWNSIDE_DEVIATION").asDouble();
    public static final DoubleField BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "benchDownsideDeviationNotAnnualised", "BENCH_DOWNSIDE_DEV_NOT_ANNUAL").asDouble();
    public static final DoubleField PORTF_EXCESS_KURTOSIS = FieldFactory.init(builder, "portfExcessKurtosis", "PORTF_EXCESS_KURTOSIS").asDouble();
    public static final DoubleField BENCH_EXCESS_KURTOSIS = FieldFactory.init(builder, "benchExcessKurtosis", "BENCH_EXCESS_KURTOSIS").asDouble();
    public static final DoubleField PORTF_TIME_DISCOUNTED_VOLATILITY = FieldFactory.init(builder, "portfTimeDiscountedVolatility", "PORTF_TIME_DISCOUNTED_VOLAT").asDouble();
    public static final DoubleField BENCH_TIME_DISCOUNTED_VOLATILITY = FieldFactory.init(builder, "benchTimeDiscountedVolatility", "BENCH_TIME_DISCOUNTED_VOLAT").asDouble();
    public static final DoubleField TIME_DISCOUNTED_RELATIVE_VOLATILITY = FieldFactory.init(builder, "timeDiscountedRelativeVolatility", "TIME_DISCOUNTED_REL_VOLAT").asDouble();
    /**
     * The minimum-acceptable-return settings: a nullable soft link to TMarReferenceType plus the
     * annual value in ANNUAL_MAR.
     */
    public static final LinkField MAR_REFERENCE_TYPE = FieldFactory.init(builder, "marReferenceType", "MAR_REFERENCE_TYPE").setNullAllowed(true).asSoftLink(TMarReferenceType.INSTANCE);
    public static final DoubleField ANNUAL_MAR = FieldFactory.init(builder, "annualMar", "ANNUAL_MAR").asDouble();
    /**
     * BACKFILL_USED and B_TO_A_USED are non-null with a false default, both sit in IDX1, and both
     * are exposed by the adapter, so rows computed with and without them stay distinct under that
     * index.
     */
    public static final BooleanField BACKFILL_USED = FieldFactory.init(builder, "backfillUsed", "BACKFILL_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final BooleanField B_TO_A_USED = FieldFactory.init(builder, "bToAUsed", "B_TO_A_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * The only field created with asDateTime; every other date here uses asDate.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();
    /**
     * Non-null with a false default, and it is the leading column of IDX2. It is exposed to
     * callers through getToBeCalculatedField.
     */
    public static final BooleanField TO_BE_RECALCULATED = FieldFactory.init(builder, "toBeRecalculated", "TO_BE_RECALCULATED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    /**
     * A nullable long, unlike the integer ids above; it is the third column of IDX2.
     */
    public static final LongField IMPACT_ID = FieldFactory.init(builder, "impactId", "IMPACT_ID").setNullAllowed(true).asLong();
    /**
     * The risk-free rate is stored both as a nullable link to a CompositeIndexType row and as a
     * separate double value in RISK_FREE_RATE.
     */
    public static final LinkField RISK_FREE_RATE_ID = FieldFactory.init(builder, "riskFreeRateId", "RISK_FREE_RATE_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
    public static final DoubleField RISK_FREE_RATE = FieldFactory.init(builder, "riskFreeRate", "RISK_FREE_RATE").asDouble();
    /**
     * Non-null soft link with a default of 2; it is the last column of IDX1 and is exposed through
     * getValuationTypeField.
     */
    public static final LinkField VALUATION_TYPE_ID = FieldFactory.init(builder, "valuationTypeId", "VALUATION_TYPE_ID").setNullAllowed(false).setDefaultValue(2).asSoftLink(TPerfSettingValuationTypeType.INSTANCE);
    /**
     * Non-null with a false default, but it is neither in an index nor exposed by IndicatorResult.
     */
    public static final BooleanField IS_PARTIAL_PERIOD = FieldFactory.init(builder, "isPartialPeriod", "IS_PARTIAL_PERIOD").setNullAllowed(false).setDefaultValue(false).asBoolean();

    /**
     * Runs after every static field above has been initialised, because it comes after them in
     * textual order, so all constants it references are already registered on the builder.
     */
    static
    {
        // The key must be added before createIndexFromPk, since that index is derived from
        // whatever key the builder holds at that moment.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Fourteen columns, each also exposed by IndicatorResult. Their order here differs from
        // declaration order: CALCUL_DATE comes before REF_ID, and REF_ID before
        // REF_ENTITY_TYPE_ID.
        builder.createIndex("PORTF_OVER_PERIOD_INDIC_IDX1").add(ENTITY_ID).add(ENTITY_TYPE_ID)
               .add(CALCUL_DATE).add(REF_ID).add(REF_ENTITY_TYPE_ID)
               .add(CURRENCY_ID).add(FREQUENCY_ID)
               .add(PERF_FREQUENCY_ID).add(NAV_PRICE_ASSOC_ID)
               .add(NAV_TYPE_ID).add(SOURCE_HOLDING_ID).add(BACKFILL_USED).add(B_TO_A_USED).add(VALUATION_TYPE_ID);
        // Leads with the recalculation flag, followed by entity type, impact id and entity id,
        // which are the same four fields the adapter exposes through getToBeCalculatedField,
        // getEntityTypeIdField, getImpactIdField and getEntityIdField.
        builder.createIndex("PORTF_OVER_PERIOD_INDIC_IDX2").add(TO_BE_RECALCULATED).add(ENTITY_TYPE_ID).add(IMPACT_ID).add(ENTITY_ID);
        // The begin and end date indexes share their first two columns, entity id then entity
        // type, with IDX1, and differ only in the date column that closes them.
        builder.createIndex("IDX_PORTF_OV_PERIOD_IND_BEGIN").add(ENTITY_ID).add(ENTITY_TYPE_ID).add(BEGIN_DATE);
        builder.createIndex("IDX_PORTF_OV_PERIOD_IND_END").add(ENTITY_ID).add(ENTITY_TYPE_ID).add(END_DATE);

        // Attaches a new IndicatorResult to the type under the TotalReturnResult.ID key. Code that
        // holds only the ObjectType can then find the identifying fields without referring to this
        // class.
        INSTANCE.registerAdditionalData(TotalReturnResult.ID, getTotalReturnResult());
        // Only CURRENCY_ID gets a custom stringifier here: a MoLinkStringifier wrapping a
        // CurrencyStringifier for that link.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));
    }

    /**
     * Builds a new adapter on every call. The adapter holds no state of its own, so any two
     * instances return the same fields.
     */
    public static IndicatorResult getTotalReturnResult() {
        return new IndicatorResult();
    }

    /**
     * A stateless adapter that maps each TotalReturnResult accessor onto one of the static field
     * constants of this type.
     */
    private static class IndicatorResult implements TotalReturnResult {

        @Override
        public ObjectType getObjectType() {
            // Returns the type built by the shared builder, so the fields returned by the other
            // getters all belong to it.
            return INSTANCE;
        }

        @Override
        public IntegerField getEntityIdField() {
            return ENTITY_ID;
        }

        @Override
        public LinkField getEntityTypeIdField() {
            return ENTITY_TYPE_ID;
        }

        @Override
        public DateField getBeginDateField() {
            return BEGIN_DATE;
        }

        @Override
        public DateField getEndDateField() {
            return END_DATE;
        }

        @Override
        public DateField getCalculDateField() {
            // The calculation date is the non-null date in IDX1, unlike the begin and end dates
            // returned by the two getters above.
            return CALCUL_DATE;
        }

        @Override
        public LinkField getRefEntityTypeField() {
            // The getter name drops the Id suffix, but it returns the REF_ENTITY_TYPE_ID link.
            return REF_ENTITY_TYPE_ID;
        }

        @Override
        public IntegerField getRefField() {
            // Returns the integer REF_ID, which defaults to -1, and not REF_NAME.
            return REF_ID;
        }

        @Override
        public LinkField getFrequencyField() {
            return FREQUENCY_ID;
        }

        @Override
        public LinkField getPerfFrequencyField() {
            return PERF_FREQUENCY_ID;
        }

        @Override
        public LinkField getPerfCurrencyField() {
            // The performance currency is the single CURRENCY_ID column, the same field that has
            // the custom stringifier.
            return CURRENCY_ID;
        }

        @Override
        public LinkField getNavPriceAssocField() {
            return NAV_PRICE_ASSOC_ID;
        }

        @Override
        public LinkField getNavTypeField() {
            return NAV_TYPE_ID;
        }

        @Override
        public LinkField getSourceHoldingField() {
            return SOURCE_HOLDING_ID;
        }

        /**
         * The fully qualified BooleanField is the same type as the import. The getter name says
         * Calculated, but it returns the TO_BE_RECALCULATED flag.
         */
        @Override
        public com.brabetor.core.metamodel.fields.BooleanField getToBeCalculatedField() {
            return TO_BE_RECALCULATED;
        }

        @Override
        public LongField getImpactIdField() {
            // Returns the nullable long that is the third column of IDX2.
            return IMPACT_ID;
        }

        @Override
        public BooleanField getBackfillUsedField() {
            return BACKFILL_USED;
        }

        @Override
        public BooleanField getBToAUsedField() {
            return B_TO_A_USED;
        }

        @Override
        public LinkField getValuationTypeField() {
            // Returns the non-null soft link whose default is 2 and which closes IDX1.
            return VALUATION_TYPE_ID;
        }

    }
}
