/*
 * Declares the two-valued discretionary typology, id 1 for discretionary and 0 for not
 * discretionary, with both objects built through the shared builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 *This is the typology used for the discretionary type
 *
 */
public class TDiscretionaryType {
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TDiscretionary", 40);
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	public static final int DISCRETIONARY = 1;
	public static final int NOT_DISCRETIONARY = 0;
	

	public static final MoTInternalTypology MO_DISCRETIONARY = new MoTInternalTypology(builder, DISCRETIONARY, "discretionary");
	
	
	static {
		// Built with the same builder but, unlike MO_DISCRETIONARY, kept in no field.
		new MoTInternalTypology(builder, NOT_DISCRETIONARY, "notDiscretionary");
	}
    
    
}
