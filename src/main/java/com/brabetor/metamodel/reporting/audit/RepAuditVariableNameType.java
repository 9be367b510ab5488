/*
 * Declares the metamodel entry for table REP_AUDIT_VAR_NAME. It has an integer id key, a link to a
 * RepAuditType object, a required name of up to 255 characters and a required fusion flag that
 * defaults to false. The static fields are built in declaration order on one shared builder, and
 * the static block then keys and names the type.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class RepAuditVariableNameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepAuditVariableName")
            .setTableName("REP_AUDIT_VAR_NAME");

    /**
     * Object type accessor
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_AUDIT_VAR_NAME_ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField AUDIT_ID = FieldFactory.init(builder, "repAuditId", "REP_AUDIT_ID")
            .asLink(RepAuditType.INSTANCE);

    public static final StringField VARIABLE_NAME = FieldFactory.init(builder, "name", "NAME")
            .setNullAllowed(false).asString(255);

    public static final BooleanField IS_FUSION = FieldFactory.init(builder, "isFusion", "IS_FUSION")
            .setNullAllowed(false).setDefaultValue(false).asBoolean();

    static {
        // ID alone is the primary key, and it is added before createIndexFromPk so that the index
        // is built from this key.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // The variable name is the text used when an object of this type is rendered as a string.
        TypeStringifiers.setNamingField(builder, VARIABLE_NAME);
    }
}
