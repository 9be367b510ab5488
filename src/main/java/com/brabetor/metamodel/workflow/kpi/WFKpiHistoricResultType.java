/*
 * Defines the WFKpiHistoricResult object type stored in WF_KPI_HISTORIC_RESULT. Each row holds KPI
 * values for a business day and date and is attached to a WFKpiHistoricResultHeaderType row
 * through HEADER_ID. The key is the long ID alone and HEADER_ID is not part of it, so any number
 * of rows can share one header. The value fields repeat WFKpiResultType's one for one, with the
 * same names, columns and formats, and add the ID and header link that the non-database type
 * lacks.
 */
package com.brabetor.metamodel.workflow.kpi;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;

public class WFKpiHistoricResultType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFKpiHistoricResult").setTableName("WF_KPI_HISTORIC_RESULT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is a LongField, unlike the header's IntegerField ID.
     */
    public static final LongField ID                                = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();
    /**
     * This link is non-null, and the extra index created below covers this column alone.
     */
    public static final LinkField HEADER_ID                         = FieldFactory.init(builder, "headerId", "HEADER_ID").setNullAllowed(false).asLink(WFKpiHistoricResultHeaderType.INSTANCE);
    /**
     * This is built with asDelayInteger rather than asInteger, as in WFKpiResultType. Besides ID
     * and HEADER_ID, it and DAY are the only fields declared non-null.
     */
    public static final IntegerField BUSINESS_DAY                   = FieldFactory.init(builder, "businessDay", "BUSINESS_DAY").setNullAllowed(false).asDelayInteger();
    public static final DateField DAY                               = FieldFactory.init(builder, "day", "DAY").setNullAllowed(false).asDate();

    /**
     * The count and cumulative fields are DoubleField under DoubleFormat.INTEGER, so their values
     * are held as doubles. None of them sets nullability, so each keeps FieldFactory's default.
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
     * These three use DoubleFormat.PERCENT instead of DoubleFormat.INTEGER.
     */
    public static final DoubleField EXPECTED_COMPLETION             = FieldFactory.init(builder, "expectedCompletion", "EXPECTED_COMPLETION").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField COMPLETION                      = FieldFactory.init(builder, "completion", "COMPLETION").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField DELTA                           = FieldFactory.init(builder, "delta", "DELTA").asDouble(DoubleFormat.PERCENT);

    static
    {
        // Primary key
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Extra indexes
        builder.createIndex("IDX_WF_KPI_HISTORIC_RESULT").add(HEADER_ID);
    }
}
