package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;

public interface ManagedObject extends FieldValueSet, Comparable<ManagedObject> {

    /**
     * Placeholder object: no type, null fields, false for boolean fields, no builder, and ordered
     * before any object.
     */
    ManagedObject NULL = new ManagedObject() {
        @Override
        public ObjectType getObjectType() {
            return null;
        }

        @Override
        public Key getKey() {
            return Key.NULL;
        }

        @Override
        public Object get(Field field) {
            return null;
        }

        @Override
        public <T> T get(BlobField<T> field) {
            return null;
        }

        // Returns false regardless of valueIfNull.
        @Override
        public boolean get(BooleanField field, boolean valueIfNull) {
            return false;
        }

        @Override
        public void checkValues() throws InvalidFieldValueException {

        }

        @Override
        public ManagedObjectBuilder cloneBuilder() {
            return null;
        }

        @Override
        public void applyOnFields(FieldValueFunctor functor) throws Exception {

        }

        @Override
        public void safeApplyOnFields(FieldValueFunctor change) {

        }

        @Override
        public int compareTo(ManagedObject o) {
            return -1;
        }
    };

    ObjectType getObjectType();

    /**
     * @return key of mo
     */
    Key getKey();

    /**
     * Get a value of field
     * @param field field to get the value
     * @return value of the field
     */
    <T> T get(Field<? extends T> field);

    /**
     *
     * @param field value field to get
     * @return value of the field
     */
    <T> T get(BlobField<T> field);

    /**
     * Get a boolean value of a field
     * @param field BooleanField
     * @param valueIfNull specified value if return of field is null
     * @return return the boolean if field value is not null, valueIfNull else
     */
    boolean get(BooleanField field, boolean valueIfNull);

    /**
     * Check field values of the mo
     * @throws InvalidFieldValueException if a field is invalid
     */
    void checkValues() throws InvalidFieldValueException;

    /**
     *
     * @return mo builder to create a mo
     */
    ManagedObjectBuilder cloneBuilder();

    /**
     * Use default code field to get the code
     * @return the object code
     */
    default String getCode() {
        return get(getObjectType().getCodeField());
    }

    /**
     * Use default name field to get the name
     * @return object name
     */
    default String getName() {
        return get(getObjectType().getNamingField());
    }

}
