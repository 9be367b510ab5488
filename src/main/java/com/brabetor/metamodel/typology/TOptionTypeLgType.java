/*
 * Gives the option type language type its own class by exposing TOptionTypeType's language object
 * type.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TOptionTypeLgType {

	/**
	 * Reading this constant triggers TOptionTypeType's static initialisation.
	 */
	public static final ObjectType INSTANCE= TOptionTypeType.LG_INSTANCE.getObjectType();	
}
