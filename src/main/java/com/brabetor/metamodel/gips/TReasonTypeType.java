/*
 * Defines the internal typology of reason kinds, with ID and EXT_CODE fields supplied by
 * InternalTypologyTypeBuilder. It registers two values, reasonIn (1) and reasonOut (2), each
 * exposed both as an int id and as its typology object.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TReasonTypeType {

	private final static InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TReasonType");
	public final static ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * These ints are the ids the typology objects below are built with, so code holding a raw id
	 * compares against them.
	 */
	public final static int REASON_IN = 1;
	public final static int REASON_OUT = 2;

	public final static MoTInternalTypology MO_REASON_IN = new MoTInternalTypology(builder, REASON_IN, "reasonIn");
	public final static MoTInternalTypology MO_REASON_OUT = new MoTInternalTypology(builder, REASON_OUT, "reasonOut");

}
