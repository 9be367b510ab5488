/*
 * Builds the T_HURDLE_RATE_TYPE typology from one TypologyTypeBuilder. It has the standard id,
 * code and name fields, plus a non-nullable integer DAY_CONVENTION column added through
 * FieldFactory. It then creates a language instance and seeds an initial entry under id -1.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THurdleRateTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("THurdleRateType", "T_HURDLE_RATE_TYPE", "HURDLE_RATE_TYPE_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();
	public final static IntegerField DAY_CONVENTION = FieldFactory.init(builder, "dayConvention", "DAY_CONVENTION").setNullAllowed(false).asInteger();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	public final static Integer DEFAULT_TYPE_ID = -1;
	public final static int DEFAULT_DAY_CONVENTION = 365;

	static {
		// Static fields initialise in textual order, so DAY_CONVENTION and DEFAULT_TYPE_ID already
		// exist when this block runs. The -1 entry supplies 365 for the day convention, which was
		// declared as not allowing null.
		builder.addInitialMo(DEFAULT_TYPE_ID, "-", "-", "-", "-").with((Field) DAY_CONVENTION, DEFAULT_DAY_CONVENTION);
	}
}
