/*
 * Declares template variables in REP_TEMPLATE_VARIABLE, each tied to one template through
 * TEMPLATE_ID. A variable records a field type, a prompt type, an optional list of values, a
 * target column and table, a default value kept as text of up to 512 characters, and a hidden
 * flag. The static block keys rows by ID and registers name plus template id as the functional
 * key. RepTemplateVariableLgType soft-links back to INSTANCE for per-language names and labels.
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
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * A Template variable
 */
public class RepTemplateVariableType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepTemplateVariable")
        .setTableName("REP_TEMPLATE_VARIABLE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(
        builder, "id", "TEMPLATE_VARIABLE_ID"
    )
        .setNullAllowed(false)
        .asInteger();

    public static final StringField NAME = FieldFactory.init(
        builder, "name", "TEMPLATE_VARIABLE_NAME"
    )
        .asString(255);

    public static final StringField LABEL = FieldFactory.init(
            builder, "label", "TEMPLATE_VARIABLE_LABEL"
        )
        .asString(255);

    /**
     * Reading RepTemplateType.INSTANCE here initializes RepTemplateType first if that class has
     * not been initialized yet.
     */
    public static final LinkField TEMPLATE_ID = FieldFactory.init(
        builder, "templateId", "TEMPLATE_ID"
    )
        .asLink(RepTemplateType.INSTANCE);

    public static final LinkField FIELD_TYPE_ID = FieldFactory.init(
        builder, "fieldTypeId", "FIELD_TYPE_ID"
    )
        .asLink(TFieldTypeType.INSTANCE);

    public static final LinkField PROMPT_TYPE_ID = FieldFactory.init(
        builder, "promptTypeId", "PROMPT_TYPE_ID"
    )
        .asLink(TPromptTypeType.INSTANCE);

    public static final StringField TARGET_COLUMN_NAME = FieldFactory.init(
        builder, "targetColumnName", "TARGET_COLUMN_NAME"
    )
        .asString(255);

    /**
     * Referred to in code as LINK_TABLE_NAME, but declared with the name targetTableName and the
     * column TARGET_TABLE_NAME.
     */
    public static final StringField LINK_TABLE_NAME = FieldFactory.init(
        builder, "targetTableName", "TARGET_TABLE_NAME"
    )
        .asString(255);

    public static final LinkField LIST_OF_VALUE_ID = FieldFactory.init(
        builder, "listOfValueId", "LIST_OF_VALUE_ID"
    )
        .setNullAllowed(true)
        .asLink(RepListOfValueType.INSTANCE);

    /**
     * Stored as a string of up to 512 characters, whatever type FIELD_TYPE_ID gives the variable.
     */
    public static final StringField DEFAULT_VALUE = FieldFactory.init(
        builder, "defaultValue", "DEFAULT_VALUE"
    )
        .asString(512);

    public static final BooleanField HIDDEN = FieldFactory.init(
            builder, "hidden", "HIDDEN"
        )
        .asBoolean();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        // The functional key pairs NAME with TEMPLATE_ID, so a variable named x under template 3
        // and one named x under template 4 have different keys.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME, TEMPLATE_ID);
    }
}
