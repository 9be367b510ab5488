package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Localised names of workflow process templates, with one row per template and language.
 */
public class WFProcessTemplateLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFProcessTemplateLg").setTableName("WF_PROCESS_TEMPLATE_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Id du modèle de processus associé. */
    public static final LinkField ID = FieldFactory.init(builder, "id", "WF_PROCESS_TEMPLATE_ID").asLink(WFProcessTemplateType.INSTANCE);

    /** code iso de la locale. */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    /** Le nom traduit du modèle. */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    static {
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(ID);
        builder.createIndexFromPk();
    }
}
