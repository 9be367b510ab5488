/*
 * Declares the stored shape of performance-effect result rows in table ATTX_PERF_EFFECTS. It has
 * context links (portfolio, configuration, benchmark, instrument, segment or group, frequency,
 * user), dates, and many portfolio, benchmark and relative measures, each with a display format.
 * Java runs the static field initializers first, top to bottom, and each one registers its field
 * on one shared builder. The first static block then adds the key, three indexes, a
 * segment-to-group fallback and a deferred foreign key. The second static block attaches a Result
 * adapter under AttrResult.ID, gives the listed measures a chaining rule through
 * ChainingFormulaUtils, and pairs benchmark, portfolio and relative measures through
 * ResultEffectUtils.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;

/**
 * Every member is static, so declaration order is the build order. builder must be assigned before
 * any field initializer uses it. Both static blocks come after all the fields, so every constant
 * they reference is already non-null when they run.
 */
public class AttxPerfEffectsType {
    /**
     * Private, so only this class's initializers and the postInit callback below add to it. It
     * sets the table name and marks the type as documentable under the RESULTS category before any
     * field is registered.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxPerfEffects")
            .setTableName("ATTX_PERF_EFFECTS").asDocumentable(DocCategory.RESULTS);

    /**
     * Read from the builder before any field is declared. The second static block registers
     * additional data on this same reference and hands it to ResultEffectUtils.complete, and
     * Result.getObjectType returns it.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Not nullable. The first static block adds it as the builder key and builds the primary-key
     * index from it, and Result.getId returns it.
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ATXE_ID").setNullAllowed(false).asLong();

    /**
     * Leads both IDX1 and IDX4, so queries that start from a portfolio can use either index.
     * Unlike BENCH_ID, no null setting is made here.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "ATPTF_ID")
            .asLink(PortfolioType.INSTANCE);

    /**
     * Mandatory, with default value 1. It is the second column of IDX1 but the third of IDX4, and
     * Result exposes it as the configuration field.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
            .setNullAllowed(false).setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);

    /**
     * The only link here explicitly allowed to be null. In chaining it is grouped with USER_ID and
     * the end-of-period analytics under registerCopyLastFound.
     */
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
            .asLink(BenchmarkType.INSTANCE);

