/*
 * Describes an ex-ante risk results table as metamodel fields built on one shared
 * ObjectTypeBuilder, then ties every field except ID to a column of AttrskExanteIndicType through
 * TableModels. Java runs the static field initializers and the static block in textual order, so
 * every field exists before the block adds the ID key, registers AttrskExanteIndicType as the
 * underlying type and maps the columns. Key and anchor columns map directly to indicator fields,
 * instrument codes are reached through the ATINS_ID link into ATTRInstrRefType, and all
 * twenty-five result fields are tagged Tag.RESULTS.
 */
package com.brabetor.tablemodel.restitution.risk.exante;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

public class SimpleRiskExAnteTableType {

    /**
     * Every field initializer and the static block use this builder. It is marked setNotInDatabase
     * here, and its key is added in the static block rather than in the field declarations.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "RiskExAnteTable").setNotInDatabase();

    /**
     * Read from the builder before any field is declared. The static block passes this value to
     * registerUnderlyingType to pair the table with AttrskExanteIndicType.INSTANCE.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    // Typology (Keypart)
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
    /**
     * Built with asDate, while RUNNING_DATE below uses asDateTime. It is registered after the
     * instrument columns and carries no tag.
     */
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();

    /**
     * The portfolio configuration, portfolio and benchmark links all accept null. They are
     * registered with USER_ID and RUNNING_DATE as anchor columns.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID")
            .setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID")
            .setNullAllowed(true).asLink(PortfolioType.INSTANCE);
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID")
            .setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
    /**
     * Unlike the other links in this class, this one has no setNullAllowed(true) call.
     */
    public static final LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId",
            "UD_SEGMENT_ID").asLink(UdSegmentType.INSTANCE);
    /**
     * Built with asSoftLink rather than asLink, and it accepts null. It maps to
     * AttrskExanteIndicType.ATINS_ID, the same indicator field that the instrument code columns
     * start from.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId",
            "INSTR_ID").setNullAllowed(true).asSoftLink(ATTRInstrRefType.INSTANCE);
    /**
     * Maps to the indicator field with the same name and is registered right after INSTR_ID.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER = FieldFactory.init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER")
            .asInteger();

    // Other typological fields
    public static final StringField INSTR_CODE = FieldFactory.init(builder, "instrCode",
            "INSTR_CODE").asString(80);
    /**
     * Like INSTR_CODE, each of the three external codes holds at most 80 characters. Each also
     * gets its header from an ExternalCodeHeaderStringifier, numbered 1 to 3 in the static block.
     */
    public static final StringField INSTR_EXTERNAL_CODE_1 = FieldFactory.init(builder, "instrExternalCode1",
            "INSTR_EXTERNAL_CODE_1").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_2 = FieldFactory.init(builder, "instrExternalCode2",
            "INSTR_EXTERNAL_CODE_2").asString(80);
    public static final StringField INSTR_EXTERNAL_CODE_3 = FieldFactory.init(builder, "instrExternalCode3",
            "INSTR_EXTERNAL_CODE_3").asString(80);

    // Results
    public static final DoubleField PORTF_WEIGHT = FieldFactory.init(builder, "weight", "WEIGHT").
            asDouble(DoubleFormat.PERCENT);
    /**
     * The field name and column name are "bmkWeight" and "BMK_WEIGHT", just as PORTF_WEIGHT is
     * stored as "weight". Lookups must use the strings passed to FieldFactory.init, not the Java
     * constant names.
     */
    public static final DoubleField BENCH_WEIGHT = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHT").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField AVERAGE_PERFORMANCE = FieldFactory.init(builder, "averagePerformance",
            "AVERAGE_PERFORMANCE").asDouble(DoubleFormat.PERCENT);
    /**
     * In the static block this maps to ATRAI_INCR_TRACKING_ERROR, and CONTRIB_VARIANCE maps to
     * ATRAI_INCR_VARIANCE. The indicator-side names therefore differ from these field names.
     */
    public static final DoubleField CONTRIB_TRACKING_ERROR = FieldFactory.init(builder, "contribTrackingError",
            "CONTRIB_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONTRIB_VARIANCE = FieldFactory.init(builder, "contribVariance",
            "CONTRIB_VARIANCE").asDouble(DoubleFormat.PERCENT);

    /**
     * Built with plain asDouble and no PERCENT format. RELATIVE_BUCKET_BETA,
     * RELATIVE_ASSOC_CLASSIF_BETA, SYSTEMATIC_RISK and SPECIFIC_RISK are built the same way, and
     * every other result field uses DoubleFormat.PERCENT.
     */
    public static final DoubleField BETA = FieldFactory.init(builder, "beta", "BETA").
            asDouble();
    public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "trackingError", "TRACKING_ERROR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField VALUE_AT_RISK = FieldFactory.init(builder, "vaR", "VALUE_AT_RISK").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField VOLATILITY = FieldFactory.init(builder, "volatility", "VOLATILITY").
            asDouble(DoubleFormat.PERCENT);
    /**
     * The two RELATIVE_BUCKET fields map to the ATRAI_RELSUP indicator columns. The two
     * RELATIVE_ASSOC_CLASSIF fields map to the ATRAI_RELASSO columns.
     */
    public static final DoubleField RELATIVE_BUCKET_BETA = FieldFactory.init(builder, "relBucketBeta",
            "RELATIVE_BUCKET_BETA").asDouble();
    public static final DoubleField RELATIVE_BUCKET_TRACKING_ERROR = FieldFactory.init(builder, "relBucketTrackingError",
            "RELATIVE_BUCKET_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField RELATIVE_ASSOC_CLASSIF_BETA = FieldFactory.init(builder, "relAssocClassifBeta",
            "RELATIVE_ASSOC_CLASSIF_BETA").asDouble();
    /**
     * Like the bucket tracking error, this tracking error uses the PERCENT format.
     */
    public static final DoubleField RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR = FieldFactory.init(builder,
            "relAssocClassifTrackingError", "RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ALLOCATION_RISK = FieldFactory.init(builder, "allocationRisk", "ALLOCATION_RISK").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_RISK = FieldFactory.init(builder, "selectionRisk", "SELECTION_RISK").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INTERACTION_RISK = FieldFactory.init(builder, "interactionRisk", "INTERACTION_RISK").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_BOTTOM_UP = FieldFactory.init(builder, "selectionBottomUp",
            "SELECTION_BOTTOM_UP").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SELECTION_TOP_DOWN = FieldFactory.init(builder, "selectionTopDown", "SELECTION_TOP_DOWN").
            asDouble(DoubleFormat.PERCENT);
    /**
     * Maps to ATRAI_BENCH_INCR_VARIANCE, while CONTRIB_VARIANCE maps to ATRAI_INCR_VARIANCE.
     */
    public static final DoubleField CONTRIB_BENCH_VARIANCE = FieldFactory.init(builder, "contribBenchVariance",
            "CONTRIB_BENCH_VARIANCE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "SYSTEMATIC_RISK").
            asDouble();
    public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "SPECIFIC_RISK").
            asDouble();
    /**
     * SYSTEMATIC_RISK, SPECIFIC_RISK and the last four result fields map to indicator fields with
     * exactly the same names and no ATRAI_ prefix.
     */
    public static final DoubleField CONDITIONAL_VAR_WITH_AVERAGE = FieldFactory.init(builder, "conditionalVarWithAverage",
            "CONDITIONAL_VAR_WITH_AVERAGE").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONDITIONAL_VAR = FieldFactory.init(builder, "conditionalVar", "CONDITIONAL_VAR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INCREMENTAL_VAR = FieldFactory.init(builder, "incrementalVar", "INCREMENTAL_VAR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PERIOD_RETURN_BASE_CCY = FieldFactory.init(builder, "periodReturnBaseCcy",
            "PERIOD_RETURN_BASE_CCY").asDouble(DoubleFormat.PERCENT);

    // Other fields
    public static final LinkField USER_ID =
            FieldFactory.init(builder, "userId", "USER_ID").
                    setNullAllowed(true).
                    asLink(TechUserType.INSTANCE);
    /**
     * This is the only field in the class built with asDateTime. It is registered as an anchor
     * column next to USER_ID.
     */
    public static final DateField RUNNING_DATE =
            FieldFactory.init(builder, "runningDate", "RUNNING_DATE").
                    asDateTime();

    static {
        // ID is the sole key added to the builder. It is also the only field never passed to
        // TableModels.registerColumn.
        builder.addKey(ID);

        // Registering underlying type
        TableModels.registerUnderlyingType(INSTANCE, AttrskExanteIndicType.INSTANCE);

        // Registering anchor columns
        TableModels.registerColumn(USER_ID, AttrskExanteIndicType.USER_ID);
        TableModels.registerColumn(RUNNING_DATE, AttrskExanteIndicType.RUNNING_DATE);
        // Each anchor registration pairs a table field with the indicator field of the same
        // constant name, and none of these registrations adds a tag.
        TableModels.registerColumn(PORTF_CONFIG_ID, AttrskExanteIndicType.PORTF_CONFIG_ID);
        TableModels.registerColumn(PORTF_ID, AttrskExanteIndicType.PORTF_ID);
        TableModels.registerColumn(BENCH_ID, AttrskExanteIndicType.BENCH_ID);
        TableModels.registerColumn(UD_SEGMENT_ID, AttrskExanteIndicType.UD_SEGMENT_ID);

        // Registering other columns
        TableModels.registerColumn(INSTR_ID, AttrskExanteIndicType.ATINS_ID);
        // INSTR_ID and the release number map straight to indicator fields. The code columns below
        // instead go one step further through the instrument link.
        TableModels.registerColumn(ATINS_RELEASE_NUMBER, AttrskExanteIndicType.ATINS_RELEASE_NUMBER);

        // The three-argument form passes ATINS_ID followed by a field of ATTRInstrRefType, the
        // type that INSTR_ID soft-links to. The column is described as CODE reached through the
        // ATINS_ID link, not as a field of the indicator itself.
        TableModels.registerColumn(INSTR_CODE, AttrskExanteIndicType.ATINS_ID,
                ATTRInstrRefType.CODE);

        // registerColumn returns an object on which the header stringifier is set. Each external
        // code passes its own field and its index: 1 here, 2 and 3 in the next two registrations.
        TableModels.registerColumn(INSTR_EXTERNAL_CODE_1, AttrskExanteIndicType.ATINS_ID,
                ATTRInstrRefType.EXTERNAL_CODE_1)
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_1,1));

        TableModels.registerColumn(INSTR_EXTERNAL_CODE_2, AttrskExanteIndicType.ATINS_ID,
                ATTRInstrRefType.EXTERNAL_CODE_2)
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_2, 2));

        TableModels.registerColumn(INSTR_EXTERNAL_CODE_3, AttrskExanteIndicType.ATINS_ID,
                ATTRInstrRefType.EXTERNAL_CODE_3)
                .registerHeaderStringifier(new ExternalCodeHeaderStringifier(INSTR_EXTERNAL_CODE_3, 3));


        // CALCUL_DATE is registered after the instrument columns and before the results, and it is
        // left untagged.
        TableModels.registerColumn(CALCUL_DATE, AttrskExanteIndicType.CALCUL_DATE);

        // Every registration from here to the end of the block chains addTag(Tag.RESULTS), one per
        // field in the Results section, twenty-five in all. A new result field needs both a
        // declaration above and a tagged registration here.
        TableModels.registerColumn(PORTF_WEIGHT, AttrskExanteIndicType.ATRAI_PORTF_WEIGHT)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(BENCH_WEIGHT, AttrskExanteIndicType.ATRAI_BENCH_WEIGHT)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(AVERAGE_PERFORMANCE, AttrskExanteIndicType.ATRAI_AVERAGE_PERF)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(CONTRIB_TRACKING_ERROR, AttrskExanteIndicType.ATRAI_INCR_TRACKING_ERROR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(CONTRIB_VARIANCE, AttrskExanteIndicType.ATRAI_INCR_VARIANCE)
                .addTag(Tag.RESULTS);

        TableModels.registerColumn(BETA, AttrskExanteIndicType.ATRAI_BETA)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(TRACKING_ERROR, AttrskExanteIndicType.ATRAI_TRACKING_ERROR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(VALUE_AT_RISK, AttrskExanteIndicType.ATRAI_VAR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(VOLATILITY, AttrskExanteIndicType.ATRAI_VOLATILITY)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(RELATIVE_BUCKET_BETA, AttrskExanteIndicType.ATRAI_RELSUP_BETA)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(RELATIVE_BUCKET_TRACKING_ERROR,
                AttrskExanteIndicType.ATRAI_RELSUP_TRACKING_ERROR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(RELATIVE_ASSOC_CLASSIF_BETA,
                AttrskExanteIndicType.ATRAI_RELASSO_BETA)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR,
                AttrskExanteIndicType.ATRAI_RELASSO_TRACKING_ERROR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(ALLOCATION_RISK, AttrskExanteIndicType.ATRAI_ALLOC_RISK)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(SELECTION_RISK, AttrskExanteIndicType.ATRAI_SELEC_RISK)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(INTERACTION_RISK, AttrskExanteIndicType.ATRAI_INTER_RISK)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(SELECTION_BOTTOM_UP, AttrskExanteIndicType.ATRAI_SELEC_BOTTOM_UP)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(SELECTION_TOP_DOWN, AttrskExanteIndicType.ATRAI_SELEC_TOP_DOWN)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(CONTRIB_BENCH_VARIANCE, AttrskExanteIndicType.ATRAI_BENCH_INCR_VARIANCE)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(SYSTEMATIC_RISK, AttrskExanteIndicType.SYSTEMATIC_RISK)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(SPECIFIC_RISK, AttrskExanteIndicType.SPECIFIC_RISK)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(CONDITIONAL_VAR_WITH_AVERAGE,
                AttrskExanteIndicType.CONDITIONAL_VAR_WITH_AVERAGE)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(CONDITIONAL_VAR, AttrskExanteIndicType.CONDITIONAL_VAR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(INCREMENTAL_VAR, AttrskExanteIndicType.INCREMENTAL_VAR)
                .addTag(Tag.RESULTS);
        TableModels.registerColumn(PERIOD_RETURN_BASE_CCY, AttrskExanteIndicType.PERIOD_RETURN_BASE_CCY)
                .addTag(Tag.RESULTS);

    }

}
