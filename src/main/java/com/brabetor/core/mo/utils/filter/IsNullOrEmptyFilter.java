/*
 * Accepts an object by passing its string field value to StringUtils.isEmptyString, so that method
 * alone decides which values count.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;

public class IsNullOrEmptyFilter implements MoFilter {

    private final StringField stringField;

    public IsNullOrEmptyFilter(StringField stringField) {
        this.stringField = stringField;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // The raw value is handed over unchanged, so null is passed too and is never checked here.
        return StringUtils.isEmptyString(mo.get(stringField));
    }
}
