/*
 * Declares a table model named "RiskExAnteTable", built with setNotInDatabase(), whose columns are
 * paired with fields of RiskExAnteResultType. Static fields run in text order: the builder comes
 * first, then identity and link columns, then four groups of numeric columns (base results,
 * what-if results, derived differences, and portfolio-versus-benchmark weight differences). The
 * static block then sets the key, registers the underlying type and every column with its tags,
 * and hands instance registration to the builder as a post-init callback. Last, it files most
 * indicator columns into a category map that getCategoryId searches.
 */
package com.brabetor.tablemodel.restitution.risk.exante;

import static com.brabetor.core.mo.utils.Tag.CONTRIB;
import static com.brabetor.core.mo.utils.Tag.DIFF;
import static com.brabetor.core.mo.utils.Tag.REL;
import static com.brabetor.core.mo.utils.Tag.RESULTS;
import static com.brabetor.core.mo.utils.Tag.WHAT_IF_RESULTS;
import static com.brabetor.core.mo.utils.operators.Ops.diff;
import static com.brabetor.core.mo.utils.operators.Ops.ops;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.CompleteInit;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every member is static and is set up once, when the class is first
 * initialised.
 */
public class RiskExAnteTableType {

    /**
     * Must stay the first static field. Java runs static initialisers in text order, so if it
     * moved lower, every FieldFactory.init call above it would receive null instead of the
     * builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskExAnteTable").setNotInDatabase();
    /**
     * Taken from the builder before any field is declared. Callers use it as the type handle, for
     * example as the first argument of registerUnderlyingType.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Sole key column, declared as such by builder.addKey in the static block. It is the only
     * column with no registerColumn pairing to a result field.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
    /**
     * Plain date, unlike RUNNING_DATE, which is built with asDateTime. It is paired with the
     * result type's CALCUL_DATE in the static block.
     */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
    /**
     * Built with setNullAllowed(true), as are the portfolio and benchmark links below it. The
     * segment and group links do not call it.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setNullAllowed(true)
            .asLink(TPortfConfigType.INSTANCE);
    /**
     * Nullable link to a portfolio, paired one-to-one with the result type's PORTF_ID.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
    /**
     * Nullable link to a benchmark. Together with PORTF_ID, it identifies the two sides that the
     * weight columns refer to.
     */
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
    /**
     * Does not call setNullAllowed, unlike the three links above it.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);
    /**
     * The Java constant is USER_DEFINED_GROUP_ID, while its name and column strings are
     * "udGroupId" and "UD_GROUP_ID". Code that looks columns up by string must use the shorter
     * form.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID").asLink(UdGroupType.INSTANCE);

    // Cas tableInstr
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);
    /**
     * Paired directly with the result type's ATINS_RELEASE_NUMBER. It is not read through the
     * instrument link the way the code columns are.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();
    /**
     * Up to 80 characters. Its value comes through a two-step path: the result's ATINS_ID, then
     * ATTRInstrRefType.CODE on the linked instrument.
     */
    public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode", "INSTR_CODE").asString(80);
    /**
     * Also reached through ATINS_ID. It is the only code column set up with an
     * ExternalCodeHeaderStringifier that takes index 1, so its header is produced by that object.
     */
    public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1", "INSTR_EXTERNAL_CODE_1").asString(80);
    /**
     * Same pattern as the first external code, with index 2 given to its header stringifier.
     */
    public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2", "INSTR_EXTERNAL_CODE_2").asString(80);
    /**
     * Same pattern again, with index 3. Keep the column, the ATTRInstrRefType field and the index
     * in step when adding a fourth code.
     */
    public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3", "INSTR_EXTERNAL_CODE_3").asString(80);

