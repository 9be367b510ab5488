package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Typology of paydown modes for multi-factor mortgage-backed securities.
 */
public class TMultiFactorMBSPaydownModeType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TMultiFactorMBSPaydownMode", 40);

	/** TMultiFactorMBSPaydownMode type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Public so callers can compare a stored id with the computed mode.
	 */
	public static final int COMPUTED_MODE_ID = 1;
	public static final int NOT_COMPUTED_MODE_ID = 2;

	/** Multi factor MBS computed mode */
	public static final MoTInternalTypology MO_COMPUTED_MODE = new MoTInternalTypology(builder,
			COMPUTED_MODE_ID, "computed");

	// Multi factor MBS not computed mode, only registered in the typology
	static {
		// Constructing it registers the mode with the builder; no constant keeps a reference.
		new MoTInternalTypology(builder, NOT_COMPUTED_MODE_ID, "notComputed");
	}

}
