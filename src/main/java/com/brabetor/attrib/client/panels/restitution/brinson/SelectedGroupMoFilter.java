/*
 * Accepts a result row only when its group, head stock, child portfolio, instrument and frequency
 * all equal those of the given key and frequency. The period panel uses it to find the result row
 * for a newly chosen sector. When the result type has no child portfolio field, that term accepts
 * every row.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonResultKey;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.results.AttrResult;

class SelectedGroupMoFilter implements MoFilter {
    private final AndFilter selectedResultFilter;

    /**
     * All five terms are built once here, so each call to accept only evaluates the stored AND
     * filter.
     */
    SelectedGroupMoFilter(BrinsonResultKey resultKey, Integer frequencyId, AttrResult attrResult) {
        MoFieldFilter instrFilter = new MoFieldFilter(attrResult.getInstrumentField(), resultKey.getInstrId());
        MoFilter childPtfFilter = MoFilter.ALL;
        if (attrResult.getChildPortfolioField() != null) {
            childPtfFilter = new MoFieldFilter(attrResult.getChildPortfolioField(), resultKey.getChildPtfId());
        }
        MoFieldFilter headStockFilter = new MoFieldFilter(attrResult.getHeadStockIdField(), resultKey.getHeadStockId());
        MoFieldFilter groupFilter = new MoFieldFilter(attrResult.getUserDefinedGroupField(), resultKey.getGroupId());
        MoFieldFilter frequencyFilter = new MoFieldFilter(attrResult.getFrequencyField(), frequencyId);
        selectedResultFilter = new AndFilter(groupFilter, headStockFilter, childPtfFilter, instrFilter, frequencyFilter);
    }

    @Override
    public boolean accept(final ManagedObject mo) {
        return selectedResultFilter.accept(mo);
    }
}
