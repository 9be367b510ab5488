/*
 * Inverts another filter's decision for each object.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class NotFilter implements MoFilter {
    private final MoFilter filter;

    public NotFilter(MoFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // The wrapped filter must not be null, as it is called for every object.
        return !filter.accept(mo);
    }
}
