/*
 * Declares the excess-returns typology, arithmetic (id 0) and geometric (id 1), and registers an
 * id-based comparator for its managed objects.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TFUAExcessReturnsType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFUAExcessReturnsType", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	static {;
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}
	
	public static final int ARITHMETIC=0;
	public static final int GEOMETRIC=1;

	public static final MoTInternalTypology MO_ARITHMETIC = new MoTInternalTypology(builder,ARITHMETIC,"arithmetic");

	static {
		// registered with the builder only, no field keeps it
		new MoTInternalTypology(builder,GEOMETRIC,"geometric");
	}
	
}
