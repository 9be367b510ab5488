/*
 * Keeps result objects whose given link field equals the id last passed to update. While that id
 * is null, every object passes, including a null object.
 */
package com.brabetor.client.composites.gips.launch.filter;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;

class CompositeResultsFilter implements MoFilter {

    private final LinkField compositeResultsField;

    private Integer id;

    CompositeResultsFilter(final LinkField compositeResultsField) {
        this.compositeResultsField = compositeResultsField;
    }

    void update(final Integer theId) {
        this.id = theId;
    }

    @Override
    public boolean accept(final ManagedObject compositeResultMo) {
        if (id == null) {
            return true;
        }
        // Once an id is set, a null object is rejected before its field is read, and Utils.equals
        // compares the field value with the id.
        return compositeResultMo != null
        && Utils.equals(compositeResultMo.get(compositeResultsField), id);
    }

}
