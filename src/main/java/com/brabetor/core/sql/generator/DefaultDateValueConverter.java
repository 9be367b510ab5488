/*
 * Turns a date field's default into SQL text for a DEFAULT clause.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.fields.DateField;

interface DefaultDateValueConverter {
    String convert(DateField field);
}
