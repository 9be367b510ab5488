/*
 * Maps each Field to the AccessorHolder that supplies its value, so a value can be read by field
 * through the holder's current accessor. Instances come only from init.
 */
package com.brabetor.core.mo.accessors;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FieldAccessorHolders {
    private final Map<Field, AccessorHolder> holders = new HashMap<>();

    private FieldAccessorHolders() {
    }

    public static FieldAccessorHolders init() {
        return new FieldAccessorHolders();
    }

    public Set<Field> getFields() {
        // Returns a copy, so callers adding or removing fields do not touch the registered map.
        return new HashSet<>(holders.keySet());
    }

    public <T> void register(Field<T> field, AccessorHolder<T> accessorHolder) {
        // A second registration for the same field replaces the earlier holder.
        this.holders.put(field, accessorHolder);
    }

    public <T> AccessorHolder<T> getAccessorHolder(Field<T> field) {
        return this.holders.get(field);
    }

    public <T> T getValue(Field<T> field) {
        final AccessorHolder<T> accessorHolder = this.getAccessorHolder(field);

        if (accessorHolder == null) {
            throw new InvalidCodeException("Missing chaining mapping for " + field);
        }

        return accessorHolder.getAccessor().get();
    }

}
