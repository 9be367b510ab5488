/*
 * Describes risk ampere audit rows, where one integer ENTITY_ID refers either to a currency or to
 * an instrument, depending on AUDIT_ENTITY_TYPE. The two fields together form the key. A
 * stringifier registered on ENTITY_ID picks the target type from the audit type, then renders the
 * linked object with that type's own stringifier.
 */
package com.brabetor.metamodel.results.audit;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Audit data of risk ampere entities, keyed by entity id and audit entity type.
 *
 */
public class RiskAmpereAuditType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereAudit").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
    /**
     * Links to TRiskAmpereAuditTypeType and cannot be null; its value decides how ENTITY_ID is
     * read.
     */
    public static final LinkField AUDIT_ENTITY_TYPE = init(builder, "auditEntityTypeId", "AUDIT_ENTITY_TYPE").setNullAllowed(false).asLink(TRiskAmpereAuditTypeType.INSTANCE);
    public static final IntegerField NUMBER_OF_QUOTES = init(builder, "numberOfQuotes", "NUMBER_OF_QUOTES").asInteger();
    public static final DateField FIRST_QUOTE_DATE = init(builder, "firstQuoteDate", "FIRST_QUOTE_DATE").asDate();
    public static final DoubleField FIRST_QUOTE_VALUE = init(builder, "firstQuoteValue", "FIRST_QUOTE_VALUE").asDouble();
    public static final DateField LAST_QUOTE_DATE = init(builder, "lastQuoteDate", "LAST_QUOTE_DATE").asDate();
    public static final DoubleField LAST_QUOTE_VALUE = init(builder, "lastQuoteValue", "LAST_QUOTE_VALUE").asDouble();

    static {
        // Both fields go into the key, so the same entity id may appear once per audit entity
        // type, for example id 5 as a currency and id 5 as an instrument.
        builder.addKey(ENTITY_ID);
        builder.addKey(AUDIT_ENTITY_TYPE);

        // Registered after both key fields exist, because the stringifier reads AUDIT_ENTITY_TYPE
        // to interpret ENTITY_ID.
        FieldStringifiers.registerStringifier(ENTITY_ID, new AuditStringifier());
    }

    private static class AuditStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {

            Integer auditEntityTypeId = auditMo.get(AUDIT_ENTITY_TYPE);
            // Only currency audit types resolve ENTITY_ID against TCurrencyType; every other audit
            // type id falls to the instrument branch, so a new kind of audited entity would
            // otherwise be treated as an instrument.
            if (TRiskAmpereAuditTypeType.isCurrencyAuditType(auditEntityTypeId)) {
                ManagedObject currencyMo = MoLinkUtils.findTargetMo(auditMo, ENTITY_ID, TCurrencyType.INSTANCE, moSet);
                return TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
            } else {
                // findTargetMo reads the integer ENTITY_ID as a link to the given type within
                // moSet; the stringifier registered for that type then produces the text.
                ManagedObject instrMo = MoLinkUtils.findTargetMo(auditMo, ENTITY_ID, InstrumentType.INSTANCE, moSet);
                return TypeStringifiers.getStringifier(InstrumentType.INSTANCE).toString(instrMo, moSet);
            }
        }
    }
}
