/*
 * Declares the T_INDEX_WEIGHTED_TYPE typology from one TypologyTypeBuilder. It seeds entries 1
 * (WEIGHTS), 2 (MARKET_CAPS) and -1, and attaches English and French labels to ids 1 and 2 through
 * addLgMo.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIndexWeightedTypeType {

	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndexWeightedType", "T_INDEX_WEIGHTED_TYPE", "IDX_WEIGHTED_TYPE_ID");

	public final static ObjectType INSTANCE = builder.getObjectType();
	public final static IntegerField ID = builder.getIdField();
	public final static StringField EXT_CODE = builder.getExtCodeField();
	public final static StringField EXT_NAME = builder.getExtNameField();

	public final static LgObjectType LG_INSTANCE = builder.createLgInstance();

	public static final int WEIGHTS_ID = 1;
	/**
	 * Package-private, unlike WEIGHTS_ID, so it is visible only within this package.
	 */
	static final int MARKET_CAPS_ID = 2;

	public static final MoTTypoType MO_WEIGHTS = builder.addInitialMo(WEIGHTS_ID, "WEIGHTS", "Weights");
	public static final MoTTypoType MO_MARKET_CAPS = builder.addInitialMo(MARKET_CAPS_ID, "MARKET_CAPS", "Market caps");

	static {
		// Runs after MO_WEIGHTS and MO_MARKET_CAPS are initialised, so ids 1 and 2 are seeded
		// before -1 and before their 'en' and 'fr' labels are added; -1 gets no labels.
		builder.addInitialMo(-1, "-", "-", "-");
		builder.addLgMo(WEIGHTS_ID, "en", "Weights");
		builder.addLgMo(WEIGHTS_ID, "fr", "Poids");
		builder.addLgMo(MARKET_CAPS_ID, "en", "Market caps");
		builder.addLgMo(MARKET_CAPS_ID, "fr", "Capitalisation boursière");
	}
}
