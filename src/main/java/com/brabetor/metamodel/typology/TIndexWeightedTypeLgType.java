/*
 * Publishes the object type of TIndexWeightedTypeType.LG_INSTANCE; reading it initialises
 * TIndexWeightedTypeType first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TIndexWeightedTypeLgType {

	public final static ObjectType INSTANCE = TIndexWeightedTypeType.LG_INSTANCE.getObjectType();

}
