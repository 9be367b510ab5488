package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Language translation object of {@link TQuoteTypeType}.
 *
 */
public class TQuoteTypeLgType {

    // CHECKSTYLE:OFF
    public static final ObjectType INSTANCE = TQuoteTypeType.LG_INSTANCE.getObjectType();
    // CHECKSTYLE:ON
}
