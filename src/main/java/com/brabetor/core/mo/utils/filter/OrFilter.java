/*
 * Accepts an object when at least one of several filters accepts it.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class OrFilter implements MoFilter {
    /**
     * The array is stored as passed, not copied.
     */
    private final MoFilter[] filters;

    public OrFilter(MoFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // Stops at the first filter that accepts, so later filters are not run; with no filters
        // the result is false.
        for (MoFilter filter : filters) {
            if (filter.accept(mo)) {
                return true;
            }
        }
        return false;
    }
}
