/*
 * Defines the interest rate typology and its language table. It seeds an undefined row (-1), fixed
 * rate (1), pre-determined floating rate (2) and post-determined floating rate (3). Every row uses
 * the four-argument addInitialMo form, whose last argument holds the French wording in these rows.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInterestRateTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TInterestRateType", "T_INTEREST_RATE_TYPE", "RATE_TYPE_ID", true, true,
			TypologyTypeBuilder.initCodeNameLength(20, 40));

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = builder.getIdField();

	public final static StringField EXT_CODE = builder.getExtCodeField();

	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	/**
	 * These two rows are kept as fields, and are created during field initialization, before the
	 * static block adds rows -1 and 1.
	 */
	public static MoTTypoType PRE_FLOATING_RATE_TYPE = builder.addInitialMo(2, "PRE_FLOATING", "Pre determined floating rate", "Taux révisable");

	public static MoTTypoType POST_FLOATING_RATE_TYPE = builder.addInitialMo(3, "POST_FLOATING", "Post determined floating rate", "Taux variable");

	static {
		builder.addInitialMo(-1, "-", "-", "-");
		builder.addInitialMo(1, "FIXED", "Fixed rate", "Taux fixe");
	}
}
