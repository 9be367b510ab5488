/*
 * Declares the bond-guarantee typology on table T_BOND_GUARANT_TYPE, keyed by
 * BOND_GUARANTEE_TYPE_ID. It exposes the builder's id, code and name fields and a language
 * instance. Static parts run in textual order, and only the placeholder row with id -1 is seeded.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TBondGuarantTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TBondGuarantType", "T_BOND_GUARANT_TYPE",
			"BOND_GUARANTEE_TYPE_ID");
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
