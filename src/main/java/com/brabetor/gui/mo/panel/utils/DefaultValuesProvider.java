/*
 * Defines a lookup of default values per metamodel field: callers ask hasDefaultValue before
 * getValue, and getFields lists every field that has a default.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.core.metamodel.Field;

import java.util.Collections;
import java.util.List;

public interface DefaultValuesProvider {
    /**
     * Shared no-op provider that reports no defaults, returns null for any field and gives an
     * empty field list.
     */
    public static final DefaultValuesProvider NULL = new DefaultValuesProvider() {

        @Override
        public boolean hasDefaultValue(Field field) {
            return false;
        }

        @Override
        public <T> T getValue(Field<T> field) {
            return null;
        }

        @Override
        public List<Field<?>> getFields() {
            return Collections.emptyList();
        }
    };

    public boolean hasDefaultValue(Field field);

    public <T> T getValue(Field<T> field);

    public List<Field<?>> getFields();
}
