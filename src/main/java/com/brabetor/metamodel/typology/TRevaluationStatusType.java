/*
 * Declares the revaluation status typology with id constants -1 to 3, two of whose rows are kept
 * as public fields. Field initializers run before the static block, so rows 2 and 3 are added to
 * the builder before rows -1 and 1. French and English names are then attached to ids 1 to 3.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRevaluationStatusType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TRevaluationStatus",
			"T_REVALUATION_STATUS", "ID", true, false, TypologyTypeBuilder.initCodeNameLength(20, 40));

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80, true);

	/**
	 * These boxed ids are passed to addInitialMo and addLgMo, so seeded rows and their language
	 * names share one value per status.
	 */
	public static final Integer UNDEFINED = -1;
	public static final Integer UNVALIDATED = 1;
	public static final Integer NEED_REVALUATION = 2;
	public static final Integer DONE = 3;

	/**
	 * Assigning addInitialMo's result keeps a handle on the seeded row, which callers can use
	 * without a lookup; only ids 2 and 3 are kept this way.
	 */
	public static final MoTTypoType MO_NEED_REVALUATION = builder.addInitialMo(NEED_REVALUATION, "NEED", "Need revaluation");
	public static final MoTTypoType MO_DONE	= builder.addInitialMo(DONE, "DONE", "Revaluation Done");
	
		static {
		builder.addInitialMo(UNDEFINED, "-", "-", "-");
		builder.addInitialMo(UNVALIDATED, "UNV", "Unvalidated");

		// Only ids 1, 2 and 3 get language names; UNDEFINED has none.
		builder.addLgMo(UNVALIDATED, "fr", "Non validée");
		builder.addLgMo(UNVALIDATED, "en", "Unvalidated");
		builder.addLgMo(NEED_REVALUATION, "fr", "Re-valorisation requise");
		builder.addLgMo(NEED_REVALUATION, "en", "Need revaluation");
		builder.addLgMo(DONE, "fr", "Revalorisation effectuée");
		builder.addLgMo(DONE, "en", "Revaluation Done");
	}
}
