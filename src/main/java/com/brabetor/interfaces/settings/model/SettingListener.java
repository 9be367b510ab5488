/*
 * Collects problems reported while a setting is read from XML (ignored fields, values that fail
 * conversion and failed database selects) and tells whether any error was recorded.
 */
package com.brabetor.interfaces.settings.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;

public interface SettingListener {
    void fieldIgnored(final String fieldPath, final String fieldValue);

    void badFieldValue(final Field fieldName, final String type, final String fieldPath, Exception convertException);

    void databaseSelectFailure(final ManagedObject mo, final Constraint constraint, Exception e);

    boolean hasError();


    /**
     * NULL ignores every report and always returns false from hasError, so a read that uses it
     * never shows an error.
     */
    SettingListener NULL = new SettingListener() {
        @Override
        public void fieldIgnored(final String fieldPath, final String fieldValue) {

        }

        @Override
        public void badFieldValue(final Field field, final String type, final String fieldPath, final Exception convertException) {

        }

        @Override
        public void databaseSelectFailure(final ManagedObject mo, final Constraint constraint, final Exception e) {

        }

        @Override
        public boolean hasError() {
            return false;
        }
    };
}
