/*
 * Base class for every field kind. A field carries its own descriptor and is also its own
 * DataType, because getDataType returns this. The descriptor values are set once in the
 * constructor, and a per-field map holds extra data keyed by KeyInfo. Validation runs in a fixed
 * order: null is judged by nullAllowed, and a non-null value goes through the class check and then
 * the subclass hook checkNonNullValue. The safeVisit methods wrap any visitor exception in an
 * InvalidCodeException labelled with the type and field names. Subclasses supply the visit
 * dispatch and the raw SQL supplier.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.DataType;
import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.sql.accessors.LowLevelSupplier;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractField<T> implements Field<T>, DataType {

    private final ObjectType parent;
    private final String fieldName;
    private final String columnName;
    private final Class<T> valueClass;
    private final boolean nullAllowed;
    private final boolean auditable;
    private final T defaultValue;
    private final int pos;

    /**
     * Registering the same key again replaces the earlier value.
     */
    private final Map<KeyInfo, Object> additionalData = new HashMap<KeyInfo, Object>();

    protected AbstractField(ObjectType parent, String fieldName, String columnName, Class<T> valueClass,
            boolean isNullAllowed, boolean auditable, T defaultValue, int pos) {
        this.pos = pos;
        this.defaultValue = defaultValue;
        this.parent = parent;
        this.fieldName = fieldName;
        this.columnName = columnName;
        this.valueClass = valueClass;
        this.nullAllowed = isNullAllowed;
        this.auditable = auditable;
    }

    @Override
    public String getName() {
        return fieldName;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int getPos() {
        return pos;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    @Override
    public boolean isNullAllowed() {
        return nullAllowed;
    }

    @Override
    public boolean isAuditable() {
        return auditable;
    }

    /**
     * Checks that the value can be stored into the field
     */
    @Override
    public void checkValue(Object value) throws InvalidFieldValueException {
        // Null passes only when nulls are allowed. A non-null value is checked for class first and
        // then by the subclass hook.
        if (value == null) {
            if (!isNullAllowed()) {
                throw new InvalidFieldValueException(this, Message.error("msg.check.nullNotAllowed"));
            }
        } else {
            checkValueClass(value);
            checkNonNullValue(value);
        }
    }

    /**
     * Checks that the value is acceptable by the field
     */
    @Override
    public void checkValueClass(Object value) throws InvalidFieldValueException {
        if (value == null) {
            return;
        }
        // Passes if the class names are equal or the value is an instance of valueClass. For
        // example, with valueClass Number, an Integer value passes through isInstance.
        if (!valueClass.getName().equals(value.getClass().getName()) && !valueClass.isInstance(value)) {
            // The error carries the expected class name as EXP and the actual class name as CUR.
            throw new InvalidFieldValueException(
                    this,
                    Message.error("msg.check.badValueType").set("EXP", getValueClass().getName())
                            .set("CUR", value.getClass().getName()));
        }
    }

    /**
     * Checks that the value is acceptable when not null
     */
    protected void checkNonNullValue(Object value) throws InvalidFieldValueException {
    }

    @Override
    public void safeVisitField(FieldVisitor visitor) {
        try {
            visitField(visitor);
        } catch (Exception e) {
            // The exception label is "<object type name>.<field name>", and the original exception
            // is kept as its cause.
            throw new InvalidCodeException(getObjectType().getName() + "." + fieldName, e);
        }
    }

    @Override
    public void safeVisit(DataTypeVisitor typeVisitor) {
        try {
            visit(typeVisitor);
        } catch (Exception e) {
            throw new InvalidCodeException(getObjectType().getName() + "." + fieldName, e);
        }
    }

    @Override
    public ObjectType getObjectType() {
        return parent;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public final DataType getDataType() {
        // Final, so every field acts as its own data type; subclasses implement interfaces such as
        // BooleanType.
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U getAdditionalData(KeyInfo<U> keyInfo) {
        // Returns null when nothing is registered. Use hasAdditionalData to tell an absent key
        // from a registered null.
        return (U) additionalData.get(keyInfo);
    }

    @Override
    public boolean hasAdditionalData(KeyInfo keyInfo) {
        return additionalData.containsKey(keyInfo);
    }

    @Override
    public <U> void registerAdditionalData(KeyInfo<U> keyInfo, U value) {
        additionalData.put(keyInfo, value);
    }

    public GenericAccessorHolder<T> createAccessorHolder() {
        // Returns a new, separate holder on each call.
        return new GenericAccessorHolder<T>();
    }

    /**
     * Most low level stream method for getting raw sql data
     */
    public abstract LowLevelSupplier<T> getSqlLowLevelSupplier();

}
