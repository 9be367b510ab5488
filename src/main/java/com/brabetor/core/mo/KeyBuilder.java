package com.brabetor.core.mo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LongField;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the {@link Key} of an object type from its key field values, in any order. Fields left
 * unset hold null. The builder can be reused: getKey hands out a copy, so later set calls do not
 * change a key already returned.
 */
public class KeyBuilder {

    private final ObjectType objectType;
    private final List<Field> keyFields;
    private final Object[] values;
    /**
     * When true, set checks the class of each value against its field.
     */
    private final boolean checkValues;

    private KeyBuilder(ObjectType objectType, boolean checkValues) {
        this.objectType = objectType;
        this.keyFields = objectType.getKeyFields();
        this.values = new Object[keyFields.size()];
        this.checkValues = checkValues;
    }

    /**
     * Builder whose set checks each value against the class of its field.
     */
    public static KeyBuilder init(ObjectType objectType) {
        return new KeyBuilder(objectType, true);
    }

    /**
     * Builder whose set takes the values as they are, without checking their class.
     */
    public static KeyBuilder initUnCheck(ObjectType objectType) {
        return new KeyBuilder(objectType, false);
    }

    /**
     * Key of a type with exactly one key field; throws for a type with several key fields.
     */
    public static Key createSingle(ObjectType objectType, Object value) {
        return init(objectType).set(objectType.getSingleKey(), value).getKey();
    }

    /**
     * True when the key of the type is a long id (registered by ObjectTypeBuilder.addKey).
     */
    public static boolean isLongKey(ObjectType objectType) {
        return Boolean.TRUE.equals(objectType.getAdditionalData(LongField.LONG_ID));
    }

    /**
     * Sets the value of one key field; a field that is not a key field of the type is refused.
     */
    public <T> KeyBuilder set(Field<T> field, T value) {
        int index = keyFields.indexOf(field);
        if (index < 0) {
            throw new InvalidCodeException("Field '" + field + "' is not a key field of '" + objectType + "'");
        }
        if (checkValues) {
            field.checkValueClass(value);
        }
        values[index] = value;
        return this;
    }

    public Key getKey() {
        return new KeyImpl(objectType, keyFields, values.clone());
    }

    /**
     * Key values stored in the order of the type's key fields. Two keys are equal when they have
     * the same type and equal values.
     */
    private static final class KeyImpl implements Key {

        private final ObjectType objectType;
        private final List<Field> keyFields;
        private final Object[] values;

        private KeyImpl(ObjectType objectType, List<Field> keyFields, Object[] values) {
            this.objectType = objectType;
            this.keyFields = keyFields;
            this.values = values;
        }

        @Override
        public ObjectType getObjectType() {
            return objectType;
        }

        /**
         * Null for a field that is not a key field of the type.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> T getValue(Field<T> field) {
            int index = keyFields.indexOf(field);
            return index < 0 ? null : (T) values[index];
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof KeyImpl)) {
                return false;
            }
            KeyImpl other = (KeyImpl) o;
            return objectType.equals(other.objectType) && Arrays.equals(values, other.values);
        }

        @Override
        public int hashCode() {
            return 31 * objectType.hashCode() + Arrays.hashCode(values);
        }

        /**
         * Orders by type name, then by the values in key field order, null values first. Keys of
         * another kind, such as Key.NULL, come before this one.
         */
        @Override
        @SuppressWarnings("unchecked")
        public int compareTo(Object o) {
            if (this == o) {
                return 0;
            }
            if (!(o instanceof KeyImpl)) {
                return 1;
            }
            KeyImpl other = (KeyImpl) o;
            if (!objectType.equals(other.objectType)) {
                return objectType.getName().compareTo(other.objectType.getName());
            }
            for (int i = 0; i < values.length; i++) {
                Comparable value1 = (Comparable) values[i];
                Comparable value2 = (Comparable) other.values[i];
                if (value1 == value2) {
                    continue;
                }
                if (value1 == null) {
                    return -1;
                }
                if (value2 == null) {
                    return 1;
                }
                int result = value1.compareTo(value2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }

        /**
         * For example "Portfolio[id=12]" or "ExchangeRate[date=..., serieIndex=0]".
         */
        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder(objectType.getName()).append('[');
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                buffer.append(keyFields.get(i).getName()).append('=').append(values[i]);
            }
            return buffer.append(']').toString();
        }
    }
}
