package com.brabetor.metamodel.typology.generic;

/**
 * Constantes to use in typogen module
 */
public class TypogenModel {
  // Utilisé en taille de champs
  public static final int NAME_MAX_LENTGH_TYPOGEN = 160;
  public static final int NAME_MAX_LENTGH = 80;
	/**
	 * Limits EXT_CODE; EXT_NAME uses the 160 limit, not 80.
	 */
	public static final int CODE_MAX_LENTGH = 40;
}