    // Résultats
    public static final DoubleField PORTF_WEIGHT = FieldFactory.init(builder, "weight", "WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Uses DoubleFormat.PERCENT like most numeric columns. Only the beta-type columns (BETA,
     * RELATIVE_BUCKET_BETA, RELATIVE_ASSOC_CLASSIF_BETA and their what-if and diff forms) use
     * asDouble() with no format.
     */
    public static final DoubleField BENCH_WEIGHT = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField AVERAGE_PERFORMANCE = FieldFactory.init(builder, "averagePerformance", "AVERAGE_PERFORMANCE").asDouble(
            DoubleFormat.PERCENT);
    /**
     * The table calls this a contribution, but it is paired with the result type's
     * INCR_TRACKING_ERROR. CONTRIB_VARIANCE and CONTRIB_BENCH_VARIANCE follow the same INCR_
     * naming on the result side.
     */
    public static final DoubleField CONTRIB_TRACKING_ERROR = FieldFactory.init(builder, "contribTrackingError", "CONTRIB_TRACKING_ERROR").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField CONTRIB_VARIANCE = FieldFactory.init(builder, "contribVariance", "CONTRIB_VARIANCE").asDouble(DoubleFormat.PERCENT);
    /**
     * Built without a format argument, so it does not get the PERCENT format given to the
     * neighbouring risk figures.
     */
    public static final DoubleField BETA = FieldFactory.init(builder, "beta", "BETA").asDouble();
    public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "trackingError", "TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    /**
     * The column name is "vaR" while the result field it is paired with is VAR. Both spellings are
     * used as they stand.
     */
    public static final DoubleField VALUE_AT_RISK = FieldFactory.init(builder, "vaR", "VALUE_AT_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField VOLATILITY = FieldFactory.init(builder, "volatility", "VOLATILITY").asDouble(DoubleFormat.PERCENT);
    /**
     * One of the two REL-tagged beta columns. Its result-side counterpart is RELSUP_BETA.
     */
    public static final DoubleField RELATIVE_BUCKET_BETA = FieldFactory.init(builder, "relBucketBeta", "RELATIVE_BUCKET_BETA").asDouble();
    public static final DoubleField RELATIVE_BUCKET_TRACKING_ERROR =
            FieldFactory.init(builder, "relBucketTrackingError", "RELATIVE_BUCKET_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    /**
     * Paired with RELASSO_BETA on the result side. Like the other "assoc classif" columns, it is
     * tagged REL.
     */
    public static final DoubleField RELATIVE_ASSOC_CLASSIF_BETA =
            FieldFactory.init(builder, "relAssocClassifBeta", "RELATIVE_ASSOC_CLASSIF_BETA").asDouble();
    public static final DoubleField RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR = FieldFactory.init(builder, "relAssocClassifTrackingError",
            "RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    /**
     * This and the four selection and interaction columns after it make up the attribution
     * category in registerCategoriesIndicators.
     */
    public static final DoubleField ALLOCATION_RISK = FieldFactory.init(builder, "allocationRisk", "ALLOCATION_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_RISK = FieldFactory.init(builder, "selectionRisk", "SELECTION_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INTERACTION_RISK = FieldFactory.init(builder, "interactionRisk", "INTERACTION_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_BOTTOM_UP = FieldFactory.init(builder, "selectionBottomUp", "SELECTION_BOTTOM_UP").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_TOP_DOWN = FieldFactory.init(builder, "selectionTopDown", "SELECTION_TOP_DOWN").asDouble(DoubleFormat.PERCENT);
    /**
     * Tagged CONTRIB in the static block and filed under the absolute category, next to volatility
     * and CONTRIB_VARIANCE.
     */
    public static final DoubleField CONTRIB_BENCH_VARIANCE = FieldFactory.init(builder, "contribBenchVariance", "CONTRIB_BENCH_VARIANCE").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "SYSTEMATIC_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "SPECIFIC_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONDITIONAL_VAR_WITH_AVERAGE = FieldFactory.init(builder, "conditionalVarWithAverage", "CONDITIONAL_VAR_WITH_AVERAGE")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONDITIONAL_VAR = FieldFactory.init(builder, "conditionalVar", "CONDITIONAL_VAR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INCREMENTAL_VAR = FieldFactory.init(builder, "incrementalVar", "INCREMENTAL_VAR").asDouble(DoubleFormat.PERCENT);
    /**
     * Filed in the performance category together with AVERAGE_PERFORMANCE and their what-if and
     * diff forms.
     */
    public static final DoubleField PERIOD_RETURN_BASE_CCY = FieldFactory.init(builder, "periodReturnBaseCcy", "PERIOD_RETURN_BASE_CCY").asDouble(
            DoubleFormat.PERCENT);

    // Résultats WI
    public static final DoubleField WI_PORTF_WEIGHT = FieldFactory.init(builder, "wiWeight", "WI_WEIGHT").asDouble(DoubleFormat.PERCENT);
    /**
     * Each base result column has a WI_ twin with the same format. The what-if columns below are
     * declared in a slightly different order from the base ones, which is harmless because each
     * one is registered by name.
     */
    public static final DoubleField WI_BENCH_WEIGHT = FieldFactory.init(builder, "wiBmkWeight", "WI_BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_AVERAGE_PERFORMANCE = FieldFactory.init(builder, "wiAveragePerformance", "WI_AVERAGE_PERFORMANCE").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField WI_CONTRIB_TRACKING_ERROR = FieldFactory.init(builder, "wiContribTrackingError", "WI_CONTRIB_TRACKING_ERROR").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField WI_CONTRIB_VARIANCE = FieldFactory.init(builder, "wiContribVariance", "WI_CONTRIB_VARIANCE").asDouble(
            DoubleFormat.PERCENT);
    /**
     * What-if twin of BETA. Like it, it has no PERCENT format.
     */
    public static final DoubleField WI_BETA = FieldFactory.init(builder, "wiBeta", "WI_BETA").asDouble();
    public static final DoubleField WI_TRACKING_ERROR = FieldFactory.init(builder, "wiTrackingError", "WI_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_VALUE_AT_RISK = FieldFactory.init(builder, "wiVaR", "WI_VALUE_AT_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_VOLATILITY = FieldFactory.init(builder, "wiVolatility", "WI_VOLATILITY").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_RELATIVE_BUCKET_BETA = FieldFactory.init(builder, "wiRelBucketBeta", "WI_RELATIVE_BUCKET_BETA").asDouble();
    public static final DoubleField WI_RELATIVE_BUCKET_TRACKING_ERROR = FieldFactory
            .init(builder, "wiRelBucketTrackingError", "WI_RELATIVE_BUCKET_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_RELATIVE_ASSOC_CLASSIF_BETA =
            FieldFactory.init(builder, "wiRelAssocClassifBeta", "WI_RELATIVE_ASSOC_CLASSIF_BETA").asDouble();
    public static final DoubleField WI_RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR = FieldFactory.init(builder, "wiRelAssocClassifTrackingError",
            "WI_RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_CONTRIB_BENCH_VARIANCE = FieldFactory.init(builder, "wiContribBenchVariance", "WI_CONTRIB_BENCH_VARIANCE").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField WI_SYSTEMATIC_RISK = FieldFactory.init(builder, "wiSystematicRisk", "WI_SYSTEMATIC_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_SPECIFIC_RISK = FieldFactory.init(builder, "wiSpecificRisk", "WI_SPECIFIC_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_CONDITIONAL_VAR_WITH_AVERAGE =
            FieldFactory.init(builder, "wiConditionalVarWithAverage", "WI_CONDITIONAL_VAR_WITH_AVERAGE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_CONDITIONAL_VAR = FieldFactory.init(builder, "wiConditionalVar", "WI_CONDITIONAL_VAR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_INCREMENTAL_VAR = FieldFactory.init(builder, "wiIncrementalVar", "WI_INCREMENTAL_VAR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_PERIOD_RETURN_BASE_CCY =
            FieldFactory.init(builder, "wiPeriodReturnBaseCcy", "WI_PERIOD_RETURN_BASE_CCY").asDouble(DoubleFormat.PERCENT);
    /**
     * The what-if interaction, selection and allocation columns are declared after
     * WI_PERIOD_RETURN_BASE_CCY, while their base forms come right after the relative columns.
     */
    public static final DoubleField WI_INTERACTION_RISK = FieldFactory.init(builder, "wiInteractionRisk", "WI_INTERACTION_RISK").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField WI_SELECTION_RISK = FieldFactory.init(builder, "wiSelectionRisk", "WI_SELECTION_RISK").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField WI_SELECTION_TOP_DOWN = FieldFactory.init(builder, "wiSelectionTopDown", "WI_SELECTION_TOP_DOWN").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField WI_SELECTION_BOTTOM_UP = FieldFactory.init(builder, "wiSelectionBottomUp", "WI_SELECTION_BOTTOM_UP").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField WI_ALLOCATION_RISK = FieldFactory.init(builder, "wiAllocationRisk", "WI_ALLOCATION_RISK").asDouble(DoubleFormat.PERCENT);

    // Résultats DIFF
    public static final DoubleField PORTF_WEIGHT_DIFF = FieldFactory.init(builder, "weightDiff", "WEIGHT_DIFF").asDouble(DoubleFormat.PERCENT);
    /**
     * Each _DIFF column has no result-side field. In the static block it is registered with a diff
     * expression over its base column and its WI_ twin, passed in that order.
     */
    public static final DoubleField BENCH_WEIGHT_DIFF = FieldFactory.init(builder, "bmkWeightDiff", "BMK_WEIGHT_DIFF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField AVERAGE_PERFORMANCE_DIFF = FieldFactory.init(builder, "averagePerformanceDiff", "AVERAGE_PERFORMANCE_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField CONTRIB_TRACKING_ERROR_DIFF = FieldFactory.init(builder, "contribTrackingErrorDiff", "CONTRIB_TRACKING_ERROR_DIFF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONTRIB_VARIANCE_DIFF = FieldFactory.init(builder, "contribVarianceDiff", "CONTRIB_VARIANCE_DIFF").asDouble(
            DoubleFormat.PERCENT);
    /**
     * The diff of two beta columns, so it keeps the unformatted asDouble() of its inputs.
     */
    public static final DoubleField BETA_DIFF = FieldFactory.init(builder, "betaDiff", "BETA_DIFF").asDouble();
    public static final DoubleField TRACKING_ERROR_DIFF = FieldFactory.init(builder, "trackingErrorDiff", "TRACKING_ERROR_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField VALUE_AT_RISK_DIFF = FieldFactory.init(builder, "vaRDiff", "VALUE_AT_RISK_DIFF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField VOLATILITY_DIFF = FieldFactory.init(builder, "volatilityDiff", "VOLATILITY_DIFF").asDouble(DoubleFormat.PERCENT);
    /**
     * Declared as a diff column and tagged DIFF and REL, because both of its inputs carry REL.
     */
    public static final DoubleField RELATIVE_BUCKET_BETA_DIFF =
            FieldFactory.init(builder, "relBucketBetaDiff", "RELATIVE_BUCKET_BETA_DIFF").asDouble();
    public static final DoubleField RELATIVE_BUCKET_TRACKING_ERROR_DIFF = FieldFactory.init(builder, "relBucketTrackingErrorDiff",
            "RELATIVE_BUCKET_TRACKING_ERROR_DIFF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField RELATIVE_ASSOC_CLASSIF_BETA_DIFF = FieldFactory.init(builder, "relAssocClassifBetaDiff",
            "RELATIVE_ASSOC_CLASSIF_BETA_DIFF").asDouble();
    public static final DoubleField RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR_DIFF = FieldFactory.init(builder, "relAssocClassifTrackingErrorDiff",
            "RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR_DIFF").asDouble(DoubleFormat.PERCENT);
    /**
     * Its expression compares CONTRIB_BENCH_VARIANCE with WI_CONTRIB_BENCH_VARIANCE, and it keeps
     * the CONTRIB tag.
     */
    public static final DoubleField CONTRIB_BENCH_VARIANCE_DIFF = FieldFactory.init(builder, "contribBenchVarianceDiff", "CONTRIB_BENCH_VARIANCE_DIFF")
            .asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SYSTEMATIC_RISK_DIFF = FieldFactory.init(builder, "systematicRiskDiff", "SYSTEMATIC_RISK_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField SPECIFIC_RISK_DIFF = FieldFactory.init(builder, "specificRiskDiff", "SPECIFIC_RISK_DIFF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONDITIONAL_VAR_WITH_AVERAGE_DIFF = FieldFactory.init(builder, "conditionalVarWithAverageDiff",
            "CONDITIONAL_VAR_WITH_AVERAGE_DIFF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONDITIONAL_VAR_DIFF = FieldFactory.init(builder, "conditionalVarDiff", "CONDITIONAL_VAR_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField INCREMENTAL_VAR_DIFF = FieldFactory.init(builder, "incrementalVarDiff", "INCREMENTAL_VAR_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField PERIOD_RETURN_BASE_CCY_DIFF = FieldFactory.init(builder, "periodReturnBaseCcyDiff", "PERIOD_RETURN_BASE_CCY_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField INTERACTION_RISK_DIFF = FieldFactory.init(builder, "interactionRiskDiff", "INTERACTION_RISK_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_RISK_DIFF = FieldFactory.init(builder, "selectionRiskDiff", "SELECTION_RISK_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_TOP_DOWN_DIFF = FieldFactory.init(builder, "selectionTopDownDiff", "SELECTION_TOP_DOWN_DIFF").asDouble(
            DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_BOTTOM_UP_DIFF = FieldFactory.init(builder, "selectionBottomUpDiff", "SELECTION_BOTTOM_UP_DIFF").asDouble(
            DoubleFormat.PERCENT);
    /**
     * Last of the base-versus-what-if diffs. All of them get the DIFF tag, plus CONTRIB or REL
     * where their inputs have those tags.
     */
    public static final DoubleField ALLOCATION_RISK_DIFF = FieldFactory.init(builder, "allocationRiskDiff", "ALLOCATION_RISK_DIFF").asDouble(
            DoubleFormat.PERCENT);

    // Résultats DIFF PROP
    public static final DoubleField PORTF_BENCH_WEIGHT_DIFF = FieldFactory
            .init(builder, "portfBenchWeightDiff", "PORTF_BENCH_WEIGHT_DIFF").asDouble(DoubleFormat.PERCENT);
    /**
     * Unlike the other diffs, this and PORTF_BENCH_WEIGHT_DIFF compare portfolio weight with
     * benchmark weight within the same scenario, not base with what-if.
     */
    public static final DoubleField WI_PORTF_BENCH_WEIGHT_DIFF = FieldFactory.init(builder, "wiPortfBenchWeightDiff", "WI_PORTF_BENCH_WEIGHT_DIFF").asDouble(
            DoubleFormat.PERCENT);

    // Colonnes communes
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
    /**
     * Date-time rather than date. Together with USER_ID, it is one of the "common" columns paired
     * first in the static block.
     */
    public static final DateField RUNNING_DATE = FieldFactory.init(builder, "runningDate", "RUNNING_DATE").asDateTime();
    
    
    // Map qui contient les indicateurs à référencer par catégories
    public static final MultiValuesHashMap<Integer, Field> map = new MultiValuesHashMap<Integer, Field>();
    static {

        // Declares ID as the type's key. It runs before anything else in the block and after every
        // field has already been created by the static initialisers above.
        builder.addKey(ID);

        // Ties this table type to RiskExAnteResultType.INSTANCE. The registerColumn calls that
        // follow name fields of that same result type.
        TableModels.registerUnderlyingType(INSTANCE, RiskExAnteResultType.INSTANCE);

        // Each plain registerColumn call pairs a table column with one result-type field. Tags are
        // added to the returned object only for the numeric groups.
        TableModels.registerColumn(USER_ID, RiskExAnteResultType.USER_ID);
        TableModels.registerColumn(RUNNING_DATE, RiskExAnteResultType.RUNNING_DATE);
        TableModels.registerColumn(PORTF_CONFIG_ID, RiskExAnteResultType.PORTF_CONFIG_ID);
        TableModels.registerColumn(PORTF_ID, RiskExAnteResultType.PORTF_ID);
        TableModels.registerColumn(BENCH_ID, RiskExAnteResultType.BENCH_ID);
        TableModels.registerColumn(UD_SEGMENT_ID, RiskExAnteResultType.UD_SEGMENT_ID);
        // The table's INSTR_ID, a soft link to ATTRInstrRefType, is paired with the result's
        // ATINS_ID. The three-argument calls below also start from ATINS_ID.
        TableModels.registerColumn(INSTR_ID, RiskExAnteResultType.ATINS_ID);
        TableModels.registerColumn(ATINS_RELEASE_NUMBER, RiskExAnteResultType.ATINS_RELEASE_NUMBER);
        // The extra argument names a field on the linked instrument. The column value is read
        // through ATINS_ID rather than stored on the result itself.
        TableModels.registerColumn(INSTR_CODE, RiskExAnteResultType.ATINS_ID, ATTRInstrRefType.CODE);
        // The registerHeaderStringifier call chains on the object returned by registerColumn. The
        // integer passed (1, 2, 3) matches the EXTERNAL_CODE_n field used in the same call.
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_1, RiskExAnteResultType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_1).registerHeaderStringifier(
                new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1, 1));
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_2, RiskExAnteResultType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_2).registerHeaderStringifier(
                new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_3, RiskExAnteResultType.ATINS_ID, ATTRInstrRefType.EXTERNAL_CODE_3).registerHeaderStringifier(
                new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));
        TableModels.registerColumn(USER_DEFINED_GROUP_ID, RiskExAnteResultType.USER_DEFINED_GROUP_ID);
        TableModels.registerColumn(CALCUL_DATE, RiskExAnteResultType.CALCUL_DATE);

        // Base result columns carry RESULTS, and what-if columns carry WHAT_IF_RESULTS. Tag-based
        // selection therefore splits the two scenarios without reading column names.
        TableModels.registerColumn(PORTF_WEIGHT, RiskExAnteResultType.PORTF_WEIGHT).addTag(RESULTS);
        TableModels.registerColumn(BENCH_WEIGHT, RiskExAnteResultType.BENCH_WEIGHT).addTag(RESULTS);
        TableModels.registerColumn(AVERAGE_PERFORMANCE, RiskExAnteResultType.AVERAGE_PERF).addTag(RESULTS);
        // addTag takes several tags. Contribution columns carry CONTRIB as well as their scenario
        // tag, so a filter on CONTRIB alone returns base, what-if and diff contribution columns
        // together.
        TableModels.registerColumn(CONTRIB_TRACKING_ERROR, RiskExAnteResultType.INCR_TRACKING_ERROR).addTag(RESULTS, CONTRIB);
        TableModels.registerColumn(CONTRIB_VARIANCE, RiskExAnteResultType.INCR_VARIANCE).addTag(RESULTS, CONTRIB);
        TableModels.registerColumn(BETA, RiskExAnteResultType.BETA).addTag(RESULTS);
        TableModels.registerColumn(TRACKING_ERROR, RiskExAnteResultType.TRACKING_ERROR).addTag(RESULTS);
        // The result-type field VAR feeds the column VALUE_AT_RISK, one of several places where
        // the table and result names differ.
        TableModels.registerColumn(VALUE_AT_RISK, RiskExAnteResultType.VAR).addTag(RESULTS);
        TableModels.registerColumn(VOLATILITY, RiskExAnteResultType.VOLATILITY).addTag(RESULTS);

        // The four relative bucket and association columns are the only base results tagged REL.
        // The same holds for their what-if and diff forms below.
        TableModels.registerColumn(RELATIVE_BUCKET_BETA, RiskExAnteResultType.RELSUP_BETA).addTag(RESULTS, REL);
        TableModels.registerColumn(RELATIVE_BUCKET_TRACKING_ERROR, RiskExAnteResultType.RELSUP_TRACKING_ERROR).addTag(RESULTS, REL);
        TableModels.registerColumn(RELATIVE_ASSOC_CLASSIF_BETA, RiskExAnteResultType.RELASSO_BETA).addTag(RESULTS, REL);
        TableModels.registerColumn(RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR, RiskExAnteResultType.RELASSO_TRACKING_ERROR).addTag(RESULTS, REL);
        TableModels.registerColumn(ALLOCATION_RISK, RiskExAnteResultType.ALLOCATION_RISK).addTag(RESULTS);
        TableModels.registerColumn(SELECTION_RISK, RiskExAnteResultType.SELECTION_RISK).addTag(RESULTS);
        TableModels.registerColumn(INTERACTION_RISK, RiskExAnteResultType.INTERACTION_RISK).addTag(RESULTS);
        TableModels.registerColumn(SELECTION_BOTTOM_UP, RiskExAnteResultType.SELECTION_BOTTOM_UP).addTag(RESULTS);
        TableModels.registerColumn(SELECTION_TOP_DOWN, RiskExAnteResultType.SELECTION_TOP_DOWN).addTag(RESULTS);
        // The benchmark variance contribution is paired with BENCH_INCR_VARIANCE and also carries
        // CONTRIB.
        TableModels.registerColumn(CONTRIB_BENCH_VARIANCE, RiskExAnteResultType.BENCH_INCR_VARIANCE).addTag(RESULTS, CONTRIB);
        TableModels.registerColumn(SYSTEMATIC_RISK, RiskExAnteResultType.SYSTEMATIC_RISK).addTag(RESULTS);
        TableModels.registerColumn(SPECIFIC_RISK, RiskExAnteResultType.SPECIFIC_RISK).addTag(RESULTS);
        TableModels.registerColumn(CONDITIONAL_VAR_WITH_AVERAGE, RiskExAnteResultType.CONDITIONAL_VAR_WITH_AVERAGE).addTag(RESULTS);
        TableModels.registerColumn(CONDITIONAL_VAR, RiskExAnteResultType.CONDITIONAL_VAR).addTag(RESULTS);
        TableModels.registerColumn(INCREMENTAL_VAR, RiskExAnteResultType.INCREMENTAL_VAR).addTag(RESULTS);
        // Last base result registration. Every base numeric column declared above has a pairing
        // here.
        TableModels.registerColumn(PERIOD_RETURN_BASE_CCY, RiskExAnteResultType.PERIOD_RETURN_BASE_CCY).addTag(RESULTS);

        // The what-if block mirrors the base block one-for-one, pairing each WI_ column with a WI_
        // result field and replacing RESULTS with WHAT_IF_RESULTS.
        TableModels.registerColumn(WI_PORTF_WEIGHT, RiskExAnteResultType.WI_PORTF_WEIGHT).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_BENCH_WEIGHT, RiskExAnteResultType.WI_BENCH_WEIGHT).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_AVERAGE_PERFORMANCE, RiskExAnteResultType.WI_AVERAGE_PERF).addTag(WHAT_IF_RESULTS);
        // Keeps the CONTRIB tag on the what-if contribution, matching the base registration.
        TableModels.registerColumn(WI_CONTRIB_TRACKING_ERROR, RiskExAnteResultType.WI_INCR_TRACKING_ERROR).addTag(WHAT_IF_RESULTS, CONTRIB);
        TableModels.registerColumn(WI_CONTRIB_VARIANCE, RiskExAnteResultType.WI_INCR_VARIANCE).addTag(WHAT_IF_RESULTS, CONTRIB);
        TableModels.registerColumn(WI_BETA, RiskExAnteResultType.WI_BETA).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_TRACKING_ERROR, RiskExAnteResultType.WI_TRACKING_ERROR).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_VALUE_AT_RISK, RiskExAnteResultType.WI_VAR).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_VOLATILITY, RiskExAnteResultType.WI_VOLATILITY).addTag(WHAT_IF_RESULTS);

        // What-if relative columns keep REL, matching the base ones.
        TableModels.registerColumn(WI_RELATIVE_BUCKET_BETA, RiskExAnteResultType.WI_RELSUP_BETA).addTag(WHAT_IF_RESULTS, REL);
        TableModels.registerColumn(WI_RELATIVE_BUCKET_TRACKING_ERROR, RiskExAnteResultType.WI_RELSUP_TRACKING_ERROR).addTag(WHAT_IF_RESULTS, REL);
        TableModels.registerColumn(WI_RELATIVE_ASSOC_CLASSIF_BETA, RiskExAnteResultType.WI_RELASSO_BETA).addTag(WHAT_IF_RESULTS, REL);
        TableModels.registerColumn(WI_RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR, RiskExAnteResultType.WI_RELASSO_TRACKING_ERROR).addTag(WHAT_IF_RESULTS, REL);
        // Paired with WI_BENCH_INCR_VARIANCE, following the INCR_ naming of its base counterpart.
        TableModels.registerColumn(WI_CONTRIB_BENCH_VARIANCE, RiskExAnteResultType.WI_BENCH_INCR_VARIANCE).addTag(WHAT_IF_RESULTS, CONTRIB);
        TableModels.registerColumn(WI_SYSTEMATIC_RISK, RiskExAnteResultType.WI_SYSTEMATIC_RISK).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_SPECIFIC_RISK, RiskExAnteResultType.WI_SPECIFIC_RISK).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_CONDITIONAL_VAR_WITH_AVERAGE, RiskExAnteResultType.WI_CONDITIONAL_VAR_WITH_AVERAGE).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_CONDITIONAL_VAR, RiskExAnteResultType.WI_CONDITIONAL_VAR).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_INCREMENTAL_VAR, RiskExAnteResultType.WI_INCREMENTAL_VAR).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_PERIOD_RETURN_BASE_CCY, RiskExAnteResultType.WI_PERIOD_RETURN_BASE_CCY).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_INTERACTION_RISK, RiskExAnteResultType.WI_INTERACTION_RISK).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_SELECTION_RISK, RiskExAnteResultType.WI_SELECTION_RISK).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_SELECTION_TOP_DOWN, RiskExAnteResultType.WI_SELECTION_TOP_DOWN).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_SELECTION_BOTTOM_UP, RiskExAnteResultType.WI_SELECTION_BOTTOM_UP).addTag(WHAT_IF_RESULTS);
        TableModels.registerColumn(WI_ALLOCATION_RISK, RiskExAnteResultType.WI_ALLOCATION_RISK).addTag(WHAT_IF_RESULTS);

        // Diff columns are registered with an expression instead of a result field.
        // diff(ops(base), ops(whatIf)) references the two table columns already registered above,
        // so these lines must stay after both blocks.
        TableModels.registerColumn(PORTF_WEIGHT_DIFF, diff(ops(PORTF_WEIGHT), ops(WI_PORTF_WEIGHT))).addTag(DIFF);
        TableModels.registerColumn(BENCH_WEIGHT_DIFF, diff(ops(BENCH_WEIGHT), ops(WI_BENCH_WEIGHT))).addTag(DIFF);
        TableModels.registerColumn(AVERAGE_PERFORMANCE_DIFF, diff(ops(AVERAGE_PERFORMANCE), ops(WI_AVERAGE_PERFORMANCE))).addTag(DIFF);
        // The tags of each diff line copy the CONTRIB or REL tag of its inputs on top of DIFF. A
        // new diff should follow the same rule so tag filters stay consistent.
        TableModels.registerColumn(CONTRIB_TRACKING_ERROR_DIFF, diff(ops(CONTRIB_TRACKING_ERROR), ops(WI_CONTRIB_TRACKING_ERROR))).addTag(DIFF, CONTRIB);
        TableModels.registerColumn(CONTRIB_VARIANCE_DIFF, diff(ops(CONTRIB_VARIANCE), ops(WI_CONTRIB_VARIANCE))).addTag(DIFF, CONTRIB);
        TableModels.registerColumn(BETA_DIFF, diff(ops(BETA), ops(WI_BETA))).addTag(DIFF);
        TableModels.registerColumn(TRACKING_ERROR_DIFF, diff(ops(TRACKING_ERROR), ops(WI_TRACKING_ERROR))).addTag(DIFF);
        TableModels.registerColumn(VALUE_AT_RISK_DIFF, diff(ops(VALUE_AT_RISK), ops(WI_VALUE_AT_RISK))).addTag(DIFF);
        TableModels.registerColumn(VOLATILITY_DIFF, diff(ops(VOLATILITY), ops(WI_VOLATILITY))).addTag(DIFF);
        // Carries DIFF and REL. The four relative diffs are the only DIFF columns that carry REL.
        TableModels.registerColumn(RELATIVE_BUCKET_BETA_DIFF, diff(ops(RELATIVE_BUCKET_BETA), ops(WI_RELATIVE_BUCKET_BETA))).addTag(DIFF, REL);
        TableModels.registerColumn(RELATIVE_BUCKET_TRACKING_ERROR_DIFF, diff(ops(RELATIVE_BUCKET_TRACKING_ERROR), ops(WI_RELATIVE_BUCKET_TRACKING_ERROR)))
                .addTag(DIFF, REL);
        TableModels.registerColumn(RELATIVE_ASSOC_CLASSIF_BETA_DIFF, diff(ops(RELATIVE_ASSOC_CLASSIF_BETA), ops(WI_RELATIVE_ASSOC_CLASSIF_BETA)))
                .addTag(DIFF, REL);
        TableModels.registerColumn(RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR_DIFF,
                diff(ops(RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR), ops(WI_RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR))).addTag(DIFF, REL);
        // Carries DIFF and CONTRIB, matching the CONTRIB tag on both of its inputs.
        TableModels.registerColumn(CONTRIB_BENCH_VARIANCE_DIFF, diff(ops(CONTRIB_BENCH_VARIANCE), ops(WI_CONTRIB_BENCH_VARIANCE))).addTag(DIFF, CONTRIB);
        TableModels.registerColumn(SYSTEMATIC_RISK_DIFF, diff(ops(SYSTEMATIC_RISK), ops(WI_SYSTEMATIC_RISK))).addTag(DIFF);
        TableModels.registerColumn(SPECIFIC_RISK_DIFF, diff(ops(SPECIFIC_RISK), ops(WI_SPECIFIC_RISK))).addTag(DIFF);
        TableModels.registerColumn(CONDITIONAL_VAR_WITH_AVERAGE_DIFF, diff(ops(CONDITIONAL_VAR_WITH_AVERAGE), ops(WI_CONDITIONAL_VAR_WITH_AVERAGE)))
                .addTag(DIFF);
        TableModels.registerColumn(CONDITIONAL_VAR_DIFF, diff(ops(CONDITIONAL_VAR), ops(WI_CONDITIONAL_VAR))).addTag(DIFF);
        TableModels.registerColumn(INCREMENTAL_VAR_DIFF, diff(ops(INCREMENTAL_VAR), ops(WI_INCREMENTAL_VAR))).addTag(DIFF);
        TableModels.registerColumn(PERIOD_RETURN_BASE_CCY_DIFF, diff(ops(PERIOD_RETURN_BASE_CCY), ops(WI_PERIOD_RETURN_BASE_CCY))).addTag(DIFF);
        TableModels.registerColumn(INTERACTION_RISK_DIFF, diff(ops(INTERACTION_RISK), ops(WI_INTERACTION_RISK))).addTag(DIFF);
        TableModels.registerColumn(SELECTION_RISK_DIFF, diff(ops(SELECTION_RISK), ops(WI_SELECTION_RISK))).addTag(DIFF);
        TableModels.registerColumn(SELECTION_TOP_DOWN_DIFF, diff(ops(SELECTION_TOP_DOWN), ops(WI_SELECTION_TOP_DOWN))).addTag(DIFF);
        TableModels.registerColumn(SELECTION_BOTTOM_UP_DIFF, diff(ops(SELECTION_BOTTOM_UP), ops(WI_SELECTION_BOTTOM_UP))).addTag(DIFF);
        TableModels.registerColumn(ALLOCATION_RISK_DIFF, diff(ops(ALLOCATION_RISK), ops(WI_ALLOCATION_RISK))).addTag(DIFF);
        // Écarts de poids portefeuille / benchmark
        TableModels.registerColumn(PORTF_BENCH_WEIGHT_DIFF, diff(ops(PORTF_WEIGHT), ops(BENCH_WEIGHT))).addTag(DIFF);
        // Same comparison between the what-if portfolio and what-if benchmark weights. It carries
        // DIFF only, with no WHAT_IF_RESULTS tag.
        TableModels.registerColumn(WI_PORTF_BENCH_WEIGHT_DIFF, diff(ops(WI_PORTF_WEIGHT), ops(WI_BENCH_WEIGHT))).addTag(DIFF);

        // The anonymous CompleteInit is handed to the builder, not run here. Instance registration
        // therefore happens only when the builder calls complete().
        builder.postInit(new CompleteInit() {
            @Override
            public void complete() {
                // Registers the initial table instances. It sits inside the callback because it
                // runs through the builder instead of during this static block.
                RiskExAnteTableInstances.registerAllInitialInstances();
            }
        });

        // Runs last in the block. The map it fills is a static field declared before this block,
        // so it is already initialised when this call runs.
        registerCategoriesIndicators();

    }

    /**
     * Builds five arrays, one per category, each listing a base indicator, its WI_ twin and its
     * _DIFF column as triples. The counts are 6 performance, 9 absolute, 27 relative, 12 VaR and
     * 15 attribution fields, 69 in total. The weight columns and their diffs are not listed, so
     * getCategoryId returns null for them.
     */
    private static void registerCategoriesIndicators() {
        // Performances
        final DoubleField[] PERFORMANCES_INDIC_FIELDS = new DoubleField[] { AVERAGE_PERFORMANCE, WI_AVERAGE_PERFORMANCE, AVERAGE_PERFORMANCE_DIFF,
                PERIOD_RETURN_BASE_CCY, WI_PERIOD_RETURN_BASE_CCY, PERIOD_RETURN_BASE_CCY_DIFF };
        // Files the six performance fields under the id of MO_PERFORMANCES_INDICATORS.
        registerCategoryIndicator(PERFORMANCES_INDIC_FIELDS, TRiskExAnteIndicatorCategoryType.MO_PERFORMANCES_INDICATORS);
        // Absolu
        final DoubleField[] ABSOLUTE_INDIC_FIELDS = new DoubleField[] { VOLATILITY, WI_VOLATILITY, VOLATILITY_DIFF, CONTRIB_VARIANCE, WI_CONTRIB_VARIANCE,
                CONTRIB_VARIANCE_DIFF, CONTRIB_BENCH_VARIANCE, WI_CONTRIB_BENCH_VARIANCE, CONTRIB_BENCH_VARIANCE_DIFF };
        // Volatility and both variance contributions go in the absolute category.
        registerCategoryIndicator(ABSOLUTE_INDIC_FIELDS, TRiskExAnteIndicatorCategoryType.MO_ABSOLUTE_INDICATORS);
        // Relatifs
        final DoubleField[] RELATIVE_INDIC_FIELDS = new DoubleField[] { TRACKING_ERROR, WI_TRACKING_ERROR, TRACKING_ERROR_DIFF, BETA, WI_BETA, BETA_DIFF,
                SYSTEMATIC_RISK, WI_SYSTEMATIC_RISK, SYSTEMATIC_RISK_DIFF, SPECIFIC_RISK, WI_SPECIFIC_RISK, SPECIFIC_RISK_DIFF, CONTRIB_TRACKING_ERROR,
                WI_CONTRIB_TRACKING_ERROR, CONTRIB_TRACKING_ERROR_DIFF, RELATIVE_ASSOC_CLASSIF_BETA, WI_RELATIVE_ASSOC_CLASSIF_BETA,
                RELATIVE_ASSOC_CLASSIF_BETA_DIFF, RELATIVE_BUCKET_BETA, WI_RELATIVE_BUCKET_BETA, RELATIVE_BUCKET_BETA_DIFF, RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR,
                WI_RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR, RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR_DIFF, RELATIVE_BUCKET_TRACKING_ERROR,
                WI_RELATIVE_BUCKET_TRACKING_ERROR, RELATIVE_BUCKET_TRACKING_ERROR_DIFF };
        // Tracking error, beta, systematic and specific risk, the tracking error contribution and
        // all four relative bucket or association measures go in the relative category.
        registerCategoryIndicator(RELATIVE_INDIC_FIELDS, TRiskExAnteIndicatorCategoryType.MO_RELATIVE_INDICATORS);
        // Var
        final DoubleField[] VAR_INDIC_FIELDS = new DoubleField[] { VALUE_AT_RISK, WI_VALUE_AT_RISK, VALUE_AT_RISK_DIFF, CONDITIONAL_VAR, WI_CONDITIONAL_VAR,
                CONDITIONAL_VAR_DIFF, CONDITIONAL_VAR_WITH_AVERAGE, WI_CONDITIONAL_VAR_WITH_AVERAGE, CONDITIONAL_VAR_WITH_AVERAGE_DIFF, INCREMENTAL_VAR,
                WI_INCREMENTAL_VAR, INCREMENTAL_VAR_DIFF };
        // The four VaR-type measures, each with its what-if and diff forms.
        registerCategoryIndicator(VAR_INDIC_FIELDS, TRiskExAnteIndicatorCategoryType.MO_VAR_INDICATORS);
        // Attribution
        final DoubleField[] ATTRIBUTION_INDIC_FIELDS = new DoubleField[] { ALLOCATION_RISK, WI_ALLOCATION_RISK, ALLOCATION_RISK_DIFF, SELECTION_RISK,
                WI_SELECTION_RISK, SELECTION_RISK_DIFF, INTERACTION_RISK, WI_INTERACTION_RISK, INTERACTION_RISK_DIFF, SELECTION_BOTTOM_UP, WI_SELECTION_BOTTOM_UP,
                SELECTION_BOTTOM_UP_DIFF, SELECTION_TOP_DOWN, WI_SELECTION_TOP_DOWN, SELECTION_TOP_DOWN_DIFF };
        // The five attribution measures: allocation, selection, interaction, bottom-up and
        // top-down selection.
        registerCategoryIndicator(ATTRIBUTION_INDIC_FIELDS, TRiskExAnteIndicatorCategoryType.MO_ATTRIBUTION_INDICATORS);

    }

    /**
     * Files every field of the array under the category's getId() value. The arrays above share no
     * fields, so each field ends up under exactly one key.
     */
    private static void registerCategoryIndicator(DoubleField[] fields, MoTInternalTypology categoryMo) {
        for (DoubleField field : fields) {
            // map.add is called once per field, so the five calls together add 69 fields across
            // the category keys.
            map.add(categoryMo.getId(), field);
        }
    }

    /**
     * Finds the category of a column by a linear scan of every (category id, field list) entry. In
     * the worst case that checks all 69 filed fields.
     */
    public static Integer getCategoryId(Field field) {
        Collection<Map.Entry<Integer, List<Field>>> entries = map.entries();
        // The order of the hash map entries is not fixed. It does not affect the result, because
        // each field is filed under only one key.
        for (Map.Entry<Integer, List<Field>> entry : entries) {
            // contains compares with equals on the field objects. The caller must pass the same
            // static DoubleField constant, for example VOLATILITY, to get a match.
            if (entry.getValue().contains(field)) {
                // Returns on the first match. For example, WI_BETA is found only in the relative
                // list, so the MO_RELATIVE_INDICATORS id is returned.
                return entry.getKey();
            }
        }
        // Reached for any column not filed in a category: the identity, link, string and date
        // columns, and the six weight columns. Callers must handle null.
        return null;
    }

}
