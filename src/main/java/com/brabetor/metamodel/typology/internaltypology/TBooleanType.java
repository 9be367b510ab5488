/*
 * Declares the boolean typology, with the entries "false" (0) and "true" (1). The builder gets a
 * length of 5, and entries sort by their numeric id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TBooleanType {
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TBoolean", 5);
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	static {
		// Entries are ordered by ID through this comparator, so false (0) sorts before true (1).
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}	
	
	/**
	 * These ids are private, so callers reach the two values through MO_FALSE and MO_TRUE.
	 */
	private static final int FALSE = 0;
	private static final int TRUE = 1;
	
	public static final MoTInternalTypology MO_FALSE = new MoTInternalTypology(builder, FALSE, "false");
	public static final MoTInternalTypology MO_TRUE = new MoTInternalTypology(builder, TRUE, "true");

}
