/*
 * Exposes the object type of TManagementProcessType's LG instance; reading it initialises
 * TManagementProcessType.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;

public class TManagementProcessLgType {

    public static final ObjectType INSTANCE = TManagementProcessType.LG_INSTANCE.getObjectType();

}
