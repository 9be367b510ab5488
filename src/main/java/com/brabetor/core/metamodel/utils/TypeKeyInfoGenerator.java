/*
 * Creates KeyInfo keys under which extra data is looked up on fields and object types. Each key
 * takes the next number from a static counter, and equality and hashing use only that number.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;

public class TypeKeyInfoGenerator {
    public static <T> KeyInfo<T> createKey() {
        return new KeyNumberInfo<>();
    }

    static class KeyNumberInfo<T> implements KeyInfo<T> {
        private static int lastKey = 0;
        /**
         * The first key gets 0, the next gets 1, and so on, so two keys created separately never
         * compare equal.
         */
        private final int key = lastKey++;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            KeyNumberInfo that = (KeyNumberInfo) o;

            return key == that.key;
        }

        @Override
        public int hashCode() {
            return key;
        }

        @Override
        public T getAdditionalData(Field field) {
            // A null field or type gives null, and a field must be an AbstractField for the cast
            // to succeed.
            if (field == null) { return null; }
            return ((AbstractField<?>) field).getAdditionalData(this);
        }

        @Override
        public T getAdditionalData(ObjectType type) {
            if (type == null) { return null; }
            return type.getAdditionalData(this);
        }
    }

}
