/*
 * Declares the metamodel for report templates stored in table REP_TEMPLATE. A single shared
 * ObjectTypeBuilder is handed to each field initializer as the static fields initialize in source
 * order. INSTANCE exposes the resulting object type to other types, such as
 * RepTemplateVariableType, which links back to it. The fields link to the category, template type,
 * date format, reporting group, reporting tag and entity type. The static block comes after every
 * field initializer, so it can set the key, indexes, naming, code and functional key fields, and
 * defer the translation setup to a post-init callback.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.reporting.group.ReportingGroupType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;

/**
 * Template ojt
 */
public class RepTemplateType {

    /**
     * Must be declared before every field, since each field initializer below passes this builder,
     * and a static field read before its own initializer has run is still null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepTemplate")
        .setTableName("REP_TEMPLATE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(
        builder, "id", "TEMPLATE_ID"
    )
        .setNullAllowed(false)
        .asInteger();

    public static final StringField NAME = FieldFactory.init(
        builder, "name", "TEMPLATE_NAME"
    )
        .setNullAllowed(false)
        .asString(255);

    public static final StringField DESCRIPTION = FieldFactory.init(
        builder, "description", "TEMPLATE_DESCRIPTION"
    )
        .setNullAllowed(true)
        .asText();

    public static final LinkField CATEGORY_ID = FieldFactory.init(
        builder, "category", "TEMPLATE_CATEGORY_ID"
    )
        .asLink(TTemplateCategoryType.INSTANCE);

    public static final LinkField TEMPLATE_TYPE_ID = FieldFactory.init(
        builder, "templateTypeId", "TEMPLATE_TYPE_ID"
    )
        .asLink(TTemplateTypeType.INSTANCE);

    public static final StringField EXT_NAME = FieldFactory.init(
        builder, "extName", "TEMPLATE_EXT_NAME"
    )
        .asString(255);

    public static final LinkField DATE_FORMAT_ID = FieldFactory.init(
        builder, "dateFormat", "DATE_FORMAT_ID"
    )
        .asLink(TDateFormatType.INSTANCE);

    public static final LinkField REPORTING_GROUP_ID = FieldFactory.init(
        builder, "reportingGroupId", "REPORTING_GROUP_ID"
    )
        .asLink(ReportingGroupType.INSTANCE);

    /**
     * Unlike the other links, the reporting tag is explicitly allowed to be null.
     */
    public static final LinkField REPORTING_TAG_ID = FieldFactory.init(
        builder, "reportingTagId", "REPORTING_TAG_ID"
    )
        .setNullAllowed(true)
        .asLink(ReportingTagType.INSTANCE);

    /**
     * The three boolean flags are non-null with explicit defaults: interactive execution defaults
     * to TRUE, while USE_RUN_AND_RENDER and VISIBLE_IN_PORTAL default to FALSE.
     */
    public static final BooleanField INTERACTIVE_EXECUTION = FieldFactory.init(
        builder, "interactiveExecution", "INTERACTIVE_EXECUTION"
    )
        .setNullAllowed(false)
        .setDefaultValue(Boolean.TRUE)
        .asBoolean();

    public static final BooleanField USE_RUN_AND_RENDER = FieldFactory.init(
        builder, "useRunAndRender", "USE_RUN_AND_RENDER"
    )
        .setNullAllowed(false)
        .setDefaultValue(Boolean.FALSE)
        .asBoolean();

    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(
        builder, "entityTypeId", "ENTITY_TYPE_ID"
    )
        .asLink(TEntityTypeType.INSTANCE);

    public static final BooleanField VISIBLE_IN_PORTAL = FieldFactory.init(
        builder, "visibleInPortal", "VISIBLE_IN_PORTAL"
    )
        .setNullAllowed(false)
        .setDefaultValue(Boolean.FALSE)
        .asBoolean();

    public static final StringField PREVIEW_FILE_NAME = FieldFactory.init(
            builder, "previewFileName", "PREVIEW_FILE_NAME"
        )
        .setNullAllowed(true)
        .asString(255);

    public static final StringField PREVIEW_CONTENT = FieldFactory.init(
            builder, "previewContent", "PREVIEW_CONTENT"
        )
        .setNullAllowed(true)
        .asText();

    static {
        // ID is the only key field, and createIndexFromPk follows addKey, so the key it indexes
        // from already contains ID.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Secondary index on NAME, the same field used below as naming field, code field and
        // functional key.
        builder.createIndex("IDX_TEMPLATE_NAME")
            .add(NAME);

        // Registers REPORTING_GROUP_ID with SecurityGroupUtils as the field carrying this type's
        // entity group id.
        SecurityGroupUtils.registerEntityGroupIdField(INSTANCE, REPORTING_GROUP_ID);
        // NAME is set as both the naming field and the code field, so both come from the same
        // column.
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, NAME);

        // The functional key is NAME alone, unlike template variables, whose key also includes the
        // template id.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        // The lambda body, including the first use of RepTemplateLgType.INSTANCE, runs only when
        // the builder invokes the post-init callback, not while this static block executes. It
        // maps NAME through translateName and maps DESCRIPTION onto RepTemplateLgType.DESCRIPTION.
        builder.postInit(() -> {
            builder.createLg(RepTemplateLgType.INSTANCE)
                .translateName(RepTemplateLgType.NAME)
                .translate(
                    DESCRIPTION,
                    RepTemplateLgType.DESCRIPTION
                );
        });
    }
}
