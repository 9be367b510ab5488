/*
 * Exposes the object type of TTenorValueType's language companion as its own INSTANCE.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TTenorValueLgType {

	public static final ObjectType INSTANCE = TTenorValueType.LG_INSTANCE.getObjectType();

}
