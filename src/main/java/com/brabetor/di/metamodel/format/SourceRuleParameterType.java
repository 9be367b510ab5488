/*
 * Declares the metamodel for a parameter of a source rule; these records are not stored in the
 * database. Each has a name, an optional value of up to 4000 characters, an optional targeted
 * field and a user-modification flag, all scoped to a format, a rule and a table. The key spans
 * five fields, including the nullable targeted field. The stringifier combines the parameter, rule
 * and table names into a localized audit label.
 */
package com.brabetor.di.metamodel.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.resources.ModelDescResource;

public class SourceRuleParameterType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("SourceRuleParam")
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
            .setNullAllowed(false)
            .asString();

    /**
     * The Java-side name is ruleName, but the column is NAME, the same column SourceRulesType uses
     * for its rule name.
     */
    public static final StringField RULE_NAME = FieldFactory.init(builder, "ruleName", "NAME")
            .setNullAllowed(false)
            .asString();

    public static final StringField TABLE_NAME = FieldFactory.init(builder, "table", "TABLE_NAME")
            .setNullAllowed(false)
            .asString();

    /**
     * The Java-side name is name, while the column is PARAM_NAME, so it does not clash with
     * RULE_NAME's NAME column.
     */
    public static final StringField PARAM_NAME = FieldFactory.init(builder, "name", "PARAM_NAME")
            .setNullAllowed(false)
            .asString();

    public static final StringField PARAM_VALUE = FieldFactory.init(builder, "value", "PARAM_VALUE")
            .setNullAllowed(true)
            .asString(4000);

    public static final StringField PARAM_TARGETED_FIELD = FieldFactory.init(builder, "targetedField", "PARAM_FIELD")
            .setNullAllowed(true)
            .asString();

    /**
     * Nullable, with a builder default of Boolean.FALSE.
     */
    public static final BooleanField USER_MODIF_ENABLED = FieldFactory.init(builder, "userModifEnabled", "USER_MODIF_ENABLED")
            .setNullAllowed(true)
            .setDefaultValue(Boolean.FALSE)
            .asBoolean();

    static {
        builder.addKey(FORMAT_NAME);
        builder.addKey(RULE_NAME);
        builder.addKey(TABLE_NAME);
        builder.addKey(PARAM_NAME);
        // The targeted field is part of the key even though it allows null.
        builder.addKey(PARAM_TARGETED_FIELD);

        // The parameter name, not the rule name, is the naming field.
        TypeStringifiers.setNamingField(builder, PARAM_NAME);

        // For parameter p of rule r on table t, it yields the type label, p, the rule caption, r,
        // the table caption and t, separated by single spaces.
        TypeStringifiers.registerStringifier(INSTANCE, (o, readOnlyMoSet) -> {
            ModelDescResource modelDescResource = ModelDescResource.getResource(readOnlyMoSet.getCurrentLocale());
            ModelContentResource modelContentResource = ModelContentResource.getResource(readOnlyMoSet.getCurrentLocale());
            return modelDescResource.translate(INSTANCE) + " " + o.get(PARAM_NAME) + " " +
                    modelContentResource.translate(INSTANCE.getName() + ".audit", RULE_NAME.getName()) + " " + o.get(RULE_NAME) + " " +
                    modelContentResource.translate(INSTANCE.getName() + ".audit", TABLE_NAME.getName()) + " " + o.get(TABLE_NAME);
        });
    }
}
