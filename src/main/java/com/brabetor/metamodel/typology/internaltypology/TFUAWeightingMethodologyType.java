/*
 * Declares the FUA weighting methodology typology with three values, asset weighted (id 1), equal
 * weighted (id 2) and monthly chain linked (id 3), and registers a comparator that orders its
 * managed objects by id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TFUAWeightingMethodologyType {
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFUAWeightingMethodologyType", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	static {  
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}

	/**
	 * The ids are not in creation order: 1 and 3 are built by field initialisers before the block
	 * below builds 2.
	 */
	public static final int ASSET_WEIGHTED=1;
	public static final int EQUAL_WEIGHTED=2;
	public static final int MONTHLY_CHAIN_LINKED=3;

	public static final MoTInternalTypology MO_ASSET_WEIGHTED = new MoTInternalTypology(builder, ASSET_WEIGHTED,"assetWeighted");
	public static final MoTInternalTypology MO_MONTHLY_CHAIN_LINKED = new MoTInternalTypology(builder, MONTHLY_CHAIN_LINKED,"monthlyChainLinked");

	static {
		// registered with the builder only, no field keeps it
		new MoTInternalTypology(builder, EQUAL_WEIGHTED,"equalWeighted");
	}
	
}
