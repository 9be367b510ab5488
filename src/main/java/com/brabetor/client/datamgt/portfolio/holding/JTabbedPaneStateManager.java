/*
 * Remembers the selected tab component of a JTabbedPane and later reselects the tab whose
 * component has the same name. The selection therefore survives tabs being rebuilt with new
 * component instances. saveState must run before restoreState for a tab other than the first to be
 * chosen.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.core.util.StringUtils;

import java.awt.Component;

import javax.swing.JTabbedPane;

class JTabbedPaneStateManager {

    private Component selectedComponent;

    void saveState(JTabbedPane jTabbedPane) {
        if (jTabbedPane == null) {
            return;
        }
        selectedComponent = jTabbedPane.getSelectedComponent();
    }

    void restoreState(JTabbedPane jTabbedPane) {
        if (jTabbedPane == null) {
            return;
        }

        if (selectedComponent == null) {
            // If nothing was saved, or the saved selection was null, the first tab is selected.
            jTabbedPane.setSelectedIndex(0);
            return;
        }

        // Tabs are matched by component name rather than identity; if no tab matches, the current
        // selection stays as it is.
        String lastSelectedName = selectedComponent.getName();
        int count = jTabbedPane.getTabCount();
        for (int i = 0; i < count; i++) {
            Component component = jTabbedPane.getComponentAt(i);
            if (StringUtils.equals(lastSelectedName, component.getName())) {
                jTabbedPane.setSelectedIndex(i);
                return;
            }
        }
    }

}
