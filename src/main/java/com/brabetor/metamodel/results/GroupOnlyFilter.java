/*
 * Accepts a result row only when the instrument field supplied by the AttrResult holds null, so
 * rows linked to an instrument are rejected.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class GroupOnlyFilter implements MoFilter
{
    private final AttrResult result;

    public GroupOnlyFilter(AttrResult result)
    {
        this.result = result;
    }

    @Override
    public boolean accept(ManagedObject mo)
    {
        if (mo.get(this.result.getInstrumentField()) == null)
        {
            return true;
        }
        return false;
    }
}
