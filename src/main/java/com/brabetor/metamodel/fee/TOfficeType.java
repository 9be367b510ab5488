/*
 * Declares the TOffice typology on table T_OFFICE, keyed by column ID with unique codes, and
 * exposes the builder's id, external code and external name fields plus an Lg instance keyed by
 * OFFICE_ID.
 */
package com.brabetor.metamodel.fee;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TOfficeType {
	private static final TypologyTypeBuilder builder =
			TypologyTypeBuilder.codeAsUnique("TOffice", "T_OFFICE", "ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	/**
	 * TOfficeLgType publishes this instance's object type.
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithId("OFFICE_ID", 40, false);
}
