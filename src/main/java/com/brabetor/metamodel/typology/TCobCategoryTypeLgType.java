package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Typology describing the Categories of issuer accounts in the Central Operations Bank
 *
 */
public class TCobCategoryTypeLgType {
    /**
     * Reads TCobCategoryTypeType.LG_INSTANCE, so it depends on that class initialising first.
     */
    public static final ObjectType INSTANCE = TCobCategoryTypeType.LG_INSTANCE.getObjectType();
}
