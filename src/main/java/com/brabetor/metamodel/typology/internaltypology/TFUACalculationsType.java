/*
 * Declares the FUA calculation typology with two values, absolute returns (id 1) and relative
 * returns (id 2), and registers a comparator for its managed objects that orders them through the
 * id field.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TFUACalculationsType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFUACalculationsType", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	static {;
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}
	
	public static final int ABSOLUTE_RETURNS=1;
	public static final int RELATIVE_RETURNS=2;

	public static final MoTInternalTypology MO_ABSOLUTE_RETURNS = new MoTInternalTypology(builder, ABSOLUTE_RETURNS,"absolute");  
	public static final MoTInternalTypology MO_RELATIVE_RETURNS = new MoTInternalTypology(builder, RELATIVE_RETURNS,"relative"); 

	
	
}
