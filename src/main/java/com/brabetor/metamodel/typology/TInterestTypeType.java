/*
 * Defines the interest type typology through the three-argument codeAsUnique form and creates its
 * language table. It seeds only the undefined row, id -1, with every label set to "-".
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInterestTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TInterestType",
			"T_INTEREST_TYPE", "INTEREST_TYPE_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = builder.getIdField();

	public final static StringField EXT_CODE = builder.getExtCodeField();

	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
