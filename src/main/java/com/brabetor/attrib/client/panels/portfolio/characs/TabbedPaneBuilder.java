/*
 * Builds a JTabbedPane named "MainPortfolio" one tab at a time, wrapping each panel in a padded
 * GridBag panel and, on request, in a scroll pane. A running counter gives each tab its index,
 * which is recorded by text key and, when a help key is given, in the help-id map.
 * getHelpedTabbedPane hands that map and the module name to HelpedTabbedPane. All addTab calls
 * should come before getShareTabIndex or getHelpedTabbedPane, which only see the tabs added so
 * far.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.help.HelpedTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

class TabbedPaneBuilder {
    private final JTabbedPane tabPane;
    /**
     * If the same text key is added twice, the later tab's index replaces the earlier one.
     */
    private final Map<String, Integer> tabIndexByTextKey = new HashMap<>();
    private int counter = 0;
    private final Map<Integer, String> helpdIdByIndex = new HashMap<Integer, String>();
    private String module;

    static TabbedPaneBuilder init() {
        return new TabbedPaneBuilder("MainPortfolio");
    }
    
    private TabbedPaneBuilder(String name) {
        tabPane = new JTabbedPane();
        tabPane.setName(name);
    }

    TabbedPaneBuilder onModule(String moduleName) {
        this.module = moduleName;
        return this;
    }
    
    TabbedPaneBuilder addTab(JPanel panel, String attribTextKey, boolean isScrollable, String helpKey) {

        JComponent tabContaint = isScrollable ? new JScrollPane(panel) : panel;

        JPanel tmpPanel = new JPanel(new GridBagLayout());
        
        // Weights of 1 with BOTH fill make the content fill the whole tab, inside a 5-pixel
        // margin.
        tmpPanel.add(tabContaint, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        tabPane.add(ATRResource.getString(attribTextKey), tmpPanel);
        if (helpKey != null) {
            helpdIdByIndex.put(counter, helpKey);
        }
        // Post-increment gives the first tab index 0; the counter matches the pane index because
        // every tab is added through this method.
        tabIndexByTextKey.put(attribTextKey, counter++);
        return this;
    }

    TabbedPaneBuilder addTab(JPanel panel, String attribTextKey, boolean isScrollable) {
        return addTab(panel, attribTextKey, isScrollable, null);
    }

    JTabbedPane getTabbedPane() {
        return tabPane;
    }

    public HelpedTabbedPane getHelpedTabbedPane() {
        return new HelpedTabbedPane(tabPane, helpdIdByIndex, module);
    }

    /**
     * Null when no tab was added with this key.
     */
    Integer getShareTabIndex() {
        return tabIndexByTextKey.get("Portfolio.refShare");
    }
}