    /**
     * A nullable soft link to ATTRInstrRefType. The foreign key built in complete() pairs it with
     * ATINS_RELEASE_NUMBER against ATTRInstrumentType.ID and RELEASE_NUMBER. It is the last column
     * of both IDX1 and IDX4.
     */
    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "ATINS_ID")
            .setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);

    /**
     * Second half of the composite foreign key with INSTRUMENT_ID. In chaining it is copied with
     * the begin-of-period analytics under registerCopyFirstFound.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory
            .init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();

    /**
     * The only field registered with registerSameOrNull.
     */
    public static final IntegerField PROXY_ID = FieldFactory.init(builder, "proxyId", "ATXE_PROXY_ID").asInteger();

    /**
     * Nullable soft link that appears in IDX1 and IDX4. FieldUtils.registerFallbackLink in the
     * first static block pairs it with USER_DEFINED_GROUP_ID.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory
            .init(builder, "segmentId", "UD_SEGMENT_ID").setNullAllowed(true).asSoftLink(UdSegmentType.INSTANCE);

    /**
     * Appears in IDX1 and has its own single-column index IDX3, but it is not in IDX4.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory
            .init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);

    /**
     * BEGIN_DATE, END_DATE and CALCUL_DATE are all mandatory. END_DATE is indexed in IDX4 and
     * CALCUL_DATE in IDX1; BEGIN_DATE is in no index.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();

    /**
     * The third column of IDX1, where IDX4 uses END_DATE in a different column order.
     */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

    /**
     * Fourth column of IDX1 and second of IDX4, and Result exposes it as the frequency field.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").
            asLink(TFrequencyType.INSTANCE);

    public static final BooleanField IS_ELEMENTARY = FieldFactory.init(builder, "isElementary", "IS_ELEMENTARY").
            asBoolean();

    // Portfolio effects
    public static final DoubleField PORTF_WEIGHTING = FieldFactory.init(builder, "portfWeighting", "ATXE_PORTF_WEIGHTING").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Paired with BENCH_BEGIN_WEIGHTING by registerCurrencyWeight with no relative counterparts,
     * and registered with registerAtBegin.
     */
    public static final DoubleField PORTF_BEGIN_WEIGHTING = FieldFactory.init(builder, "portfBeginWeighting", "PORTF_BEGIN_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * The end-of-period counterpart of PORTF_BEGIN_WEIGHTING, registered with registerAtEnd
     * instead.
     */
    public static final DoubleField PORTF_END_WEIGHTING = FieldFactory.init(builder, "portfEndWeighting", "PORTF_END_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * Percent-formatted, and registered with registerReturn together with the local adjusted
     * returns and CURRENCY_PERF.
     */
    public static final DoubleField PORTF_PERF = FieldFactory.init(builder, "portfPerf", "ATXE_PORTF_PERF").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Formatted as percent, while the other portfolio contribution effects listed with it in
     * registerAbsContribPortfolio use BP. Its registerCurrencyWeight pairing also names the
     * relative contributions.
     */
    public static final DoubleField PORTF_CONTRIB = FieldFactory.init(builder, "portfContrib", "ATXE_PORTF_CONTRIB").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Registered with registerRepositoryAverage, like every other weight field that is neither
     * begin- nor end-of-period.
     */
    public static final DoubleField PORTF_ADJUSTED_WEIGHT = FieldFactory.init(builder, "portfAdjustedWeight", "ATXE_PORTF_ADJ_WEIGHTING").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Of the weight pairs, only this one is passed to registerCurrencyWeight with relative
     * counterparts (BENCH_REL_WEIGHT, PORTF_REL_WEIGHT).
     */
    public static final DoubleField PORTF_ASSET_WEIGHT = FieldFactory.init(builder, "portfAssetWeight", "ATXE_PORTF_ASSET_WEIGHT").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Registered with registerReturn rather than with the contribution lists, even though it sits
     * among the portfolio effects.
     */
    public static final DoubleField PORTF_LOCAL_ADJUST_PERF = FieldFactory.init(builder, "portfLocalAdjustedPerf", "ATXE_PORTF_LOCAL_ADJUST_PERF").
            asDouble(DoubleFormat.PERCENT);

    /**
     * The three currency effects in BP are paired with their benchmark versions by
     * registerCurrencyWeight, with null for the relative slots.
     */
    public static final DoubleField PORTF_CCY_EXP = FieldFactory.init(builder, "portfExpectedCcyReturn", "ATXE_PORTF_CCY_EXP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_CCY_UNEXP = FieldFactory.init(builder, "portfUnexpectedCcyReturn", "ATXE_PORTF_CCY_UNEXP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_CROSS_EFFECT = FieldFactory.init(builder, "portfCrossCcy", "ATXE_PORTF_CROSS_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Starts the BP effects that registerAssetWeight pairs with a benchmark field, a
     * benchmark-relative field and a portfolio-relative field.
     */
    public static final DoubleField PORTF_GOV_CARRY = FieldFactory.init(builder, "portfGovCarry", "ATXE_PORTF_GOV_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SPREAD_CARRY = FieldFactory.init(builder, "portfSpreadCarry", "ATXE_PORTF_SPREAD_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_GOV_ROLLDOWN = FieldFactory.init(builder, "portfRolldown", "ATXE_PORTF_GOV_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SPRD_ROLLDOWN = FieldFactory.init(builder, "portfSprdRolldown", "ATXE_PORTF_SPRD_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_INFLAT_CARRY = FieldFactory.init(builder, "portfInflatCarry", "ATXE_PORTF_INFLAT_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SHIFT_SHORT = FieldFactory.init(builder, "portfShortTermShift", "ATXE_PORTF_SHIFT_SHORT").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SHIFT_LONG = FieldFactory.init(builder, "portfLongTermShift", "ATXE_PORTF_SHIFT_LONG").
            asDouble(DoubleFormat.BP);

    /**
     * The six distortion fields, numbered 1 to 6, line up index for index with the
     * BENCH_YC_DIST_n, PORTF_REL_YC_DIST_n and BENCH_REL_YC_DIST_n fields in registerAssetWeight.
     */
    public static final DoubleField PORTF_YC_DIST_1 = FieldFactory.init(builder, "portfYCDistortion1", "ATXE_PORTF_YC_DIST_1").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_YC_DIST_2 = FieldFactory.init(builder, "portfYCDistortion2", "ATXE_PORTF_YC_DIST_2").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_YC_DIST_3 = FieldFactory.init(builder, "portfYCDistortion3", "ATXE_PORTF_YC_DIST_3").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_YC_DIST_4 = FieldFactory.init(builder, "portfYCDistortion4", "ATXE_PORTF_YC_DIST_4").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_YC_DIST_5 = FieldFactory.init(builder, "portfYCDistortion5", "ATXE_PORTF_YC_DIST_5").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_YC_DIST_6 = FieldFactory.init(builder, "portfYCDistortion6", "ATXE_PORTF_YC_DIST_6").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SPRD_SWAP = FieldFactory.init(builder, "portfSprdSwap", "ATXE_PORTF_SPRD_SWAP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SPRD_SYST = FieldFactory.init(builder, "portfSprdSyst", "ATXE_PORTF_SPRD_SYST").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_SPRD_SPEC = FieldFactory.init(builder, "portfSprdSpec", "ATXE_PORTF_SPRD_SPEC").
            asDouble(DoubleFormat.BP);

    /**
     * Paired with BENCH_VALO_EFFECT and both relative valuation effects in registerAssetWeight.
     */
    public static final DoubleField PORTF_VALO_EFFECT = FieldFactory.init(builder, "portfValuationEffect", "ATXE_PORTF_VALO_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Has no benchmark counterpart: registerAssetWeight passes null in both benchmark slots and
     * REL_TRADING_EFFECT as its relative partner.
     */
    public static final DoubleField TRADING_EFFECT = FieldFactory.init(builder, "portfTradingEffect", "ATXE_TRADING_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Has a portfolio-relative partner (PORTF_REL_UNDECOMPOSED_EFFECT) but no benchmark-relative
     * one, so the third registerAssetWeight argument is null.
     */
    public static final DoubleField PORTF_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "undecomposedEffect", "ATXE_UNDECOMPOSED_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Listed in registerAbsContribPortfolio but passed to no ResultEffectUtils registration, and
     * it has no benchmark version.
     */
    public static final DoubleField PORTF_COUPON = FieldFactory.init(builder, "portfCoupon", "ATXE_PORTF_COUPON").
            asDouble(DoubleFormat.BP);

    // Benchmark effects
    public static final DoubleField BENCH_WEIGHTING = FieldFactory.init(builder, "benchWeighting", "ATXE_BENCH_WEIGHTING").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Begin-of-period benchmark weight, the benchmark side of the begin weighting pair and
     * registered with registerAtBegin.
     */
    public static final DoubleField BENCH_BEGIN_WEIGHTING = FieldFactory.init(builder, "benchBeginWeighting", "BENCH_BEGIN_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * End-of-period benchmark weight, registered with registerAtEnd.
     */
    public static final DoubleField BENCH_END_WEIGHTING = FieldFactory.init(builder, "benchEndWeighting", "BENCH_END_WEIGHTING")
            .asDouble(DoubleFormat.PERCENT);

    /**
     * Percent-formatted benchmark return, listed in registerReturn.
     */
    public static final DoubleField BENCH_PERF = FieldFactory.init(builder, "benchPerf", "ATXE_BENCH_PERF").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Percent-formatted like PORTF_CONTRIB, and first in the registerAbsContribBenchmark list.
     */
    public static final DoubleField BENCH_CONTRIB = FieldFactory.init(builder, "benchContrib", "ATXE_BENCH_CONTRIB").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCH_ADJUSTED_WEIGHT = FieldFactory.init(builder, "benchAdjustedWeight", "ATXE_BENCH_ADJ_WEIGHTING").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCH_ASSET_WEIGHT = FieldFactory.init(builder, "benchAssetWeight", "ATXE_BENCH_ASSET_WEIGHT").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCH_LOCAL_ADJUST_PERF = FieldFactory.init(builder, "benchLocalAdjustedPerf", "ATXE_BENCH_LOCAL_ADJUST_PERF").
            asDouble(DoubleFormat.PERCENT);

    /**
     * A single currency return with no portfolio or benchmark split. It is registered only with
     * registerReturn.
     */
    public static final DoubleField CURRENCY_PERF = FieldFactory.init(builder, "currencyPerf", "ATXE_CURRENCY_PERF").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCH_CCY_EXP = FieldFactory.init(builder, "benchExpectedCcyReturn", "ATXE_BENCH_CCY_EXP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_CCY_UNEXP = FieldFactory.init(builder, "benchUnexpectedCcyReturn", "ATXE_BENCH_CCY_UNEXP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_CROSS_EFFECT = FieldFactory.init(builder, "bmkCrossCcy", "ATXE_BENCH_CROSS_EFFECT").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_GOV_CARRY = FieldFactory.init(builder, "benchGovCarry", "ATXE_BENCH_GOV_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SPREAD_CARRY = FieldFactory.init(builder, "benchSpreadCarry", "ATXE_BENCH_SPREAD_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_GOV_ROLLDOWN = FieldFactory.init(builder, "benchRolldown", "ATXE_BENCH_GOV_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SPRD_ROLLDOWN = FieldFactory.init(builder, "benchSprdRolldown", "ATXE_BENCH_SPRD_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_INFLAT_CARRY = FieldFactory.init(builder, "benchInflatCarry", "ATXE_BENCH_INFLAT_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SHIFT_SHORT = FieldFactory.init(builder, "benchShortTermShift", "ATXE_BENCH_SHIFT_SHORT").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SHIFT_LONG = FieldFactory.init(builder, "benchLongTermShift", "ATXE_BENCH_SHIFT_LONG").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_YC_DIST_1 = FieldFactory.init(builder, "benchYCDistortion1", "ATXE_BENCH_YC_DIST_1").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_YC_DIST_2 = FieldFactory.init(builder, "benchYCDistortion2", "ATXE_BENCH_YC_DIST_2").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_YC_DIST_3 = FieldFactory.init(builder, "benchYCDistortion3", "ATXE_BENCH_YC_DIST_3").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_YC_DIST_4 = FieldFactory.init(builder, "benchYCDistortion4", "ATXE_BENCH_YC_DIST_4").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_YC_DIST_5 = FieldFactory.init(builder, "benchYCDistortion5", "ATXE_BENCH_YC_DIST_5").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_YC_DIST_6 = FieldFactory.init(builder, "benchYCDistortion6", "ATXE_BENCH_YC_DIST_6").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SPRD_SWAP = FieldFactory.init(builder, "benchSprdSwap", "ATXE_BENCH_SPRD_SWAP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SPRD_SYST = FieldFactory.init(builder, "benchSprdSyst", "ATXE_BENCH_SPRD_SYST").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_SPRD_SPEC = FieldFactory.init(builder, "benchSprdSpec", "ATXE_BENCH_SPRD_SPEC").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_VALO_EFFECT = FieldFactory.init(builder, "benchValuationEffect", "ATXE_BENCH_VALO_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Has no benchmark-relative counterpart, so it takes the first slot of its registerAssetWeight
     * call with null in the third.
     */
    public static final DoubleField BENCH_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "benchUndecomposedEffect", "ATXE_BENCH_UNDECOMPOSED_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Maturity fields use a SimpleDoubleFormat built with 2, while the duration, convexity, BPV
     * and spread analytics use the shared SIMPLE format.
     */
    public static final DoubleField PORTF_BEGIN_MATURITY = FieldFactory.init(builder, "portfBeginMaturity", "ATXE_PORTF_BEGIN_MATURITY")
            .asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DoubleField PORTF_END_MATURITY = FieldFactory.init(builder, "portfEndMaturity", "ATXE_PORTF_END_MATURITY")
            .asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    /**
     * Yield-to-maturity figures are the only begin/end analytics formatted as percent.
     */
    public static final DoubleField PORTF_BEGIN_YTM = FieldFactory.init(builder, "portfBeginYtm", "ATXE_PORTF_BEGIN_YTM").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField PORTF_END_YTM = FieldFactory.init(builder, "portfEndYtm", "ATXE_PORTF_END_YTM").
            asDouble(DoubleFormat.PERCENT);

    /**
     * Every begin-of-period analytic is listed in registerCopyFirstFound, and each matching
     * end-of-period one in registerCopyLastFound.
     */
    public static final DoubleField PORTF_BEGIN_DURATION = FieldFactory.init(builder, "portfBeginDuration", "ATXE_PORTF_BEGIN_DURATION")
            .asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_END_DURATION = FieldFactory.init(builder, "portfEndDuration", "ATXE_PORTF_END_DURATION")
            .asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_BEGIN_MODIF_DUR = FieldFactory.init(builder, "portfBeginModifDur", "ATXE_PORTF_BEGIN_MODIFDUR").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_END_MODIF_DUR = FieldFactory.init(builder, "portfEndModifDur", "ATXE_PORTF_END_MODIFDUR").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_BEGIN_CONVEXITY = FieldFactory.init(builder, "portfBeginConvexity", "ATXE_PORTF_BEGIN_CONVEXITY").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_END_CONVEXITY = FieldFactory.init(builder, "portfEndConvexity", "ATXE_PORTF_END_CONVEXITY").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_BEGIN_BPV = FieldFactory.init(builder, "portfBeginBpv", "ATXE_PORTF_BEGIN_BPV").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_END_BPV = FieldFactory.init(builder, "portfEndBpv", "ATXE_PORTF_END_BPV").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_BEGIN_SPREAD = FieldFactory.init(builder, "portfBeginSpread", "ATXE_PORTF_BEGIN_SPREAD").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField PORTF_END_SPREAD = FieldFactory.init(builder, "portfEndSpread", "ATXE_PORTF_END_SPREAD").
            asDouble(DoubleFormat.SIMPLE);

    /**
     * Summed by registerSum with BENCH_SHIFT; the BP short- and long-term shift fields are handled
     * separately.
     */
    public static final DoubleField PORTF_SHIFT = FieldFactory.init(builder, "portfShift", "ATXE_PORTF_SHIFT").
            asDouble(DoubleFormat.SIMPLE);

    /**
     * Benchmark maturities use the same SimpleDoubleFormat built with 2 as the portfolio ones.
     */
    public static final DoubleField BENCH_BEGIN_MATURITY = FieldFactory.init(builder, "benchBeginMaturity", "ATXE_BENCH_BEGIN_MATURITY")
            .asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DoubleField BENCH_END_MATURITY = FieldFactory.init(builder, "benchEndMaturity", "ATXE_BENCH_END_MATURITY")
            .asDouble(new DoubleFormat.SimpleDoubleFormat(2));

    public static final DoubleField BENCH_BEGIN_YTM = FieldFactory.init(builder, "benchBeginYtm", "ATXE_BENCH_BEGIN_YTM").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCH_END_YTM = FieldFactory.init(builder, "benchEndYtm", "ATXE_BENCH_END_YTM").
            asDouble(DoubleFormat.PERCENT);

    public static final DoubleField BENCH_BEGIN_DURATION = FieldFactory.init(builder, "benchBeginDuration", "ATXE_BENCH_BEGIN_DURATION")
            .asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_END_DURATION = FieldFactory.init(builder, "benchEndDuration", "ATXE_BENCH_END_DURATION")
            .asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_BEGIN_MODIF_DUR = FieldFactory.init(builder, "benchBeginModifDur", "ATXE_BENCH_BEGIN_MODIFDUR").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_END_MODIF_DUR = FieldFactory.init(builder, "benchEndModifDur", "ATXE_BENCH_END_MODIFDUR").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_BEGIN_CONVEXITY = FieldFactory.init(builder, "benchBeginConvexity", "ATXE_BENCH_BEGIN_CONVEXITY").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_END_CONVEXITY = FieldFactory.init(builder, "benchEndConvexity", "ATXE_BENCH_END_CONVEXITY").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_BEGIN_BPV = FieldFactory.init(builder, "benchBeginBpv", "ATXE_BENCH_BEGIN_BPV").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_END_BPV = FieldFactory.init(builder, "benchEndBpv", "ATXE_BENCH_END_BPV").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_BEGIN_SPREAD = FieldFactory.init(builder, "benchBeginSpread", "ATXE_BENCH_BEGIN_SPREAD").
            asDouble(DoubleFormat.SIMPLE);

    public static final DoubleField BENCH_END_SPREAD = FieldFactory.init(builder, "benchEndSpread", "ATXE_BENCH_END_SPREAD").
            asDouble(DoubleFormat.SIMPLE);

    /**
     * Summed together with PORTF_SHIFT, the only pair registered with registerSum.
     */
    public static final DoubleField BENCH_SHIFT = FieldFactory.init(builder, "benchShift", "ATXE_BENCH_SHIFT").
            asDouble(DoubleFormat.SIMPLE);

    /**
     * REL_CURRENCY_ALLOC, MARKET_ALLOCATION and MARKET_SELECTION form the registerAbsEffect group
     * and take part in no ResultEffectUtils pairing.
     */
    public static final DoubleField REL_CURRENCY_ALLOC = FieldFactory.init(builder, "currencyAllocation", "ATXE_REL_CCY_ALLOC").
            asDouble(DoubleFormat.BP);

    public static final DoubleField MARKET_ALLOCATION = FieldFactory.init(builder, "marketAllocation", "ATXE_MARKET_ALLOCATION").
            asDouble(DoubleFormat.BP);

    public static final DoubleField MARKET_SELECTION = FieldFactory.init(builder, "marketSelection", "ATXE_MARKET_SELECTION").
            asDouble(DoubleFormat.BP);

    /**
     * Relative weights are formatted in BP, unlike the percent absolute weights. They are still
     * averaged with them, and they fill the relative slots of the asset weight pairing.
     */
    public static final DoubleField PORTF_REL_WEIGHT = FieldFactory.init(builder, "portfRelWeight", "ATXE_PORTF_REL_WEIGHT").
            asDouble(DoubleFormat.BP);

    /**
     * Heads the portfolio-relative contributions. It is grouped by
     * registerTopGroupRelContribPortfolio and is the relative partner of PORTF_CONTRIB.
     */
    public static final DoubleField PORTF_REL_CONTRIB = FieldFactory.init(builder, "portfRelContrib", "ATXE_PORTF_REL_CONTRIB").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_GOV_CARRY = FieldFactory.init(builder, "portfRelGovCarry", "ATXE_PORTF_REL_GOV_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_SPREAD_CARRY = FieldFactory.init(builder, "portfRelSpreadCarry", "ATXE_PORTF_REL_SPREAD_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_GOV_ROLLDOWN = FieldFactory.init(builder, "portfRelRolldown", "ATXE_PORTF_REL_GOV_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_SPRD_ROLLDOWN = FieldFactory.init(builder, "portfRelSprdRolldown", "ATXE_PORTF_REL_SPRD_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_INFLAT_CARRY = FieldFactory.init(builder, "portfRelInflatCarry", "ATXE_PORTF_REL_INFLAT_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_SHIFT_SHORT = FieldFactory.init(builder, "portfRelShortTermShift", "ATXE_PORTF_REL_SHIFT_SHORT").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_SHIFT_LONG = FieldFactory.init(builder, "portfRelLongTermShift", "ATXE_PORTF_REL_SHIFT_LONG").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_YC_DIST_1 = FieldFactory.init(builder, "portfRelYCDistortion1", "ATXE_PORTF_REL_YC_DIST_1").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_YC_DIST_2 = FieldFactory.init(builder, "portfRelYCDistortion2", "ATXE_PORTF_REL_YC_DIST_2").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_YC_DIST_3 = FieldFactory.init(builder, "portfRelYCDistortion3", "ATXE_PORTF_REL_YC_DIST_3").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_YC_DIST_4 = FieldFactory.init(builder, "portfRelYCDistortion4", "ATXE_PORTF_REL_YC_DIST_4").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_YC_DIST_5 = FieldFactory.init(builder, "portfRelYCDistortion5", "ATXE_PORTF_REL_YC_DIST_5").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_YC_DIST_6 = FieldFactory.init(builder, "portfRelYCDistortion6", "ATXE_PORTF_REL_YC_DIST_6").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_SPRD_SWAP = FieldFactory.init(builder, "portfRelSprdSwap", "ATXE_PORTF_REL_SPRD_SWAP").
            asDouble(DoubleFormat.BP);

    /**
     * Its storage name puts REL before PORTF (ATXE_REL_PORTF_SPRD_SYST), unlike the sibling
     * columns, so SQL written against the table must use this spelling.
     */
    public static final DoubleField PORTF_REL_SPRD_SYST = FieldFactory.init(builder, "portfRelSprdSyst", "ATXE_REL_PORTF_SPRD_SYST").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_SPRD_SPEC = FieldFactory.init(builder, "portfRelSprdSpec", "ATXE_PORTF_REL_SPRD_SPEC").
            asDouble(DoubleFormat.BP);

    public static final DoubleField PORTF_REL_VALO_EFFECT = FieldFactory.init(builder, "portfRelValuationEffect", "ATXE_PORTF_REL_VALO_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Relative partner of TRADING_EFFECT, included in the portfolio top-group relative list.
     */
    public static final DoubleField REL_TRADING_EFFECT = FieldFactory.init(builder, "portfRelTradingEffect", "ATXE_REL_TRADING_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Included in the portfolio top-group relative list; the benchmark-relative side has no
     * undecomposed field.
     */
    public static final DoubleField PORTF_REL_UNDECOMPOSED_EFFECT = FieldFactory.init(builder, "relUndecomposedEffect", "ATXE_REL_UNDECOMPOSED_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * Averaged by registerRepositoryAverage and therefore not in the benchmark top-group relative
     * list, unlike BENCH_REL_CONTRIB.
     */
    public static final DoubleField BENCH_REL_WEIGHT = FieldFactory.init(builder, "bmkRelWeight", "ATXE_BENCH_REL_WEIGHT").
            asDouble(DoubleFormat.BP);

    /**
     * Listed last in registerTopGroupRelContribBenchmark and paired with BENCH_CONTRIB in
     * registerCurrencyWeight.
     */
    public static final DoubleField BENCH_REL_CONTRIB = FieldFactory.init(builder, "benchRelContrib", "ATXE_BENCH_REL_CONTRIB").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_GOV_CARRY = FieldFactory.init(builder, "benchRelGovCarry", "ATXE_BENCH_REL_GOV_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SPREAD_CARRY = FieldFactory.init(builder, "benchRelSpreadCarry", "ATXE_BENCH_REL_SPREAD_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_GOV_ROLLDOWN = FieldFactory.init(builder, "benchRelRolldown", "ATXE_BENCH_REL_GOV_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SPRD_ROLLDOWN = FieldFactory.init(builder, "benchRelSprdRolldown", "ATXE_BENCH_REL_SPRD_ROLLDOWN").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_INFLAT_CARRY = FieldFactory.init(builder, "benchRelInflatCarry", "ATXE_BENCH_REL_INFLAT_CARRY").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SHIFT_SHORT = FieldFactory.init(builder, "benchRelShortTermShift", "ATXE_BENCH_REL_SHIFT_SHORT").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SHIFT_LONG = FieldFactory.init(builder, "benchRelLongTermShift", "ATXE_BENCH_REL_SHIFT_LONG").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_YC_DIST_1 = FieldFactory.init(builder, "benchRelYCDistortion1", "ATXE_BENCH_REL_YC_DIST_1").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_YC_DIST_2 = FieldFactory.init(builder, "benchRelYCDistortion2", "ATXE_BENCH_REL_YC_DIST_2").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_YC_DIST_3 = FieldFactory.init(builder, "benchRelYCDistortion3", "ATXE_BENCH_REL_YC_DIST_3").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_YC_DIST_4 = FieldFactory.init(builder, "benchRelYCDistortion4", "ATXE_BENCH_REL_YC_DIST_4").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_YC_DIST_5 = FieldFactory.init(builder, "benchRelYCDistortion5", "ATXE_BENCH_REL_YC_DIST_5").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_YC_DIST_6 = FieldFactory.init(builder, "benchRelYCDistortion6", "ATXE_BENCH_REL_YC_DIST_6").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SPRD_SWAP = FieldFactory.init(builder, "benchRelSprdSwap", "ATXE_BENCH_REL_SPRD_SWAP").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SPRD_SYST = FieldFactory.init(builder, "benchRelSprdSyst", "ATXE_BENCH_REL_SPRD_SYST").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_SPRD_SPEC = FieldFactory.init(builder, "benchRelSprdSpec", "ATXE_BENCH_REL_SPRD_SPEC").
            asDouble(DoubleFormat.BP);

    public static final DoubleField BENCH_REL_VALO_EFFECT = FieldFactory.init(builder, "benchRelValuationEffect", "ATXE_BENCH_REL_VALO_EFFECT").
            asDouble(DoubleFormat.BP);

    /**
     * The only field registered with registerSpecific.
     */
    public static final DoubleField REL_TO_HIERAR_COEF = FieldFactory.init(builder, "relToHierarCoef", "ATXE_REL_TO_HIERAR_COEF").
            asDouble(DoubleFormat.SIMPLE);

    /**
     * Nullable soft link to TXtremCaseType, outside every chaining and effect registration shown
     * here.
     */
    public static final LinkField XTREM_CASE = FieldFactory.init(builder, "xtremCase", "XTREM_CASE_ID").setNullAllowed(true).
            asSoftLink(TXtremCaseType.INSTANCE);

    /**
     * Nullable user link, copied by registerCopyLastFound and exposed by Result.getUserField.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

    /**
     * The only date-time field, while the other dates use asDate. It is handed to
     * registerRunningDate.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    static {
        // The key is added before createIndexFromPk runs, so the primary key exists when that
        // index is derived.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Portfolio, configuration, calculation date, frequency, segment, group, then instrument.
        // Column order matters for which query prefixes the index can serve.
        builder.createIndex("IDX1_ATTX_PERF_EFFECTS").add(PORTFOLIO_ID).add(PORTF_CONFIG_ID).add(CALCUL_DATE).add(FREQUENCY_ID).add(UD_SEGMENT_ID).add(USER_DEFINED_GROUP_ID).add(INSTRUMENT_ID);
        // Uses END_DATE in place of CALCUL_DATE and omits USER_DEFINED_GROUP_ID, with frequency
        // moved to second position.
        builder.createIndex("IDX4_ATTX_PERF_EFFECTS").add(PORTFOLIO_ID).add(FREQUENCY_ID).add(PORTF_CONFIG_ID).add(END_DATE).add(UD_SEGMENT_ID).add(INSTRUMENT_ID);
        // A single-column index on USER_DEFINED_GROUP_ID, which otherwise appears only in IDX1.
        builder.createIndex("IDX3_ATTX_PERF_EFFECTS").add(USER_DEFINED_GROUP_ID);
        // Links the segment field to the group field as its fallback; both stay separate columns.
        FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);
        // The foreign key is wrapped in a callback, so its references to ATTRInstrumentType's
        // fields are evaluated only when complete() is invoked, not during this class's static
        // initialization.
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                // A composite key: INSTRUMENT_ID maps to ATTRInstrumentType.ID and
                // ATINS_RELEASE_NUMBER to its RELEASE_NUMBER, in that order.
                builder.createForeignKey("FK_ATTX_PER_PERF_EFFE_ATTR_INS").add(INSTRUMENT_ID, ATTRInstrumentType.ID).
                        add(ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER);
            }
        });
    }

    static {
        // Attaches the Result adapter under the AttrResult.ID key, so code that looks up
        // AttrResult data on this type gets the field mapping defined at the bottom.
        INSTANCE.registerAdditionalData(AttrResult.ID, new Result());

        // Every weight field that is neither begin- nor end-of-period, absolute and relative, is
        // averaged.
        ChainingFormulaUtils.registerRepositoryAverage(new DoubleField[]{PORTF_WEIGHTING, BENCH_WEIGHTING, PORTF_ADJUSTED_WEIGHT,
                BENCH_ADJUSTED_WEIGHT, PORTF_ASSET_WEIGHT, BENCH_ASSET_WEIGHT, PORTF_REL_WEIGHT, BENCH_REL_WEIGHT});
        // Begin-of-period weights go through registerAtBegin; the next line does the same for
        // end-of-period weights with registerAtEnd.
        ChainingFormulaUtils.registerAtBegin(new DoubleField[]{PORTF_BEGIN_WEIGHTING, BENCH_BEGIN_WEIGHTING});
        ChainingFormulaUtils.registerAtEnd(new DoubleField[]{PORTF_END_WEIGHTING, BENCH_END_WEIGHTING});
        // Five return fields, including the unsplit CURRENCY_PERF.
        ChainingFormulaUtils.registerReturn(new DoubleField[]{PORTF_PERF, PORTF_LOCAL_ADJUST_PERF, BENCH_PERF, BENCH_LOCAL_ADJUST_PERF, CURRENCY_PERF});
        // The allocation and selection effects, which have no portfolio or benchmark side.
        ChainingFormulaUtils.registerAbsEffect(new DoubleField[]{REL_CURRENCY_ALLOC, MARKET_ALLOCATION, MARKET_SELECTION});
        // Benchmark absolute contributions, from BENCH_CONTRIB through the BP effects. There is no
        // trading or coupon effect on this side.
        ChainingFormulaUtils.registerAbsContribBenchmark(new DoubleField[]{BENCH_CONTRIB, BENCH_CCY_EXP, BENCH_CCY_UNEXP, BENCH_SPREAD_CARRY,
                BENCH_GOV_CARRY, BENCH_GOV_ROLLDOWN, BENCH_SHIFT_SHORT, BENCH_SHIFT_LONG, BENCH_YC_DIST_1,
                BENCH_YC_DIST_2, BENCH_YC_DIST_3, BENCH_YC_DIST_4, BENCH_YC_DIST_5, BENCH_YC_DIST_6, BENCH_SPRD_SWAP,
                BENCH_SPRD_ROLLDOWN, BENCH_SPRD_SYST, BENCH_SPRD_SPEC, BENCH_INFLAT_CARRY, BENCH_VALO_EFFECT,
                BENCH_CROSS_EFFECT, BENCH_UNDECOMPOSED_EFFECT});
        // Portfolio absolute contributions. Unlike the benchmark list, it also has TRADING_EFFECT
        // and PORTF_COUPON.
        ChainingFormulaUtils.registerAbsContribPortfolio(new DoubleField[]{PORTF_CONTRIB, PORTF_CCY_EXP, PORTF_CCY_UNEXP,
                PORTF_SPREAD_CARRY, PORTF_GOV_CARRY, PORTF_GOV_ROLLDOWN, PORTF_SHIFT_SHORT, PORTF_SHIFT_LONG,
                PORTF_YC_DIST_1, PORTF_YC_DIST_2, PORTF_YC_DIST_3, PORTF_YC_DIST_4, PORTF_YC_DIST_5, PORTF_YC_DIST_6,
                PORTF_SPRD_SWAP, PORTF_SPRD_ROLLDOWN, PORTF_SPRD_SYST, PORTF_SPRD_SPEC, PORTF_INFLAT_CARRY,
                PORTF_VALO_EFFECT, TRADING_EFFECT, PORTF_UNDECOMPOSED_EFFECT, PORTF_COUPON, PORTF_CROSS_EFFECT});

        // Declared as Field[] rather than DoubleField[] because ATINS_RELEASE_NUMBER is an
        // IntegerField.
        ChainingFormulaUtils.registerCopyFirstFound(new Field[]{ATINS_RELEASE_NUMBER, PORTF_BEGIN_BPV, PORTF_BEGIN_CONVEXITY,
                PORTF_BEGIN_DURATION, PORTF_BEGIN_MATURITY, PORTF_BEGIN_MODIF_DUR, PORTF_BEGIN_SPREAD, PORTF_BEGIN_YTM,
                BENCH_BEGIN_BPV, BENCH_BEGIN_CONVEXITY, BENCH_BEGIN_DURATION, BENCH_BEGIN_MATURITY,
                BENCH_BEGIN_MODIF_DUR, BENCH_BEGIN_SPREAD, BENCH_BEGIN_YTM});
        // Passed as separate arguments rather than an array literal; the list mixes the LinkFields
        // USER_ID and BENCH_ID with DoubleFields.
        ChainingFormulaUtils.registerCopyLastFound(USER_ID, BENCH_ID, PORTF_END_BPV, PORTF_END_CONVEXITY,
                PORTF_END_DURATION, PORTF_END_MATURITY, PORTF_END_MODIF_DUR, PORTF_END_SPREAD, PORTF_END_YTM,
                BENCH_END_BPV, BENCH_END_CONVEXITY, BENCH_END_DURATION, BENCH_END_MATURITY,
                BENCH_END_MODIF_DUR, BENCH_END_SPREAD, BENCH_END_YTM);
        // The date-time RUNNING_DATE gets its own registration rather than being copied like the
        // other fields.
        ChainingFormulaUtils.registerRunningDate(RUNNING_DATE);
        // Only the two unsplit shift totals are summed.
        ChainingFormulaUtils.registerSum(new DoubleField[]{PORTF_SHIFT, BENCH_SHIFT});

        // Portfolio relative contributions, including REL_TRADING_EFFECT and
        // PORTF_REL_UNDECOMPOSED_EFFECT, which have no benchmark-relative twin.
        ChainingFormulaUtils.registerTopGroupRelContribPortfolio(new DoubleField[]{
                PORTF_REL_INFLAT_CARRY, PORTF_REL_SPRD_ROLLDOWN, PORTF_REL_SPREAD_CARRY, PORTF_REL_GOV_ROLLDOWN,
                PORTF_REL_GOV_CARRY, PORTF_REL_YC_DIST_6, PORTF_REL_YC_DIST_5, PORTF_REL_YC_DIST_4, PORTF_REL_YC_DIST_3,
                PORTF_REL_YC_DIST_2, PORTF_REL_YC_DIST_1, PORTF_REL_SPRD_SYST, PORTF_REL_SHIFT_LONG, PORTF_REL_SHIFT_SHORT,
                PORTF_REL_VALO_EFFECT, PORTF_REL_SPRD_SPEC, PORTF_REL_SPRD_SWAP, PORTF_REL_CONTRIB, PORTF_REL_UNDECOMPOSED_EFFECT,
                REL_TRADING_EFFECT});
        // Benchmark relative contributions. BENCH_REL_WEIGHT is averaged above and not listed
        // here.
        ChainingFormulaUtils.registerTopGroupRelContribBenchmark(new DoubleField[]{
                BENCH_REL_SHIFT_LONG, BENCH_REL_SHIFT_SHORT, BENCH_REL_INFLAT_CARRY, BENCH_REL_SPRD_ROLLDOWN,
                BENCH_REL_SPREAD_CARRY, BENCH_REL_GOV_ROLLDOWN, BENCH_REL_GOV_CARRY, BENCH_REL_VALO_EFFECT,
                BENCH_REL_SPRD_SPEC, BENCH_REL_SPRD_SYST, BENCH_REL_SPRD_SWAP, BENCH_REL_YC_DIST_6, BENCH_REL_YC_DIST_5,
                BENCH_REL_YC_DIST_4, BENCH_REL_YC_DIST_3, BENCH_REL_YC_DIST_2, BENCH_REL_YC_DIST_1, BENCH_REL_CONTRIB});

        // PROXY_ID is an IntegerField, so the array is typed Field[].
        ChainingFormulaUtils.registerSameOrNull(new Field[]{PROXY_ID});
        // Field[] array holding REL_TO_HIERAR_COEF, a DoubleField, as the single specific entry.
        ChainingFormulaUtils.registerSpecific(new Field[]{REL_TO_HIERAR_COEF});

        // Each call takes benchmark field, portfolio field, benchmark-relative field and
        // portfolio-relative field, in that order, with null where no counterpart exists. Weights,
        // contributions and currency effects use registerCurrencyWeight, and the remaining effects
        // use registerAssetWeight. complete(INSTANCE) ends the chain and applies the registrations
        // to this type.
        ResultEffectUtils.init()
                .registerCurrencyWeight(BENCH_WEIGHTING, PORTF_WEIGHTING, null, null)
                .registerCurrencyWeight(BENCH_BEGIN_WEIGHTING, PORTF_BEGIN_WEIGHTING, null, null)
                .registerCurrencyWeight(BENCH_END_WEIGHTING, PORTF_END_WEIGHTING, null, null)
                .registerCurrencyWeight(BENCH_ADJUSTED_WEIGHT, PORTF_ADJUSTED_WEIGHT, null, null)
                .registerCurrencyWeight(BENCH_ASSET_WEIGHT, PORTF_ASSET_WEIGHT, BENCH_REL_WEIGHT, PORTF_REL_WEIGHT)
                .registerCurrencyWeight(BENCH_CONTRIB, PORTF_CONTRIB, BENCH_REL_CONTRIB, PORTF_REL_CONTRIB)
                .registerCurrencyWeight(BENCH_CCY_EXP, PORTF_CCY_EXP, null, null)
                .registerCurrencyWeight(BENCH_CCY_UNEXP, PORTF_CCY_UNEXP, null, null)
                .registerCurrencyWeight(BENCH_CROSS_EFFECT, PORTF_CROSS_EFFECT, null, null)

                .registerAssetWeight(BENCH_GOV_CARRY, PORTF_GOV_CARRY, BENCH_REL_GOV_CARRY, PORTF_REL_GOV_CARRY)
                .registerAssetWeight(BENCH_SPREAD_CARRY, PORTF_SPREAD_CARRY, BENCH_REL_SPREAD_CARRY, PORTF_REL_SPREAD_CARRY)
                .registerAssetWeight(BENCH_INFLAT_CARRY, PORTF_INFLAT_CARRY, BENCH_REL_INFLAT_CARRY, PORTF_REL_INFLAT_CARRY)
                .registerAssetWeight(BENCH_GOV_ROLLDOWN, PORTF_GOV_ROLLDOWN, BENCH_REL_GOV_ROLLDOWN, PORTF_REL_GOV_ROLLDOWN)
                .registerAssetWeight(BENCH_SHIFT_LONG, PORTF_SHIFT_LONG, BENCH_REL_SHIFT_LONG, PORTF_REL_SHIFT_LONG)
                .registerAssetWeight(BENCH_SHIFT_SHORT, PORTF_SHIFT_SHORT, BENCH_REL_SHIFT_SHORT, PORTF_REL_SHIFT_SHORT)
                .registerAssetWeight(BENCH_YC_DIST_1, PORTF_YC_DIST_1, BENCH_REL_YC_DIST_1, PORTF_REL_YC_DIST_1)
                .registerAssetWeight(BENCH_YC_DIST_2, PORTF_YC_DIST_2, BENCH_REL_YC_DIST_2, PORTF_REL_YC_DIST_2)
                .registerAssetWeight(BENCH_YC_DIST_3, PORTF_YC_DIST_3, BENCH_REL_YC_DIST_3, PORTF_REL_YC_DIST_3)
                .registerAssetWeight(BENCH_YC_DIST_4, PORTF_YC_DIST_4, BENCH_REL_YC_DIST_4, PORTF_REL_YC_DIST_4)
                .registerAssetWeight(BENCH_YC_DIST_5, PORTF_YC_DIST_5, BENCH_REL_YC_DIST_5, PORTF_REL_YC_DIST_5)
                .registerAssetWeight(BENCH_YC_DIST_6, PORTF_YC_DIST_6, BENCH_REL_YC_DIST_6, PORTF_REL_YC_DIST_6)
                .registerAssetWeight(BENCH_SPRD_ROLLDOWN, PORTF_SPRD_ROLLDOWN, BENCH_REL_SPRD_ROLLDOWN, PORTF_REL_SPRD_ROLLDOWN)
                .registerAssetWeight(BENCH_SPRD_SWAP, PORTF_SPRD_SWAP, BENCH_REL_SPRD_SWAP, PORTF_REL_SPRD_SWAP)
                .registerAssetWeight(BENCH_SPRD_SYST, PORTF_SPRD_SYST, BENCH_REL_SPRD_SYST, PORTF_REL_SPRD_SYST)
                .registerAssetWeight(BENCH_SPRD_SPEC, PORTF_SPRD_SPEC, BENCH_REL_SPRD_SPEC, PORTF_REL_SPRD_SPEC)
                .registerAssetWeight(BENCH_VALO_EFFECT, PORTF_VALO_EFFECT, BENCH_REL_VALO_EFFECT, PORTF_REL_VALO_EFFECT)
                .registerAssetWeight(null, TRADING_EFFECT, null, REL_TRADING_EFFECT)
                .registerAssetWeight(BENCH_UNDECOMPOSED_EFFECT, PORTF_UNDECOMPOSED_EFFECT, null, PORTF_REL_UNDECOMPOSED_EFFECT)

                .complete(INSTANCE);
    }

    /**
     * Maps the generic AttrResult roles onto this type's field constants. Roles this table has no
     * column for return null, so callers must treat null as "absent".
     */
    private static class Result implements AttrResult {

        /**
         * Returns INSTANCE, the type whose additional data holds this adapter.
         */
        @Override
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        /**
         * Qualified because AttrResult.ID is a member inherited from the interface: inside Result
         * a bare ID would name that constant instead of this type's key field.
         */
        @Override
        public LongField getId() {
            return AttxPerfEffectsType.ID;
        }

        @Override
        public LinkField getPortfolioField() {
            return PORTFOLIO_ID;
        }

        /**
         * The configuration role maps to PORTF_CONFIG_ID, the mandatory link with default 1.
         */
        @Override
        public LinkField getConfigurationField() {
            return PORTF_CONFIG_ID;
        }

        @Override
        public LinkField getBenchmarkField() {
            return BENCH_ID;
        }

        /**
         * Returned together with getInstrReleaseNumberField, the two parts of the instrument
         * foreign key.
         */
        @Override
        public LinkField getInstrumentField() {
            return INSTRUMENT_ID;
        }

        @Override
        public IntegerField getInstrReleaseNumberField() {
            return ATINS_RELEASE_NUMBER;
        }

        /**
         * Segment and group are both exposed; FieldUtils links the segment to the group as its
         * fallback.
         */
        @Override
        public LinkField getUdSegmentField() {
            return UD_SEGMENT_ID;
        }

        @Override
        public LinkField getUserDefinedGroupField() {
            return USER_DEFINED_GROUP_ID;
        }

        @Override
        public DateField getCalculDateField() {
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

        /**
         * This table has no child-portfolio, head-stock, class-currency or sampling-frequency
         * column, so these roles return null.
         */
        @Override
        public LinkField getChildPortfolioField() {
            return null;
        }

        @Override
        public LinkField getHeadStockIdField() {
            return null;
        }

        @Override
        public BooleanField getIsHeadStockField() {
            return null;
        }

        @Override
        public LinkField getClassCurrencyField() {
            return null;
        }

        @Override
        public Field getSamplingFrequencyField() {
            return null;
        }

        /**
         * USER_ID and RUNNING_DATE are the fields this type passes to registerCopyLastFound and
         * registerRunningDate.
         */
        @Override
        public LinkField getUserField() {
            return USER_ID;
        }

        @Override
        public DateField getRunningDateField() {
            return RUNNING_DATE;
        }

        /**
         * No vintage column exists here, so this returns null like the other absent roles.
         */
        @Override
        public BooleanField isVintageField() {
            return null;
        }
    }

}
