/*
 * Exposes the object type of TQuoteMethodType's translation instance, initializing that class on
 * first use.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TQuoteMethodLgType {

    /**
     * Code of interface.
     */
    public static final ObjectType INSTANCE = TQuoteMethodType.LG_INSTANCE.getObjectType();
}
