/*
 * Declares table RESULT_CURSOR, with one row per combination of entity, entity type, setting,
 * setting type and result type. Each row holds a required from/to date pair. The static block
 * makes those five columns a composite key in that order and builds the index from it.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;

public class ResultCursorType {

	// builder
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultCursor").setTableName("RESULT_CURSOR");

	// types
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Defaults to -1 and is non-null, so a cursor with no specific entity still fills this key
	 * column. SETTING_ID follows the same rule.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID")
		.setDefaultValue(-1)
		.setNullAllowed(false)
		.asInteger();

	public static final LinkField ENTITY_TYPE_ID = FieldFactory
		.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
		.asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField SETTING_ID = FieldFactory.init(builder, "settingId", "SETTING_ID")
		.setDefaultValue(-1)
		.setNullAllowed(false)
		.asInteger();

	public static final LinkField SETTING_TYPE_ID = FieldFactory
		.init(builder, "settingTypeId", "SETTING_TYPE_ID")
		.asSoftLink(TSettingTypeType.INSTANCE);

	/**
	 * Defaults to null, and values are soft links to TResultCursorType, whose nested visitor
	 * interface EntityAndSettingByResultTypeVisitor implements.
	 */
	public static final LinkField RESULT_TYPE_ID = FieldFactory
		.init(builder, "resultTypeId", "RESULT_TYPE_ID")
		.setDefaultValue(null)
		.asSoftLink(TResultCursorType.INSTANCE);

	public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").setNullAllowed(false).asDate();
	public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").setNullAllowed(false).asDate();

	static {
		builder.addKey(ENTITY_ID);
		builder.addKey(ENTITY_TYPE_ID);
		builder.addKey(SETTING_ID);
		builder.addKey(SETTING_TYPE_ID);
		builder.addKey(RESULT_TYPE_ID);

		builder.createIndexFromPk();
	}
}
