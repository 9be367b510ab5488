/*
 * Complement of GroupOnlyFilter: accepts a row only when the AttrResult's instrument field holds a
 * value, so with the same AttrResult each row passes exactly one filter.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class InstrumentOnlyFilter implements MoFilter
{
    private final AttrResult result;

    public InstrumentOnlyFilter(AttrResult result)
    {
        this.result = result;
    }

    @Override
    public boolean accept(ManagedObject mo)
    {
        if (mo.get(this.result.getInstrumentField()) != null)
        {
            return true;
        }
        return false;
    }
}
