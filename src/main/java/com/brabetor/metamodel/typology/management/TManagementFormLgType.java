/*
 * Exposes the object type of TManagementFormType's LG instance; reading it initialises
 * TManagementFormType.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;

public class TManagementFormLgType {

    public static final ObjectType INSTANCE = TManagementFormType.LG_INSTANCE.getObjectType();

}
