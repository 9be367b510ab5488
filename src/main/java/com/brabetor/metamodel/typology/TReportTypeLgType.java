/*
 * Exposes the object type of TReportTypeType's translation instance, initializing that class
 * first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TReportTypeLgType {

    /** Code of interface. */
    public static final ObjectType INSTANCE = TReportTypeType.LG_INSTANCE.getObjectType();
}
