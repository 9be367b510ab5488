/*
 * Exposes the object type of TTotalReturnSettingTagType's language instance; reading it forces
 * that class to initialize.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TTotalReturnSettingTagLgType
{
    public final static ObjectType INSTANCE;

    static {
        INSTANCE = TTotalReturnSettingTagType.LG_INSTANCE.getObjectType();
    }

}
