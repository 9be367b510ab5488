/*
 * Publishes the object type of TIndexTypeType.LG_INSTANCE; reading it initialises TIndexTypeType
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TIndexTypeLgType {

	public final static ObjectType INSTANCE = TIndexTypeType.LG_INSTANCE.getObjectType();

}
