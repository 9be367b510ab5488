/*
 * Describes the persisted TEMPLATE_TYPOLOGY_GROUP table, which links a user-defined group to a
 * typology description and a value, with a dynamic flag and a level. The group, typology
 * description and value fields form the key, and the static block builds the primary index from
 * them.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

public class TemplateTypologyGroupType {
	// ----------------------------------------------------------------------------
	// Description of object type
	// ----------------------------------------------------------------------------
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TemplateTypologyGroup")
			.setTableName("TEMPLATE_TYPOLOGY_GROUP");

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "USER_DEFINED_GROUP_ID")
			.asLink(UdGroupType.INSTANCE);

	public final static LinkField TYPOLOGY_DESCR_ID = FieldFactory.init(builder, "typologyDescrId", "TYPOLOGY_DESCR_ID")
			.asLink(TypologyDescriptionType.INSTANCE);

	/**
	 * VALUE_ID is a key field, is non-null and has a declared default of -1 for rows created
	 * without a value.
	 */
	public final static IntegerField VALUE_ID = FieldFactory.init(builder, "valueId", "VALUE_ID").setNullAllowed(false)
			.setDefaultValue(-1).asInteger();

	/**
	 * IS_DYNAMIC defaults to true and LEVEL_ID to 1, and both are non-null.
	 */
	public final static BooleanField IS_DYNAMIC = FieldFactory.init(builder, "isDynamic", "IS_DYNAMIC")
			.setNullAllowed(false).setDefaultValue(true).asBoolean();

	public final static IntegerField LEVEL_ID = FieldFactory.init(builder, "levelId", "LEVEL_ID").setNullAllowed(false)
			.setDefaultValue(1).asInteger();

	static {
		builder.addKey(GROUP_ID);
		builder.addKey(TYPOLOGY_DESCR_ID);
		builder.addKey(VALUE_ID);

		builder.createIndexFromPk();
	}
}
