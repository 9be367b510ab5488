/*
 * Declares a metamodel object type kept outside the database, with an integer key, a required link
 * to an audit type and a date; the audit dates calendar reads its DATE field and filters on the
 * link.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.results.audit.TRiskAmpereAuditTypeType;

class RiskAmpereAuditDateType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereAuditDate").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField AUDIT_SECURITY_TYPE = FieldFactory.init(builder, "auditSecurityType", "AUDIT_SECURITY_TYPE").setNullAllowed(false).asLink(TRiskAmpereAuditTypeType.INSTANCE);
    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

    static {
        // Runs after the field initialisers above, so ID is already built when it is registered as
        // the key.
        builder.addKey(ID);
    }
}
