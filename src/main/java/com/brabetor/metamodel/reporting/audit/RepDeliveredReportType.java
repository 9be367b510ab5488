/*
 * Declares the metamodel entry for REP_DELIVERED_REPORT. Each row has an integer id key, an
 * optional name and an optional delivery path of up to 255 characters each, a link to a
 * RepGenerationType generation and a required link to a format type.
 * RepDeliveredReportMetadataType points back here through its REPORT_ID.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;

public class RepDeliveredReportType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepDeliveredReport")
            .setTableName("REP_DELIVERED_REPORT");

    /**
     * Object type accessor
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField GENERATION_ID = FieldFactory.init(builder, "generationId", "GENERATION_ID")
            .asLink(RepGenerationType.INSTANCE);

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
            .setNullAllowed(true).asString(255);

    /**
     * The format type comes from the format package and, unlike the generation link, is declared
     * not null.
     */
    public static final LinkField FORMAT_TYPE_ID = FieldFactory.init(builder, "formatTypeId", "FORMAT_TYPE_ID")
            .setNullAllowed(false).asLink(com.brabetor.metamodel.reporting.format.TFormatTypeType.INSTANCE);

    public static final StringField DELIVERY_PATH = FieldFactory.init(builder, "deliveryPath", "DELIVERY_PATH")
            .setNullAllowed(true).asString(255);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        // NAME is the text used when an object is rendered as a string, even though NAME may be
        // null.
        TypeStringifiers.setNamingField(builder, NAME);
    }
}
