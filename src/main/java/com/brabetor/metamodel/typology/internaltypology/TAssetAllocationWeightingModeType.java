/*
 * Declares the asset-allocation weighting-mode typology, with four entries. They cover normal,
 * rebased and adjusted weights, plus rebased-and-adjusted weights as a fourth case of its own.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAssetAllocationWeightingModeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAssetAllocationWeightingMode");
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	/**
	 * These ids (1 to 4) are public for direct comparison. REBASED_ADJUSTED_WEIGHT has an id of
	 * its own; it is not a combination of the rebased and adjusted ids.
	 */
	public final static int NORMAL_WEIGHT = 1;
	public final static int REBASED_WEIGHT = 2;
	public final static int ADJUSTED_WEIGHT = 3;
	public final static int REBASED_ADJUSTED_WEIGHT = 4;
	
	public static final MoTInternalTypology MO_NORMAL_WEIGHT = new MoTInternalTypology(builder, NORMAL_WEIGHT, "NORMAL_WEIGHT");
	public static final MoTInternalTypology MO_REBASED_WEIGHT = new MoTInternalTypology(builder, REBASED_WEIGHT, "REBASED_WEIGHT");
	public static final MoTInternalTypology MO_ADJUSTED_WEIGHT = new MoTInternalTypology(builder, ADJUSTED_WEIGHT, "ADJUSTED_WEIGHT");
	public static final MoTInternalTypology MO_REBASED_ADJUSTED_WEIGHT = new MoTInternalTypology(builder, REBASED_ADJUSTED_WEIGHT, "REBASED_ADJUSTED_WEIGHT");	
	
}
