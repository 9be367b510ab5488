/*
 * Renders the period mode combo entries. The life period wizard entry is greyed unless the current
 * entity selection mode is setting group, portfolio, share or portfolio lot, and the from setting
 * group entry unless it is setting group. PeriodCalculPanel also uses the two static checks to
 * turn those entries back to custom periods when they are chosen.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class PeriodModeCellRenderer extends DefaultListCellRenderer {

    private final EntitySelectionModeRetriever entitySelectionModeRetriever;


    PeriodModeCellRenderer(EntitySelectionModeRetriever entitySelectionModeRetriever) {
        this.entitySelectionModeRetriever = entitySelectionModeRetriever;
    }


    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The super call sets the enabled state from the list, so a reused renderer greys only the
        // two checked entries; comp is this renderer, which is what gets returned.
        JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (GUIPeriodModes.LIFE_PERIOD_WIZARD == value) {
            boolean enabledLifePeriodsMode = isLifePeriodsWizardSupported(entitySelectionModeRetriever);
            comp.setEnabled(enabledLifePeriodsMode);
        }
        if (GUIPeriodModes.FROM_SETTING_GROUP == value) {
            boolean curentEntityIsSettingGroup = isCurentEntityIsSettingGroup(entitySelectionModeRetriever);
            comp.setEnabled(curentEntityIsSettingGroup);
        }

        return this;
    }

    static boolean isLifePeriodsWizardSupported(EntitySelectionModeRetriever entitySelectionModeRetriever) {
        EntitySelectionMode currentSelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
        return EntitySelectionMode.SETTING_GROUP == currentSelectionMode
            || EntitySelectionMode.PORTFOLIO == currentSelectionMode
            || EntitySelectionMode.SHARE == currentSelectionMode
            || EntitySelectionMode.PORTFOLIO_LOT == currentSelectionMode;
    }

    static boolean isCurentEntityIsSettingGroup(EntitySelectionModeRetriever entitySelectionModeRetriever) {
        EntitySelectionMode currentSelectionMode = entitySelectionModeRetriever.getCurrentSelectionMode();
        return currentSelectionMode == EntitySelectionMode.SETTING_GROUP;
    }
}
