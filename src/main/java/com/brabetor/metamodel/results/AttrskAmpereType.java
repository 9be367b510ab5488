/*
 * Declares the metamodel of the ATTRSK_AMPERE results table. A single static builder is handed to
 * every FieldFactory.init call below, building the table's fields: a long primary key; links to
 * portfolio, benchmark, configuration, instrument, frequencies, segment, group and user; the
 * calculation and period dates; and a long run of percent-formatted double result columns. Java
 * runs static initializers top to bottom, so the builder exists before any field, and the closing
 * static block runs only after every field is set. That block declares the key and indexes, links
 * the segment field to the group field as a fallback, and attaches two pieces of extra data to
 * INSTANCE. The first is a private AttrResult adapter that maps common roles (id, portfolio,
 * dates, frequency and so on) to this table's fields. The second is a PurgeInfo that carries the
 * factory for this table's purge treatment.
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
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.repository.purge.PurgeInfo;
import com.brabetor.treatments.repository.risk.PurgeRiskAmpereTreatmentType;

/**
 * Metamodel of the ATTRSK_AMPERE results table.
 */
public class AttrskAmpereType {

    /**
     * Shared by every field initializer and by the static block, so it must remain the first
     * static declaration: a field declared above it would call FieldFactory.init with a null
     * builder. The table name and the RESULTS documentation category are set once here, before any
     * field exists.
     */
    private static final ObjectTypeBuilder builder = //
            new ObjectTypeBuilder("AttrskAmpere").setTableName("ATTRSK_AMPERE").asDocumentable(DocCategory.RESULTS);

    /**
     * Read from the builder before any field is declared; the static block later attaches the
     * AttrResult adapter and the PurgeInfo to this same object, and the adapter's getObjectType
     * returns it.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Attribution identifier. Primary key of the table.
     */
    public static final LongField AMPERE_ID =
            FieldFactory.init(builder, "ampereId", "AMPERE_ID").setNullAllowed(false).asLong();

    /**
     * Portfolio identifier.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

    /**
     * Benchmark identifier.
     */
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID") //
            .setNullAllowed(true) //
            .setDefaultValue(BenchmarkType.ALL_BENCHMARKS_ID) //
            .asLink(BenchmarkType.INSTANCE);

    /**
     * Portfolio configuration identifier.
     */
    public static final LinkField PORTF_CONFIG_ID = //
            FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID") //
                    .setDefaultValue(1) //
                    .asLink(TPortfConfigType.INSTANCE);

