/*
 * Declares the AUDIT_INSTR_DATA object type, where each row records a field change on an
 * instrument's data at a date. A row holds the entity type, data provider and optional indicator
 * type concerned, the old and new values as strings, the user, the modification date and an
 * optional DI session. The static block makes ID the only key, adds lookup indexes, and registers
 * display stringifiers that read other columns of the same row to render field names, values and
 * the indicator type.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

public class AuditInstrDataType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditInstrData").setTableName("AUDIT_INSTR_DATA");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false).asSoftLink(InstrumentType.INSTANCE);
    public static final DateField INSTR_DATE = FieldFactory.init(builder, "instrDate", "INSTR_DATE").setNullAllowed(false).asDate();
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").asSoftLink(TDataProviderType.INSTANCE);
    public static final LinkField INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId", "INDICATOR_TYPE_ID").setNullAllowed(true).asSoftLink(TIndicatorTypeType.INSTANCE);
    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(255);
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
    public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();
    public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

    static{
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Instrument and date lead the column order, which suits looking up an instrument's audit
        // rows at a date, narrowed by entity type, provider and indicator type.
        builder.createIndex("IDX_AUDIT_INSTR_DATA").add(INSTR_ID).add(INSTR_DATE).add(ENTITY_TYPE_ID).add(DATA_PROVIDER_ID).add(INDICATOR_TYPE_ID);
        // Separate one-column index for finding the rows written under one DI session.
        builder.createIndex("AUDIT_INSTR_DATA_IDX").add(DI_SESSION_ID);

        // Each renderer gets the other columns it reads: field names are read against
        // ENTITY_TYPE_ID, and old and new values against FIELD_NAME and ENTITY_TYPE_ID.
        FieldStringifiers.registerStringifier(FIELD_NAME, new AuditUtils.FieldNameStringifier(FIELD_NAME, ENTITY_TYPE_ID));
        FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.FieldValueStringifier(OLD_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
        FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.FieldValueStringifier(NEW_VALUE, FIELD_NAME, ENTITY_TYPE_ID));

        FieldStringifiers.registerStringifier(INDICATOR_TYPE_ID, new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                // With no indicator type, the cell shows the name of the object type behind
                // ENTITY_TYPE_ID, described in the moSet's current locale.
                Integer indicatorTypeId = mo.get(INDICATOR_TYPE_ID);
                if (indicatorTypeId == null) {
                    Integer entityTypeId = mo.get(ENTITY_TYPE_ID);
                    ObjectType ot = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
                    MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                    return descriptionHandler.getName(ot);
                }
                else {
                    // Otherwise the indicator type record is fetched from moSet by its one-field
                    // key and rendered with whatever stringifier is registered for
                    // TIndicatorTypeType.
                    MoStringifier indicatorTypeStringifier = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE);
                    ManagedObject indicatorTypeMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, indicatorTypeId));
                    return indicatorTypeStringifier.toString(indicatorTypeMo, moSet);
                }
            }
        });
    }
}
