/*
 * Declares the SIC category typology with a unique-code builder, exposing its object type, id,
 * code and name fields and a language companion; no rows are registered for it here.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSicCategoryType {

	/**
	 * Unlike the sibling types, the key column is plain ID; the two flags and the
	 * initCodeNameLength(20, 255) settings are passed straight to the builder.
	 */
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSicCategory", "T_SIC_CATEGORY",
			"ID", false, true, TypologyTypeBuilder.initCodeNameLength(20, 255));
	
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final StringField EXT_NAME = builder.getExtNameField();

	/**
	 * The language companion is created with 255, the same value as the second length given above.
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);

}
