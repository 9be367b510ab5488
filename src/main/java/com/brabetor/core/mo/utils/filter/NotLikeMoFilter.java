/*
 * Accepts a string field value that does not match a SQL LIKE pattern, using LikeMoFilter.toRegex.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class NotLikeMoFilter implements MoFilter {

    private final StringField field;

    private final String pattern;

    public NotLikeMoFilter(StringField field, String pattern) {
        this.field = field;
        this.pattern = pattern;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        String value = mo.get(field);
        if (value == null) {
            // A null value is accepted whenever a pattern is set, and rejected only when the
            // pattern is null too.
            return pattern != null;
        } else {
            // The pattern must not be null here, because toRegex reads its characters.
            return !value.matches(LikeMoFilter.toRegex(pattern));
        }

    }
}
