/*
 * Declares the risk source typology with four rows: -1 placeholder, 1 BONE, 2 FRONT_OFFICE and 3
 * RISK_SERVICE. Row 1 is seeded by a field initializer, so it is added before the static block
 * adds the other three.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRiskSourceType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TRiskSource", "T_RISK_SOURCE",
			"ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final Integer UNDEFINED_SOURCE = -1;

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	/**
	 * Keeping the returned row gives callers direct access to the BONE source.
	 */
	public static final MoTTypoType BONE_MO = builder.addInitialMo(1, "BONE", "BOne", "BOne");

	static {
		builder.addInitialMo(UNDEFINED_SOURCE, "-", "-", "-");
		builder.addInitialMo(2, "FRONT_OFFICE", "Front Office", "Front Office");
		// This row passes one more string than rows 1 and 2; no other seeded row here takes five
		// arguments.
		builder.addInitialMo(3, "RISK_SERVICE", "Risk Service", "Risk Management", "Contrôle des risques");
	}
}
