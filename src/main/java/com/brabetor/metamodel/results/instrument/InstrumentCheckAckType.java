/*
 * Describes the metamodel for an acknowledgement record in table INSTR_CHECK_ACK, which ties one
 * check template, one check rule and one instrument together with an optional validity end date
 * and comment. Each static field initializer registers its field on the shared builder. The static
 * block then adds the key, the indexes and the audit metadata, so those calls can refer to every
 * field.
 */
package com.brabetor.metamodel.results.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;

public class InstrumentCheckAckType {

    /**
     * The builder must be declared first: static initializers run in textual order, so every
     * FieldFactory.init call below reads this field only after it is set.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckAck").setTableName("INSTR_CHECK_ACK");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID")
            .setNullAllowed(false).asLink(InstrumentCheckTemplateType.INSTANCE);

    public static final LinkField RULE_ID = FieldFactory.init(builder, "ruleId", "RULE_ID").setNullAllowed(false)
            .asLink(InstrumentCheckRuleType.INSTANCE);

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID")
            .setNullAllowed(false).asLink(ATTRInstrRefType.INSTANCE);

    public static final DateField VALIDITY_END_DATE = FieldFactory.init(builder, "validityEndDate", "VALIDITY_END_DATE")
            .asDate();

    public static final StringField ACK_COMMENT = FieldFactory.init(builder, "ackComment", "ACK_COMMENT").asText();

    public static final int DUMMY_ID = -1;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // The column order is template, rule, instrument, so the index serves lookups that filter
        // on the template first.
        builder.createIndex("INSTR_CHECK_ACK_INDEX1").add(TEMPLATE_ID).add(RULE_ID).add(INSTRUMENT_ID);

        // Audit data for this type is registered as linked through RULE_ID and INSTRUMENT_ID, with
        // null passed as the third argument.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(RULE_ID, INSTRUMENT_ID, null));

    }
}
