package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

/**
 * Identifies an object by its type and key field values.
 */
public interface Key extends Comparable {

    /**
     * Placeholder key: no type, null for every field, and ordered before any other key.
     */
    Key NULL = new Key() {
        @Override
        public ObjectType getObjectType() {
            return null;
        }

        @Override
        public Object getValue(Field field) {
            return null;
        }

        @Override
        public int compareTo(Object o) {
            return o == this ? 0 : -1;
        }
    };

    /**
     * @return objectType associated to the {@link Key}
     */
    ObjectType getObjectType();

    /**
     *
     * @param field value field
     * @return the value of the field
     */
    <T> T getValue(Field<T> field);
}
