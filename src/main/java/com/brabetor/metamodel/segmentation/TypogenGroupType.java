/*
 * Describes the persisted TYPOGEN_GROUP table, which assigns a user-defined group to a generic
 * typology type and value. All three columns form the key. Once initialisation completes, a
 * composite foreign key ties the type and value pair to a generic value row.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class TypogenGroupType {
	// ----------------------------------------------------------------------------
	// Description of object type
	// ----------------------------------------------------------------------------
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TypogenGroup").setTableName("TYPOGEN_GROUP");

	public final static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Declared with asSoftLink, unlike USER_DEFINED_GROUP_ID. It is also one column of the
	 * composite foreign key declared in postInit.
	 */
	public final static LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID")
			.asSoftLink(TTypogenTypeType.INSTANCE);

	public final static LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "userDefinedGroupId", "USER_DEFINED_GROUP_ID")
			.asLink(UdGroupType.INSTANCE);

	public final static IntegerField TYPOGEN_VALUE_ID = FieldFactory.init(builder, "typogenValueId", "TYPOGEN_VALUE_ID")
			.setNullAllowed(false).asInteger();

	static {
		builder.addKey(TYPOGEN_TYPE_ID);
		builder.addKey(TYPOGEN_VALUE_ID);
		builder.addKey(USER_DEFINED_GROUP_ID);

		builder.createIndexFromPk();
		// The key index starts with TYPOGEN_TYPE_ID, so this separate index serves lookups by
		// group alone.
		builder.createIndex("TYPOGEN_GROUP_UDGRP_IDX").add(USER_DEFINED_GROUP_ID);

		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				// The pair (TYPOGEN_VALUE_ID, TYPOGEN_TYPE_ID) must match (ID, TYPOGEN_TYPE_ID) of
				// TTypogenValueType. For example, value 4 of type 2 needs a value row with id 4
				// and type 2.
				builder.createForeignKey("FK_TYPOGEN__TYPOGEN_G_T_TYPOGE")
						.add(TYPOGEN_VALUE_ID, TTypogenValueType.ID).add(TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID);
			}
		});
	}
}
