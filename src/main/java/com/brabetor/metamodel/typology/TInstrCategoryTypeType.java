/*
 * Defines the instrument category typology through the three-argument codeAsUnique form, creates
 * its language table, and seeds only the undefined category with id -1. Every label of that row is
 * "-". UNDEFINED_CATEGORY is public because TInstrumentTypeType links each of its seeded rows to
 * this category.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInstrCategoryTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TInstrCategoryType",
			"T_INSTR_CATEGORY_TYPE", "INSTR_CATEGORY_TYPE_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = builder.getIdField();

	public final static StringField EXT_CODE = builder.getExtCodeField();

	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	public final static Integer UNDEFINED_CATEGORY = -1;

	static {
		builder.addInitialMo(UNDEFINED_CATEGORY, "-", "-", "-");
	}
}
