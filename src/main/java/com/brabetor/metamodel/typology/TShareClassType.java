/*
 * Declares the share class typology on T_SHARE_CLASS with named ids -1 to 3, and seeds one row per
 * id. Rows are seeded in the static block after all fields are read from the builder. The builder
 * is created with its own flags and code and name lengths of 20 and 40.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TShareClassType {
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TShareClass", "T_SHARE_CLASS",
			"SHARE_CLASS_ID", false, true, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	/**
	 * The same boxed constants are used to seed the rows, so callers comparing against them match
	 * the seeded ids.
	 */
	public static final Integer UNDEFINED = -1;
	public static final Integer SHARE_CLASS_C = 1;
	public static final Integer SHARE_CLASS_N = 2;
	public static final Integer SHARE_CLASS_I = 3;

	static {
		builder.addInitialMo(UNDEFINED, "-", "-", "-");
		// Each named class gets a one-letter code: 1 is C, 2 is N and 3 is I.
		builder.addInitialMo(SHARE_CLASS_C,"C", "Classic", "Classique");
		builder.addInitialMo(SHARE_CLASS_N,"N", "Retail", "Réseau");
		builder.addInitialMo(SHARE_CLASS_I,"I", "Institutional", "Institutionnel");
	}
}
