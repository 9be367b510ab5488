/*
 * Exposes the object type of TTransactionCategoryType's language instance; reading it initializes
 * that class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TTransactionCategoryLgType
{
    public final static ObjectType INSTANCE;

    static {
        INSTANCE = TTransactionCategoryType.LG_INSTANCE.getObjectType();
    }

}
