/*
 * Declares the fees management typology with best effort (id 0) and restrictive (id 1). Best
 * effort alone is held in a public field, and the int constants serve callers that compare raw
 * ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFeesManagementType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFeesManagement", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 
	
	/**
	 * Both ids are created in this class; 0 is built before 1.
	 */
	public static final int BEST_EFFORT = 0;
	public static final int RESTRICTIVE = 1;

	public static final MoTInternalTypology MO_BEST_EFFORT = new MoTInternalTypology(builder, BEST_EFFORT, "bestEffort");

	static {
		// registered with the builder only, no field keeps it
		new MoTInternalTypology(builder, RESTRICTIVE, "restrictive");
	}
}
