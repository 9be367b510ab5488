/*
 * Defines the off-benchmark bet typology with two objects, allocation with id 0 and selection with
 * id 1. It uses the one-argument builder constructor and registers no comparator.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TOffBenchmarkBetType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TOffBenchmarkBet");

	/** TOffBenchmarkBet type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * Public, so callers can switch on a stored id directly rather than going through the objects.
	 */
	public static final int ALLOCATION = 0;
	public static final int SELECTION = 1;

	/** Allocation bet */
	public static final MoTInternalTypology MO_ALLOCATION = new MoTInternalTypology(builder, ALLOCATION,
			"allocation");
	/** Selection bet */
	public static final MoTInternalTypology MO_SELECTION = new MoTInternalTypology(builder, SELECTION, "selection");
}
