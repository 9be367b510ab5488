package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TMpalSectorsLgType {

    /**
     * This is the translation object type of TMpalSectorsType; reading it initializes that class.
     */
    public static final ObjectType INSTANCE = TMpalSectorsType.LG_INSTANCE.getObjectType();
}
