/*
 * Describes the REP_GENERATION_OUTPUT_LINK table. Each row pairs a report generation with an
 * output format, a delivery type and a delivery number, optionally narrowed to a single template
 * page. Rows are identified only by their integer ID, and no index here constrains the combination
 * of the other columns.
 */
package com.brabetor.metamodel.reporting.generation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;

public class RepGenerationOutputLinkType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepGenerationOutputLink").setTableName("REP_GENERATION_OUTPUT_LINK");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_GENERATION_OUTPUT_LINK_ID")
            .setNullAllowed(false)
            .asInteger();

    public static final LinkField GENERATION_ID = FieldFactory.init(builder, "generationId", "GENERATION_ID")
            .asLink(RepGenerationType.INSTANCE);

    public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID")
            .asLink(RepFormatType.INSTANCE);

    public static final LinkField DELIVERY_TYPE_ID = FieldFactory.init(builder, "deliveryTypeId", "DELIVERY_TYPE_ID")
            .asLink(TDeliveryTypeType.INSTANCE);

    /**
     * This is a plain integer rather than a link, so no referenced type is declared for it, and
     * every row must carry a value.
     */
    public static final IntegerField DELIVERY_ID = FieldFactory.init(builder, "deliveryId", "DELIVERY_ID")
            .setNullAllowed(false)
            .asInteger();

    /** Contains the page identifier if the output is only concerned to one page */
    public static final LinkField PAGE_ID = FieldFactory.init(builder, "pageId", "PAGE_ID")
            .setNullAllowed(true)
            .asLink(RepTemplatePageType.INSTANCE);


    static {
        // Only the primary key is indexed; this type declares no separate index for lookups by
        // generation, format or delivery type.
        builder.addKey(ID);
        builder.createIndexFromPk();
    }
}
