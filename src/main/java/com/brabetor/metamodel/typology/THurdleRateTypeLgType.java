/*
 * Publishes the object type of THurdleRateTypeType.LG_INSTANCE; reading it initialises
 * THurdleRateTypeType first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class THurdleRateTypeLgType {

	public final static ObjectType INSTANCE = THurdleRateTypeType.LG_INSTANCE.getObjectType();

}
