/*
 * Declares the ATTR_AUDIT_QUOTATION audit table for IndexQuote rows, which IndexQuoteAuditInfo
 * maps onto. Each row names the audited quote by a raw index id and date and holds the changed
 * field's name, its old and new text values, the modification time, the user, the DI session and
 * the treatment. Java runs static initialisers in textual order, so the builder exists before
 * INSTANCE and every field are built, and the static block runs only once all fields are assigned.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TTreatmentType;

public class AttrAuditQuotationType {
	/**
	 * This must stay the first static declaration, because INSTANCE and every field below are
	 * built from it during class initialisation.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrAuditQuotation").setTableName("ATTR_AUDIT_QUOTATION");
	
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final DateField IDXQ_DATE = FieldFactory.init(builder, "indexDate", "ATAQ_DATA_DATE").setNullAllowed(false).asDate();
	/**
	 * This is a plain integer, not a link, and holds the audited quote's index id;
	 * IndexQuoteAuditInfo fills it from the quote key's INDEX_ID and joins on it.
	 */
	public static final IntegerField INDEX_ID = FieldFactory.init(builder, "indexId", "ATAQ_DATA_ID").setNullAllowed(false).asInteger();
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "ATAQ_NEWVALUE").asString(80);
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "ATAQ_OLDVALUE").asString(80);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "ATAQ_DATE").asDateTime();
	public static final LinkField TECH_GUID = FieldFactory.init(builder, "techGuid", "TECH_GUID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
  public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);
	public static final LinkField ATFI_ID = FieldFactory.init(builder, "atfiId", "ATFI_ID").asLink(TAttrFieldType.INSTANCE);
	public static final LinkField AT_DATA_TYPE_ID = FieldFactory.init(builder, "atDataTypeId", "AT_DATA_TYPE_ID").asLink(TAttrDataTypeType.INSTANCE);
	public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true).asLink(TTreatmentType.INSTANCE);
	

	static {
		builder.addKey(ID);
    builder.createIndex("ATTR_AUDIT_QUOTATION_IDX").add(DI_SESSION_ID);
    // This index covers the same two columns, index id then date, that IndexQuoteAuditInfo
    // compares against the quote key.
    builder.createIndex("ATTR_AUDIT_QUOTATION_IDX2").add(INDEX_ID).add(IDXQ_DATE);
    
		builder.createIndexFromPk();
		
    // The fields are declared above this block, so they are already set if this reference starts
    // IndexQuoteType initialisation, which builds an IndexQuoteAuditInfo that reads them.
    FieldStringifiers.registerStringifier(FIELD_NAME, new OldAuditFieldNameStringifier(FIELD_NAME, IndexQuoteType.INSTANCE));
		
	}
	
}
