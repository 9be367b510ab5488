/*
 * Declares per-language text for report templates: a required name and an optional free-text
 * description for each template and language code.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

/**
 * Les traductions
 */
public class RepTemplateLgType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepTemplateLg").setTableName("REP_TEMPLATE_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The template link is named ID but stored in column TEMPLATE_ID. Together with
     * LANGUAGE_ISO_CODE it forms the key below, so each template has one row per language code.
     */
    public static final LinkField ID = init(builder, "id", "TEMPLATE_ID").asLink(RepTemplateType.INSTANCE);

    /**
     * The code is limited to three characters and may not be null, since it is part of the key.
     */
    public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    public static final StringField NAME = init(builder, "name", "TEMPLATE_NAME").setNullAllowed(false).asString(255);

    public static final StringField DESCRIPTION = init(builder, "description", "TEMPLATE_DESCRIPTION").setNullAllowed(true).asText();

    static {
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();
    }
}
