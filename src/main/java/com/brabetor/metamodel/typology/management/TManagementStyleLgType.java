/*
 * Exposes the object type of TManagementStyleType's LG instance; reading it initialises
 * TManagementStyleType.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;

public class TManagementStyleLgType {

    public static final ObjectType INSTANCE = TManagementStyleType.LG_INSTANCE.getObjectType();

}
