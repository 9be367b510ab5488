/*
 * Declares the association table between report templates and report formats, where each row holds
 * one link to RepTemplateType and one to RepFormatType.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.format.RepFormatType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class RepTemplateFormatAssocType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepTemplateFormatAssoc").setTableName("REP_TEMPLATE_FORMAT_ASSOC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TEMPLATE_ID = init(builder, "templateId", "TEMPLATE_ID").asLink(RepTemplateType.INSTANCE);
    public static final LinkField REP_FORMAT_ID = init(builder, "repFormatId", "REP_FORMAT_ID").asLink(RepFormatType.INSTANCE);

    static {
        // Both links are added as keys, so the pair forms the key: one template can pair with many
        // formats, and one format with many templates.
        builder.addKey(TEMPLATE_ID);
        builder.addKey(REP_FORMAT_ID);
        builder.createIndexFromPk();
    }
}
