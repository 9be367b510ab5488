/*
 * Defines a two-value model typology: the LOAS model with id 0 and the OAS model with id 1, each
 * an internal object with an external code and no further fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TOASLOASModelType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TOASLOASModel", 40);

	/** TOASLOASModel type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	private static final int LOAS_MODEL = 0;
	private static final int OAS_MODEL = 1;

	/** LOAS Model */
	public static final MoTInternalTypology MO_LOAS_MODEL = new MoTInternalTypology(builder, LOAS_MODEL, "LOASModel");
	/**
	 * OAS model, id 1, external code "OASModel"; the ids are private, so callers reach this value
	 * through the object.
	 */
	public static final MoTInternalTypology MO_OAS_MODEL = new MoTInternalTypology(builder, OAS_MODEL, "OASModel");
}
