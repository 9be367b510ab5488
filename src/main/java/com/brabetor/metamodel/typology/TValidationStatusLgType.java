/*
 * Exposes the object type of TValidationStatusType.LG_INSTANCE; first access initialises
 * TValidationStatusType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TValidationStatusLgType {

	public static final ObjectType INSTANCE = TValidationStatusType.LG_INSTANCE.getObjectType();		
}
