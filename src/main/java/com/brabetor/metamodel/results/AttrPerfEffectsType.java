/*
 * Declares the persistent shape of one performance-attribution result row. It is stored in table
 * ATTR_PERF_ATTRIBUTION under the object type name AttrPerfEffects. Each public static field maps
 * a property name to a column and a field kind through the shared builder, and Java runs these
 * initializers in source order, before the static block. That block then adds the primary key,
 * three indexes and a deferred composite foreign key, and attaches additional data objects to
 * INSTANCE. It also hands groups of fields to ChainingFormulaUtils and pairs portfolio fields with
 * their benchmark twins through LinkPortfolioBenchmark. The nested Result class exposes the
 * identifying columns through the AttrResult interface, so generic code can reach them without
 * naming this class.
 */
package com.brabetor.metamodel.results;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValidationStatusType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;
import com.brabetor.metamodel.typology.internaltypology.TIsAggregatedType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * Holds no instance state; everything is static metadata built once at class initialization. The
 * first read of INSTANCE or of any field, none of which are compile-time constants, therefore runs
 * every initializer below and then the static block.
 */
public class AttrPerfEffectsType {
    /**
     * Shared by every field declaration and by the static block. The table name and the RESULTS
     * documentation category are set here, once, before any field is added through init.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrPerfEffects").setTableName("ATTR_PERF_ATTRIBUTION").asDocumentable(DocCategory.RESULTS);
    /**
     * Taken from the builder before any field is declared. The static block later attaches
     * additional data to this same object, and Result.getObjectType returns it.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared not nullable and is the only field passed to addKey in the static block, so it is
     * the whole primary key.
     */
    public static final LongField ID = init(builder, "id", "ATGAI_ID").setNullAllowed(false).asLong();
    /**
     * Leading column of both date indexes and of no other index; Result.getPortfolioField returns
     * it.
     */
    public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField BENCH_ID = init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
    /**
     * Nullable soft link to ATTRInstrRefType. Together with ATINS_RELEASE_NUMBER it forms the
     * composite foreign key added in postInit, whose target columns are ATTRInstrumentType.ID and
     * ATTRInstrumentType.RELEASE_NUMBER.
     */
    public static final LinkField INSTRUMENT_ID = init(builder, "instrumentId", "ATINS_ID").setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);
    /**
     * Second column of the instrument foreign key. Its chaining rule is registerCopyFirstFound,
     * shared with HEDGING_ASSET_TYPE, and Result.getInstrReleaseNumberField returns it.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
    /**
     * Nullable soft link to the same reference type as INSTRUMENT_ID, exposed through
     * Result.getHeadStockIdField next to the IS_HEAD_STOCK flag.
     */
    public static final LinkField HEAD_STOCK_ID = init(builder, "headStockId", "ATINS_HEAD_STOCK_ID").setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);
    /**
     * Chained with registerLogicalOr in the static block, whereas the other boolean flag, IS_CASH,
     * uses registerLogicalAnd.
     */
    public static final BooleanField IS_HEAD_STOCK = init(builder, "isHeadStock", "IS_HEAD_STOCK").asBoolean();
    /**
     * Not nullable; it sits third in PERF_ATTRIB_CALCUL_DATE_IDX, after portfolio and
     * configuration.
     */
    public final static DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
    /**
     * Nullable soft link. The static block registers USER_DEFINED_GROUP_ID as its fallback link,
     * and both appear at the tail of the two date indexes.
     */
    public static final LinkField UD_SEGMENT_ID = init(builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true).asSoftLink(UdSegmentType.INSTANCE);
    /**
     * Besides its place in both composite indexes, it has its own single-column index,
     * ATTR_PERF_ATTRIB_PERF_IDX.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
    public static final DateField ATTRIB_DATE = init(builder, "attribDate", "ATGAI_ATTRIB_DATE").asDate();
    /**
     * Not nullable and declared with default value 1. It appears in both date indexes, is chained
     * with registerCopyLastFound, and is what Result.getConfigurationField returns.
     */
    public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
    public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
    /**
     * BEGIN_DATE and END_DATE are both not nullable. END_DATE is the third column of
     * PERF_ATTRIB_END_DATE_IDX and BEGIN_DATE its last.
     */
    public final static DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public final static DateField END_DATE = init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();
    public static final BooleanField IS_ELEMENTARY = init(builder, "isElementary", "IS_ELEMENTARY").asBoolean();
    /**
     * Nullable soft link to PortfolioType with an explicit null default, unlike PORTF_CONFIG_ID's
     * default of 1. It is chained with registerCopyLastFound and returned by
     * Result.getChildPortfolioField.
     */
    public static final LinkField CHILD_PORTF_ID = init(builder, "childPortfId", "ATPTF_CMP_ID").setNullAllowed(true).setDefaultValue(null).asSoftLink(PortfolioType.INSTANCE);
    /**
     * The portfolio weights, returns and contributions from here on are built with
     * DoubleFormat.PERCENT. The plain asDouble fields further down (market values, transactions,
     * turnover, free values) get no format argument.
     */
    public final static DoubleField PORTF_WEIGHTING = init(builder, "portfWeighting", "ATGAI_PORTF_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_BEGIN_WEIGHTING = init(builder, "portfBeginWeighting", "PORTF_BEGIN_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_END_WEIGHTING = init(builder, "portfEndWeighting", "PORTF_END_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_PERF = init(builder, "portfPerf", "ATGAI_PORTF_PERF").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_CONTRIB = init(builder, "portfContrib", "ATGAI_PORTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_INSTR_PERF = init(builder, "portfInstrPerf", "ATGAI_PORTF_INSTR_PERF").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_INSTR_CONTRIB = init(builder, "portfInstrContrib", "ATGAI_PORTF_INSTR_CONTRIB").asDouble(DoubleFormat.PERCENT);

    /**
     * Benchmark counterparts of the portfolio block above. Most of these weighting, performance
     * and contribution fields are paired with their portfolio twin through LinkPortfolioBenchmark
     * in the static block.
     */
    public final static DoubleField BENCH_WEIGHTING = init(builder, "benchWeighting", "ATGAI_BENCH_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_BEGIN_WEIGHTING = init(builder, "benchBeginWeighting", "BENCH_BEGIN_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_END_WEIGHTING = init(builder, "benchEndWeighting", "BENCH_END_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    /**
     * Gets a dedicated rule, registerExcessWeight, instead of joining the weighting groups handed
     * to registerRepositoryAverage, registerAtBegin or registerAtEnd.
     */
    public final static DoubleField EXCESS_WEIGHT = init(builder, "excessWeight", "EXCESS_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_PERF = init(builder, "benchPerf", "ATGAI_BENCH_PERF").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_CONTRIB = init(builder, "benchContrib", "ATGAI_BENCH_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_INSTR_PERF = init(builder, "benchInstrPerf", "ATGAI_BENCH_INSTR_PERF").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_INSTR_CONTRIB = init(builder, "benchInstrContrib", "ATGAI_BENCH_INSTR_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_PERF_PUB = init(builder, "benchPerfPub", "ATGAI_BENCH_PERF_PUB").asDouble(DoubleFormat.PERCENT);
    /**
     * Fields with the ABS suffix go to registerAbsEffect and their relative counterparts further
     * down to registerRelEffect. A new effect field has to go to the call matching its kind, since
     * each group uses a different ChainingFormulaUtils method.
     */
    public final static DoubleField CURRENCY_EFFECT_ABS = init(builder, "currencyEffectAbs", "ATGAI_CUR_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField ASSET_ALLOCATION_ABS = init(builder, "assetAllocationAbs", "ATGAI_ASSET_ALLOCATION_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField STOCK_PICKING_ABS = init(builder, "stockPickingAbs", "ATGAI_STOCK_PICKING_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField ASSET_ALLOCATION_INSTR_ABS = init(builder, "assetAllocationInstrAbs", "ASSET_ALLOCATION_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField STOCK_PICKING_INSTR_ABS = init(builder, "stockPickingInstrAbs", "STOCK_PICKING_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField INTERACTION_ABS = init(builder, "interactionAbs", "ATGAI_INTERACTION_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField EXCESS_RETURN_ABS = init(builder, "excessReturnAbs", "ATGAI_EXCESS_RETURN_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField EXCESS_RETURN_INSTR_ABS = init(builder, "excessReturnInstrAbs", "EXCESS_RETURN_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    /**
     * PORTF_REL_WEIGHTING and BENCH_REL_WEIGHTING are registered as repository averages. The
     * relative contributions next to them each get a dedicated portfolio or benchmark
     * relative-contribution rule.
     */
    public final static DoubleField PORTF_REL_WEIGHTING = init(builder, "portfRelWeighting", "ATGAI_PORTF_REL_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_REL_CONTRIB = init(builder, "portfRelContrib", "ATGAI_PORTF_REL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_INSTR_REL_CONTRIB = init(builder, "portfInstrRelContrib", "ATGAI_PORTF_INSTR_REL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_REL_WEIGHTING = init(builder, "benchRelWeighting", "ATGAI_BENCH_REL_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_REL_CONTRIB = init(builder, "benchRelContrib", "ATGAI_BENCH_REL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_INSTR_REL_CONTRIB = init(builder, "benchInstrRelContrib", "ATGAI_BENCH_INSTR_REL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CURRENCY_EFFECT = init(builder, "currencyEffect", "ATGAI_CUR_EFFECT").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField ASSET_ALLOCATION = init(builder, "assetAllocation", "ATGAI_ASSET_ALLOCATION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField ASSET_ALLOCATION_INSTR = init(builder, "assetAllocationInstr", "ASSET_ALLOCATION_INSTR").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField STOCK_PICKING = init(builder, "stockPicking", "ATGAI_STOCK_PICKING").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField STOCK_PICKING_INSTR = init(builder, "stockPickingInstr", "STOCK_PICKING_INSTR").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField INTERACTION = init(builder, "interaction", "ATGAI_INTERACTION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField EXCESS_RETURN = init(builder, "excessReturn", "ATGAI_EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField EXCESS_RETURN_INSTR = init(builder, "excessReturnInstr", "EXCESS_RETURN_INSTR").asDouble(DoubleFormat.PERCENT);
    /**
     * These hierarchical effects carry no ABS suffix but are still handed to registerAbsEffect,
     * and none of them appears in registerRelEffect.
     */
    public final static DoubleField ASSET_ALLOCATION_HIERA = init(builder, "assetAllocationHiera", "ATGAI_ASSET_ALLOCATION_HIERA").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField STOCK_PICKING_HIERA = init(builder, "stockPickingHiera", "ATGAI_STOCK_PICKING_HIERA").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField INTERACTION_HIERA = init(builder, "interactionHiera", "ATGAI_INTERACTION_HIERA").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CURRENCY_EFFECT_HIERA = init(builder, "currencyEffectHiera", "ATGAI_CUR_EFFECT_HIERA").asDouble(DoubleFormat.PERCENT);
    /**
     * Amounts, not percentages, so no DoubleFormat is given. BEGIN_MARKET_VALUE goes to
     * registerAtBegin, END_MARKET_VALUE to registerAtEnd, and the two averages to
     * registerRepositoryAverage.
     */
    public final static DoubleField BEGIN_MARKET_VALUE = init(builder, "beginMarketValue", "ATGAI_BEGIN_MARKET_VALUE").asDouble();
    public final static DoubleField AVG_BEGIN_MARKET_VALUE = init(builder, "avgBeginMarketValue", "ATGAI_AVG_BEGIN_MARKET_VALUE").asDouble();
    public final static DoubleField END_MARKET_VALUE = init(builder, "endMarketValue", "ATGAI_END_MARKET_VALUE").asDouble();
    /**
     * The five transaction amounts and PROFIT_AND_LOSS form the registerSum group, while
     * PORTF_TURNOVER has its own registerTurnover rule.
     */
    public final static DoubleField SELL_TRANSACTIONS = init(builder, "sellTransactions", "ATGAI_SELL_TRANSACTIONS").asDouble();
    public final static DoubleField INCOME_TRANSACTIONS = init(builder, "incomeTransactions", "ATGAI_INCOME_TRANSACTIONS").asDouble();
    public final static DoubleField PURCHASE_TRANSACTIONS = init(builder, "purchaseTransactions", "ATGAI_PURCHASE_TRANSACTIONS").asDouble();
    public final static DoubleField PORTF_TURNOVER = init(builder, "portfTurnover", "ATGAI_PORTF_TURNOVER").asDouble();
    public final static DoubleField AVG_TURNOVER_BEGIN_MARKET_VALUE = init(builder, "avgTurnoverBeginMarketValue", "ATGAI_AVG_TURNOVER_BMV").asDouble();
    /**
     * Combined with registerLogicalAnd, the opposite of IS_HEAD_STOCK, which uses
     * registerLogicalOr.
     */
    public final static BooleanField IS_CASH = init(builder, "isCash", "ATGAI_IS_CASH").asBoolean();
    public final static DoubleField OTHER_TRANSACTIONS = init(builder, "otherTransactions", "ATGAI_OTHER_TRANSACTIONS").asDouble();
    public final static DoubleField TRANSFER_TRANSACTIONS = init(builder, "transferTransactions", "ATGAI_TRANSFER_TRANSACTIONS").asDouble();
    public final static DoubleField PROFIT_AND_LOSS = init(builder, "profitAndLoss", "ATGAI_PROFIT_AND_LOSS").asDouble();
    /**
     * The two plain modified-duration fields and the two BEGIN variants go to registerAtBegin, and
     * the END variants to registerAtEnd. Each portfolio duration is paired with the benchmark
     * duration of the same kind.
     */
    public final static DoubleField PORTF_MODIFIED_DURATION = init(builder, "portfModifiedDuration", "ATGAI_PORTF_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_BEGIN_MODIFIED_DURATION = init(builder, "portfBeginModifiedDuration", "PORTF_BEGIN_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_END_MODIFIED_DURATION = init(builder, "portfEndModifiedDuration", "PORTF_END_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_MODIFIED_DURATION = init(builder, "benchModifiedDuration", "ATGAI_BENCH_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_BEGIN_MODIFIED_DURATION = init(builder, "benchBeginModifiedDuration", "BENCH_BEGIN_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_END_MODIFIED_DURATION = init(builder, "benchEndModifiedDuration", "BENCH_END_MODIFIED_DURATION").asDouble(DoubleFormat.PERCENT);
    public final static LinkField VALIDATION_STATUS_ID = init(builder, "validationStatusId", "VALIDATION_STATUS_ID").setNullAllowed(true).asLink(TValidationStatusType.INSTANCE);
    /**
     * The six portfolio currency-return components here and the six benchmark ones below all go to
     * registerFilteredReturn. Each portfolio component is paired with the benchmark component of
     * the same name through LinkPortfolioBenchmark.
     */
    public final static DoubleField PORTF_PERF_CURRENCY = init(builder, "portfPerfCurrency", "ATGAI_PTF_PERF_CCY").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_SPOT_RETURN = init(builder, "portfSpotReturn", "PORTF_SPOT_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_FORWARD_PREMIUM = init(builder, "portfForwardPremium", "PORTF_FORWARD_PREMIUM").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_CURRENCY_SURPRISE = init(builder, "portfCurrencySurprise", "PORTF_CURRENCY_SURPRISE").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_RESIDUAL_CCY_RETURN = init(builder, "portfResidualCurrencyReturn", "PORTF_RESIDUAL_CCY_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_EXPECT_HEDGED_RETURN = init(builder, "portfExpectedHedgedReturn", "PORTF_EXPECT_HEDGED_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_PERF_CURRENCY = init(builder, "benchPerfCurrency", "ATGAI_BENCH_PERF_CCY").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_SPOT_RETURN = init(builder, "benchSpotReturn", "BENCH_SPOT_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_FORWARD_PREMIUM = init(builder, "benchForwardPremium", "BENCH_FORWARD_PREMIUM").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_CURRENCY_SURPRISE = init(builder, "benchCurrencySurprise", "BENCH_CURRENCY_SURPRISE").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_RESIDUAL_CCY_RETURN = init(builder, "benchResidualCurrencyReturn", "BENCH_RESIDUAL_CCY_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_EXPECT_HEDGED_RETURN = init(builder, "benchExpectedHedgedReturn", "BENCH_EXPECT_HEDGED_RETURN").asDouble(DoubleFormat.PERCENT);

    /**
     * Both buy-and-hold returns are registered as filtered returns and have no benchmark pairing
     * in the static block.
     */
    public final static DoubleField PORTF_PERF_BUY_HOLD = init(builder, "portfPerfBuyHold", "ATGAI_PTF_PERF_BUY_HOLD").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField PORTF_PERF_BUY_HOLD_INSTR = init(builder, "portfPerfBuyHoldInstr", "ATGAI_PTF_PERF_BUY_HOLD_INSTR").asDouble(DoubleFormat.PERCENT);

    /**
     * The period market weightings and both relative market weights go to
     * registerRepositoryAverage. The BEGIN variants go to registerAtBegin and the END variants to
     * registerAtEnd.
     */
    public static final DoubleField PORTF_MARKET_WEIGHTING = init(builder, "portfMarketWeighting", "ATGAI_PORTF_MARKET_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_MARKET_BEGIN_WEIGHTING = init(builder, "portfMarketBeginWeighting", "PORTF_MARKET_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_MARKET_END_WEIGHTING = init(builder, "portfMarketEndWeighting", "PORTF_MARKET_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_MARKET_WEIGHTING = init(builder, "benchMarketWeighting", "ATGAI_BENCH_MARKET_WEIGHTING").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_MARKET_BEGIN_WEIGHTING = init(builder, "benchMarketBeginWeighting", "BENCH_MARKET_BEGIN_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_MARKET_END_WEIGHTING = init(builder, "benchMarketEndWeighting", "BENCH_MARKET_END_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_REL_MARKET_WEIGHT = init(builder, "portfRelMarketWeight", "ATGAI_PORTF_REL_MARKET_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_REL_MARKET_WEIGHT = init(builder, "benchRelMarketWeight", "ATGAI_BENCH_REL_MARKET_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * From here the property name strings (marketXsAbs, currencyXsAbs, curTradingEffectAbs) differ
     * from the constant names. Code addressing a field by its property name has to use the string
     * given to init.
     */
    public final static DoubleField MARKET_EXCESS_RETURN_ABS = init(builder, "marketXsAbs", "ATGAI_MARKET_XS_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CURRENCY_EXCESS_RETURN_ABS = init(builder, "currencyXsAbs", "ATGAI_CURRENCY_XS_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CURRENCY_TRADING_EFFECT_ABS = init(builder, "curTradingEffectAbs", "ATGAI_CUR_TRADING_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField MARKET_EXCESS_RETURN = init(builder, "marketExcessReturn", "ATGAI_MARKET_EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CURRENCY_EXCESS_RETURN = init(builder, "currencyExcessReturn", "ATGAI_CURRENCY_EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CURRENCY_TRADING_EFFECT = init(builder, "curTradingEffect", "ATGAI_CUR_TRADING_EFFECT").asDouble(DoubleFormat.PERCENT);

    /**
     * The risk-free-rate and risk-premium performances are filtered returns. Each of the four
     * contributions below has its own rule, split into portfolio or benchmark and absolute or
     * relative.
     */
    public static final DoubleField PORTF_RFR_PERF = init(builder, "portfRfrPerf", "ATGAI_PORTF_RFR_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_RFR_PERF = init(builder, "benchRfrPerf", "ATGAI_BENCH_RFR_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_RFR_CONTRIB = init(builder, "portfRfrContrib", "ATGAI_PORTF_RFR_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_RFR_CONTRIB = init(builder, "benchRfrContrib", "ATGAI_BENCH_RFR_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_REL_RFR_CONTRIB = init(builder, "portfRelRfrContrib", "ATGAI_PORTF_REL_RFR_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_REL_RFR_CONTRIB = init(builder, "benchRelRfrContrib", "ATGAI_BENCH_REL_RFR_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_RISK_PREMIUM_PERF = init(builder, "portfRiskPremiumPerf", "ATGAI_PORTF_RISK_PREMIUM_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_RISK_PREMIUM_PERF = init(builder, "benchRiskPremiumPerf", "ATGAI_BENCH_RISK_PREMIUM_PERF").asDouble(DoubleFormat.PERCENT);

    /**
     * FIF_RESIDUAL_EFFECT_ABS and FIF_REL_RESIDUAL_EFFECT each have a dedicated residual rule. The
     * instrument-level FIF_RESIDUAL_INSTR_ABS and FIF_RESIDUAL_INSTR are passed along with
     * PORTF_INSTR_CONTRIB and PORTF_INSTR_REL_CONTRIB to the local portfolio contribution rules.
     */
    public static final DoubleField FIF_RESIDUAL_EFFECT_ABS = init(builder, "fifResidualEffectAbs", "ATGAI_FIF_RESIDUAL_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FIF_REL_RESIDUAL_EFFECT = init(builder, "fifRelResidualEffect", "FIF_REL_RESIDUAL_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FIF_RESIDUAL_INSTR_ABS = init(builder, "fifResidualInstrAbs", "FIF_RESIDUAL_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField FIF_RESIDUAL_INSTR = init(builder, "fifResidualInstr", "FIF_RESIDUAL_INSTR").asDouble(DoubleFormat.PERCENT);
    /**
     * The two absolute valuation effects join registerAbsEffect and the two relative ones join
     * registerRelEffect.
     */
    public static final DoubleField BENCH_VALO_EFFECT_ABS = init(builder, "benchValoEffectAbs", "ATGAI_BENCH_VALO_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_VALO_EFFECT_INSTR_ABS = init(builder, "benchValoEffectInstrAbs", "BENCH_VALO_EFFECT_INSTR_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_VALO_EFFECT = init(builder, "benchValoEffect", "ATGAI_BENCH_VALO_EFFECT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_VALO_EFFECT_INSTR = init(builder, "benchValoEffectInstr", "BENCH_VALO_EFFECT_INSTR").asDouble(DoubleFormat.PERCENT);
    public static final LinkField XTREM_CASE = init(builder, "xtremCase", "ATGAI_XTREM_CASE_ID").setNullAllowed(true).asSoftLink(TXtremCaseType.INSTANCE);
    /**
     * Nullable soft link chained with registerMixedChaining. The id of TIsAggregatedType.MO_MIXED
     * is passed as the value that rule works with.
     */
    public static final LinkField IS_AGGREGATED = init(builder, "isAggregated", "ATGAI_IS_AGGREGATED").setNullAllowed(true).asSoftLink(TIsAggregatedType.INSTANCE);
    /**
     * Nullable link to TCurrencyType. The static block registers a MoLinkStringifier wrapping
     * CurrencyIsoCodeStringifier for it, and it is chained with registerCopyLastFound.
     */
    public static final LinkField CLASS_CURRENCY_ID = init(builder, "classCurrencyId", "CLASS_CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    public static final DoubleField PURE_CURRENCY_EFFECT_ABS = init(builder, "pureCurrencyEffectAbs", "PURE_CURRENCY_EFFECT_ABS").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PURE_CURRENCY_EFFECT = init(builder, "pureCurrencyEffect", "PURE_CURRENCY_EFFECT").asDouble(DoubleFormat.PERCENT);
    /**
     * All four decomposed benchmark performances, relative ones included, are filtered returns,
     * not effects.
     */
    public static final DoubleField DECOMPOSED_BENCH_PERF = init(builder, "decomposedBenchPerf", "DECOMPOSED_BENCH_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DECOMPOSED_BENCH_INSTR_PERF = init(builder, "decomposedBenchInstrPerf", "DECOMPOSED_BENCH_INSTR_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DECOMPOSED_BENCH_PERF_REL = init(builder, "decomposedBenchPerfRel", "DECOMPOSED_BENCH_PERF_REL").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DECOMPOSED_BENCH_INSTR_PERF_REL = init(builder, "decompBenchInstrPerfRel", "DECOMP_BENCH_INSTR_PERF_REL").asDouble(DoubleFormat.PERCENT);
    /**
     * The income and capital returns are filtered returns. Their contributions go to
     * registerAbsContribPortfolio or registerAbsContribBenchmark together with PORTF_CONTRIB or
     * BENCH_CONTRIB.
     */
    public final static DoubleField INCOME_RETURN = init(builder, "incomeReturn", "INCOME_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField INCOME_CONTRIB = init(builder, "incomeContrib", "INCOME_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CAPITAL_RETURN = init(builder, "capitalReturn", "CAPITAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CAPITAL_CONTRIB = init(builder, "capitalContrib", "CAPITAL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_INCOME_RETURN = init(builder, "benchIncomeReturn", "BENCH_INCOME_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_INCOME_CONTRIB = init(builder, "benchIncomeContrib", "BENCH_INCOME_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_CAPITAL_RETURN = init(builder, "benchCapitalReturn", "BENCH_CAPITAL_RETURN").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField BENCH_CAPITAL_CONTRIB = init(builder, "benchCapitalContrib", "BENCH_CAPITAL_CONTRIB").asDouble(DoubleFormat.PERCENT);
    /**
     * The absolute discrepancy is registered with the absolute effects, the relative one with the
     * relative effects.
     */
    public final static DoubleField CONTRIB_DISCREPANCY_ABS = init(builder, "contribDiscrepancyAbs", "CONTRIB_DISCREPANCY_ABS").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField CONTRIB_DISCREPANCY_REL = init(builder, "contribDiscrepancyRel", "CONTRIB_DISCREPANCY_REL").asDouble(DoubleFormat.PERCENT);
    /**
     * The last member of the registerFilteredReturn group.
     */
    public final static DoubleField MUTUAL_FUND_FEES = init(builder, "mutualFundFees", "MUTUAL_FUND_FEES").asDouble(DoubleFormat.PERCENT);

    /**
     * Nullable soft link; like ATINS_RELEASE_NUMBER it is chained with registerCopyFirstFound.
     */
    public static final LinkField HEDGING_ASSET_TYPE = init(builder, "hedgingAssetType", "HEDGING_ASSET_TYPE").setNullAllowed(true).asSoftLink(TInstrHedgedAssetStatusType.INSTANCE);
    /**
     * The portfolio currency and hedged contributions share registerAbsContribPortfolio with
     * PORTF_CONTRIB. The two hedged relative weights in the currency sector are repository
     * averages.
     */
    public static final DoubleField PORTF_CURRENCY_CONTRIB = init(builder, "portfCurrencyContrib", "PORTF_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_SPOT_CONTRIB = init(builder, "portfSpotContrib", "PORTF_SPOT_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_FWD_PREMIUM_CONTRIB = init(builder, "portfForwardPremiumContrib", "PORTF_FWD_PREMIUM_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_CCY_SURPRISE_CONTRIB = init(builder, "portfCurrencySurpriseContrib", "PORTF_CCY_SURPRISE_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_RESIDUAL_CCY_CONTRIB = init(builder, "portfResidualCurrencyContrib", "PORTF_RESIDUAL_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_EXPECT_HEDGED_CONTRIB = init(builder, "portfExpectedHedgedContrib", "PORTF_EXPECT_HEDGED_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_HEDGED_CURRENCY_CONTRIB = init(builder, "portfHedgedCurrencyContrib", "PORTF_HEDGED_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR = init(builder, "portfHedgedRelWeightInCcySector", "PORTF_HEDGED_REL_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_CURRENCY_CONTRIB = init(builder, "benchCurrencyContrib", "BENCH_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_SPOT_CONTRIB = init(builder, "benchSpotContrib", "BENCH_SPOT_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_FWD_PREMIUM_CONTRIB = init(builder, "benchForwardPremiumContrib", "BENCH_FWD_PREMIUM_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_CCY_SURPRISE_CONTRIB = init(builder, "benchCurrencySurpriseContrib", "BENCH_CCY_SURPRISE_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_RESIDUAL_CCY_CONTRIB = init(builder, "benchResidualCurrencyContrib", "BENCH_RESIDUAL_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_EXPECT_HEDGED_CONTRIB = init(builder, "benchExpectedHedgedContrib", "BENCH_EXPECT_HEDGED_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_HEDGED_CURRENCY_CONTRIB = init(builder, "benchHedgedCurrencyContrib", "BENCH_HEDGED_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BENCH_HEDGED_REL_WEIGHT_IN_CCY_SECTOR = init(builder, "benchHedgedRelWeightInCcySector", "BENCH_HEDGED_REL_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Despite the contribution names, both excess currency contributions are handed to
     * registerAbsEffect, not to a contribution rule.
     */
    public final static DoubleField EXCESS_CURRENCY_CONTRIB_ABS = init(builder, "excessCurrencyContrib", "EXCESS_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public final static DoubleField EXCESS_HEDGED_CURRENCY_CONTRIB_ABS = init(builder, "excessHedgedCurrencyContrib", "EXCESS_HEDGED_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

    /**
     * Fifteen plain double slots, FREE_VALUE_1 to FREE_VALUE_15, whose column names repeat the
     * constant names.
     */
    public static final DoubleField FREE_VALUE_1 = init(builder, "freeValue1", "FREE_VALUE_1").asDouble();
    public static final DoubleField FREE_VALUE_2 = init(builder, "freeValue2", "FREE_VALUE_2").asDouble();
    public static final DoubleField FREE_VALUE_3 = init(builder, "freeValue3", "FREE_VALUE_3").asDouble();
    public static final DoubleField FREE_VALUE_4 = init(builder, "freeValue4", "FREE_VALUE_4").asDouble();
    public static final DoubleField FREE_VALUE_5 = init(builder, "freeValue5", "FREE_VALUE_5").asDouble();
    public static final DoubleField FREE_VALUE_6 = init(builder, "freeValue6", "FREE_VALUE_6").asDouble();
    public static final DoubleField FREE_VALUE_7 = init(builder, "freeValue7", "FREE_VALUE_7").asDouble();
    public static final DoubleField FREE_VALUE_8 = init(builder, "freeValue8", "FREE_VALUE_8").asDouble();
    public static final DoubleField FREE_VALUE_9 = init(builder, "freeValue9", "FREE_VALUE_9").asDouble();
    public static final DoubleField FREE_VALUE_10 = init(builder, "freeValue10", "FREE_VALUE_10").asDouble();
    public static final DoubleField FREE_VALUE_11 = init(builder, "freeValue11", "FREE_VALUE_11").asDouble();
    public static final DoubleField FREE_VALUE_12 = init(builder, "freeValue12", "FREE_VALUE_12").asDouble();
    public static final DoubleField FREE_VALUE_13 = init(builder, "freeValue13", "FREE_VALUE_13").asDouble();
    public static final DoubleField FREE_VALUE_14 = init(builder, "freeValue14", "FREE_VALUE_14").asDouble();
    public static final DoubleField FREE_VALUE_15 = init(builder, "freeValue15", "FREE_VALUE_15").asDouble();
    /**
     * Nullable link to TechUserType. It is chained with registerCopyLastFound and returned by
     * Result.getUserField.
     */
    public static final LinkField ATTRIB_USER_ID = init(builder, "attribUserId", "ATTRIB_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * The only field built with asDateTime instead of asDate. It has its own registerRunningDate
     * rule.
     */
    public final static DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    static {
        // Runs after every field initializer above, because Java executes static initializers in
        // source order. Moved above the declarations, this block would see the referenced fields
        // still null.
        builder.addKey(ID);
        // Placed after addKey, so the key already holds ID when the index is derived from it.
        builder.createIndexFromPk();
        // Column order follows the add calls: portfolio, configuration, calculation date,
        // frequency, segment, group. Queries filtering on a leading prefix, such as portfolio plus
        // configuration plus calculation date, match its order.
        builder.createIndex("PERF_ATTRIB_CALCUL_DATE_IDX").add(PORTFOLIO_ID).add(PORTF_CONFIG_ID).add(CALCUL_DATE).add(FREQUENCY_ID).add(UD_SEGMENT_ID).add(USER_DEFINED_GROUP_ID);
        // Same filter columns, but led by portfolio and frequency, then END_DATE, with BEGIN_DATE
        // appended last.
        builder.createIndex("PERF_ATTRIB_END_DATE_IDX").add(PORTFOLIO_ID).add(FREQUENCY_ID).add(END_DATE).add(PORTF_CONFIG_ID).add(UD_SEGMENT_ID).add(USER_DEFINED_GROUP_ID).add(BEGIN_DATE);
        builder.createIndex("ATTR_PERF_ATTRIB_PERF_IDX").add(USER_DEFINED_GROUP_ID);
        // Pairs the segment link with the user-defined group link, in that argument order.
        FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);
        // Replaces the default rendering of the class currency link with one built on
        // CurrencyIsoCodeStringifier, wrapped in a MoLinkStringifier bound to the same field.
        FieldStringifiers.registerStringifier(CLASS_CURRENCY_ID, new MoLinkStringifier(CLASS_CURRENCY_ID, new CurrencyIsoCodeStringifier()));
        // Passed as a callback, so the foreign key and the first read of ATTRInstrumentType's
        // static fields, which loads that class, happen only when the builder runs it, not during
        // this class's own initialization.
        builder.postInit(() -> {
            // Composite key matched pairwise: INSTRUMENT_ID to ATTRInstrumentType.ID and
            // ATINS_RELEASE_NUMBER to ATTRInstrumentType.RELEASE_NUMBER. The order of the add
            // calls keeps each local column beside its target.
            builder.createForeignKey("FK_ATTR_PER_PERF_ATT__ATTR_IN2")
                .add(INSTRUMENT_ID, ATTRInstrumentType.ID)
                .add(ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER);
        });
        // Registers the single Result instance under AttrResult.ID. The two EQABrinson objects
        // below are registered under their own ID constants.
        INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
        INSTANCE.registerAdditionalData(EQABrinsonInputData.ID, new EQABrinsonInputData());
        INSTANCE.registerAdditionalData(EQABrinsonResultData.ID, new EQABrinsonResultData());

        // Each ChainingFormulaUtils call below assigns the listed fields to the rule named by the
        // method. A new result field must be added to the matching call, or this class gives it no
        // rule.
        ChainingFormulaUtils.registerRepositoryAverage(AVG_BEGIN_MARKET_VALUE, AVG_TURNOVER_BEGIN_MARKET_VALUE, PORTF_REL_WEIGHTING, PORTF_WEIGHTING, BENCH_REL_WEIGHTING,
            BENCH_WEIGHTING, PORTF_MARKET_WEIGHTING, BENCH_MARKET_WEIGHTING, PORTF_REL_MARKET_WEIGHT, BENCH_REL_MARKET_WEIGHT,
            PORTF_HEDGED_REL_WEIGHT_IN_CCY_SECTOR, BENCH_HEDGED_REL_WEIGHT_IN_CCY_SECTOR);
        // The largest group covers portfolio and benchmark returns at total and instrument level.
        // It includes the decomposed benchmark returns, buy-and-hold, currency-return components,
        // risk-free and risk-premium performances, and fees.
        ChainingFormulaUtils.registerFilteredReturn(PORTF_PERF, INCOME_RETURN, CAPITAL_RETURN, PORTF_INSTR_PERF, BENCH_PERF, BENCH_INCOME_RETURN, BENCH_CAPITAL_RETURN,
            BENCH_INSTR_PERF, DECOMPOSED_BENCH_PERF, DECOMPOSED_BENCH_PERF_REL, DECOMPOSED_BENCH_INSTR_PERF, DECOMPOSED_BENCH_INSTR_PERF_REL,
            PORTF_PERF_BUY_HOLD_INSTR, PORTF_PERF_BUY_HOLD,
            BENCH_PERF_CURRENCY, BENCH_SPOT_RETURN, BENCH_FORWARD_PREMIUM, BENCH_CURRENCY_SURPRISE, BENCH_RESIDUAL_CCY_RETURN, BENCH_EXPECT_HEDGED_RETURN,
            PORTF_PERF_CURRENCY, PORTF_SPOT_RETURN, PORTF_FORWARD_PREMIUM, PORTF_CURRENCY_SURPRISE, PORTF_RESIDUAL_CCY_RETURN, PORTF_EXPECT_HEDGED_RETURN,
            PORTF_RFR_PERF, BENCH_RFR_PERF,
            PORTF_RISK_PREMIUM_PERF, BENCH_RISK_PREMIUM_PERF,
            MUTUAL_FUND_FEES);
        // Absolute effects. This group includes the hierarchical effects, the benchmark valuation
        // effects and the two excess currency contributions, none of which has the ABS suffix in
        // every case.
        ChainingFormulaUtils.registerAbsEffect(ASSET_ALLOCATION_INSTR_ABS, STOCK_PICKING_INSTR_ABS, PURE_CURRENCY_EFFECT_ABS, ASSET_ALLOCATION_ABS, STOCK_PICKING_ABS,
            INTERACTION_ABS, EXCESS_RETURN_ABS, CURRENCY_EFFECT_ABS, EXCESS_RETURN_INSTR_ABS, CONTRIB_DISCREPANCY_ABS,
            MARKET_EXCESS_RETURN_ABS, CURRENCY_EXCESS_RETURN_ABS, CURRENCY_TRADING_EFFECT_ABS, ASSET_ALLOCATION_HIERA, STOCK_PICKING_HIERA,
            INTERACTION_HIERA, CURRENCY_EFFECT_HIERA, BENCH_VALO_EFFECT_ABS, BENCH_VALO_EFFECT_INSTR_ABS,
            EXCESS_CURRENCY_CONTRIB_ABS, EXCESS_HEDGED_CURRENCY_CONTRIB_ABS);
        ChainingFormulaUtils.registerAbsFifResidual(FIF_RESIDUAL_EFFECT_ABS);
        ChainingFormulaUtils.registerRelFifResidual(FIF_REL_RESIDUAL_EFFECT);
        // Relative effects: the relative counterparts of the absolute effects, with no
        // hierarchical or excess-currency-contribution member.
        ChainingFormulaUtils.registerRelEffect(ASSET_ALLOCATION, STOCK_PICKING, CURRENCY_EFFECT, INTERACTION, EXCESS_RETURN, MARKET_EXCESS_RETURN, CURRENCY_EXCESS_RETURN, CURRENCY_TRADING_EFFECT, BENCH_VALO_EFFECT, ASSET_ALLOCATION_INSTR, STOCK_PICKING_INSTR, PURE_CURRENCY_EFFECT, BENCH_VALO_EFFECT_INSTR, EXCESS_RETURN_INSTR, CONTRIB_DISCREPANCY_REL);
        // Benchmark contributions are split into a total-level rule with the currency, hedged,
        // income and capital parts, a local rule for BENCH_INSTR_CONTRIB, and two matching
        // relative rules.
        ChainingFormulaUtils.registerAbsContribBenchmark(BENCH_CONTRIB, BENCH_CURRENCY_CONTRIB, BENCH_SPOT_CONTRIB, BENCH_FWD_PREMIUM_CONTRIB, BENCH_CCY_SURPRISE_CONTRIB, BENCH_RESIDUAL_CCY_CONTRIB, BENCH_EXPECT_HEDGED_CONTRIB, BENCH_HEDGED_CURRENCY_CONTRIB, BENCH_INCOME_CONTRIB, BENCH_CAPITAL_CONTRIB);
        ChainingFormulaUtils.registerAbsContribBenchmarkLocal(BENCH_INSTR_CONTRIB);
        ChainingFormulaUtils.registerRelContribBenchmark(BENCH_REL_CONTRIB);
        ChainingFormulaUtils.registerRelContribBenchmarkLocal(BENCH_INSTR_REL_CONTRIB);
        // Mirrors the benchmark contribution rules for the portfolio side. The local rules
        // additionally take the instrument-level FIF residuals.
        ChainingFormulaUtils.registerAbsContribPortfolio(PORTF_CONTRIB, PORTF_CURRENCY_CONTRIB, PORTF_SPOT_CONTRIB, PORTF_FWD_PREMIUM_CONTRIB, PORTF_CCY_SURPRISE_CONTRIB, PORTF_RESIDUAL_CCY_CONTRIB, PORTF_EXPECT_HEDGED_CONTRIB, PORTF_HEDGED_CURRENCY_CONTRIB, INCOME_CONTRIB, CAPITAL_CONTRIB);
        ChainingFormulaUtils.registerAbsContribPortfolioLocal(PORTF_INSTR_CONTRIB, FIF_RESIDUAL_INSTR_ABS);
        ChainingFormulaUtils.registerRelContribPortfolio(PORTF_REL_CONTRIB);
        ChainingFormulaUtils.registerRelContribPortfolioLocal(PORTF_INSTR_REL_CONTRIB, FIF_RESIDUAL_INSTR);
        // Four risk-free-rate contribution rules, one per combination of portfolio or benchmark
        // and absolute or relative.
        ChainingFormulaUtils.registerAbsContribPtfRiskFreeRate(PORTF_RFR_CONTRIB);
        ChainingFormulaUtils.registerRelContribPtfRiskFreeRate(PORTF_REL_RFR_CONTRIB);
        ChainingFormulaUtils.registerAbsContribBmkRiskFreeRate(BENCH_RFR_CONTRIB);
        ChainingFormulaUtils.registerRelContribBmkRiskFreeRate(BENCH_REL_RFR_CONTRIB);
        // Begin-of-period values: the begin market value, the plain and BEGIN modified durations,
        // and the BEGIN weightings.
        ChainingFormulaUtils.registerAtBegin(BEGIN_MARKET_VALUE, PORTF_MODIFIED_DURATION, BENCH_MODIFIED_DURATION, PORTF_BEGIN_MODIFIED_DURATION, BENCH_BEGIN_MODIFIED_DURATION, PORTF_BEGIN_WEIGHTING, BENCH_BEGIN_WEIGHTING, PORTF_MARKET_BEGIN_WEIGHTING, BENCH_MARKET_BEGIN_WEIGHTING);
        // End-of-period counterparts of the registerAtBegin group, without the plain modified
        // durations.
        ChainingFormulaUtils.registerAtEnd(END_MARKET_VALUE, PORTF_END_MODIFIED_DURATION, BENCH_END_MODIFIED_DURATION, PORTF_END_WEIGHTING, BENCH_END_WEIGHTING, PORTF_MARKET_END_WEIGHTING, BENCH_MARKET_END_WEIGHTING);
        // Link and configuration fields carried over from the last found value: user, child
        // portfolio, configuration, benchmark and class currency.
        ChainingFormulaUtils.registerCopyLastFound(ATTRIB_USER_ID, CHILD_PORTF_ID, PORTF_CONFIG_ID, BENCH_ID, CLASS_CURRENCY_ID);
        ChainingFormulaUtils.registerRunningDate(RUNNING_DATE);
        ChainingFormulaUtils.registerLogicalOr(IS_HEAD_STOCK);
        // The second argument is the id of TIsAggregatedType.MO_MIXED, read from that type when
        // this line runs.
        ChainingFormulaUtils.registerMixedChaining(IS_AGGREGATED, TIsAggregatedType.MO_MIXED.getId());
        // ATINS_RELEASE_NUMBER and HEDGING_ASSET_TYPE take the first found value, the opposite of
        // the registerCopyLastFound group.
        ChainingFormulaUtils.registerCopyFirstFound(ATINS_RELEASE_NUMBER, HEDGING_ASSET_TYPE);
        // Transaction amounts and profit and loss use registerSum, unlike the weightings, which
        // use averages or begin/end values.
        ChainingFormulaUtils.registerSum(INCOME_TRANSACTIONS, OTHER_TRANSACTIONS, PURCHASE_TRANSACTIONS, TRANSFER_TRANSACTIONS, SELL_TRANSACTIONS, PROFIT_AND_LOSS);
        ChainingFormulaUtils.registerExcessWeight(EXCESS_WEIGHT);
        ChainingFormulaUtils.registerTurnover(PORTF_TURNOVER);
        ChainingFormulaUtils.registerLogicalAnd(IS_CASH);

        // Each call pairs a portfolio field, always the first argument, with its benchmark twin.
        // There are nineteen pairs, covering currency-return components, durations, contributions,
        // performances and weightings.
        LinkPortfolioBenchmark.register(PORTF_PERF_CURRENCY, BENCH_PERF_CURRENCY);
        LinkPortfolioBenchmark.register(PORTF_SPOT_RETURN, BENCH_SPOT_RETURN);
        LinkPortfolioBenchmark.register(PORTF_FORWARD_PREMIUM, BENCH_FORWARD_PREMIUM);
        LinkPortfolioBenchmark.register(PORTF_CURRENCY_SURPRISE, BENCH_CURRENCY_SURPRISE);
        LinkPortfolioBenchmark.register(PORTF_RESIDUAL_CCY_RETURN, BENCH_RESIDUAL_CCY_RETURN);
        LinkPortfolioBenchmark.register(PORTF_EXPECT_HEDGED_RETURN, BENCH_EXPECT_HEDGED_RETURN);
        // The plain, begin and end modified durations are each paired with the benchmark duration
        // of the same kind.
        LinkPortfolioBenchmark.register(PORTF_MODIFIED_DURATION, BENCH_MODIFIED_DURATION);
        LinkPortfolioBenchmark.register(PORTF_BEGIN_MODIFIED_DURATION, BENCH_BEGIN_MODIFIED_DURATION);
        LinkPortfolioBenchmark.register(PORTF_END_MODIFIED_DURATION, BENCH_END_MODIFIED_DURATION);
        // Relative contributions and relative weighting are paired here, before the absolute
        // contributions, performances and weightings.
        LinkPortfolioBenchmark.register(PORTF_INSTR_REL_CONTRIB, BENCH_INSTR_REL_CONTRIB);
        LinkPortfolioBenchmark.register(PORTF_REL_CONTRIB, BENCH_REL_CONTRIB);
        LinkPortfolioBenchmark.register(PORTF_REL_WEIGHTING, BENCH_REL_WEIGHTING);
        LinkPortfolioBenchmark.register(PORTF_INSTR_CONTRIB, BENCH_INSTR_CONTRIB);
        LinkPortfolioBenchmark.register(PORTF_INSTR_PERF, BENCH_INSTR_PERF);
        LinkPortfolioBenchmark.register(PORTF_CONTRIB, BENCH_CONTRIB);
        LinkPortfolioBenchmark.register(PORTF_PERF, BENCH_PERF);
        LinkPortfolioBenchmark.register(PORTF_WEIGHTING, BENCH_WEIGHTING);
        LinkPortfolioBenchmark.register(PORTF_BEGIN_WEIGHTING, BENCH_BEGIN_WEIGHTING);
        LinkPortfolioBenchmark.register(PORTF_END_WEIGHTING, BENCH_END_WEIGHTING);
    }

    /**
     * Stateless adapter telling generic AttrResult code which columns of this type play the roles
     * of id, portfolio, configuration, benchmark, instrument, segment, dates and user. One
     * instance is created and registered in the static block.
     */
    private static class Result implements AttrResult {

        @Override
        public ObjectType getObjectType() {
            // Returns the outer INSTANCE, the same object the adapter is registered on.
            return INSTANCE;
        }

        @Override
        public LongField getId() {
            // Qualified with the outer class name because AttrResult declares its own ID, used as
            // the registration key in the static block. Inside a class implementing AttrResult,
            // the inherited interface constant would shadow the outer field.
            return AttrPerfEffectsType.ID;
        }

        @Override
        public LinkField getPortfolioField() {
            return PORTFOLIO_ID;
        }

        @Override
        public LinkField getConfigurationField() {
            // The configuration role maps to PORTF_CONFIG_ID, which is not nullable and defaults
            // to 1.
            return PORTF_CONFIG_ID;
        }

        @Override
        public LinkField getBenchmarkField() {
            return BENCH_ID;
        }

        @Override
        public LinkField getInstrumentField() {
            // INSTRUMENT_ID is nullable, so callers can receive a row whose instrument column
            // holds no value.
            return INSTRUMENT_ID;
        }

        @Override
        public IntegerField getInstrReleaseNumberField() {
            // Returned together with getInstrumentField, these are the two columns of the
            // composite foreign key.
            return ATINS_RELEASE_NUMBER;
        }

        @Override
        public LinkField getUdSegmentField() {
            // Segment and group, returned here and below, are the pair linked by
            // registerFallbackLink in the static block.
            return UD_SEGMENT_ID;
        }

        @Override
        public LinkField getUserDefinedGroupField() {
            return USER_DEFINED_GROUP_ID;
        }

        @Override
        public DateField getCalculDateField() {
            // Both CALCUL_DATE and the begin and end dates returned below are declared not
            // nullable.
            return CALCUL_DATE;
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
        public LinkField getFrequencyField() {
            return FREQUENCY_ID;
        }

        @Override
        public LinkField getChildPortfolioField() {
            // CHILD_PORTF_ID is nullable with a null default.
            return CHILD_PORTF_ID;
        }

        @Override
        public LinkField getHeadStockIdField() {
            return HEAD_STOCK_ID;
        }

        @Override
        public BooleanField getIsHeadStockField() {
            return IS_HEAD_STOCK;
        }

        @Override
        public LinkField getClassCurrencyField() {
            // The link rendered through the CurrencyIsoCodeStringifier registered in the static
            // block.
            return CLASS_CURRENCY_ID;
        }

        @Override
        public Field getSamplingFrequencyField() {
            // This type declares no sampling-frequency column, so callers get null and must check
            // for it, not assume every AttrResult has one.
            return null;
        }

        @Override
        public LinkField getUserField() {
            // ATTRIB_USER_ID is a nullable link to TechUserType.
            return ATTRIB_USER_ID;
        }

        @Override
        public DateField getRunningDateField() {
            // The only date-time field of the type.
            return RUNNING_DATE;
        }

        @Override
        public BooleanField isVintageField() {
            // Null as well: none of this type's fields serves as a vintage flag, so callers must
            // handle a null field here too.
            return null;
        }
    }
}
