/*
 * Declares the metamodel of the SETTING_AUDIT table: each row stores old and new values, the
 * changed column, the user, the change time, and the ids and types of the entity and its parent.
 * Fields are created against the shared builder during class initialization, which runs in textual
 * order, so the builder must be declared first. The static block then makes ID the primary key
 * with its index and registers the audit stringifiers that display FIELD_NAME, OLD_VALUE and
 * NEW_VALUE.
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
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class SettingAuditType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SettingAudit").setTableName("SETTING_AUDIT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

	/**
	 * Entity ids default to -1 and may not be null, so a row without an explicit entity id stores
	 * -1.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1)
			.setNullAllowed(false).asInteger();
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final IntegerField PARENT_ENTITY_ID = FieldFactory.init(builder, "parentEntityId", "PARENT_ENTITY_ID").setDefaultValue(-1)
			.setNullAllowed(false).asInteger();
	public static final LinkField PARENT_ENTITY_TYPE_ID = FieldFactory.init(builder, "parentEntityTypeId", "PARENT_ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

	static {
		builder.addKey((Field) ID);
		builder.createIndexFromPk();
		FieldStringifiers.registerStringifier((Field) FIELD_NAME, new AuditUtils.FieldNameStringifier(FIELD_NAME, ENTITY_TYPE_ID));
		// Built without a parent entity type field, so the portfolio life-period fallback never
		// applies to these rows even though PARENT_ENTITY_TYPE_ID exists.
		FieldStringifiers.registerStringifier((Field) OLD_VALUE, new AuditUtils.FieldValueStringifier(OLD_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
		FieldStringifiers.registerStringifier((Field) NEW_VALUE, new AuditUtils.FieldValueStringifier(NEW_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
	}


}
