/*
 * Orders object types by their getOrder values in ascending order.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.AbstractComparator;

public class ObjectTypeOrderComparator extends AbstractComparator<ObjectType> {
    @Override
    protected int safeCompare(ObjectType o1, ObjectType o2) {
        return o1.getOrder().compareTo(o2.getOrder());
    }
}
