/*
 * Describes the BOND_CONF_UPDATE_DETAIL table, where each row holds one property change (property
 * name, old value, new value) for one target. Each row is tied to a parent BondConfUpdate row
 * through UPDATE_ID. All fields are registered on a single static builder in declaration order,
 * and the static block then sets ID as the key.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Details of update
 */
public class BondConfUpdateDetailType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BondConfUpdateDetail").setTableName("BOND_CONF_UPDATE_DETAIL");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Detail identifier
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "DETAIL_ID").setNullAllowed(false).asInteger();

	/**
	 * Update identifier
	 */
	public static final LinkField UPDATE_ID = FieldFactory.init(builder, "updateId", "UPDATE_ID")
			.setNullAllowed(false).asLink(BondConfUpdateType.INSTANCE);

	/**
	 * ID of the target concerned by the update
	 */
	public static final IntegerField TARGET_ID = FieldFactory.init(builder, "targetId", "TARGET_ID").setNullAllowed(false).asInteger();

	/**
	 * Name of updated property
	 */
	public static final StringField PROPERTY_NAME = FieldFactory.init(builder, "propertyName", "PROPERTY_NAME").asString(120);

	/**
	 * Old value of the property
	 */
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(250);

	/**
	 * New value of property
	 */
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(250);

	static {
		// Java runs static initializers in textual order, so this block runs after every field
		// initializer above. Moving it earlier would not compile, because it reads ID by simple
		// name before its declaration.
		builder.addKey(ID);
		builder.createIndexFromPk();
	}
}
