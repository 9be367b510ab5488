/*
 * Declares the asset-allocation sort-mode typology, with two entries: sorting by portfolio weight
 * or by classification.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAssetAllocationSortModeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAssetAllocationSortMode");
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	/**
	 * These ids are public ints, so callers can compare a stored id against them directly without
	 * going through the MO_ objects.
	 */
	public final static int PTF_WEIGHT = 1;
	public final static int CLASSIFICATION = 2;
	
	public static final MoTInternalTypology MO_PTF_WEIGHT = new MoTInternalTypology(builder, PTF_WEIGHT, "PTF_WEIGHT");
	public static final MoTInternalTypology MO_CLASSIFICATION = new MoTInternalTypology(builder, CLASSIFICATION, "CLASSIFICATION");
	
}
