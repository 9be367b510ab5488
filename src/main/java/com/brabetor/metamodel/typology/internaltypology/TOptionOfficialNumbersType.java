/*
 * Defines a two-value typology for option official numbers, smooth with id 0 and residual with id
 * 1, each an internal object with an id and an external code.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TOptionOfficialNumbersType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder(
			"TOptionOfficialNumbers", 40);

	/** TOptionOfficialNumbers type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Private ids; outside the class they are visible only through MO_SMOOTH and MO_RESIDUAL.
	 */
	private static final int SMOOTH = 0;
	private static final int RESIDUAL = 1;

	/** Smooth */
	public static final MoTInternalTypology MO_SMOOTH = new MoTInternalTypology(builder, SMOOTH,
			"smooth");
	/** Residual */
	public static final MoTInternalTypology MO_RESIDUAL = new MoTInternalTypology(builder, RESIDUAL,
			"residual");
}
