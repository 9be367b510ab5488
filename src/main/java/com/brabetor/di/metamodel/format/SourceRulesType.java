/*
 * Declares the metamodel for a source rule; these records are not stored in the database. A rule
 * is identified by format name, rule name and table name, and carries an activation flag. The
 * static block sets those three fields as the key, makes the rule name the naming field, and
 * registers a localized label built from the rule name and table.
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

public class SourceRulesType {
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("SourceRules")
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME")
            .setNullAllowed(false)
            .asString();

    /**
     * Column NAME is shared with RULE_NAME in SourceRuleParameterType, whose Java-side name there
     * is ruleName instead of name.
     */
    public static final StringField RULE_NAME = FieldFactory.init(builder, "name", "NAME")
            .setNullAllowed(false)
            .asString();

    public static final StringField TABLE_NAME = FieldFactory.init(builder, "table", "TABLE_NAME")
            .setNullAllowed(false)
            .asString();

    /**
     * No nullability or default is set here.
     */
    public static final BooleanField IS_ACTIVATED = FieldFactory.init(builder, "isActivated", "IS_ACTIVATED")
            .asBoolean();

    static {
        builder.addKey(FORMAT_NAME);
        builder.addKey(RULE_NAME);
        builder.addKey(TABLE_NAME);

        TypeStringifiers.setNamingField(builder, RULE_NAME);

        // Produces the type label, the rule name, the translated table caption and the table name,
        // separated by single spaces.
        TypeStringifiers.registerStringifier(INSTANCE, (o, readOnlyMoSet) -> {
            ModelDescResource modelDescResource = ModelDescResource.getResource(readOnlyMoSet.getCurrentLocale());
            ModelContentResource modelContentResource = ModelContentResource.getResource(readOnlyMoSet.getCurrentLocale());
            return modelDescResource.translate(INSTANCE) + " " + o.get(RULE_NAME) + " " +
                    modelContentResource.translate(INSTANCE.getName() + ".audit", TABLE_NAME.getName()) + " " + o.get(TABLE_NAME);
        });
    }
}
