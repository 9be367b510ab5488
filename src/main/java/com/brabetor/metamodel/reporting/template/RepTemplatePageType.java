/*
 * Declares the pages of a report template, each with an integer id, a required name used as its
 * display name, and a link to its template.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class RepTemplatePageType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepTemplatePage").setTableName("REP_TEMPLATE_PAGE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "TEMPLATE_PAGE_ID").setNullAllowed(false).asInteger();

    public static final StringField NAME = init(builder, "name", "TEMPLATE_PAGE_NAME").setNullAllowed(false).asString(255);

    public static final LinkField TEMPLATE_ID = init(builder, "templateId", "TEMPLATE_ID").asLink(RepTemplateType.INSTANCE);

    static {
        // Only ID is a key, not TEMPLATE_ID, so page ids must be distinct across all templates,
        // not just within one template.
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
    }
}
