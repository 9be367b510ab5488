/*
 * Both typed get overloads go through getChecked, which rejects fields of another object type
 * before delegating to the subclass's getUnchecked. Equality and hashing use the object type plus
 * the values of its key fields, or of all fields when the type declares no key, so equal objects
 * always hash alike. Ordering and toString go through getKey.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.utils.AbstractFieldValueSet;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.StringUtils;

import java.util.Collection;
import java.util.Objects;

/**
 * Abstract ManagedObject for common implementation of some methods.
 */
public abstract class AbstractManagedObject extends AbstractFieldValueSet implements ManagedObject {

    @Override
    public <T> T get(Field<? extends T> field) {
        return getChecked(field);
    }

    @Override
    public <T> T get(BlobField<T> field) {
        return getChecked(field);
    }

    /**
     * A null stored value yields the caller's default, e.g. null with valueIfNull true gives true;
     * a stored false stays false.
     */
    @Override
    public boolean get(BooleanField field, boolean valueIfNull) {
        Boolean value = get(field);
        if (value == null) {
            return valueIfNull;
        }
        return value;
    }

    @Override
    public ManagedObjectBuilder cloneBuilder() {
        return ManagedObjectBuilder.init(this);
    }

    private <T> T getChecked(Field<T> field) {
        checkField(field);
        return getUnchecked(field);
    }

    /**
     * get field value without checking field type.
     *
     * @param field field to get.
     * @param <T>   field type.
     * @return field value.
     */
    protected abstract <T> T getUnchecked(Field<T> field);

    /**
     * Throws InvalidCodeException naming the object type and the field's qualified name when the
     * field belongs to a different object type.
     */
    protected void checkField(Field field) {
        ObjectType objectType = getObjectType();
        if (!Objects.equals(objectType, field.getObjectType())) {
            throw new InvalidCodeException("Object type " + objectType.getName() + " does not contain field " + field.getObjectType().getName() + "." + field.getName());
        }
    }

    /**
     * Each field validates the value read for it, and reading through get also repeats the
     * ownership check.
     */
    public void checkValues() {
        Collection<Field> fields = getObjectType().getFields();
        for (Field field : fields) {
            field.checkValue(get(field));
        }
    }

    public int compareTo(ManagedObject other) {
        return getKey().compareTo(other.getKey());
    }

    @Override
    public String toString() {
        return StringUtils.toString(getKey());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof AbstractManagedObject)) {
            return false;
        }

        AbstractManagedObject that = (AbstractManagedObject) o;
        // Objects of different types are never equal, even with identical key values.
        if (!getObjectType().equals(that.getObjectType())) {
            return false;
        }
        Collection<Field> keyFields = getObjectType().getKeyFields();
        // Without declared key fields, equality falls back to comparing every field.
        if (keyFields.isEmpty()) {
            keyFields = getObjectType().getFields();
        }
        for (Field field : keyFields) {
            Object value = get(field);
            if (value != null ? !value.equals(that.get(field)) : that.get(field) != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = getObjectType().hashCode();
        Collection<Field> keyFields = getObjectType().getKeyFields();
        if (keyFields.isEmpty()) {
            keyFields = getObjectType().getFields();
        }
        for (Field field : keyFields) {
            Object value = get(field);
            // Each value is folded in with multiplier 29, with null counting as 0, using the same
            // field choice as equals.
            result = 29 * result + (value != null ? value.hashCode() : 0);
        }
        return result;
    }
}
