/*
 * Defines the WFKpiResult object type, marked as not in the database and so given no table name.
 * It has the same business day, day and KPI value fields as WFKpiHistoricResultType, but no ID and
 * no header link. Its key is DAY alone, and unlike the stored KPI types no primary-key index is
 * created.
 */
package com.brabetor.metamodel.workflow.kpi;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;

public class WFKpiResultType
{
    /**
     * setNotInDatabase takes the place of the setTableName call used by the stored KPI types.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFKpiResult").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * BUSINESS_DAY and DAY are the only fields declared non-null, and DAY also serves as the key.
     */
    public static final IntegerField BUSINESS_DAY                   = FieldFactory.init(builder, "businessDay", "BUSINESS_DAY").setNullAllowed(false).asDelayInteger();
    public static final DateField DAY                               = FieldFactory.init(builder, "day", "DAY").setNullAllowed(false).asDate();

    /**
     * The counts and cumulative totals are doubles under DoubleFormat.INTEGER and keep
     * FieldFactory's default nullability, as in the historic result type.
     */
    public static final DoubleField TARGET                          = FieldFactory.init(builder, "target", "TARGET").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField UNKNOWN                         = FieldFactory.init(builder, "unknown", "UNKNOWN").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField THEORICAL_COUNT                 = FieldFactory.init(builder, "theoricalCount", "THEORICAL_COUNT").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField THEORICAL_CUMUL                 = FieldFactory.init(builder, "theoricalCumul", "THEORICAL_CUMUL").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField MET_COUNT                       = FieldFactory.init(builder, "metCount", "MET_COUNT").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField MET_CUMUL                       = FieldFactory.init(builder, "metCumul", "MET_CUMUL").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField REAL_COUNT                      = FieldFactory.init(builder, "realCount", "REAL_COUNT").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField REAL_CUMUL                      = FieldFactory.init(builder, "realCumul", "REAL_CUMUL").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField MISSED_COUNT                    = FieldFactory.init(builder, "missedCount", "MISSED_COUNT").asDouble(DoubleFormat.INTEGER);
    public static final DoubleField EARLIER_COUNT                   = FieldFactory.init(builder, "earlierCount", "EARLIER_COUNT").asDouble(DoubleFormat.INTEGER);

    /**
     * These percent fields match the historic result's three one for one.
     */
    public static final DoubleField EXPECTED_COMPLETION             = FieldFactory.init(builder, "expectedCompletion", "EXPECTED_COMPLETION").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField COMPLETION                      = FieldFactory.init(builder, "completion", "COMPLETION").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DELTA                           = FieldFactory.init(builder, "delta", "DELTA").asDouble(DoubleFormat.PERCENT);

    /**
     * Only DAY is added to the key and BUSINESS_DAY is not, so two results that differ only in
     * business day would share one key value.
     */
    static
    {
        // Primary key
        builder.addKey(DAY);
    }
}
