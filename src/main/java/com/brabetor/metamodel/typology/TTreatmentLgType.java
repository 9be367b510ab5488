/*
 * Exposes the object type of TTreatmentType's language instance; reading it initializes
 * TTreatmentType.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TTreatmentLgType
{
    public final static ObjectType INSTANCE;

    static {
        INSTANCE = TTreatmentType.LG_INSTANCE.getObjectType();
    }

}
