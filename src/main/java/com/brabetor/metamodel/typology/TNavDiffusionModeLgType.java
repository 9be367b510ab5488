/*
 * Gives the NAV diffusion mode language type its own class by exposing TNavDiffusionModeType's
 * language object type.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TNavDiffusionModeLgType {
	
	/**
	 * Reading this constant triggers TNavDiffusionModeType's static initialisation.
	 */
	public static final ObjectType INSTANCE= TNavDiffusionModeType.LG_INSTANCE.getObjectType();

}
