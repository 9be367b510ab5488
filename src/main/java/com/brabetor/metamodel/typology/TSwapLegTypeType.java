/*
 * Declares the swap-leg-type typology with a shared builder, exposing its object type, id, code
 * and name fields and a language companion. Only a placeholder row is registered.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSwapLegTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSwapLegType",
			"T_SWAP_LEG_TYPE", "SWAP_LEG_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		// The -1 row, with "-" for every text, is the only row, and it gets no language labels.
		builder.addInitialMo(-1, "-", "-", "-");
	}
}
