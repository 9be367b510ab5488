package com.brabetor.client.totalreturn.externalperf.launch;

import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import javax.swing.JComboBox;

public class ChoicePanelUtils {

    /**
     * Used as temporary ID in the cache when nothing is selected.
     * This allows to be id based
     */
    public static final int TEMPORARY_INDICATOR_LOT_ID = -1000;

    /**
     * @return enabled target {@link SelectionMode}
     */
    static SelectionMode getEnabledSelectionItem(JComboBox selectionComboBox,
                                                         EntitySelectionModeRetriever entitySelectionModeRetriever,
                                                         JMoFilterableCombo entityComboBox){

        // Assumes the combo has a selection and holds SelectionMode items.
        SelectionMode selectedItem = (SelectionMode) selectionComboBox.getSelectedItem();
        // Correct the selection mode on top of it if it's incoherent : e.g. setting groups can't be selected entity by entity
        if (entitySelectionModeRetriever != null && selectedItem.isSettingGroupBased() && EntitySelectionMode.SETTING_GROUP != entitySelectionModeRetriever.getCurrentSelectionMode()){
            selectionComboBox.setSelectedIndex(selectionComboBox.getSelectedIndex() + 1);
            return (SelectionMode) selectionComboBox.getSelectedItem();
        } else if (entityComboBox != null && entityComboBox.getSelectedItem() == null && selectedItem.isSettingGroupBased()){
            selectionComboBox.setSelectedIndex(selectionComboBox.getSelectedIndex() + 1);
            return (SelectionMode) selectionComboBox.getSelectedItem();
        }
        return selectedItem;
    }

    interface SelectionMode {

        String name();

        boolean isSettingGroupBased();
    }
}
