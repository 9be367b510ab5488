/*
 * Declares the metamodel entry for REP_DELIVERED_REPORT_METADATA, where each row attaches one
 * metadata entry to one delivered report. The entry kind is a soft link to the codes defined in
 * RepDeliveredReportMetadataTypeType. The value sits in one of four nullable columns, for a
 * string, an int, a long or a date-time, and nothing here ties a kind to a column.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Type of REP_DELIVERED_REPORT_METADATA
 */
public class RepDeliveredReportMetadataType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveredReportMetadata")
            .setTableName("REP_DELIVERED_REPORT_METADATA");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is a soft link, not a plain link, because its target type is built with
     * setNotInDatabase and its objects are the thirteen codes registered in that class.
     */
    public static final LinkField METADATA_ID = FieldFactory.init(builder, "id", "METADATA_ID")
            .setNullAllowed(false).asSoftLink(RepDeliveredReportMetadataTypeType.INSTANCE);

    public static final LinkField REPORT_ID = FieldFactory.init(builder, "reportId", "REPORT_ID")
            .setNullAllowed(false).asLink(RepDeliveredReportType.INSTANCE);

    public static final StringField STRING_VALUE = FieldFactory.init(builder, "stringValue", "STRING_VALUE")
            .setNullAllowed(true).asString(255);

    public static final IntegerField INT_VALUE = FieldFactory.init(builder, "intValue", "INT_VALUE")
            .setNullAllowed(true).asInteger();

    public static final LongField LONG_VALUE = FieldFactory.init(builder, "longValue", "LONG_VALUE")
            .setNullAllowed(true).asLong();

    public static final DateField DATE_VALUE = FieldFactory.init(builder, "dateValue", "DATE_VALUE")
            .setNullAllowed(true).asDateTime();

    static {
        // The key is the pair of metadata code and report, so a report holds at most one row per
        // code, for example one CURRENCY (13) entry.
        builder.addKey(METADATA_ID);
        builder.addKey(REPORT_ID);
        builder.createIndexFromPk();
    }

}
