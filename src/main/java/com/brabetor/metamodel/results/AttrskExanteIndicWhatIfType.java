/*
 * Describes the ATTRSK_EXANTE_INDIC_WHATIF results table as a metamodel type. Each field constant
 * is built with init on the shared builder, which sets its name, column, nullability, link target
 * and number format. Java runs these static initializers in textual order. The static block then
 * makes ATRAI_ID the key, builds the primary-key index and two named indexes, and pairs the
 * segment and group links. Last, it registers a Result adapter under AttrResult.ID; Result maps
 * each attribution role to one of these columns, or to null where the table has no such column.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.risk.AtrskScenarioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.metamodel.fields.FieldUtils.registerFallbackLink;

public class AttrskExanteIndicWhatIfType {
    /**
     * Every field below calls init(builder, ...), so this declaration must stay above them; Java
     * rejects a read of a static field by simple name in an earlier initializer.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrskExanteIndicWhatIf")
            .setTableName("ATTRSK_EXANTE_INDIC_WHATIF")
            .asDocumentable(DocCategory.RESULTS);

    /**
     * INSTANCE is read from the builder before any field is declared, and the static block later
     * registers the Result adapter on this same object.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Each what-if row must name its scenario: the column is non-null and links to
     * AtrskScenarioType.
     */
    public static final LinkField SCENARIO_ID = init(builder, "scenarioId", "SCENARIO_ID").
            setNullAllowed(false).
            asLink(AtrskScenarioType.INSTANCE);
    /**
     * Non-null long that the static block makes the table's key and that Result returns as the row
     * id.
     */
    public static final LongField ATRAI_ID = init(builder, "atraiId", "ATRAI_ID").
            setNullAllowed(false).
            asLong();

    //Foreign keys
    public static final LinkField PORTF_ID = init(builder, "atptfId", "ATPTF_ID").
            asLink(PortfolioType.INSTANCE);

    /**
     * Result returns this link as the benchmark field, next to PORTF_ID as the portfolio field.
     */
    public static final LinkField BENCH_ID = init(builder, "benchId", "BENCH_ID").
            asLink(BenchmarkType.INSTANCE);

    /**
     * Declared with asSoftLink rather than asLink, unlike the portfolio and benchmark links;
     * Result returns it, with ATINS_RELEASE_NUMBER, for the instrument role.
     */
    public static final LinkField ATINS_ID = init(builder, "atinsId", "ATINS_ID").
            setNullAllowed(true).
            asSoftLink(ATTRInstrRefType.INSTANCE);

    /**
     * Integer release number that Result returns as the instrument release field, next to
     * ATINS_ID.
     */
    public static final IntegerField ATINS_RELEASE_NUMBER = init(builder, "atinsReleaseNumber", "ATINS_RELEASE_NUMBER").asInteger();

    /**
     * CALCUL_DATE, BEGIN_DATE and END_DATE are all non-null plain dates; CALCUL_DATE is also the
     * last column of the first named index.
     */
    public static final DateField CALCUL_DATE = init(builder, "calculDate","CALCUL_DATE").
            setNullAllowed(false).
            asDate();
    public static final DateField BEGIN_DATE = init(builder, "beginDate","BEGIN_DATE").
            setNullAllowed(false).
            asDate();
    /**
     * Result returns BEGIN_DATE and END_DATE as the begin and end date fields.
     */
    public static final DateField END_DATE = init(builder, "endDate","END_DATE").
            setNullAllowed(false).
            asDate();

    /**
     * Nullable segment link that the static block registers with USER_DEFINED_GROUP_ID as its
     * fallback link.
     */
    public static final LinkField UD_SEGMENT_ID = init(builder, "udSegmentId", "UD_SEGMENT_ID").
            setNullAllowed(true).
            asLink(UdSegmentType.INSTANCE);

    /**
     * Sole column of ATRSK_EXANTE_WHATIF_INDEX2 and the fallback registered for UD_SEGMENT_ID.
     */
    public static final LinkField USER_DEFINED_GROUP_ID = init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID").
            asLink(UdGroupType.INSTANCE);

    //the data
    public static final LinkField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").
            setNullAllowed(true).
            setDefaultValue(1).
            asLink(TPortfConfigType.INSTANCE);



    /* benchmark contribution to risk */
    public static final DoubleField ATRAI_INTER_RISK = init(builder, "atraiInterRisk", "ATRAI_INTER_RISK").
            asDouble(DoubleFormat.PERCENT);
    /**
     * Most measures here use the PERCENT format; the betas and the systematic and specific risk
     * columns are declared with plain asDouble instead.
     */
    public static final DoubleField ATRAI_BENCH_WEIGHT = init(builder, "atraiBenchWeight", "ATRAI_BENCH_WEIGHT").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_RELSUP_TRACKING_ERROR = init(builder, "atraiRelsupTrackerr", "ATRAI_RELSUP_TRACKERR").
            asDouble(DoubleFormat.PERCENT);

    /* portfolio contribution to risk */
    public static final DoubleField ATRAI_PORTF_WEIGHT = init(builder, "atraiPortfWeight", "ATRAI_PORTF_WEIGHT").
            asDouble(DoubleFormat.PERCENT);
    /**
     * No PERCENT format, so this beta is kept as a plain number, as are the relasso and relsup
     * betas.
     */
    public static final DoubleField ATRAI_BETA = init(builder, "atraiBeta", "ATRAI_BETA").
            asDouble();
    public static final DoubleField ATRAI_INCR_VARIANCE = init(builder, "atraiIncrVariance", "ATRAI_INCR_VARIANCE").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_TRACKING_ERROR = init(builder, "atraiTrackerr", "ATRAI_TRACKERR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_AVERAGE_PERF = init(builder, "atraiAveragePerf", "ATRAI_AVERAGE_PERF").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_INCR_TRACKING_ERROR = init(builder, "atraiIncrTrackerr", "ATRAI_INCR_TRACKERR").
            asDouble(DoubleFormat.PERCENT);

    /* selection contribution to risk */
    public static final DoubleField ATRAI_SELEC_RISK = init(builder, "atraiSelecRisk", "ATRAI_SELEC_RISK").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_RELASSO_BETA = init(builder, "atraiRelassoBeta", "ATRAI_RELASSO_BETA").
            asDouble();
    public static final DoubleField ATRAI_VOLATILITY = init(builder, "atraiVolatility", "ATRAI_VOLATILITY").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_RELASSO_TRACKING_ERROR = init(builder, "atraiRelassoTrackerr", "ATRAI_RELASSO_TRACKERR").
            asDouble(DoubleFormat.PERCENT);

    /* allocation contribution to risk */
    public static final DoubleField ATRAI_SELEC_TOP_DOWN = init(builder, "atraiSelecTopDown", "ATRAI_SELEC_TOP_DOWN").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_SELEC_BOTTOM_UP = init(builder, "atraiSelecBottomUp", "ATRAI_SELEC_BOTTOM_UP").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_ALLOC_RISK = init(builder, "atraiAllocRisk", "ATRAI_ALLOC_RISK").
            asDouble(DoubleFormat.PERCENT);

    /* total portfolio equity risk */
    public static final DoubleField ATRAI_VAR = init(builder, "atraiVar", "ATRAI_VAR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField ATRAI_RELSUP_BETA = init(builder, "atraiRelsupBeta", "ATRAI_RELSUP_BETA").
            asDouble();
    public static final DoubleField ATRAI_BENCH_INCR_VARIANCE = init(builder, "atraiBenchIncrVariance", "ATRAI_BENCH_INCR_VARIANCE").
            asDouble(DoubleFormat.PERCENT);
    /**
     * SYSTEMATIC_RISK and SPECIFIC_RISK are declared without the PERCENT format, unlike the VaR
     * columns around them.
     */
    public static final DoubleField SYSTEMATIC_RISK = init(builder, "systematicRisk", "SYSTEMATIC_RISK").
            asDouble();
    public static final DoubleField SPECIFIC_RISK = init(builder, "specificRisk", "SPECIFIC_RISK").
            asDouble();
    public static final DoubleField CONDITIONAL_VAR_WITH_AVERAGE = init(builder, "conditionalVarWithAverage", "CONDITIONAL_VAR_WITH_AVERAGE").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField CONDITIONAL_VAR = init(builder, "conditionalVar", "CONDITIONAL_VAR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField INCREMENTAL_VAR = init(builder, "incrementalVar", "INCREMENTAL_VAR").
            asDouble(DoubleFormat.PERCENT);
    public static final DoubleField PERIOD_RETURN_BASE_CCY = init(builder, "periodReturnBaseCcy", "PERIOD_RETURN_BASE_CCY").
            asDouble(DoubleFormat.PERCENT);

    //Technical fields
    public static final LinkField USER_ID = init(builder, "userId", "USER_ID").
            setNullAllowed(true).
            asSoftLink(TechUserType.INSTANCE);

    /**
     * The only column declared with asDateTime rather than asDate; Result returns it as the
     * running-date field, with USER_ID as the user field.
     */
    public static final DateField RUNNING_DATE = init(builder, "runningDate","RUNNING_DATE").
            asDateTime();

    static {
        // This block must stay after the field declarations it reads, since Java rejects such
        // reads before the declaration; by now every key and index field is set.
        builder.addKey(ATRAI_ID);
        // Called after addKey so that the generated index is built over ATRAI_ID.
        builder.createIndexFromPk();
        // Columns are added in the order portfolio, configuration, calculation date.
        builder.createIndex("ATRSK_EXANTE_WHATIF_INDEX1").
                add(PORTF_ID).add(PORTF_CONFIG_ID).
                add(CALCUL_DATE);
        builder.createIndex("ATRSK_EXANTE_WHATIF_INDEX2").
                add(USER_DEFINED_GROUP_ID);

        // Registers USER_DEFINED_GROUP_ID as the fallback link for UD_SEGMENT_ID.
        registerFallbackLink(UD_SEGMENT_ID, USER_DEFINED_GROUP_ID);

        // Runs last in the block, once every field that Result returns is set, and attaches the
        // adapter to INSTANCE under the AttrResult.ID key.
        INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
    }

    /**
     * Adapter from the AttrResult roles to this type's columns; each getter returns a static field
     * or null, and it keeps no state of its own.
     */
    private static class Result implements AttrResult {

        @Override
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        @Override
        public LongField getId() {
            return ATRAI_ID;
        }

        @Override
        public LinkField getPortfolioField() {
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
            return ATINS_ID;
        }

        @Override
        public IntegerField getInstrReleaseNumberField() {
            return ATINS_RELEASE_NUMBER;
        }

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
            // Returns null because this type declares no frequency column; the child portfolio,
            // head stock and class currency getters below return null for the same reason.
            return null;
        }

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
        public LinkField getUserField() {
            return USER_ID;
        }

        @Override
        public DateField getRunningDateField() {
            return RUNNING_DATE;
        }

        @Override
        public BooleanField isVintageField() {
            // No vintage or sampling-frequency column exists here either, so both getters return
            // null.
            return null;
        }

        @Override
        public Field getSamplingFrequencyField() {
            return null;
        }
    }
}
