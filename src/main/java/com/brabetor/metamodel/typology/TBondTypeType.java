/*
 * Declares the bond-type typology on table T_BOND_TYPE, keyed by BOND_TYPE_ID. It exposes the
 * builder's id, code and name fields and a language instance. Static parts run in textual order,
 * and only the placeholder row with id -1 is seeded.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TBondTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TBondType", "T_BOND_TYPE",
			"BOND_TYPE_ID");
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
