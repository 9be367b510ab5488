/*
 * Declares the metamodel object type for the INSTR_EXTERNAL_CODE table, which stores external
 * codes of an instrument by code type and begin date. The static block runs after every field is
 * built. It sets the composite key, the indexes, the entity-type-id field and the audit info. The
 * nested audit info links audit entries to the parent instrument. It renders a row as "code [begin
 * date]", reading the row back by key when no modified object is supplied, and reports the code
 * type as the entity id.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.EntityTypeIdField;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

import java.util.Date;

public class InstrExternalCodeType {

    /**
     * Static initializers run in textual order, so the builder has to be created before INSTANCE
     * and before every FieldFactory.init call that registers a field on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrExternalCode").setTableName("INSTR_EXTERNAL_CODE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    public static final LinkField EXTERNAL_CODE_TYPE_ID = FieldFactory.init(builder, "externalCodeTypeId", "EXTERNAL_CODE_TYPE_ID").asLink(TExternalCodeTypeType.INSTANCE);
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
    public static final StringField EXTERNAL_CODE = FieldFactory.init(builder, "externalCode", "EXTERNAL_CODE").asString(80);
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

    static {
        // The key combines instrument, code type and begin date, so one instrument can hold
        // several codes of the same type as long as their begin dates differ.
        builder.addKey(INSTR_ID);
        builder.addKey(EXTERNAL_CODE_TYPE_ID);
        builder.addKey(BEGIN_DATE);
        builder.createIndexFromPk();

        // The index leads with EXTERNAL_CODE, so it covers searches by code value, optionally
        // narrowed by code type.
        builder.createIndex("IDX_INSTR_EXTERNAL_CODE").add(EXTERNAL_CODE).add(EXTERNAL_CODE_TYPE_ID);

        // The cast turns the lambda into an EntityTypeIdField, which designates the code type link
        // as the field that identifies the entity type.
        INSTANCE.registerAdditionalData(EntityTypeIdField.ID, (EntityTypeIdField) () -> EXTERNAL_CODE_TYPE_ID);

        // INSTR_ID is handed to the linked audit info as the parent id field, which ties audit
        // entries for a code to its instrument.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new InstrumentExternalCodeLinkedAuditInfo(INSTR_ID));
    }

    private static class InstrumentExternalCodeLinkedAuditInfo extends AuditLinkedType.LinkedAuditInfo {

        InstrumentExternalCodeLinkedAuditInfo(Field parentIdField) {
            super(parentIdField);
        }

        @Override
        public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
            // With no modified object, the row is reloaded from the database using a constraint
            // built from the key. Only an exact single match is rendered; zero or several rows
            // give an empty string.
            if (modifiedMo == null) {
                MoList instrExternalCodeMoList = db.getQueryBuilder(InstrExternalCodeType.INSTANCE, Constraints.getConstraintFromKey(key)).selectAll().getQuery().executeAsMoList();
                if (instrExternalCodeMoList.size() == 1) {
                    ManagedObject instrExternalCodeMo = instrExternalCodeMoList.get(0);
                    // For a row with code "X1", this yields "X1 [" + DateUtils.format(beginDate) +
                    // "]", the same shape as the non-null branch below.
                    return instrExternalCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE) + " [" + DateUtils.format(instrExternalCodeMo.get(InstrExternalCodeType.BEGIN_DATE)) + "]";
                }
                return "";
            }
            return modifiedMo.get(InstrExternalCodeType.EXTERNAL_CODE) + " [" + DateUtils.format(modifiedMo.get(InstrExternalCodeType.BEGIN_DATE)) + "]";
        }

        @Override
        public Object getValue(Key entityDescriptionLgKey, Field field) {
            // The entity id reported for audit is the code type taken from the key, not the
            // instrument id. The entity type comes from this object type, and any other field
            // yields null.
            if (AuditLinkedType.ENTITY_ID.equals(field)) {
                return entityDescriptionLgKey.getValue(EXTERNAL_CODE_TYPE_ID);
            }
            if (field.equals(AuditLinkedType.ENTITY_TYPE_ID)) {
                return TEntityTypeType.getEntityTypeFromObjectType(InstrExternalCodeType.INSTANCE);
            }
            return null;
        }
    }
}
