/*
 * Decides which table columns stay visible for the chosen risk type: when the item has no tag
 * every column passes, otherwise only columns whose field matches that tag.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.client.framemanager.types.SecuritiesContext.RiskTypeItem;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;

class RiskTypeColumnFilter implements ColumnFilter {
    private RiskTypeItem riskTypeItem = RiskTypeItem.ALL;

    @Override
    public boolean accept(final Field tableColumnField) {
        // A null field also passes, so a column without a field is never hidden.
        if ((riskTypeItem.getTag() == null) ||  (tableColumnField == null) )
            return true;
        return TableModels.isMatchingTag(tableColumnField, riskTypeItem.getTag());
    }

    public void setRiskTypeItem(final RiskTypeItem riskTypeItem) {
        this.riskTypeItem = riskTypeItem;
    }
    public RiskTypeItem getRiskTypeItem() {
        return riskTypeItem;
    }
}
