/*
 * Exposes the language label type that TJuridicalFormTypeType builds; any first use initializes
 * that class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TJuridicalFormTypeLgType {

	public final static ObjectType INSTANCE = TJuridicalFormTypeType.LG_INSTANCE.getObjectType();

}
