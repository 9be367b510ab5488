/*
 * Filters result objects by head-stock status, using two fields taken from the AttrResult. Every
 * non-null object that is neither flagged as a main head stock nor linked to one passes. For the
 * others, the criteria choice read once in the constructor keeps either main head stocks or
 * underlying lines.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.results.AttrResult;

public class HeadStockFilter implements MoFilter {

    private final boolean showHeadStock;

    private final AttrResult attrResult;

    public HeadStockFilter(CriteriaProvider criteriaProvider,
            AttrResult attrResult) {
        this.attrResult = attrResult;
        this.showHeadStock = criteriaProvider.showHeadStock();
    }

    @Override
    public boolean accept(ManagedObject mo) {
        if (mo == null) {
            return false;
        }
        // An object that is both flagged and linked passes in either mode.
        if (!isUnderlyingHeadStock(mo) && !isMainHeadStock(mo)) {
            return true;
        }
        if (showHeadStock) {
            return isMainHeadStock(mo);
        }
        return isUnderlyingHeadStock(mo);
    }

    private boolean isUnderlyingHeadStock(ManagedObject mo) {
        LinkField headStockIdField = attrResult.getHeadStockIdField();
        // If the result has no such field, no object counts as underlying; the flag check below
        // works the same way and treats a null value as false.
        return headStockIdField != null && mo.get(headStockIdField) != null;
    }

    private boolean isMainHeadStock(ManagedObject mo) {
        BooleanField isHeadStockField = attrResult.getIsHeadStockField();
        return isHeadStockField != null
                && Boolean.TRUE.equals(mo.get(isHeadStockField));
    }

}
