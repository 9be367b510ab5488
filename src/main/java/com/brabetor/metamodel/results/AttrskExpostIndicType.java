/*
 * Declares the metadata model of the ATRSK_EXPOST_INDIC results table as the object type
 * "AttrskExpostIndic", documented under the results category. One private static builder receives
 * every column in turn, as each public static field initializer calls FieldFactory.init with it.
 * Java runs static initializers in textual order, so by the time the closing static block runs,
 * every field already exists. That block then adds the primary key, the indexes, a fallback link
 * and a deferred composite foreign key. It also attaches an AttrResult adapter and purge
 * information to INSTANCE, so generic attribution and purge code can work with this table.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.treatments.repository.purge.PurgeInfo;
import com.brabetor.treatments.repository.risk.PurgeRiskExPostTreatmentType;

/**
 * Holds only static members and is never instantiated; other code reads INSTANCE and the field
 * constants to build queries or map rows.
 */
public class AttrskExpostIndicType {

    /**
     * Must stay the first static declaration: every field initializer below passes this builder to
     * FieldFactory.init, and a field declared above it would see it still null during class
     * initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrskExpostIndic").setTableName("ATRSK_EXPOST_INDIC")
            .asDocumentable(DocCategory.RESULTS);

    /**
     * Read from the builder before any field is declared; the static block later registers the
     * AttrResult adapter and the PurgeInfo on this same reference.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * PK.
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ATREI_ID").setNullAllowed(false).asLong();

    /**
     * No nullability is set here, so the factory default applies; Result.getPortfolioField exposes
     * this link to the generic attribution code.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);

    /**
     * Explicitly nullable soft link. Together with ATINS_RELEASE_NUMBER it forms the composite
     * foreign key built in the postInit callback, which targets ATTRInstrumentType rather than the
     * ATTRInstrRefType named here.
     */
    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "ATINS_ID").setNullAllowed(true)
            .asSoftLink(ATTRInstrRefType.INSTANCE);

    /**
     * Second half of the instrument foreign key pair; its type must stay compatible with
     * ATTRInstrumentType.RELEASE_NUMBER or the key built in complete() no longer matches.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER")
            .asInteger();

    /**
     * Exposed through Result.getFrequencyField; it is distinct from the sampling frequency
     * accessor, which this type answers with null.
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**
     * BEGIN_DATE, CALCUL_DATE and END_DATE are the only date columns declared non-null, and Result
     * exposes all three as the period and calculation date accessors.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

    /**
     * The static block registers USER_DEFINED_GROUP_ID as the fallback link of this field through
     * FieldUtils.registerFallbackLink.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);

    /**
     * Link to {@link UdGroupType}. Used by the performance index and as fallback link of {@link #UD_SEGMENT_ID}.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);

    /**
     * The first argument is the property name and the second the physical column; they are not
     * derived from each other, so renaming the Java constant leaves the stored column unchanged.
     */
    public static final DoubleField PORTF_PERF = FieldFactory.init(builder, "portfPerf", "ATREI_PORTF_PERF").asDouble();

    /**
     * The Java name drops the ABS part that the column name carries; several indicators below do
     * the same, so search by the column string when tracing a database value.
     */
    public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "trackingError", "ATREI_ABS_TRACKING_ERROR").asDouble();

    /**
     * Word order differs between the property (portfRelContrib) and the column
     * (ATREI_PORTF_CONTRIB_REL).
     */
    public static final DoubleField PORTF_REL_CONTRIB = FieldFactory.init(builder, "portfRelContrib", "ATREI_PORTF_CONTRIB_REL").asDouble();

    public static final DoubleField CORREL_COEF = FieldFactory.init(builder, "correlCoef", "ATREI_ABS_CORRELATION_COEF").asDouble();

    public static final DoubleField PORTF_VOLATILITY = FieldFactory.init(builder, "portfVolatility", "ATREI_ABS_PORTF_VOLATILITY")
            .asDouble();

    public static final DoubleField BENCH_VOLATILITY = FieldFactory.init(builder, "benchVolatility", "ATREI_ABS_BENCH_VOLATILITY")
            .asDouble();

    /**
     * The constant reads RATIO_INFO while the column ends in INFO_RATIO; the two names are not
     * interchangeable in lookups.
     */
    public static final DoubleField RATIO_INFO = FieldFactory.init(builder, "ratioInfo", "ATREI_ABS_INFO_RATIO").asDouble();

    public static final DoubleField ALPHA = FieldFactory.init(builder, "alpha", "ATREI_ABS_ALPHA").asDouble();

    public static final DoubleField PORTF_WEIGHT_REL = FieldFactory.init(builder, "portfWeightRel", "ATREI_PORTF_WEIGHT_REL").asDouble();

    public static final DoubleField BENCH_CONTRIB_REL = FieldFactory.init(builder, "benchContribRel", "ATREI_BENCH_CONTRIB_REL").asDouble();

    /**
     * Here too the constant and property order their words differently from the column
     * ATREI_ABS_BENCH_SHARPE_RATIO.
     */
    public static final DoubleField SHARPE_BENCH_RATIO = FieldFactory.init(builder, "sharpeBenchRatio", "ATREI_ABS_BENCH_SHARPE_RATIO")
            .asDouble();

    public static final DoubleField PORTF_SHARPE_RATIO = FieldFactory.init(builder, "portfSharpeRatio", "ATREI_ABS_PORTF_SHARPE_RATIO")
            .asDouble();

    public static final DoubleField BETA = FieldFactory.init(builder, "beta", "ATREI_ABS_BETA").asDouble();

    public static final DoubleField BENCH_WEIGHT_REL = FieldFactory.init(builder, "benchWeightRel", "ATREI_BENCH_WEIGHT_REL").asDouble();

    public static final DoubleField BENCH_CONTRIB = FieldFactory.init(builder, "benchContrib", "ATREI_BENCH_CONTRIB").asDouble();

    public static final DoubleField BENCH_WEIGHT = FieldFactory.init(builder, "benchWeight", "ATREI_BENCH_WEIGHT").asDouble();

    /**
     * The column puts RATIO before TREYNOR, the reverse of the constant.
     */
    public static final DoubleField TREYNOR_RATIO = FieldFactory.init(builder, "treynorRatio", "ATREI_ABS_RATIO_TREYNOR").asDouble();

    public static final DoubleField PORTF_CONTRIB = FieldFactory.init(builder, "portfContrib", "ATREI_PORTF_CONTRIB").asDouble();

    /**
     * Declared among the double indicators but non-null like BEGIN_DATE; Result.getEndDateField
     * returns it.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();

    public static final DoubleField PORTF_WEIGHT = FieldFactory.init(builder, "portfWeight", "ATREI_PORTF_WEIGHT").asDouble();

    public static final DoubleField BENCH_PERF = FieldFactory.init(builder, "benchPerf", "ATREI_BENCH_PERF").asDouble();

    /**
     * Combines non-null with a default value of 1, so an insert that sets no configuration still
     * satisfies the constraint; Result.getConfigurationField exposes it.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setNullAllowed(false)
            .setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);

    /**
     * Starts twelve RD columns: PORTF and BENCH, each ABS and REL, each with three indicators. The
     * physical names shorten CONTRIB to CONT, VOLATILITY to VOLAT and CORRELATION to CORR while
     * the property names keep the full words.
     */
    public static final DoubleField ATREI_RD_PORTF_ABS_CONTRIB_VOLATILITY = FieldFactory
            .init(builder, "atreiRdPortfAbsContribVolatility", "ATREI_RD_PORTF_ABS_CONT_VOLAT").asDouble();

    public static final DoubleField ATREI_RD_PORTF_ABS_CONTRIB_CORRELATION = FieldFactory
            .init(builder, "atreiRdPortfAbsContribCorrelation", "ATREI_RD_PORTF_ABS_CONT_CORR").asDouble();

    public static final DoubleField ATREI_RD_PORTF_ABS_VOLAT_CONTRIB = FieldFactory
            .init(builder, "atreiRdPortfAbsVolatContrib", "ATREI_RD_PORTF_ABS_VOLAT_CONT").asDouble();

    public static final DoubleField ATREI_RD_PORTF_REL_CONTRIB_VOLATILITY = FieldFactory
            .init(builder, "atreiRdPortfRelContribVolatility", "ATREI_RD_PORTF_REL_CONT_VOLAT").asDouble();

    public static final DoubleField ATREI_RD_PORTF_REL_CONTRIB_CORRELATION = FieldFactory
            .init(builder, "atreiRdPortfRelContribCorrelation", "ATREI_RD_PORTF_REL_CONT_CORR").asDouble();

    public static final DoubleField ATREI_RD_PORTF_REL_VOLAT_CONTRIB = FieldFactory
            .init(builder, "atreiRdPortfRelVolatContrib", "ATREI_RD_PORTF_REL_VOLAT_CONT").asDouble();

    /**
     * BENCH half of the RD group; it mirrors the six PORTF columns above in the same ABS then REL
     * order.
     */
    public static final DoubleField ATREI_RD_BENCH_ABS_CONTRIB_VOLATILITY = FieldFactory
            .init(builder, "atreiRdBenchAbsContribVolatility", "ATREI_RD_BENCH_ABS_CONT_VOLAT").asDouble();

    public static final DoubleField ATREI_RD_BENCH_ABS_CONTRIB_CORRELATION = FieldFactory
            .init(builder, "atreiRdBenchAbsContribCorrelation", "ATREI_RD_BENCH_ABS_CONT_CORR").asDouble();

    public static final DoubleField ATREI_RD_BENCH_ABS_VOLAT_CONTRIB = FieldFactory
            .init(builder, "atreiRdBenchAbsVolatContrib", "ATREI_RD_BENCH_ABS_VOLAT_CONT").asDouble();

    public static final DoubleField ATREI_RD_BENCH_REL_CONTRIB_VOLATILITY = FieldFactory
            .init(builder, "atreiRdBenchRelContribVolatility", "ATREI_RD_BENCH_REL_CONT_VOLAT").asDouble();

    public static final DoubleField ATREI_RD_BENCH_REL_CONTRIB_CORRELATION = FieldFactory
            .init(builder, "atreiRdBenchRelContribCorrelation", "ATREI_RD_BENCH_REL_CONT_CORR").asDouble();

    public static final DoubleField ATREI_RD_BENCH_REL_VOLAT_CONTRIB = FieldFactory
            .init(builder, "atreiRdBenchRelVolatContrib", "ATREI_RD_BENCH_REL_VOLAT_CONT").asDouble();

    /**
     * Starts 27 RA columns laid out as a grid: the AA, SP and IA prefixes, each for ABS, REL and
     * HIE, each with VOLATILITY, CORRELATION and TE_CONTRIB. Property and column names follow one
     * pattern, so a new cell should copy it exactly.
     */
    public static final DoubleField ATREI_RA_AA_ABS_VOLATILITY = FieldFactory.init(builder, "atreiRaAaAbsVolatility", "ATREI_RA_AA_ABS_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_AA_ABS_CORRELATION = FieldFactory.init(builder, "atreiRaAaAbsCorrelation", "ATREI_RA_AA_ABS_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_AA_ABS_TE_CONTRIB = FieldFactory.init(builder, "atreiRaAaAbsTeContrib", "ATREI_RA_AA_ABS_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_ABS_VOLATILITY = FieldFactory.init(builder, "atreiRaSpAbsVolatility", "ATREI_RA_SP_ABS_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_ABS_CORRELATION = FieldFactory.init(builder, "atreiRaSpAbsCorrelation", "ATREI_RA_SP_ABS_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_ABS_TE_CONTRIB = FieldFactory.init(builder, "atreiRaSpAbsTeContrib", "ATREI_RA_SP_ABS_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_ABS_VOLATILITY = FieldFactory.init(builder, "atreiRaIaAbsVolatility", "ATREI_RA_IA_ABS_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_ABS_CORRELATION = FieldFactory.init(builder, "atreiRaIaAbsCorrelation", "ATREI_RA_IA_ABS_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_ABS_TE_CONTRIB = FieldFactory.init(builder, "atreiRaIaAbsTeContrib", "ATREI_RA_IA_ABS_TE_CONTRIB")
            .asDouble();

    /**
     * REL row of the RA grid, in the same AA, SP, IA order as the ABS row.
     */
    public static final DoubleField ATREI_RA_AA_REL_VOLATILITY = FieldFactory.init(builder, "atreiRaAaRelVolatility", "ATREI_RA_AA_REL_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_AA_REL_CORRELATION = FieldFactory.init(builder, "atreiRaAaRelCorrelation", "ATREI_RA_AA_REL_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_AA_REL_TE_CONTRIB = FieldFactory.init(builder, "atreiRaAaRelTeContrib", "ATREI_RA_AA_REL_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_REL_VOLATILITY = FieldFactory.init(builder, "atreiRaSpRelVolatility", "ATREI_RA_SP_REL_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_REL_CORRELATION = FieldFactory.init(builder, "atreiRaSpRelCorrelation", "ATREI_RA_SP_REL_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_REL_TE_CONTRIB = FieldFactory.init(builder, "atreiRaSpRelTeContrib", "ATREI_RA_SP_REL_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_REL_VOLATILITY = FieldFactory.init(builder, "atreiRaIaRelVolatility", "ATREI_RA_IA_REL_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_REL_CORRELATION = FieldFactory.init(builder, "atreiRaIaRelCorrelation", "ATREI_RA_IA_REL_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_REL_TE_CONTRIB = FieldFactory.init(builder, "atreiRaIaRelTeContrib", "ATREI_RA_IA_REL_TE_CONTRIB")
            .asDouble();

    /**
     * HIE row of the RA grid, which closes its 27 fields.
     */
    public static final DoubleField ATREI_RA_AA_HIE_VOLATILITY = FieldFactory.init(builder, "atreiRaAaHieVolatility", "ATREI_RA_AA_HIE_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_AA_HIE_CORRELATION = FieldFactory.init(builder, "atreiRaAaHieCorrelation", "ATREI_RA_AA_HIE_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_AA_HIE_TE_CONTRIB = FieldFactory.init(builder, "atreiRaAaHieTeContrib", "ATREI_RA_AA_HIE_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_HIE_VOLATILITY = FieldFactory.init(builder, "atreiRaSpHieVolatility", "ATREI_RA_SP_HIE_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_HIE_CORRELATION = FieldFactory.init(builder, "atreiRaSpHieCorrelation", "ATREI_RA_SP_HIE_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_SP_HIE_TE_CONTRIB = FieldFactory.init(builder, "atreiRaSpHieTeContrib", "ATREI_RA_SP_HIE_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_HIE_VOLATILITY = FieldFactory.init(builder, "atreiRaIaHieVolatility", "ATREI_RA_IA_HIE_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_HIE_CORRELATION = FieldFactory.init(builder, "atreiRaIaHieCorrelation", "ATREI_RA_IA_HIE_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_IA_HIE_TE_CONTRIB = FieldFactory.init(builder, "atreiRaIaHieTeContrib", "ATREI_RA_IA_HIE_TE_CONTRIB")
            .asDouble();

    /**
     * Starts a second 27-column grid with the same AA, SP and IA by ABS, REL and HIE layout, here
     * holding IR, WEIGHT and IR_CONTRIB values.
     */
    public static final DoubleField ATREI_IR_AA_ABS_IR = FieldFactory.init(builder, "atreiIrAaAbsIr", "ATREI_IR_AA_ABS_IR").asDouble();

    public static final DoubleField ATREI_IR_AA_ABS_WEIGHT = FieldFactory.init(builder, "atreiIrAaAbsWeight", "ATREI_IR_AA_ABS_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_AA_ABS_IR_CONTRIB = FieldFactory.init(builder, "atreiIrAaAbsIrContrib", "ATREI_IR_AA_ABS_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_SP_ABS_IR = FieldFactory.init(builder, "atreiIrSpAbsIr", "ATREI_IR_SP_ABS_IR").asDouble();

    public static final DoubleField ATREI_IR_SP_ABS_WEIGHT = FieldFactory.init(builder, "atreiIrSpAbsWeight", "ATREI_IR_SP_ABS_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_SP_ABS_IR_CONTRIB = FieldFactory.init(builder, "atreiIrSpAbsIrContrib", "ATREI_IR_SP_ABS_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_IA_ABS_IR = FieldFactory.init(builder, "atreiIrIaAbsIr", "ATREI_IR_IA_ABS_IR").asDouble();

    public static final DoubleField ATREI_IR_IA_ABS_WEIGHT = FieldFactory.init(builder, "atreiIrIaAbsWeight", "ATREI_IR_IA_ABS_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_IA_ABS_IR_CONTRIB = FieldFactory.init(builder, "atreiIrIaAbsIrContrib", "ATREI_IR_IA_ABS_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_AA_REL_IR = FieldFactory.init(builder, "atreiIrAaRelIr", "ATREI_IR_AA_REL_IR").asDouble();

    public static final DoubleField ATREI_IR_AA_REL_WEIGHT = FieldFactory.init(builder, "atreiIrAaRelWeight", "ATREI_IR_AA_REL_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_AA_REL_IR_CONTRIB = FieldFactory.init(builder, "atreiIrAaRelIrContrib", "ATREI_IR_AA_REL_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_SP_REL_IR = FieldFactory.init(builder, "atreiIrSpRelIr", "ATREI_IR_SP_REL_IR").asDouble();

    public static final DoubleField ATREI_IR_SP_REL_WEIGHT = FieldFactory.init(builder, "atreiIrSpRelWeight", "ATREI_IR_SP_REL_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_SP_REL_IR_CONTRIB = FieldFactory.init(builder, "atreiIrSpRelIrContrib", "ATREI_IR_SP_REL_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_IA_REL_IR = FieldFactory.init(builder, "atreiIrIaRelIr", "ATREI_IR_IA_REL_IR").asDouble();

    public static final DoubleField ATREI_IR_IA_REL_WEIGHT = FieldFactory.init(builder, "atreiIrIaRelWeight", "ATREI_IR_IA_REL_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_IA_REL_IR_CONTRIB = FieldFactory.init(builder, "atreiIrIaRelIrContrib", "ATREI_IR_IA_REL_IR_CONTRIB")
            .asDouble();

    /**
     * HIE row of the IR grid; with it the grid's 27 fields are complete.
     */
    public static final DoubleField ATREI_IR_AA_HIE_IR = FieldFactory.init(builder, "atreiIrAaHieIr", "ATREI_IR_AA_HIE_IR").asDouble();

    public static final DoubleField ATREI_IR_AA_HIE_WEIGHT = FieldFactory.init(builder, "atreiIrAaHieWeight", "ATREI_IR_AA_HIE_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_AA_HIE_IR_CONTRIB = FieldFactory.init(builder, "atreiIrAaHieIrContrib", "ATREI_IR_AA_HIE_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_SP_HIE_IR = FieldFactory.init(builder, "atreiIrSpHieIr", "ATREI_IR_SP_HIE_IR").asDouble();

    public static final DoubleField ATREI_IR_SP_HIE_WEIGHT = FieldFactory.init(builder, "atreiIrSpHieWeight", "ATREI_IR_SP_HIE_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_SP_HIE_IR_CONTRIB = FieldFactory.init(builder, "atreiIrSpHieIrContrib", "ATREI_IR_SP_HIE_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_IA_HIE_IR = FieldFactory.init(builder, "atreiIrIaHieIr", "ATREI_IR_IA_HIE_IR").asDouble();

    public static final DoubleField ATREI_IR_IA_HIE_WEIGHT = FieldFactory.init(builder, "atreiIrIaHieWeight", "ATREI_IR_IA_HIE_WEIGHT").asDouble();

    public static final DoubleField ATREI_IR_IA_HIE_IR_CONTRIB = FieldFactory.init(builder, "atreiIrIaHieIrContrib", "ATREI_IR_IA_HIE_IR_CONTRIB")
            .asDouble();

    /**
     * Nine RA columns for XSCCY, in ABS, REL and HIE order. The property names write the prefix as
     * XsCcy while the constants and columns write XSCCY.
     */
    public static final DoubleField ATREI_RA_XSCCY_ABS_VOLATILITY = FieldFactory.init(builder, "atreiRaXsCcyAbsVolatility", "ATREI_RA_XSCCY_ABS_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_ABS_CORRELATION = FieldFactory.init(builder, "atreiRaXsCcyAbsCorrelation", "ATREI_RA_XSCCY_ABS_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_ABS_TE_CONTRIB = FieldFactory.init(builder, "atreiRaXsCcyAbsTeContrib", "ATREI_RA_XSCCY_ABS_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_REL_VOLATILITY = FieldFactory.init(builder, "atreiRaXsCcyRelVolatility", "ATREI_RA_XSCCY_REL_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_REL_CORRELATION = FieldFactory.init(builder, "atreiRaXsCcyRelCorrelation", "ATREI_RA_XSCCY_REL_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_REL_TE_CONTRIB = FieldFactory.init(builder, "atreiRaXsCcyRelTeContrib", "ATREI_RA_XSCCY_REL_TE_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_HIE_VOLATILITY = FieldFactory.init(builder, "atreiRaXsCcyHieVolatility", "ATREI_RA_XSCCY_HIE_VOLATILITY")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_HIE_CORRELATION = FieldFactory.init(builder, "atreiRaXsCcyHieCorrelation", "ATREI_RA_XSCCY_HIE_CORRELATION")
            .asDouble();

    public static final DoubleField ATREI_RA_XSCCY_HIE_TE_CONTRIB = FieldFactory.init(builder, "atreiRaXsCcyHieTeContrib", "ATREI_RA_XSCCY_HIE_TE_CONTRIB")
            .asDouble();

    /**
     * Nine IR columns for XSCCY, in the same ABS, REL and HIE order and XsCcy property spelling as
     * the RA block above.
     */
    public static final DoubleField ATREI_IR_XSCCY_ABS_IR = FieldFactory.init(builder, "atreiIrXsCcyAbsIr", "ATREI_IR_XSCCY_ABS_IR").asDouble();

    public static final DoubleField ATREI_IR_XSCCY_ABS_WEIGHT = FieldFactory.init(builder, "atreiIrXsCcyAbsWeight", "ATREI_IR_XSCCY_ABS_WEIGHT")
            .asDouble();

    public static final DoubleField ATREI_IR_XSCCY_ABS_IR_CONTRIB = FieldFactory.init(builder, "atreiIrXsCcyAbsIrContrib", "ATREI_IR_XSCCY_ABS_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_XSCCY_REL_IR = FieldFactory.init(builder, "atreiIrXsCcyRelIr", "ATREI_IR_XSCCY_REL_IR").asDouble();

    public static final DoubleField ATREI_IR_XSCCY_REL_WEIGHT = FieldFactory.init(builder, "atreiIrXsCcyRelWeight", "ATREI_IR_XSCCY_REL_WEIGHT")
            .asDouble();

    public static final DoubleField ATREI_IR_XSCCY_REL_IR_CONTRIB = FieldFactory.init(builder, "atreiIrXsCcyRelIrContrib", "ATREI_IR_XSCCY_REL_IR_CONTRIB")
            .asDouble();

    public static final DoubleField ATREI_IR_XSCCY_HIE_IR = FieldFactory.init(builder, "atreiIrXsCcyHieIr", "ATREI_IR_XSCCY_HIE_IR").asDouble();

    public static final DoubleField ATREI_IR_XSCCY_HIE_WEIGHT = FieldFactory.init(builder, "atreiIrXsCcyHieWeight", "ATREI_IR_XSCCY_HIE_WEIGHT")
            .asDouble();

    public static final DoubleField ATREI_IR_XSCCY_HIE_IR_CONTRIB = FieldFactory.init(builder, "atreiIrXsCcyHieIrContrib", "ATREI_IR_XSCCY_HIE_IR_CONTRIB")
            .asDouble();

    /**
     * Nullable soft link, exposed as Result.getUserField.
     */
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asSoftLink(TechUserType.INSTANCE);

    /**
     * Typed DateField but built with asDateTime, so it holds a time of day as well; unlike the
     * period dates it sets no nullability.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    /**
     * Maps the generic AttrResult accessors onto this type's fields. Six of them (child portfolio,
     * head stock id, is head stock, class currency, sampling frequency and vintage) return null
     * because the table declares no such column, so a caller using those getters must handle null.
     */
    private static class Result implements AttrResult {
        @Override
        public ObjectType getObjectType() {
            // Returns the object type being registered, so code that holds only the adapter can
            // reach the table model.
            return INSTANCE;
        }

        @Override
        public LongField getId() {
            // Qualified on purpose: inside this class, which implements AttrResult, a bare ID
            // would resolve to the inherited AttrResult.ID constant used in the static block, not
            // to this table's primary key field.
            return AttrskExpostIndicType.ID;
        }

        @Override
        public LinkField getPortfolioField() {
            // The adapter reports this table's portfolio, configuration and benchmark links; the
            // three getters that follow return PORTF_ID, PORTF_CONFIG_ID and BENCH_ID directly.
            return PORTF_ID;
        }

        @Override
        public LinkField getConfigurationField() {
            return PORTF_CONFIG_ID;
        }

        @Override
        public LinkField getBenchmarkField() {
            return BENCH_ID;
        }

        @Override
        public LinkField getInstrumentField() {
            // Returns only the instrument id; the release number that completes the composite key
            // comes from getInstrReleaseNumberField.
            return INSTRUMENT_ID;
        }

        @Override
        public IntegerField getInstrReleaseNumberField() {
            return ATINS_RELEASE_NUMBER;
        }

        @Override
        public LinkField getUdSegmentField() {
            // Returns the segment link, whose fallback to the user defined group is registered
            // separately in the static block.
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

        @Override
        public LinkField getChildPortfolioField() {
            // No child portfolio column exists in this table.
            return null;
        }

        @Override
        public LinkField getHeadStockIdField() {
            // This table has no head stock columns, so this getter and getIsHeadStockField both
            // return null.
            return null;
        }

        @Override
        public BooleanField getIsHeadStockField() {
            return null;
        }

        @Override
        public LinkField getClassCurrencyField() {
            // No class currency column exists in this table.
            return null;
        }

        /**
         * Declared with the general Field type rather than a LinkField; null here because the
         * table stores no sampling frequency.
         */
        @Override
        public Field getSamplingFrequencyField() {
            return null;
        }

        @Override
        public LinkField getUserField() {
            // USER_ID and RUNNING_DATE are the only user and run metadata fields this adapter
            // reports.
            return USER_ID;
        }

        @Override
        public DateField getRunningDateField() {
            return RUNNING_DATE;
        }

        @Override
        public BooleanField isVintageField() {
            // No vintage flag exists in this table.
            return null;
        }
    }

    static {
        // Runs after every static field above is initialized, so the key, indexes and links refer
        // to fully built fields. The primary key is declared first, and the PK index is derived
        // from it immediately afterwards.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Named index on the group link; the field's own comment ties it to the performance index.
        builder.createIndex("ATRSK_EXPOST_INDIC_PERF_IDX").add(USER_DEFINED_GROUP_ID);

        // Links the segment field to the group field as its fallback. Both fields must already
        // exist, which is why the call comes after the field declarations.
        FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);

        // The foreign key is created in a callback rather than inline, so ATTRInstrumentType's
        // fields are read only when complete() runs. Reading them here would force that class to
        // initialize during this class's static initialization.
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                // Pairs are added in matching order: instrument id to ATTRInstrumentType.ID, then
                // release number to RELEASE_NUMBER. Swapping them would pair columns of different
                // meaning.
                builder.createForeignKey("ATREI_INSTR_ID_FK").add(INSTRUMENT_ID, ATTRInstrumentType.ID)
                        .add(ATINS_RELEASE_NUMBER, ATTRInstrumentType.RELEASE_NUMBER);
            }
        });

        // One stateless Result instance is registered under the AttrResult.ID key for this object
        // type.
        INSTANCE.registerAdditionalData(AttrResult.ID, new Result());

        // The method reference is passed, not invoked, so
        // PurgeRiskExPostTreatmentType.createTreatmentMo runs only when the purge code calls it
        // under the "RiskExPostPurge" name.
        INSTANCE.registerAdditionalData(PurgeInfo.ID, new PurgeInfo("RiskExPostPurge", PurgeRiskExPostTreatmentType::createTreatmentMo));
    }
}
