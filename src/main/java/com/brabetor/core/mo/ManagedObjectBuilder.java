/*
 * Builds a WritableManagedObject field by field through chained setters. Every typed overload ends
 * in setObject, which writes straight into the one held object. The static factories start from an
 * empty object of a type, from one filled with each field's default value, from one whose key
 * fields are copied from a Key, or from an existing object. getMo hands out that same held
 * instance, so later set calls still change an object already returned.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;

public class ManagedObjectBuilder {
    /**
     * The object under construction. Every setter writes into it, and getMo returns this instance
     * itself.
     */
    private final WritableManagedObject mo;

    public static ManagedObjectBuilder init(ObjectType type) {
        return new ManagedObjectBuilder(type);
    }

    public static ManagedObjectBuilder initWithDefaultValues(ObjectType type) {
        ManagedObjectBuilder builder = new ManagedObjectBuilder(type);
        for (Field field : type.getFields()) {
            // Later set calls overwrite these defaults, because each one writes into the same
            // object.
            builder.setDefaultValue(field);
        }
        return builder;
    }

    @Deprecated
    public static ManagedObjectBuilder init(ManagedObject mo) {
        // Starts from the key constructor, so the key fields come from mo.getKey() before the loop
        // copies the values of getFields().
        ManagedObjectBuilder builder = new ManagedObjectBuilder(mo.getObjectType(), mo.getKey());
        for (Field field : mo.getObjectType().getFields()) {
            builder.set(field, mo.get(field));
        }
        return builder;
    }

    static ManagedObjectBuilder init(WritableManagedObject mo) {
        // Goes through the private constructor, which keeps mo.duplicate() rather than the passed
        // object.
        return new ManagedObjectBuilder(mo);
    }

    public static ManagedObjectBuilder init(ObjectType type, Key moKey) {
        return new ManagedObjectBuilder(type, moKey);
    }

    public static ManagedObjectBuilder init(Key moKey ) {
        return new ManagedObjectBuilder(moKey.getObjectType(), moKey);
    }

    public ObjectType getObjectType() {
        return mo.getObjectType();
    }

    private ManagedObjectBuilder(ObjectType type , Key moKey) {
        // Runs the one-argument constructor first so that mo exists before the key values are
        // written into it.
        this(type);
        for (Field field : type.getKeyFields()) {
            mo.set(field, moKey.getValue(field));
        }
    }

    private ManagedObjectBuilder(ObjectType type) {
        mo = new WritableManagedObject(type);
    }

    private ManagedObjectBuilder(WritableManagedObject mo) {
        this.mo = mo.duplicate();
    }

    public ManagedObjectBuilder duplicate() {
        // The private constructor stores mo.duplicate(), not the builder's current object itself.
        return new ManagedObjectBuilder(mo);
    }

    public ManagedObjectBuilder set(DoubleField field, double value) {
        setObject(field, value);
        return this;
    }

    public ManagedObjectBuilder set(LongField field, long value) {
        setObject(field, value);
        return this;
    }

    public ManagedObjectBuilder set(IntegerField field, int value) {
        setObject(field, value);
        return this;
    }

    public ManagedObjectBuilder set(BooleanField field, boolean value) {
        setObject(field, value);
        return this;
    }

    public ManagedObjectBuilder set(LinkField field, ManagedObject target) {
        // Stores the Integer returned by MoUtils.getKey(target), not the target object.
        Integer value = MoUtils.getKey(target);
        setObject(field, value);
        return this;
    }

    public ManagedObjectBuilder set(LongField field, ManagedObject target) {
        ObjectType objectType = target.getObjectType();
        // Reads the target's single key field. The cast throws ClassCastException if that value is
        // not a Long, and a null target throws NullPointerException.
        Field key = objectType.getSingleKey();
        Long value = (Long) target.get(key);
        setObject(field, value);
        return this;
    }

    public ManagedObjectBuilder set(LinkField linkField, int id) {
        setObject(linkField, id);
        return this;
    }

    public ManagedObjectBuilder set(LongLinkField linkField, long id) {
        setObject(linkField, id);
        return this;
    }

    public <T> ManagedObjectBuilder set(BlobField<T> field, T value) {
        setObject(field, value);
        return this;
    }

    /**
     * set the value of the given field
     * @param field the field to set
     * @param value the new field value
     * @param <T> the field value type
     * @return the builder
     */
    public <T> ManagedObjectBuilder set(Field<T> field, T value) {
        setObject(field, value);
        return this;
    }

    public <T> ManagedObjectBuilder setDefaultValue(Field<T> field) {
        setObject(field, field.getDefaultValue());
        return this;
    }

    public ManagedObject getMo() {
        // Returns the live object, not a snapshot.
        return mo;
    }

    /**
     * Uses the raw Field and Object types, so value typing is enforced only when a public overload
     * is chosen.
     */
    private ManagedObjectBuilder setObject(Field field, Object value) {
        mo.set(field, value);
        return this;
    }
}
