/*
 * Gives the option style language type its own class by exposing TOptionStyleType's language
 * object type.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TOptionStyleLgType {
	
	/**
	 * Reading this constant triggers TOptionStyleType's static initialisation.
	 */
	public static final ObjectType INSTANCE= TOptionStyleType.LG_INSTANCE.getObjectType();
}
