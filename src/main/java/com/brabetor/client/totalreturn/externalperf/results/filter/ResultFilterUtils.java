/*
 * Static factories build the Swing controls that the total-return result filter panels share: a
 * clear button wired to a listener the caller supplies, and three selection combo boxes made
 * through a JMoEditorFactory. The currency and period combos offer only objects whose id is in a
 * set the caller passes in. That set is read by the filter at each check rather than copied, so a
 * caller can refill it later and the combo follows after its own refresh. Every combo is given a
 * SelectionChange.Default bound to its type and the caller's MoSelectionHandler.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JButton;

/**
 * Contains several utility methods used to create GUI components
 * (combo boxes, buttons) of the result filter panels.
 */
class ResultFilterUtils {

    /**
     * 
     * Create a Clear button with the given listener
     * 
     * @return the JButton
     */
    static JButton createClearButton(ActionListener actionListener){
        // Label and icon are looked up by key in the resource bundles, and the caller's listener
        // is the only action attached, so a click does whatever that listener does.
        JButton clearButton = new JButton(ATRResource.getString("button.Clear"));
        clearButton.setName("clearResults");
        clearButton.setIcon(IconsResource.getImageIcon("clear.icon"));
        clearButton.addActionListener(actionListener);

        return clearButton;
    }

    /**
     * 
     * Create the Currency combo box
     * 
     * @return the {@link JMoComboBox}
     */
    static JMoComboBox createCurrencyCombo(JMoEditorFactory editorFactory,
            final HashSet<Integer> resultCurrencyIds,
            MoSelectionHandler selectionHandler){
        JMoComboBox currencyCombo;
        // Currency combo
        currencyCombo =
            editorFactory.getSelectionComboBox((Field) TCurrencyType.ID,
                    new MoFilter() {

                        @Override
                        public boolean accept(ManagedObject currencyMo) {
                            // A null candidate is rejected before its id is read.
                            if(currencyMo == null){
                                return false;
                            }
                            Integer currencyId =
                                (Integer)currencyMo.get((Field) TCurrencyType.ID);
                            // Membership is tested against the caller's live set. An empty set
                            // leaves the combo with no choices, and ids added to the set later are
                            // accepted from then on.
                            return resultCurrencyIds.contains(currencyId);
                        }
                    }, true, new SelectionChange.Default(TCurrencyType.INSTANCE,
                        selectionHandler));
        currencyCombo.setName("currencyCombo");
        currencyCombo.adjustSize();
        return currencyCombo;
    }

    /**
     * 
     * Create the valuation type combo box
     * 
     * @return the {@link JMoComboBox}
     */
    static JMoComboBox createValuationTypeCombo(JMoEditorFactory editorFactory,
            MoSelectionHandler selectionHandler){
        JMoComboBox valuationTypeCombo;
        // Perf settings valuation type
        valuationTypeCombo =
            editorFactory.getSelectionComboBox(
                    (Field) TPerfSettingValuationTypeType.ID,
                    LinkFieldFilters.get((Field) TotalReturnResultsTableType.VALUATION_TYPE_ID),
                    true, new SelectionChange.Default(
                            TPerfSettingValuationTypeType.INSTANCE, selectionHandler));
        valuationTypeCombo.setName("valuationTypeCombo");
        valuationTypeCombo.adjustSize();
        return valuationTypeCombo;
    }

    /**
     * 
     * Create the period combo box
     * 
     * @return the JMoComboBox
     */
    static JMoComboBox createPeriodCombo(JMoEditorFactory editorFactory,
            final HashSet<Integer> resultPeriodIds,
            MoSelectionHandler selectionHandler){
        JMoComboBox periodCombo;
        // Period combo
        periodCombo =
            editorFactory.getSelectionComboBox((Field) TFrequencyType.ID,
                    new MoFilter() {

                        @Override
                        public boolean accept(ManagedObject periodMo) {
                            if(periodMo == null){
                                return false;
                            }
                            Integer periodId =
                                (Integer)periodMo.get((Field) TFrequencyType.ID);
                            // This follows the same rule as the currency combo: the frequency ids
                            // gathered by the caller decide which periods are offered. For
                            // example, a set holding {1, 4} keeps only the two frequency objects
                            // with those ids.
                            return resultPeriodIds.contains(periodId);
                        }
                    }, true, new SelectionChange.Default(
                            TFrequencyType.INSTANCE, selectionHandler));
        periodCombo.setName("periodCombo");
        periodCombo.adjustSize();
        return periodCombo;
    }


}
