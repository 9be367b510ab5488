/*
 * Exposes the object type of TThirdPartRoleType's language instance; reading it forces
 * TThirdPartRoleType to initialize first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TThirdPartRoleLgType
{
    public final static ObjectType INSTANCE;

    static {
        INSTANCE = TThirdPartRoleType.LG_INSTANCE.getObjectType();
    }

}
