/*
 * Republishes TActorRoleType's language object type; reading it initialises TActorRoleType first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TActorRoleLgType {

	public static final ObjectType INSTANCE = TActorRoleType.LG_INSTANCE.getObjectType();

}
