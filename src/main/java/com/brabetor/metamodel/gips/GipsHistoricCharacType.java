/*
 * Declares GipsHistoricCharac: rows identified by entity type, entity id, end date, characteristic
 * id and typogen type. Each row holds its data in nullable integer, string, date or double
 * columns, plus a disclosure string. The static block sets the five-part primary key and attaches
 * GipsHistoricCharacAuditInfo as the audit handler. It also registers the user link fields under
 * the TechUserType keys for creation and modification users.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

public class GipsHistoricCharacType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsHistoricCharac").setTableName("GIPS_HISTORIC_CHARAC");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(false).setDefaultValue(null).asLink(
            TEntityTypeType.INSTANCE);
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
    /**
     * Part of the key, yet marked not auditable. Audit rows still carry the end date through the
     * audit info's key mapping.
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setAuditable(false).setNullAllowed(false).asDate();
    public static final LinkField CHARAC_ID = FieldFactory.init(builder, "characId", "CHARAC_ID").setNullAllowed(false).setDefaultValue(null).asSoftLink(
            TGipsHistoricCharacTypeType.INSTANCE);
    public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false).setDefaultValue(null).asLink(
            TTypogenTypeType.INSTANCE);
    /**
     * FIELD_NAME in the audit table stores one of these column names. ValueStringifier then
     * renders the value according to that field's kind.
     */
    public static final IntegerField INT_VALUE = FieldFactory.init(builder, "intValue", "INT_VALUE").setNullAllowed(true).asInteger();
    public static final StringField STRING_VALUE = FieldFactory.init(builder, "stringValue", "STRING_VALUE").setNullAllowed(true).asString(255);
    public static final DateField DATE_VALUE = FieldFactory.init(builder, "dateValue", "DATE_VALUE").setNullAllowed(true).asDate();
    public static final DoubleField DOUBLE_VALUE = FieldFactory.init(builder, "doubleValue", "DOUBLE_VALUE").setNullAllowed(true).asDouble();
    public static final StringField DISCLOSURE = FieldFactory.init(builder, "disclosure", "DISCLOSURE").setNullAllowed(true).asString(255);
    /* record creation and modification tracking fields */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    /**
     * Marked not auditable, like MODIF_USER_ID. CREATION_DATE and CREATION_USER_ID keep the
     * default setting.
     */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(
            TechUserType.INSTANCE);

    static {
        // The key order here must match getKeyMapping, stringifyKey and the audit index, which all
        // list the same five fields in this order.
        builder.addKey(ENTITY_TYPE_ID)
                .addKey(ENTITY_ID)
                .addKey(END_DATE)
                .addKey(CHARAC_ID)
                .addKey(TYPOGEN_TYPE_ID);

        builder.createIndexFromPk();

        // The audit info instance is created while this class initialises and is looked up on the
        // type through AuditInfo.ID.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new GipsHistoricCharacAuditInfo());
        // These registrations let code elsewhere find the user link fields through the
        // TechUserType keys rather than by field name.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
    }

}