    /**
     * Instrument of interest identifier.
     */
    public static final LinkField ATINS_ID =
            FieldFactory.init(builder, "atinsId", "ATINS_ID").setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);

    /**
     * The instrument reference release number.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER =
            FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();

    /**
     * Valuation date.
     */
    public static final DateField CALCUL_DATE =
            FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();

    /**
     * Begin date of the calculation period.
     */
    public static final DateField BEGIN_DATE = //
            FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();

    /**
     * End date of the calculation period.
     */
    public static final DateField END_DATE =
            FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();

    /**
     * The end date of the ex-post calculation period.
     */
    public static final DateField END_DATE_EX_POST =
            FieldFactory.init(builder, "endDateExPost", "END_DATE_EX_POST").setNullAllowed(true).asDate();

    /**
     * The begin date of the ex-post calculation period.
     */
    public static final DateField BEGIN_DATE_EX_POST = //
            FieldFactory.init(builder, "beginDateExPost", "BEGIN_DATE_EX_POST").setNullAllowed(true).asDate();

    /**
     * The end date of the ex-ante calculation period.
     */
    public static final DateField END_DATE_EX_ANTE =
            FieldFactory.init(builder, "endDateExAnte", "END_DATE_EX_ANTE").setNullAllowed(true).asDate();

    /**
     * The begin date of the ex-ante calculation period.
     */
    public static final DateField BEGIN_DATE_EX_ANTE = //
            FieldFactory.init(builder, "beginDateExAnte", "BEGIN_DATE_EX_ANTE").setNullAllowed(true).asDate();

    /**
     * Valuation frequency.
     */
    public static final LinkField FREQUENCY_ID =
            FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**
     * Sampling frequency.
     */
    public static final LinkField SAMPLING_FREQUENCY_ID =
            FieldFactory.init(builder, "samplingFrequencyId", "SAMPLING_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**
     * Nullable link to a user-defined segment. The static block registers USER_DEFINED_GROUP_ID as
     * its fallback link through FieldUtils, and the adapter exposes it as the segment field.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory
            .init(builder, "udSegmentId", "UD_SEGMENT_ID")
            .setNullAllowed(true)
            .asLink(UdSegmentType.INSTANCE);

    /**
     * Unlike UD_SEGMENT_ID, this link has no explicit null setting. It is the only column of the
     * second index and the fallback target registered for UD_SEGMENT_ID.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = //
            FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID") //
                    .asLink(UdGroupType.INSTANCE);

    /**
     * Start of the rea result columns. Each metric comes either as a triple (base value, _CONTRIB,
     * _CORREL) or as a pair (base, _CORREL), and every column is a double shown with
     * DoubleFormat.PERCENT. ALLOCATION, FIF_MGT, ALPHA, CCY_ALLOC and X_EFFECT_CCY are triples;
     * SYNC_MKT_ALLOC, X_FIF_REF, X_CCY_X and X_CCY are pairs, so code that derives a _CONTRIB name
     * from a base name finds no such field for them.
     */
    public static final DoubleField REA_ALLOCATION = //
            FieldFactory.init(builder, "reaAllocation", "REA_ALLOCATION") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_ALLOCATION_CONTRIB = //
            FieldFactory.init(builder, "reaAllocationContrib", "REA_ALLOCATION_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_ALLOCATION_CORREL = //
            FieldFactory.init(builder, "reaAllocationCorrel", "REA_ALLOCATION_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_FIF_MGT = //
            FieldFactory.init(builder, "reaFifMgt", "REA_FIF_MGT") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_FIF_MGT_CONTRIB = //
            FieldFactory.init(builder, "reaFifMgtContrib", "REA_FIF_MGT_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_FIF_MGT_CORREL = //
            FieldFactory.init(builder, "reaFifMgtCorrel", "REA_FIF_MGT_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_ALPHA = //
            FieldFactory.init(builder, "reaAlpha", "REA_ALPHA") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_ALPHA_CONTRIB = //
            FieldFactory.init(builder, "reaAlphaContrib", "REA_ALPHA_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_ALPHA_CORREL = //
            FieldFactory.init(builder, "reaAlphaCorrel", "REA_ALPHA_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Currency-allocation triple; its sync-market counterpart just below has only the base and
     * _CORREL columns.
     */
    public static final DoubleField REA_CCY_ALLOC = //
            FieldFactory.init(builder, "reaCcyAlloc", "REA_CCY_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_CCY_ALLOC_CONTRIB = //
            FieldFactory.init(builder, "reaCcyAllocContrib", "REA_CCY_ALLOC_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_CCY_ALLOC_CORREL = //
            FieldFactory.init(builder, "reaCcyAllocCorrel", "REA_CCY_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * First of the pairs: there is no REA_SYNC_MKT_ALLOC_CONTRIB field, so only base and _CORREL
     * exist for this metric.
     */
    public static final DoubleField REA_SYNC_MKT_ALLOC = //
            FieldFactory.init(builder, "reaSyncMktAlloc", "REA_SYNC_MKT_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_SYNC_MKT_ALLOC_CORREL = //
            FieldFactory.init(builder, "reaSyncMktAllocCorrel", "REA_SYNC_MKT_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * The only triple among the X_ metrics in this block; X_FIF_REF, X_CCY_X and X_CCY that follow
     * are pairs.
     */
    public static final DoubleField REA_X_EFFECT_CCY = //
            FieldFactory.init(builder, "reaXEffectCcy", "REA_X_EFFECT_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_EFFECT_CCY_CONTRIB = //
            FieldFactory.init(builder, "reaXEffectCcyContrib", "REA_X_EFFECT_CCY_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_EFFECT_CCY_CORREL = //
            FieldFactory.init(builder, "reaXEffectCcyCorrel", "REA_X_EFFECT_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_FIF_REF = //
            FieldFactory.init(builder, "reaXFifRef", "REA_X_FIF_REF") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_FIF_REF_CORREL = //
            FieldFactory.init(builder, "reaXFifRefCorrel", "REA_X_FIF_REF_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * X_CCY_X and X_CCY, declared next, are separate columns whose names differ only by the
     * trailing _X, in both property and column form.
     */
    public static final DoubleField REA_X_CCY_X = //
            FieldFactory.init(builder, "reaXCcyX", "REA_X_CCY_X") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_CCY_X_CORREL = //
            FieldFactory.init(builder, "reaXCcyXCorrel", "REA_X_CCY_X_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_CCY = //
            FieldFactory.init(builder, "reaXCcy", "REA_X_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REA_X_CCY_CORREL = //
            FieldFactory.init(builder, "reaXCcyCorrel", "REA_X_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Stands alone with no _CONTRIB or _CORREL variant; REP_AVERAGE_WEIGHT is its counterpart in
     * the rep block.
     */
    public static final DoubleField REA_AVERAGE_WEIGHT = //
            FieldFactory.init(builder, "reaAverageWeight", "REA_AVERAGE_WEIGHT") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Start of the rep result columns. From REP_ALLOCATION to REP_X_CCY_CORREL they match the rea
     * block one to one, in the same order and with the same suffixes, with properties beginning
     * rep instead of rea. Adding a metric to one block without the other breaks that match.
     */
    public static final DoubleField REP_ALLOCATION = //
            FieldFactory.init(builder, "repAllocation", "REP_ALLOCATION") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_ALLOCATION_CONTRIB = //
            FieldFactory.init(builder, "repAllocationContrib", "REP_ALLOCATION_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_ALLOCATION_CORREL = //
            FieldFactory.init(builder, "repAllocationCorrel", "REP_ALLOCATION_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_FIF_MGT = //
            FieldFactory.init(builder, "repFifMgt", "REP_FIF_MGT") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_FIF_MGT_CONTRIB = //
            FieldFactory.init(builder, "repFifMgtContrib", "REP_FIF_MGT_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_FIF_MGT_CORREL = //
            FieldFactory.init(builder, "repFifMgtCorrel", "REP_FIF_MGT_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_ALPHA = //
            FieldFactory.init(builder, "repAlpha", "REP_ALPHA") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_ALPHA_CONTRIB = //
            FieldFactory.init(builder, "repAlphaContrib", "REP_ALPHA_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_ALPHA_CORREL = //
            FieldFactory.init(builder, "repAlphaCorrel", "REP_ALPHA_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_CCY_ALLOC = //
            FieldFactory.init(builder, "repCcyAlloc", "REP_CCY_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_CCY_ALLOC_CONTRIB = //
            FieldFactory.init(builder, "repCcyAllocContrib", "REP_CCY_ALLOC_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_CCY_ALLOC_CORREL = //
            FieldFactory.init(builder, "repCcyAllocCorrel", "REP_CCY_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_SYNC_MKT_ALLOC = //
            FieldFactory.init(builder, "repSyncMktAlloc", "REP_SYNC_MKT_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_SYNC_MKT_ALLOC_CORREL = //
            FieldFactory.init(builder, "repSyncMktAllocCorrel", "REP_SYNC_MKT_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_EFFECT_CCY = //
            FieldFactory.init(builder, "repXEffectCcy", "REP_X_EFFECT_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_EFFECT_CCY_CONTRIB = //
            FieldFactory.init(builder, "repXEffectCcyContrib", "REP_X_EFFECT_CCY_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_EFFECT_CCY_CORREL = //
            FieldFactory.init(builder, "repXEffectCcyCorrel", "REP_X_EFFECT_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_FIF_REF = //
            FieldFactory.init(builder, "repXFifRef", "REP_X_FIF_REF") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_FIF_REF_CORREL = //
            FieldFactory.init(builder, "repXFifRefCorrel", "REP_X_FIF_REF_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_CCY_X = //
            FieldFactory.init(builder, "repXCcyX", "REP_X_CCY_X") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_CCY_X_CORREL = //
            FieldFactory.init(builder, "repXCcyXCorrel", "REP_X_CCY_X_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_CCY = //
            FieldFactory.init(builder, "repXCcy", "REP_X_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_X_CCY_CORREL = //
            FieldFactory.init(builder, "repXCcyCorrel", "REP_X_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Has no rea counterpart; it is the one rep column beyond the mirrored list, placed just
     * before REP_AVERAGE_WEIGHT.
     */
    public static final DoubleField REP_CONTRIB_VARIANCE = //
            FieldFactory.init(builder, "repContribVariance", "REP_CONTRIB_VARIANCE") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField REP_AVERAGE_WEIGHT = //
            FieldFactory.init(builder, "repAverageWeight", "REP_AVERAGE_WEIGHT") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * The Java constant carries a TE_ prefix, but its property is repExcessReturnVariance and its
     * column REP_EXCESS_RETURN_VARIANCE. A search by property or column name must use those
     * strings, not the constant name.
     */
    public static DoubleField TE_REP_EXCESS_RETURN_VARIANCE = //
            FieldFactory.init(builder, "repExcessReturnVariance", "REP_EXCESS_RETURN_VARIANCE") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Start of the te-rep columns. The metrics are ALLOCATION, FIF_MGT, ALPHA, CCY_ALLOC,
     * X_ALLOC_CCY, X_FIF_ALPHA_CCY and ALLOC_ALPHA_HYBRID. Most are declared as _CORREL, then
     * _CONTRIB, then the base value, the reverse of the rea and rep order. ALLOC_ALPHA_HYBRID has
     * only _CORREL and base.
     */
    public static final DoubleField TE_REP_ALLOCATION_CORREL = //
            FieldFactory.init(builder, "teRepAllocationCorrel", "TE_REP_ALLOCATION_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_ALLOCATION_CONTRIB = //
            FieldFactory.init(builder, "teRepAllocationContrib", //
                    "TE_REP_ALLOCATION_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_ALLOCATION = //
            FieldFactory.init(builder, "teRepAllocation", "TE_REP_ALLOCATION") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_FIF_MGT_CORREL = //
            FieldFactory.init(builder, "teRepFifMgtCorrel", "TE_REP_FIF_MGT_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_FIF_MGT_CONTRIB = //
            FieldFactory.init(builder, "teRepFifMgtContrib", "TE_REP_FIF_MGT_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_FIF_MGT = //
            FieldFactory.init(builder, "teRepFifMgt", "TE_REP_FIF_MGT") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_ALPHA_CORREL = //
            FieldFactory.init(builder, "teRepAlphaCorrel", "TE_REP_ALPHA_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_ALPHA_CONTRIB = //
            FieldFactory.init(builder, "teRepAlphaContrib", "TE_REP_ALPHA_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_ALPHA = //
            FieldFactory.init(builder, "teRepAlpha", "TE_REP_ALPHA") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * In this triple the base column is declared before _CONTRIB, unlike the other te-rep triples
     * and unlike TE_REA_CCY_ALLOC; every column is still reached by its own constant.
     */
    public static final DoubleField TE_REP_CCY_ALLOC_CORREL = //
            FieldFactory.init(builder, "teRepCcyAllocCorrel", "TE_REP_CCY_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_CCY_ALLOC = //
            FieldFactory.init(builder, "teRepCcyAlloc", "TE_REP_CCY_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_CCY_ALLOC_CONTRIB = //
            FieldFactory.init(builder, "teRepCcyAllocContrib", "TE_REP_CCY_ALLOC_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * X_ALLOC_CCY and X_FIF_ALPHA_CCY appear only in the te blocks and the mixed te block, not in
     * the rea or rep blocks, which use X_EFFECT_CCY, X_FIF_REF, X_CCY_X and X_CCY instead.
     */
    public static final DoubleField TE_REP_X_ALLOC_CCY_CORREL = //
            FieldFactory.init(builder, "teRepXAllocCcyCorrel", "TE_REP_X_ALLOC_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_X_ALLOC_CCY_CONTRIB = //
            FieldFactory.init(builder, "teRepXAllocCcyContrib", "TE_REP_X_ALLOC_CCY_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_X_ALLOC_CCY = //
            FieldFactory.init(builder, "teRepXAllocCcy", "TE_REP_X_ALLOC_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_X_FIF_ALPHA_CCY_CORREL = //
            FieldFactory.init(builder, "teRepXFifAlphaCcyCorrel", //
                    "TE_REP_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_X_FIF_ALPHA_CCY_CONTRIB = //
            FieldFactory.init(builder, "teRepXFifAlphaCcyContrib", //
                    "TE_REP_X_FIF_ALPHA_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REP_X_FIF_ALPHA_CCY = //
            FieldFactory.init(builder, "teRepXFifAlphaCcy", //
                    "TE_REP_X_FIF_ALPHA_CCY").asDouble(DoubleFormat.PERCENT);

    /**
     * The column name shortens HYBRID to HYB while the constant and the property spell it out. A
     * lookup by column must therefore use TE_REP_ALLOC_ALPHA_HYB_CORREL.
     */
    public static final DoubleField TE_REP_ALLOC_ALPHA_HYBRID_CORREL = //
            FieldFactory.init(builder, "teRepAllocAlphaHybridCorrel", //
                    "TE_REP_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

    /**
     * The base hybrid column keeps the full word in its column name, so only the _CORREL variant
     * is shortened.
     */
    public static final DoubleField TE_REP_ALLOC_ALPHA_HYBRID = //
            FieldFactory.init(builder, "teRepAllocAlphaHybrid", "TE_REP_ALLOC_ALPHA_HYBRID") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Start of the te-rea columns. They match the te-rep metrics one to one, but here every
     * triple, including CCY_ALLOC, follows the _CORREL, _CONTRIB, base order.
     */
    public static final DoubleField TE_REA_ALLOCATION_CORREL = //
            FieldFactory.init(builder, "teReaAllocationCorrel", "TE_REA_ALLOCATION_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_ALLOCATION_CONTRIB = //
            FieldFactory.init(builder, "teReaAllocationContrib", //
                    "TE_REA_ALLOCATION_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_ALLOCATION = //
            FieldFactory.init(builder, "teReaAllocation", "TE_REA_ALLOCATION") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_FIF_MGT_CORREL = //
            FieldFactory.init(builder, "teReaFifMgtCorrel", "TE_REA_FIF_MGT_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_FIF_MGT_CONTRIB = //
            FieldFactory.init(builder, "teReaFifMgtContrib", "TE_REA_FIF_MGT_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_FIF_MGT = //
            FieldFactory.init(builder, "teReaFifMgt", "TE_REA_FIF_MGT") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_ALPHA_CORREL = //
            FieldFactory.init(builder, "teReaAlphaCorrel", "TE_REA_ALPHA_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_ALPHA_CONTRIB = //
            FieldFactory.init(builder, "teReaAlphaContrib", "TE_REA_ALPHA_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_ALPHA = //
            FieldFactory.init(builder, "teReaAlpha", "TE_REA_ALPHA") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_CCY_ALLOC_CORREL = //
            FieldFactory.init(builder, "teReaCcyAllocCorrel", "TE_REA_CCY_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_CCY_ALLOC_CONTRIB = //
            FieldFactory.init(builder, "teReaCcyAllocContrib", "TE_REA_CCY_ALLOC_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * The base CCY_ALLOC column comes last in this triple; the te-rep twin places it between
     * _CORREL and _CONTRIB.
     */
    public static final DoubleField TE_REA_CCY_ALLOC = //
            FieldFactory.init(builder, "teReaCcyAlloc", "TE_REA_CCY_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_X_ALLOC_CCY_CORREL = //
            FieldFactory.init(builder, "teReaXAllocCcyCorrel", "TE_REA_X_ALLOC_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_X_ALLOC_CCY_CONTRIB = //
            FieldFactory.init(builder, "teReaXAllocCcyContrib", "TE_REA_X_ALLOC_CCY_CONTRIB") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_X_ALLOC_CCY = //
            FieldFactory.init(builder, "teReaXAllocCcy", "TE_REA_X_ALLOC_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_X_FIF_ALPHA_CCY_CORREL = //
            FieldFactory.init(builder, "teReaXFifAlphaCcyCorrel", //
                    "TE_REA_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_X_FIF_ALPHA_CCY_CONTRIB = //
            FieldFactory.init(builder, "teReaXFifAlphaCcyContrib", //
                    "TE_REA_X_FIF_ALPHA_CCY_CONTRIB").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_X_FIF_ALPHA_CCY = //
            FieldFactory.init(builder, "teReaXFifAlphaCcy", //
                    "TE_REA_X_FIF_ALPHA_CCY").asDouble(DoubleFormat.PERCENT);

    /**
     * Same HYB shortening as the te-rep hybrid correlation: the column is
     * TE_REA_ALLOC_ALPHA_HYB_CORREL while the property keeps Hybrid.
     */
    public static final DoubleField TE_REA_ALLOC_ALPHA_HYBRID_CORREL = //
            FieldFactory.init(builder, "teReaAllocAlphaHybridCorrel", //
                    "TE_REA_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField TE_REA_ALLOC_ALPHA_HYBRID = //
            FieldFactory.init(builder, "teReaAllocAlphaHybrid", "TE_REA_ALLOC_ALPHA_HYBRID") //
                    .asDouble(DoubleFormat.PERCENT);

    // Mixed level

    public static final DoubleField MIXED_ALLOCATION = //
            FieldFactory.init(builder, "mixedAllocation", "MIXED_ALLOCATION") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * The mixed block has no _CONTRIB columns. Each metric is a base value and a _CORREL value,
     * covering the rea and rep names from ALLOCATION through X_CCY. For example, MIXED_ALLOCATION
     * pairs only with this field.
     */
    public static final DoubleField MIXED_ALLOCATION_CORREL = //
            FieldFactory.init(builder, "mixedAllocationCorrel", "MIXED_ALLOCATION_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_FIF_MGT = //
            FieldFactory.init(builder, "mixedFifMgt", "MIXED_FIF_MGT") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_FIF_MGT_CORREL = //
            FieldFactory.init(builder, "mixedFifMgtCorrel", "MIXED_FIF_MGT_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_ALPHA = //
            FieldFactory.init(builder, "mixedAlpha", "MIXED_ALPHA") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_ALPHA_CORREL = //
            FieldFactory.init(builder, "mixedAlphaCorrel", "MIXED_ALPHA_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_CCY_ALLOC = //
            FieldFactory.init(builder, "mixedCcyAlloc", "MIXED_CCY_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_CCY_ALLOC_CORREL = //
            FieldFactory.init(builder, "mixedCcyAllocCorrel", "MIXED_CCY_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * The sync-market pair here matches the rea and rep pairs, which also lack _CONTRIB, so for
     * this metric the mixed block loses nothing relative to them.
     */
    public static final DoubleField MIXED_SYNC_MKT_ALLOC = //
            FieldFactory.init(builder, "mixedSyncMktAlloc", "MIXED_SYNC_MKT_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_SYNC_MKT_ALLOC_CORREL = //
            FieldFactory.init(builder, "mixedSyncMktAllocCorrel", "MIXED_SYNC_MKT_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_EFFECT_CCY = //
            FieldFactory.init(builder, "mixedXEffectCcy", "MIXED_X_EFFECT_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_EFFECT_CCY_CORREL = //
            FieldFactory.init(builder, "mixedXEffectCcyCorrel", "MIXED_X_EFFECT_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_FIF_REF = //
            FieldFactory.init(builder, "mixedXFifRef", "MIXED_X_FIF_REF") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_FIF_REF_CORREL = //
            FieldFactory.init(builder, "mixedXFifRefCorrel", "MIXED_X_FIF_REF_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_CCY_X = //
            FieldFactory.init(builder, "mixedXCcyX", "MIXED_X_CCY_X") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_CCY_X_CORREL = //
            FieldFactory.init(builder, "mixedXCcyXCorrel", "MIXED_X_CCY_X_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_CCY = //
            FieldFactory.init(builder, "mixedXCcy", "MIXED_X_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_X_CCY_CORREL = //
            FieldFactory.init(builder, "mixedXCcyCorrel", "MIXED_X_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Start of the mixed te columns. They repeat the te metric names without any _CONTRIB column,
     * and each _CORREL is declared before its base value.
     */
    public static final DoubleField MIXED_TE_ALLOCATION_CORREL = //
            FieldFactory.init(builder, "mixedTeAllocationCorrel", "MIXED_TE_ALLOCATION_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_ALLOCATION = //
            FieldFactory.init(builder, "mixedTeAllocation", "MIXED_TE_ALLOCATION") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_FIF_MGT_CORREL = //
            FieldFactory.init(builder, "mixedTeFifMgtCorrel", "MIXED_TE_FIF_MGT_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_FIF_MGT = //
            FieldFactory.init(builder, "mixedTeFifMgt", "MIXED_TE_FIF_MGT") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_ALPHA_CORREL = //
            FieldFactory.init(builder, "mixedTeAlphaCorrel", "MIXED_TE_ALPHA_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_ALPHA = //
            FieldFactory.init(builder, "mixedTeAlpha", "MIXED_TE_ALPHA") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_CCY_ALLOC_CORREL = //
            FieldFactory.init(builder, "mixedTeCcyAllocCorrel", "MIXED_TE_CCY_ALLOC_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_CCY_ALLOC = //
            FieldFactory.init(builder, "mixedTeCcyAlloc", "MIXED_TE_CCY_ALLOC") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_X_ALLOC_CCY_CORREL = //
            FieldFactory.init(builder, "mixedTeXAllocCcyCorrel", "MIXED_TE_X_ALLOC_CCY_CORREL") //
                    .asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_X_ALLOC_CCY = //
            FieldFactory.init(builder, "mixedTeXAllocCcy", "MIXED_TE_X_ALLOC_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * The column name uses the prefix MX_ instead of MIXED_, so it no longer matches the constant
     * or the property mixedTeXFifAlphaCcyCorrel. The base column just below keeps the full MIXED_
     * prefix.
     */
    public static final DoubleField MIXED_TE_X_FIF_ALPHA_CCY_CORREL = //
            FieldFactory.init(builder, "mixedTeXFifAlphaCcyCorrel", //
                    "MX_TE_X_FIF_ALPHA_CCY_CORREL").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_X_FIF_ALPHA_CCY = //
            FieldFactory.init(builder, "mixedTeXFifAlphaCcy", "MIXED_TE_X_FIF_ALPHA_CCY") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Column MX_TE_ALLOC_ALPHA_HYB_CORREL combines both shortenings, MX_ for MIXED_ and HYB for
     * HYBRID. The base hybrid column keeps both words in full.
     */
    public static final DoubleField MIXED_TE_ALLOC_ALPHA_HYBRID_CORREL = //
            FieldFactory.init(builder, "mixedTeAllocAlphaHybridCorrel", //
                    "MX_TE_ALLOC_ALPHA_HYB_CORREL").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField MIXED_TE_ALLOC_ALPHA_HYBRID = //
            FieldFactory.init(builder, "mixedTeAllocAlphaHybrid", "MIXED_TE_ALLOC_ALPHA_HYBRID") //
                    .asDouble(DoubleFormat.PERCENT);

    /**
     * Technical user identifier.
     */
    public static final LinkField USER_ID =
            FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asSoftLink(TechUserType.INSTANCE);

    /**
     * Date and time of the calculation run.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();

    static {
        // A static block runs after every static field initializer above it, so every field passed
        // here is already built. AMPERE_ID becomes the only key column.
        builder.addKey(AMPERE_ID);
        // Index over the key columns just declared, so it must follow addKey: here it covers
        // AMPERE_ID alone.
        builder.createIndexFromPk();
        // Composite index in the order portfolio, configuration, valuation date. Under the
        // leftmost-prefix rule common to relational databases, a filter on PORTF_ID, or on
        // PORTF_ID with PORTF_CONFIG_ID, can use it, but a filter on CALCUL_DATE alone cannot.
        builder.createIndex("ATRSK_AMPERE_INDEX1")//
                .add(PORTF_ID)//
                .add(PORTF_CONFIG_ID) //
                .add(CALCUL_DATE);
        // Single-column index on the user-defined group link, the field also registered as
        // fallback for the segment link on the next statement.
        builder.createIndex("ATRSK_AMPERE_INDEX2")//
                .add(USER_DEFINED_GROUP_ID);

        // Registers USER_DEFINED_GROUP_ID as the fallback link of the nullable UD_SEGMENT_ID,
        // using the fallback behaviour FieldUtils defines.
        FieldUtils.registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);

        // Stores one Result instance under the key AttrResult.ID, so code that only holds INSTANCE
        // can fetch this table's role fields. The adapter keeps no state, so one shared instance
        // serves every caller.
        INSTANCE
                .registerAdditionalData(
                        AttrResult.ID, new Result());

        // The purge entry pairs the name "RiskAmperePurge" with a method reference to
        // PurgeRiskAmpereTreatmentType.createTreatmentMo. The reference is only stored here; no
        // treatment is created until it is invoked.
        INSTANCE
                .registerAdditionalData(
                        PurgeInfo.ID, new PurgeInfo(
                                "RiskAmperePurge", PurgeRiskAmpereTreatmentType::createTreatmentMo));
    }

    /**
     * Stateless adapter that maps each AttrResult role to one of the static fields above. Being
     * private, it is reachable only through the additional data registered on INSTANCE. Roles with
     * no matching column in this table return null, so callers must check for null before using a
     * field.
     */
    private static class Result implements AttrResult {

        /**
         * Returns INSTANCE, the same object the adapter is registered on, so a caller can get back
         * from the adapter to the table.
         */
        @Override
        public ObjectType getObjectType() {
            return AttrskAmpereType.INSTANCE;
        }

        /**
         * Identity role: AMPERE_ID, the sole key column declared in the static block.
         */
        @Override
        public LongField getId() {
            return AMPERE_ID;
        }

        /**
         * Portfolio role: the constant is named PORTF_ID, but the property is atptfId and the
         * column ATPTF_ID.
         */
        @Override
        public LinkField getPortfolioField() {
            return PORTF_ID;
        }

        /**
         * Configuration role: PORTF_CONFIG_ID, which the builder gives a default value of 1, an
         * indexed column alongside portfolio and date.
         */
        @Override
        public LinkField getConfigurationField() {
            return PORTF_CONFIG_ID;
        }

        /**
         * Benchmark role: BENCH_ID is nullable and defaults to BenchmarkType.ALL_BENCHMARKS_ID.
         */
        @Override
        public LinkField getBenchmarkField() {
            return BENCH_ID;
        }

        /**
         * Instrument role: ATINS_ID, declared as a nullable soft link rather than a plain link,
         * unlike the portfolio and benchmark links.
         */
        @Override
        public LinkField getInstrumentField() {
            return ATINS_ID;
        }

        /**
         * Release number that accompanies the instrument link; it is an integer field, not a link.
         */
        @Override
        public IntegerField getInstrReleaseNumberField() {
            return ATINS_RELEASE_NUMBER;
        }

        /**
         * Segment role: the nullable UD_SEGMENT_ID, whose fallback registered in the static block
         * is the group field returned by the next method.
         */
        @Override
        public LinkField getUdSegmentField() {
            return UD_SEGMENT_ID;
        }

        @Override
        public LinkField getUserDefinedGroupField() {
            return USER_DEFINED_GROUP_ID;
        }

        /**
         * Valuation-date role: CALCUL_DATE, the one date field the builder marks as not nullable,
         * and the last column of the first index.
         */
        @Override
        public DateField getCalculDateField() {
            return CALCUL_DATE;
        }

        /**
         * Period-start role: the general BEGIN_DATE. The ex-post and ex-ante begin and end dates
         * are not exposed through this adapter.
         */
        @Override
        public DateField getBeginDateField() {
            return BEGIN_DATE;
        }

        /**
         * Period-end role: the general END_DATE, nullable like BEGIN_DATE.
         */
        @Override
        public DateField getEndDateField() {
            return END_DATE;
        }

        /**
         * Valuation frequency; the separate sampling frequency is returned by
         * getSamplingFrequencyField, and both link to TFrequencyType.
         */
        @Override
        public LinkField getFrequencyField() {
            return FREQUENCY_ID;
        }

        /**
         * No child-portfolio column exists here, so null is returned; the head-stock,
         * class-currency and vintage roles below do the same.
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

        /**
         * The declared return type is the wider Field even though SAMPLING_FREQUENCY_ID is a
         * LinkField, so callers see only the Field interface unless they cast.
         */
        @Override
        public Field getSamplingFrequencyField() {
            return SAMPLING_FREQUENCY_ID;
        }

        /**
         * User role: USER_ID, a nullable soft link to the technical user.
         */
        @Override
        public LinkField getUserField() {
            return USER_ID;
        }

        /**
         * Running-date role: RUNNING_DATE is built with asDateTime, so it keeps a time of day,
         * unlike the date-only CALCUL_DATE.
         */
        @Override
        public DateField getRunningDateField() {
            return RUNNING_DATE;
        }

        /**
         * No vintage flag exists in this table, so null is returned, as with the other roles that
         * have no column here.
         */
        @Override
        public BooleanField isVintageField() {
            return null;
        }

    }
}
