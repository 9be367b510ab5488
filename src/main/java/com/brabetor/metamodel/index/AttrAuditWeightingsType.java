/*
 * Declares the ATTR_AUDIT_WEIGHTINGS audit table, whose rows are keyed by an index id, an
 * instrument id and a date and hold old and new values, the field name, the user, the DI session
 * and the treatment. Besides the key and two indexes, the static block registers two display
 * stringifiers. One resolves field names through IndexWeightingsType. The other shows the
 * instrument id column as the instrument's name, looked up in the caller's object set.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TTreatmentType;

public class AttrAuditWeightingsType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrAuditWeightings").setTableName("ATTR_AUDIT_WEIGHTINGS");
	public final static ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	/**
	 * The audited entity's id sits in the generic ATAQ_MAIN_DATA_ID column and the instrument id
	 * in ATAQ_SECOND_DATA_ID; both are raw integers, not links.
	 */
	public static final IntegerField INDEX_ID = FieldFactory.init(builder, "indexId", "ATAQ_MAIN_DATA_ID").setNullAllowed(false).asInteger();
	public static final IntegerField INSTR_ID = FieldFactory.init(builder, "instrId", "ATAQ_SECOND_DATA_ID").setNullAllowed(false).asInteger();
	public static final DateField IDXW_DATE = FieldFactory.init(builder, "indexDate", "ATAQ_DATA_DATE").setNullAllowed(false).asDate();
	public static final LinkField ATFI_ID = FieldFactory.init(builder, "atfiId", "ATFI_ID").asLink(TAttrFieldType.INSTANCE);
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "ATAQ_OLDVALUE").asString(80);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "ATAQ_NEWVALUE").asString(80);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "ATAQ_DATE").asDateTime();
	public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGuid", "TECH_GUID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	public static final LinkField AT_DATA_TYPE_ID = FieldFactory.init(builder, "atDataTypeId", "AT_DATA_TYPE_ID").asLink(TAttrDataTypeType.INSTANCE);
	public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true).asLink(TTreatmentType.INSTANCE);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
  public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

	
	static {
		builder.addKey(ID);
    builder.createIndex("ATTR_AUDIT_WEIGHTINGS_IDX").add(DI_SESSION_ID);
    // This index covers index id and date only, not the instrument id.
    builder.createIndex("ATTR_AUDIT_WEIGHTINGS_IDX_2").add(INDEX_ID).add(IDXW_DATE);
    
		builder.createIndexFromPk();
    
    FieldStringifiers.registerStringifier(FIELD_NAME, new OldAuditFieldNameStringifier(FIELD_NAME, IndexWeightingsType.INSTANCE));

    // Renders the stored instrument id as a name instead of a number.
    FieldStringifiers.registerStringifier(INSTR_ID, new MoStringifier() {
      @Override
      public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
        // A null row renders as an empty string instead of throwing.
        if (auditMo == null) {
          return "";
        }
        Integer instrId = auditMo.get(INSTR_ID);
        
        // The instrument is looked up only in the supplied set. For example, an audit row with
        // instrId 17 shows instrument 17's NAME when that instrument is in moSet, and an empty
        // string otherwise.
        ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
        
        if(instrMo == null) {
          return "";
        } else {
          return instrMo.get(InstrumentType.NAME);
        }
        
      }
    });
	}
}
