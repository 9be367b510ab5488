/*
 * Stores a filter on a LinkField as extra data under LinkField.FILTER_KEY, and reads it back from
 * there.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.MoFilter;

public class LinkFieldFilters {

    public static void register(LinkField field, MoFilter filter) {
        field.registerAdditionalData(LinkField.FILTER_KEY, filter);
    }

    /**
     * This takes any Field, and the lookup goes through the key.
     */
    public static MoFilter get(Field field) {
        return LinkField.FILTER_KEY.getAdditionalData(field);
    }
}
