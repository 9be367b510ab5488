/*
 * Publishes the object type of TIndexClassType.LG_INSTANCE; reading it initialises TIndexClassType
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TIndexClassLgType {

	public final static ObjectType INSTANCE = TIndexClassType.LG_INSTANCE.getObjectType();

}
