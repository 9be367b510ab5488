/*
 * Declares the allocation-grid-type typology on table T_ALLOC_GRID_TYPE, keyed by
 * ALLOC_GRID_TYPE_ID. It exposes the builder's id, code and name fields. Its language instance is
 * built with explicit arguments rather than the no-argument form, and only the placeholder row
 * with id -1 is seeded.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAllocGridTypeType {
	
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
			"TAllocGridType",
			"T_ALLOC_GRID_TYPE",
			"ALLOC_GRID_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(40, false, false);

	static {
		builder.addInitialMo(-1, "-", "-", "-");
	}

}
