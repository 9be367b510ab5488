/*
 * Exposes the object type of TMonthsType's translation instance.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TMonthsLgType {

    public static final ObjectType INSTANCE = TMonthsType.LG_INSTANCE.getObjectType();
}
