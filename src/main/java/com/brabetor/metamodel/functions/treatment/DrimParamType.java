/*
 * Describes the DrimParam object in table DRIM_PARAM: a parameter name of up to 20 characters, a
 * value of up to 40, an optional date, and an integer id that is the only key.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class DrimParamType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DrimParam").setTableName("DRIM_PARAM");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final StringField VALUE = FieldFactory.init(builder, "value", "DRIPAR_VALUE").asString(40);

	public static final StringField PARAMETER = FieldFactory.init(builder, "parameter", "DRIPAR_NAME").asString(20);

	/**
	 * The id may not be null and defaults to -1 until a real value is set.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "DRIM_PARAM_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();

	public static final DateField DATE = FieldFactory.init(builder, "date", "DRIPAR_DATE").setNullAllowed(true).asDate();

	/**
	 * These two are plain constants, not fields registered on the builder, so they add no columns
	 * to the table.
	 */
	public static final int DICO_VERSION_ID = -1000;

	public static final String VERSION_NO = "VERSION_NO";

	static {
		// The key is the id alone, so two rows with the same parameter name are not kept apart by
		// the key.
		builder.addKey(ID);
		builder.createIndexFromPk();
	}
}
