/*
 * Declares a frame object type keyed by an entity id and an entity type id, with an optional date
 * range, and builds one such object from those four values in a single chained call.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

@Screen
public class AuditLogFrameType {
	
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditLogFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * Both integer fields are declared with setNullAllowed(false), unlike the date fields, yet
	 * frameMo takes Integer and passes a null through unchanged; any rejection of null rests with
	 * the metamodel, not with this class.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
	public static final IntegerField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(false).asInteger();
	public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();
	public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();
	
	public static ManagedObject frameMo(Integer entityId, Integer entityTypeId, Date fromDate, Date toDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(ENTITY_ID, entityId).set(ENTITY_TYPE_ID, entityTypeId).set(FROM_DATE, fromDate).set(TO_DATE, toDate).getMo();
	}

}
