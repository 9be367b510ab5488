/*
 * Declares the ATTRAuditHolding type in table ATTR_AUDIT_HOLDING, where each row records one field
 * change on a holding. The holding is identified by portfolio, instrument, valuation date and
 * holding type, and the change by field name, old and new text values, modification time,
 * technical user, treatment and a DISessionType session. The static block makes ID the key, adds
 * four indexes and registers stringifiers so the stored field name and values are rendered against
 * ATTRHoldingType.
 */
package com.brabetor.metamodel.functions.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.index.TAttrFieldType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.THoldingTypeType;
import com.brabetor.metamodel.typology.TTreatmentType;

public class ATTRAuditHoldingType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRAuditHolding").setTableName("ATTR_AUDIT_HOLDING");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Identifiant.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();

    /**
     * Portfolio.
     */
    public static final LinkField ATPTF_ID = FieldFactory.init(builder, "atptfId", "ATPTF_ID").asSoftLink(PortfolioType.INSTANCE);

    /**
     * Instrument.
     */
    public static final LinkField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID").asSoftLink(
            InstrumentType.INSTANCE);

    /**
     * Holding date.
     */
    public static final DateField ATHOL_VALUATION_DATE = FieldFactory.init(builder, "atholValuationDate",
            "ATHOL_VALUATION_DATE").setNullAllowed(false).asDate();

    /**
     * Holding type.
     */
    public static final LinkField HOLD_TYPE_ID = FieldFactory.init(builder, "holdTypeId", "HOLD_TYPE_ID").asSoftLink(
            THoldingTypeType.INSTANCE);

    /**
     * Field reference. Can be null.
     */
    @Deprecated
    public static final LinkField ATFI_ID = FieldFactory.init(builder, "atfiId", "ATFI_ID")
            .setNullAllowed(true).asLink(TAttrFieldType.INSTANCE);

    /**
     * Name of the changed field, up to 120 characters; its own stringifier resolves it against
     * ATTRHoldingType, and both value stringifiers read it as well.
     */
    public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);


    /**
     * Previous value as text, up to 255 characters, the same limit as ATAH_NEWVALUE.
     */
    public static final StringField ATAH_OLDVALUE = FieldFactory.init(builder, "atahOldvalue", "ATAH_OLDVALUE")
            .asString(255);

    /**
     * Nouvelle valeur.
     */
    public static final StringField ATAH_NEWVALUE = FieldFactory.init(builder, "atahNewvalue", "ATAH_NEWVALUE")
            .asString(255);

    /**
     * Date de modification.
     */
    public static final DateField ATAH_DATE = FieldFactory.init(builder, "atahDate", "ATAH_DATE").asDateTime();

    /**
     * Utilisateur technique.
     */
    public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGuid", "TECH_GUID").asLink(
            TechUserType.INSTANCE);

    /**
     * Treatment.
     */
    public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID")
            .setNullAllowed(true).asLink(TTreatmentType.INSTANCE);
    
    /**
     * Session ID
     */
    public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID")
            .setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        builder.createIndex("ATTR_AUDIT_HOLDING4_FK").add(TREATMENT_ID);
        // Two indexes start with ATPTF_ID: this one continues with ATINS_ID, the next with
        // ATHOL_VALUATION_DATE, ATINS_ID and HOLD_TYPE_ID in that order.
        builder.createIndex("IDX_ATTR_AUDIT_HOLDING").add(ATPTF_ID).add(ATINS_ID);
        builder.createIndex("ATTR_AUDIT_HOLDING_IDX").add(ATPTF_ID).add(ATHOL_VALUATION_DATE).add(ATINS_ID).add(HOLD_TYPE_ID);
        builder.createIndex("ATTR_AUDIT_HOLDING_IDX2").add(DI_SESSION_ID);
        FieldStringifiers.registerStringifier(FIELD_NAME,
                new AuditUtils.SimpleFieldNameStringifier(ATTRHoldingType.INSTANCE, FIELD_NAME));
        // Each value stringifier receives the holding type and FIELD_NAME besides its own column,
        // tying a displayed value to the field named in the same row.
        FieldStringifiers.registerStringifier(ATAH_OLDVALUE,
                new AuditUtils.SimpleFieldValueStringifier(ATTRHoldingType.INSTANCE, FIELD_NAME, ATAH_OLDVALUE));
        FieldStringifiers.registerStringifier(ATAH_NEWVALUE,
                new AuditUtils.SimpleFieldValueStringifier(ATTRHoldingType.INSTANCE, FIELD_NAME, ATAH_NEWVALUE));
    }
}
