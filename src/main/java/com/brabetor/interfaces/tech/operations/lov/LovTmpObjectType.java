/*
 * Defines, through ObjectTypeBuilder and FieldFactory, a type marked as not in the database with
 * non-null id, display, value and selected fields, used as the row type when list-of-values
 * replies are decoded. The static block runs after the field constants are created, because it
 * registers ID as the key and DISPLAY_COLUMN as the naming field on the shared builder.
 */
package com.brabetor.interfaces.tech.operations.lov;

public class LovTmpObjectType {
	private static final com.brabetor.core.metamodel.builders.ObjectTypeBuilder builder = new com.brabetor.core.metamodel.builders.ObjectTypeBuilder(
			"LovTmpObjectType").setNotInDatabase();
	public static final com.brabetor.core.metamodel.ObjectType INSTANCE = builder.getObjectType();

	public static final com.brabetor.core.metamodel.fields.IntegerField ID = com.brabetor.core.metamodel.builders.FieldFactory
			.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final com.brabetor.core.metamodel.fields.StringField DISPLAY_COLUMN = com.brabetor.core.metamodel.builders.FieldFactory
			.init(builder, "displayColumn", "DISPLAY_COLUMN").setNullAllowed(false).asString();
	public static final com.brabetor.core.metamodel.fields.StringField VALUE_COLUMN = com.brabetor.core.metamodel.builders.FieldFactory
			.init(builder, "valueColumn", "VALUE_COLUMN").setNullAllowed(false).asString();
	/**
	 * Defaults to false, so rows that do not set it read as not selected.
	 */
	public static final com.brabetor.core.metamodel.fields.BooleanField IS_SELECTED_COLUMN = com.brabetor.core.metamodel.builders.FieldFactory
			.init(builder, "isSelected", "IS_SELECTED_COLUMN").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

	static {
		builder.addKey(ID);
		com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField(builder, DISPLAY_COLUMN);
	}
}
