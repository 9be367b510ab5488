/*
 * Declares the benchmark-type typology, which tells a standard benchmark apart from a blend of
 * blends.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TBenchmarkTypeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TBenchmarkType", 40);
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();	

	/**
	 * The ids are public ints starting at 0, so a stored 0 means standard rather than unset.
	 */
	public static final int STANDARD = 0;
	public static final int BLEND_OF_BLENDS = 1;

	public static final MoTInternalTypology MO_STANDARD = new MoTInternalTypology(builder, STANDARD, "standard");
	public static final MoTInternalTypology MO_BLEND_OF_BLENDS = new MoTInternalTypology(builder, 
			BLEND_OF_BLENDS, "blendOfBlends");	
}
