/*
 * Keeps defaults as suppliers keyed by field, so each getValue call runs the supplier again rather
 * than returning a stored value.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DefaultValuesProviderImpl implements DefaultValuesProvider {
    private final Map<Field<?>, Supplier<?>> defaultValueProviders = new HashMap<Field<?>, Supplier<?>>();

    public <T> void add(Field<T> field, Supplier<T> supplier) {
        // A second add for the same field replaces the earlier supplier.
        defaultValueProviders.put(field, supplier);
    }

    public boolean hasDefaultValue(Field field) {
        return defaultValueProviders.containsKey(field);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Field<T> field) {
        // For a field that was never added, get returns null and the next line throws
        // NullPointerException, so callers check hasDefaultValue first.
        Supplier<?> supplier = defaultValueProviders.get(field);
        return (T) supplier.get();
    }

    public List<Field<?>> getFields() {
        // Returns a new list on each call, in HashMap iteration order rather than the order of the
        // add calls.
        return new ArrayList<>(defaultValueProviders.keySet());
    }
}
