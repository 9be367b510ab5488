/*
 * Builds the risk type combo box tied to a RiskTypeColumnFilter. The combo lists every
 * RiskTypeItem and starts on the filter's current item. Each user selection writes the chosen item
 * into the filter and then calls the caller's functor.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.client.framemanager.types.SecuritiesContext.RiskTypeItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class RiskTypeComboBuilder {

    private final RiskTypeColumnFilter riskTypeColumnFilter;

    static RiskTypeComboBuilder init(RiskTypeColumnFilter riskTypeColumnFilter){
        return new RiskTypeComboBuilder(riskTypeColumnFilter);
    }

    private RiskTypeComboBuilder(final RiskTypeColumnFilter riskTypeColumnFilter) {
        this.riskTypeColumnFilter = riskTypeColumnFilter;
    }

    interface OnRiskTypeChangeFunctor {
        void process();
    }

    JComboBox getComboBox(final OnRiskTypeChangeFunctor onRiskTypeChangeFunctor){
        return createRiskTypeCombo(onRiskTypeChangeFunctor);
    }

    private JComboBox createRiskTypeCombo(final OnRiskTypeChangeFunctor onRiskTypeChangeFunctor) {
        final JComboBox riskTypeCombo = new JComboBox(RiskTypeItem.getItems());
        // Selected before the listener is attached, so this initial selection does not trigger the
        // functor.
        riskTypeCombo.setSelectedItem(riskTypeColumnFilter.getRiskTypeItem());
        riskTypeCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                final RiskTypeItem selectedRiskType = (RiskTypeItem)riskTypeCombo.getSelectedItem();
                // The filter is updated before process() runs, so the functor sees the new risk
                // type.
                riskTypeColumnFilter.setRiskTypeItem(selectedRiskType);
                onRiskTypeChangeFunctor.process();
            }

        });
        riskTypeCombo.setName("riskTypeCombo");
        return riskTypeCombo;
    }
}
