/*
 * Defines DI_ENTITY_AUDIT, which records an entity a session affected, identified by entity id and
 * entity type. Each row has a required impact date, an optional end date and optional change text.
 * The integer id alone is the key, and the extra index groups rows by session and entity type.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class DIEntityAuditType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIEntityAudit").setTableName("DI_ENTITY_AUDIT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").setNullAllowed(false).asLink(DISessionType.INSTANCE);
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
	/**
	 * No nullability is set on ENTITY_TYPE_ID, so it takes the builder's default.
	 */
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final DateField DATE = FieldFactory.init(builder, "date", "ENTITY_IMPACT_DATE").setNullAllowed(false).asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "ENTITY_IMPACT_END_DATE").setNullAllowed(true).asDate();
	public static final StringField CHANGE = FieldFactory.init(builder, "change", "CHANGE").setNullAllowed(true).asString();

	// key & index
	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		builder.createIndex("IDX_DI_ENTITY_AUDIT").add(SESSION_ID).add(ENTITY_TYPE_ID);
	}
}
