/*
 * Exposes the object type of TManagementTypeType's LG instance; reading it initialises
 * TManagementTypeType.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;

public class TManagementTypeLgType {

    public static final ObjectType INSTANCE = TManagementTypeType.LG_INSTANCE.getObjectType();

}
