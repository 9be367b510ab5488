/*
 * Row filter for result objects. A row with no instrument is always rejected. When the hide
 * checkbox is ticked, a row is also rejected if its portfolio-weight field is null. The checkbox
 * is read on every accept call, so toggling it takes effect the next time the filter is applied.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.results.AttrResult;

import javax.swing.JCheckBox;

class OffPortfolioSecuritiesFilter implements MoFilter {
    private final AttrResult attrResult;
    private final JCheckBox hideOffPortfolioSecuritiesCheckBox;
    private final DoubleField ptfWeightField;
    
    OffPortfolioSecuritiesFilter(AttrResult attrResult, JCheckBox hideOffPortfolioSecuritiesCheckBox, DoubleField ptfWeightField) {
        this.attrResult = attrResult;
        this.hideOffPortfolioSecuritiesCheckBox = hideOffPortfolioSecuritiesCheckBox;
        this.ptfWeightField = ptfWeightField;
    }

    @Override
    public boolean accept(ManagedObject resultMo) {
        Integer instrId = resultMo.get(attrResult.getInstrumentField());
        if (instrId == null) {
            return false;
        }
        if (hideOffPortfolioSecuritiesCheckBox.isSelected()) {
            // A null portfolio weight marks the line as absent from the portfolio, so it is hidden
            // while the box is ticked.
            return resultMo.get(ptfWeightField) != null;
        }
        return true;
    }
}
