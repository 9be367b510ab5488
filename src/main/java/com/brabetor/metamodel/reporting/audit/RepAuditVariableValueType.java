/*
 * Declares the metamodel entry for REP_AUDIT_VAR_VALUE. Each row pairs one audit detail with one
 * variable name and an optional value of up to 512 characters. It is joined through two links, one
 * to RepAuditDetailsType and one to RepAuditVariableNameType.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Type of REP_AUDIT_VAR_VALUE
 */
public class RepAuditVariableValueType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepAuditVariableValue")
            .setTableName("REP_AUDIT_VAR_VALUE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_AUDIT_VAR_VALUE_ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField AUDIT_DETAILS_ID = FieldFactory.init(builder, "repAuditDetailsId", "REP_AUDIT_DETAILS_ID")
            .asLink(RepAuditDetailsType.INSTANCE);

    public static final LinkField AUDIT_VAR_NAME_ID = FieldFactory.init(builder, "repAuditVarNameId", "REP_AUDIT_VAR_NAME_ID")
            .asLink(RepAuditVariableNameType.INSTANCE);

    /**
     * Null is allowed, so a variable can be recorded against a detail without any value.
     */
    public static final StringField VARIABLE_VALUE = FieldFactory.init(builder, "value", "VALUE")
            .setNullAllowed(true).asString(512);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // This secondary index covers only the detail link, for looking up every value of one
        // audit detail; the variable name link gets no index here.
        builder.createIndex("REP_AUDIT_VAR_VAL_IDX")
                .add(AUDIT_DETAILS_ID);
    }

}
