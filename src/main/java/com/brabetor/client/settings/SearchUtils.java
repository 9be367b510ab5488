/*
 * Builds the search bar shown above a settings tree: a text field and two check boxes. The text
 * field and the "only selected" box each drive a MoFilter, and the two filters are ANDed and
 * installed on the tree model. The filters read the live text and box state every time they are
 * asked, so each edit or toggle triggers a TreeUpdater that resets the hierarchy manager and
 * re-expands the tree. The dependencies box does no filtering; it only toggles whether checking a
 * setting also checks its dependencies in SelectedSettingsProvider.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.DefaultNode;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.textfield.SearchTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchUtils {

    static JComponent createSearchComponent(JMoTreePanel treePanel, HierarchyManager hierarchyManager, ReadOnlyMoSet moSet, SelectedSettingsProvider selectedSettingsProvider, boolean displayOnlySelectedSettings) {
        SearchTextField searchTextField = createSearchTextField(treePanel, hierarchyManager);

        // The initial state comes from displayOnlySelectedSettings, so the tree can open already
        // filtered to the selected settings.
        JCheckBox onlySelectedSettingsCheckBox = new JCheckBox(ATRResource.getString("export.setting.only.selected"), displayOnlySelectedSettings);
        onlySelectedSettingsCheckBox.addItemListener(TreeUpdater.fromOnlySelectedCheckbox(treePanel, hierarchyManager, selectedSettingsProvider));

        JCheckBox selectSettingsDependenciesCheckBox = new JCheckBox(ATRResource.getString("export.setting.dependencies.selected"), false);
        // An ItemListener fires on both select and deselect, and each call flips the provider's
        // dependencies flag once.
        selectSettingsDependenciesCheckBox.addItemListener(event -> selectedSettingsProvider.selectSettingsDependencies());


        // A setting stays visible only when both the text filter and the only-selected filter
        // accept it.
        installSearchFilter(treePanel,
                new SettingSearchFilter(searchTextField, moSet),
                new OnlySelectedSettingsFilter(onlySelectedSettingsCheckBox, selectedSettingsProvider)
        );

        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        searchPanel.add(searchTextField);
        searchPanel.add(onlySelectedSettingsCheckBox);
        searchPanel.add(selectSettingsDependenciesCheckBox);
        return searchPanel;
    }

    private static void installSearchFilter(JMoTreePanel treePanel, MoFilter... filters) {
        DefaultMoTreeModel treeModel = treePanel.getTree().getModel();
        treeModel.setFilter(new AndFilter(filters), DefaultNode.FilterType.ONLY_LEAF_REMOVING_EMPTY_NODES);
    }

    private static SearchTextField createSearchTextField(final JMoTreePanel treePanel, HierarchyManager hierarchyManager) {
        final SearchTextField searchTextField = new SearchTextField();
        JComponentUtils.resizeComponent(searchTextField, new Dimension(150, 22));
        searchTextField.setName("filterTextField");
        searchTextField.setHintText("Ctrl + F");

        KeyStroke searchKeyStroke = KeyStroke.getKeyStroke("control F");
        AbstractAction command = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                searchTextField.selectAll();
                searchTextField.requestFocus();
            }

        };
        // Registering the keystroke in the WHEN_IN_FOCUSED_WINDOW map makes Ctrl+F select the
        // current text and focus the field from any component in the same window, not only when
        // the field already has focus.
        searchTextField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(searchKeyStroke, "activate-settings-search");
        searchTextField.getActionMap().put("activate-settings-search", command);

        // This updater is created without a provider, so every text change expands the whole tree.
        searchTextField.getDocument().addDocumentListener(TreeUpdater.fromSearchField(treePanel, hierarchyManager));
        return searchTextField;
    }

    private static class SettingSearchFilter implements MoFilter {
        private final JTextField searchTextField;
        private final ReadOnlyMoSet moSet;

        private SettingSearchFilter(JTextField searchTextField, ReadOnlyMoSet moSet) {
            this.searchTextField = searchTextField;
            this.moSet = moSet;
        }

        /**
         * Matches against the text that the type's registered stringifier produces for the whole
         * setting, resolved within moSet, rather than against any single field.
         */
        public boolean accept(ManagedObject settingMo) {
            MoStringifier stringifier = TypeStringifiers.getStringifier(settingMo.getObjectType());
            final String value = stringifier.toString(settingMo, moSet);
            return acceptString(searchTextField.getText(), value);
        }

        /**
         * Example: a search for "port" accepts a setting whose text is "Export PORT list", because
         * the upper-cased value contains "PORT".
         */
        private boolean acceptString(String expectedText, String value) {
            /**
             * An empty search field does not filter anything
             */
            if (StringUtils.isEmptyString(expectedText)) {
                return true;
            }

            /**
             * expectedText is not empty so an empty value can not match it
             */
            if (StringUtils.isEmptyString(value)) {
                return false;
            }

            /**
             * value contains expectedText, ignoring case
             */
            return value.toUpperCase().contains(expectedText.toUpperCase());
        }
    }

    /**
     * A single class serves both listener roles. The factory methods decide whether a provider is
     * present, and that choice decides how refreshTree expands the tree.
     */
    private static class TreeUpdater implements DocumentListener, ItemListener {
        private final JMoTreePanel treePanel;
        private final HierarchyManager hierarchyManager;
        private final SelectedSettingsProvider selectedSettingsProvider;

        static ItemListener fromOnlySelectedCheckbox(JMoTreePanel treePanel, HierarchyManager hierarchyManager, SelectedSettingsProvider selectedSettingsProvider) {
            return new TreeUpdater(treePanel, hierarchyManager, selectedSettingsProvider);
        }

        static DocumentListener fromSearchField(JMoTreePanel treePanel, HierarchyManager hierarchyManager) {
            // Passing a null provider is what makes refreshTree expand every node for search-field
            // changes.
            return new TreeUpdater(treePanel, hierarchyManager, null);
        }

        private TreeUpdater(JMoTreePanel treePanel, HierarchyManager hierarchyManager, SelectedSettingsProvider selectedSettingsProvider) {
            this.treePanel = treePanel;
            this.hierarchyManager = hierarchyManager;
            this.selectedSettingsProvider = selectedSettingsProvider;
        }

        public void insertUpdate(DocumentEvent event) {
            refreshTree();
        }

        public void removeUpdate(DocumentEvent event) {
            refreshTree();
        }

        public void changedUpdate(DocumentEvent event) {
            refreshTree();
        }

        public void itemStateChanged(ItemEvent event) {
            refreshTree();
        }

        /**
         * Resets the hierarchy manager first. With no provider (the search field), it then expands
         * every node so that all matches are visible; with a provider (the only-selected box), it
         * expands only the checked keys. It then revalidates the tree component.
         */
        public void refreshTree() {
            hierarchyManager.reset();
            if (selectedSettingsProvider == null) {
                GUIUtils.expandAll(treePanel.getTree());
            } else {
                treePanel.getTree().expand(selectedSettingsProvider.getCheckedKeys());
            }
            treePanel.getTree().revalidate();
        }
    }

    private static class OnlySelectedSettingsFilter implements MoFilter {
        private final JCheckBox onlySelectedSettingsCheckBox;
        private final SelectedSettingsProvider selectedSettingsProvider;

        OnlySelectedSettingsFilter(JCheckBox onlySelectedSettingsCheckBox, SelectedSettingsProvider selectedSettingsProvider) {
            this.onlySelectedSettingsCheckBox = onlySelectedSettingsCheckBox;
            this.selectedSettingsProvider = selectedSettingsProvider;
        }

        /**
         * While the box is unchecked every setting passes; once it is checked, only keys the
         * provider reports as selected pass.
         */
        public boolean accept(ManagedObject mo) {
            if (onlySelectedSettingsCheckBox.isSelected()) {
                return selectedSettingsProvider.isSelected(mo.getKey());
            } else {
                return true;
            }
        }
    }
}
