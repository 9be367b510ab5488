package com.brabetor.core.sql.audit;

import com.brabetor.core.mo.accessors.Accessor;

/**
 * Holds the value of one audit column; the value is set just before the audit row is created and
 * read when it is written. It is raw so that it can stand for a column of any field type.
 */
@SuppressWarnings("rawtypes")
class ValueAccessor implements Accessor {

    private Object value;

    void set(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
