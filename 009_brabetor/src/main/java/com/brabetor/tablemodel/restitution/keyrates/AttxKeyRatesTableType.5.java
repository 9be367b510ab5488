package com.brabetor.tablemodel.restitution.keyrates;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

public class AttxKeyRatesTableType {
    /**
     * The builder must stay declared above every field, because static initializers run in textual
     * order. Moving it below would hand FieldFactory.init a null builder for each field that
     * follows. The type is flagged not-in-database, so the table name is carried as metadata while
     * no column here is expected to be persisted through this type.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxKeyRatesTable").setTableName("TABLE_RESTITUTION_KEY_RATES").setNotInDatabase();

    /**
     * Each field registers itself on the shared builder as a side effect of class initialization.
     * The first reference to any constant therefore builds the whole type. The two strings are the
     * bean-style property name and the upper-case column name; they must stay unique within this
     * type, and each pair must stay consistent with the other pairs so lookups by either name
     * resolve to the same field. Portfolio duration key rates start at the 3M tenor, whereas the
     * other three key-rate groups start at 1W. Code that walks tenors across groups cannot assume
     * the same list for all four.
     */
    public final static DoubleField PTF_DURATION_KR_3M = FieldFactory.init(builder, "ptfDurationKr3m", "PTF_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_6M = FieldFactory.init(builder, "ptfDurationKr6m", "PTF_DURATION_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_9M = FieldFactory.init(builder, "ptfDurationKr9m", "PTF_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_1Y = FieldFactory.init(builder, "ptfDurationKr1y", "PTF_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_2Y = FieldFactory.init(builder, "ptfDurationKr2y", "PTF_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_3Y = FieldFactory.init(builder, "ptfDurationKr3y", "PTF_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_4Y = FieldFactory.init(builder, "ptfDurationKr4y", "PTF_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_5Y = FieldFactory.init(builder, "ptfDurationKr5y", "PTF_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_7Y = FieldFactory.init(builder, "ptfDurationKr7y", "PTF_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_10Y = FieldFactory.init(builder, "ptfDurationKr10y", "PTF_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_15Y = FieldFactory.init(builder, "ptfDurationKr15y", "PTF_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_20Y = FieldFactory.init(builder, "ptfDurationKr20y", "PTF_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_25Y = FieldFactory.init(builder, "ptfDurationKr25y", "PTF_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_30Y = FieldFactory.init(builder, "ptfDurationKr30y", "PTF_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_40Y = FieldFactory.init(builder, "ptfDurationKr40y", "PTF_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_DURATION_KR_50Y = FieldFactory.init(builder, "ptfDurationKr50y", "PTF_DURATION_KR_50Y").asDouble(DoubleFormat.BP);

    /**
     * Portfolio curve key rates cover nineteen tenors, from 1W through 50Y, in ascending maturity
     * order. This matches the benchmark groups below, so tenors can be paired field by field
     * between portfolio and benchmark curve values.
     */
    public final static DoubleField PTF_CURVE_KR_1W = FieldFactory.init(builder, "ptfCurveKr1w", "PTF_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_1M = FieldFactory.init(builder, "ptfCurveKr1m", "PTF_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_2M = FieldFactory.init(builder, "ptfCurveKr2m", "PTF_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_3M = FieldFactory.init(builder, "ptfCurveKr3m", "PTF_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_6M = FieldFactory.init(builder, "ptfCurveKr6m", "PTF_CURVE_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_9M = FieldFactory.init(builder, "ptfCurveKr9m", "PTF_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_1Y = FieldFactory.init(builder, "ptfCurveKr1y", "PTF_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_2Y = FieldFactory.init(builder, "ptfCurveKr2y", "PTF_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_3Y = FieldFactory.init(builder, "ptfCurveKr3y", "PTF_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_4Y = FieldFactory.init(builder, "ptfCurveKr4y", "PTF_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_5Y = FieldFactory.init(builder, "ptfCurveKr5y", "PTF_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_7Y = FieldFactory.init(builder, "ptfCurveKr7y", "PTF_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_10Y = FieldFactory.init(builder, "ptfCurveKr10y", "PTF_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_15Y = FieldFactory.init(builder, "ptfCurveKr15y", "PTF_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_20Y = FieldFactory.init(builder, "ptfCurveKr20y", "PTF_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_25Y = FieldFactory.init(builder, "ptfCurveKr25y", "PTF_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_30Y = FieldFactory.init(builder, "ptfCurveKr30y", "PTF_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_40Y = FieldFactory.init(builder, "ptfCurveKr40y", "PTF_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField PTF_CURVE_KR_50Y = FieldFactory.init(builder, "ptfCurveKr50y", "PTF_CURVE_KR_50Y").asDouble(DoubleFormat.BP);

    /**
     * Benchmark duration key rates use the full nineteen-tenor list, 1W through 50Y, while the
     * portfolio duration group above has sixteen. A side-by-side display of the two has no
     * portfolio value for the 1W, 1M and 2M rows.
     */
    public final static DoubleField BMK_DURATION_KR_1W = FieldFactory.init(builder, "bmkDurationKr1w", "BMK_DURATION_KR_1W").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_1M = FieldFactory.init(builder, "bmkDurationKr1m", "BMK_DURATION_KR_1M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_2M = FieldFactory.init(builder, "bmkDurationKr2m", "BMK_DURATION_KR_2M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_3M = FieldFactory.init(builder, "bmkDurationKr3m", "BMK_DURATION_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_6M = FieldFactory.init(builder, "bmkDurationKr6m", "BMK_DURATION_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_9M = FieldFactory.init(builder, "bmkDurationKr9m", "BMK_DURATION_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_1Y = FieldFactory.init(builder, "bmkDurationKr1y", "BMK_DURATION_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_2Y = FieldFactory.init(builder, "bmkDurationKr2y", "BMK_DURATION_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_3Y = FieldFactory.init(builder, "bmkDurationKr3y", "BMK_DURATION_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_4Y = FieldFactory.init(builder, "bmkDurationKr4y", "BMK_DURATION_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_5Y = FieldFactory.init(builder, "bmkDurationKr5y", "BMK_DURATION_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_7Y = FieldFactory.init(builder, "bmkDurationKr7y", "BMK_DURATION_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_10Y = FieldFactory.init(builder, "bmkDurationKr10y", "BMK_DURATION_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_15Y = FieldFactory.init(builder, "bmkDurationKr15y", "BMK_DURATION_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_20Y = FieldFactory.init(builder, "bmkDurationKr20y", "BMK_DURATION_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_25Y = FieldFactory.init(builder, "bmkDurationKr25y", "BMK_DURATION_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_30Y = FieldFactory.init(builder, "bmkDurationKr30y", "BMK_DURATION_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_40Y = FieldFactory.init(builder, "bmkDurationKr40y", "BMK_DURATION_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_DURATION_KR_50Y = FieldFactory.init(builder, "bmkDurationKr50y", "BMK_DURATION_KR_50Y").asDouble(DoubleFormat.BP);

    /**
     * Benchmark curve key rates, with the same nineteen tenors as the portfolio curve group. The
     * extra spaces only align the declarations; the property and column strings themselves contain
     * no padding.
     */
    public final static DoubleField BMK_CURVE_KR_1W  = FieldFactory.init(builder, "bmkCurveKr1w",  "BMK_CURVE_KR_1W").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_1M  = FieldFactory.init(builder, "bmkCurveKr1m",  "BMK_CURVE_KR_1M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_2M  = FieldFactory.init(builder, "bmkCurveKr2m",  "BMK_CURVE_KR_2M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_3M  = FieldFactory.init(builder, "bmkCurveKr3m",  "BMK_CURVE_KR_3M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_6M  = FieldFactory.init(builder, "bmkCurveKr6m",  "BMK_CURVE_KR_6M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_9M  = FieldFactory.init(builder, "bmkCurveKr9m",  "BMK_CURVE_KR_9M").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_1Y  = FieldFactory.init(builder, "bmkCurveKr1y",  "BMK_CURVE_KR_1Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_2Y  = FieldFactory.init(builder, "bmkCurveKr2y",  "BMK_CURVE_KR_2Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_3Y  = FieldFactory.init(builder, "bmkCurveKr3y",  "BMK_CURVE_KR_3Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_4Y  = FieldFactory.init(builder, "bmkCurveKr4y",  "BMK_CURVE_KR_4Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_5Y  = FieldFactory.init(builder, "bmkCurveKr5y",  "BMK_CURVE_KR_5Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_7Y  = FieldFactory.init(builder, "bmkCurveKr7y",  "BMK_CURVE_KR_7Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_10Y = FieldFactory.init(builder, "bmkCurveKr10y", "BMK_CURVE_KR_10Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_15Y = FieldFactory.init(builder, "bmkCurveKr15y", "BMK_CURVE_KR_15Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_20Y = FieldFactory.init(builder, "bmkCurveKr20y", "BMK_CURVE_KR_20Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_25Y = FieldFactory.init(builder, "bmkCurveKr25y", "BMK_CURVE_KR_25Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_30Y = FieldFactory.init(builder, "bmkCurveKr30y", "BMK_CURVE_KR_30Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_40Y = FieldFactory.init(builder, "bmkCurveKr40y", "BMK_CURVE_KR_40Y").asDouble(DoubleFormat.BP);
    public final static DoubleField BMK_CURVE_KR_50Y = FieldFactory.init(builder, "bmkCurveKr50y", "BMK_CURVE_KR_50Y").asDouble(DoubleFormat.BP);


    /**
     * The absolute measures below switch from the BP format used by every key-rate field to
     * SIMPLE. Changing a format here alters only how the value is rendered, not the stored number.
     * A value meant for basis points but shown as SIMPLE would display unscaled.
     */
    public final static DoubleField ABS_BEGIN_OAD = FieldFactory.init(builder, "absBeginOad", "ABS_BEGIN_OAD").asDouble(DoubleFormat.SIMPLE);
    public final static DoubleField ABS_END_OAD = FieldFactory.init(builder, "absEndOad", "ABS_END_OAD").asDouble(DoubleFormat.SIMPLE);

    /**
     * Begin and end values come in pairs for each measure, so a period change can be read as end
     * minus begin. For example, a begin of 4.2 and an end of 4.5 give a change of 0.3.
     */
    public final static DoubleField ABS_BEGIN_OASD = FieldFactory.init(builder, "absBeginOasd", "ABS_BEGIN_OASD").asDouble(DoubleFormat.SIMPLE);
    public final static DoubleField ABS_END_OASD = FieldFactory.init(builder, "absEndOasd", "ABS_END_OASD").asDouble(DoubleFormat.SIMPLE);

    /**
     * Same begin/end pairing as above, also in the SIMPLE format.
     */
    public final static DoubleField ABS_BEGIN_OAC = FieldFactory.init(builder, "absBeginOac", "ABS_BEGIN_OAC").asDouble(DoubleFormat.SIMPLE);
    public final static DoubleField ABS_END_OAC = FieldFactory.init(builder, "absEndOac", "ABS_END_OAC").asDouble(DoubleFormat.SIMPLE);

    /**
     * Same begin/end pairing as above, also in the SIMPLE format.
     */
    public final static DoubleField ABS_BEGIN_LOAC = FieldFactory.init(builder, "absBeginLoac", "ABS_BEGIN_LOAC").asDouble(DoubleFormat.SIMPLE);
    public final static DoubleField ABS_END_LOAC = FieldFactory.init(builder, "absEndLoac", "ABS_END_LOAC").asDouble(DoubleFormat.SIMPLE);

    /**
     * This is the only field in the type using the PERCENT format, and it has only a begin value,
     * with no matching end field. Any code that expects a begin/end pair for every absolute
     * measure must treat this one separately.
     */
    public final static DoubleField ABS_BEGIN_YIELD_TO_WORST = FieldFactory.init(builder, "absBeginYieldToWorst", "ABS_BEGIN_YIELD_TO_WORST").asDouble(DoubleFormat.PERCENT);

}
