/*
 * Declares the ATTRAudit type in table ATTR_AUDIT, describing one change to a value: which record
 * (DATA_ID with DATA_TYPE_ID), which field (ATFI_ID), when, by which technical user and treatment,
 * and the old and new values as text of up to 80 characters. The static block adds one index on
 * the treatment and one on the record pair.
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
import com.brabetor.metamodel.index.TAttrDataTypeType;
import com.brabetor.metamodel.index.TAttrFieldType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TTreatmentType;

public class ATTRAuditType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRAudit")
            .setTableName("ATTR_AUDIT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Nullable, as is TREATMENT_ID, so a row may carry neither a user nor a treatment.
     */
    public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGuid", "TECH_GUID").setNullAllowed(true)
            .asLink(TechUserType.INSTANCE);

    /**
     * Treatment.
     */
    public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true)
            .asLink(TTreatmentType.INSTANCE);
    
    /**
     * Datatype traité.
     */
    public static final LinkField DATA_TYPE_ID = FieldFactory.init(builder, "atDataTypeId", "AT_DATA_TYPE_ID").asLink(
            TAttrDataTypeType.INSTANCE);
    /**
     * Index Field.
     */
    public static final LinkField ATFI_ID = FieldFactory.init(builder, "aftiId", "ATFI_ID").asLink(
            TAttrFieldType.INSTANCE);
    
    /**
     * Identifiant de la dimension.
     */
    public static final IntegerField DATA_ID = FieldFactory.init(builder, "atauDataId", "ATAU_DATA_ID").setNullAllowed(
            false).asInteger();
    
    /**
     * Date de modification.
     */
    public static final DateField DATE = FieldFactory.init(builder, "atauDate", "ATAU_DATE").asDateTime();

    /**
     * Ancienne valeur.
     */
    public static final StringField OLD_VALUE = FieldFactory.init(builder, "atauOldValue", "ATAU_OLDVALUE").asString(80);

    /**
     * Nouvelle valeur.
     */
    public static final StringField NEW_VALUE = FieldFactory.init(builder, "atauNewValue", "ATAU_NEWVALUE").asString(80);

    static {
        builder.createIndex("AUDIT_TREATMENT_ASSOC_FK").add(TREATMENT_ID);
        // DATA_ID is a plain integer rather than a link, so a record is identified only together
        // with DATA_TYPE_ID; this index holds both, DATA_ID first.
        builder.createIndex("IDX_ATTR_AUD_DATA_TYPE").add(DATA_ID).add(DATA_TYPE_ID);
    }
}
