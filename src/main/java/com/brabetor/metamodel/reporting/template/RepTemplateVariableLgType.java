/*
 * Declares table REP_TEMPLATE_VARIABLE_LG, whose rows carry a name and a label per language for a
 * template variable. Each row is identified by the variable id together with a language ISO code
 * of at most three characters. The type is flagged with TypologyType.IS_LG_TYPO.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.TypologyType;

/**
 * ReportTemplateVariables localized object
 */
public class RepTemplateVariableLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepTemplateVariableLg")
        .setTableName("REP_TEMPLATE_VARIABLE_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * A soft link rather than asLink to RepTemplateVariableType. It is non-null, is declared with
     * a null default, and forms part of the composite key below.
     */
    public static final LinkField ID = FieldFactory.init(
        builder, "id", "TEMPLATE_VARIABLE_ID"
    )
        .setNullAllowed(false)
        .setDefaultValue(null)
        .asSoftLink(RepTemplateVariableType.INSTANCE);

    public static final StringField NAME = FieldFactory.init(
            builder, "name", "TEMPLATE_VARIABLE_NAME"
        )
        .setNullAllowed(false)
        .asString(255);

    public static final StringField LABEL = FieldFactory.init(
            builder, "label", "TEMPLATE_VARIABLE_LABEL"
        )
        .asString(255);

    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(
            builder, "isoCode", "LANGUAGE_ISO_CODE"
        )
        .setNullAllowed(false)
        .asString(3);

    static {
        // With two key fields there is one row per variable and language: variable 5 may have one
        // row for "fr" and one for "en", but not two for "fr".
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);

        builder.createIndexFromPk();
        INSTANCE.registerAdditionalData(TypologyType.IS_LG_TYPO, true);
    }
}
