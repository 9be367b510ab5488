/*
 * Exposes the object type of TTreatmentTypeType.LG_INSTANCE; first access initialises
 * TTreatmentTypeType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TTreatmentTypeLgType {

	public static final ObjectType INSTANCE = TTreatmentTypeType.LG_INSTANCE.getObjectType();		
}
