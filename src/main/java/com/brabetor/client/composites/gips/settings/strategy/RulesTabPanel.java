/*
 * Builds a Swing panel whose left side is a searchable table of composite strategy rule XML rows
 * and whose right side stacks a rule definition panel above an association panel. The toolbar
 * buttons and the table popup menu share one set of add, duplicate and delete actions, which edit
 * the shared MoSet taken from the panel context. After an add or delete, the table is refreshed or
 * the caller's callback is run so the surrounding screen can react. Duplicating copies every
 * non-key field into a new key and gives code and name a free " (n)" suffix. An audit button
 * column maps each XML row to the rule object with the same id.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.components.ATRDialogMO;
import com.brabetor.client.components.AddActionWithComplexDialog;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Callback;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.action.DefaultAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;
import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NotNull;

class RulesTabPanel extends AbstractJMoPanel {

    /**
     * Assigned in createRulesTablePanel during construction; refresh, addPopupMenu and the add
     * action all dereference it afterwards.
     */
    private JMoTablePanel rulesTablePanel;
    private final MoPanelContext panelContext;
    private final MoSetStatusHandler statusProvider;
    /**
     * Assigned in buildRightPanel so that refresh and refreshAssociationTable can reach the
     * association table.
     */
    private RulesTabAssocPanel rulesTabAssocPanel;
    /**
     * Run after the add dialog finishes and the rules table has been refreshed.
     */
    private final Callback addRuleCallback;
    /**
     * Run after a rule row and its associations have been deleted from the MoSet.
     */
    private final Callback deleteRuleCallback;
    /**
     * The two association callbacks are not used here; they are only passed through to
     * RulesTabAssocPanel.
     */
    private final Callback addAssocCallBack;
    private final Callback deleteAssocCallback;

    private final DataLockingManager dataLockingManager;

    RulesTabPanel(
        MoPanelContext panelContext,
        MoSetStatusHandler statusProvider,
        Callback addRuleCallback,
        Callback deleteRuleCallback,
        Callback addAssocCallBack,
        Callback deleteAssocCallback,
        DataLockingManager dataLockingManager) {
        this.panelContext = panelContext;
        this.statusProvider = statusProvider;
        this.addRuleCallback = addRuleCallback;
        this.deleteRuleCallback = deleteRuleCallback;
        this.addAssocCallBack = addAssocCallBack;
        this.deleteAssocCallback = deleteAssocCallback;
        this.dataLockingManager = dataLockingManager;
        // Must come after the field assignments, because building the layout hands these fields to
        // the table builder, the actions and both child panels.
        createLayout();
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        JSplitPane splitPane = new JSplitPane();
        splitPane.setLeftComponent(createRulesTablePanel());
        splitPane.setRightComponent(buildRightPanel());

        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        // Edits are written straight into the MoSet by the actions, so this panel never holds
        // pending changes and commit has nothing to do.
        return false;
    }

    @Override
    public boolean commit() {
        return true;
    }

    /**
     * Refreshes both the rules table and the association table on the right.
     */
    public void refresh() {
        rulesTablePanel.getTable().refresh();
        rulesTabAssocPanel.refreshAssociationTable();
    }

    /**
     * Selection goes through the shared selection handler, so its listeners, such as the delete
     * action's enablement, see the change as well.
     */
    void selectRule(ManagedObject mo) {
        panelContext.getSelectionHandler().forceSelect(mo);
    }

    @NotNull
    private JPanel buildRightPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        rulesTabAssocPanel = new RulesTabAssocPanel(panelContext, statusProvider, addAssocCallBack, deleteAssocCallback, dataLockingManager);
        panel.add(new RulesTabRuleDefinitionPanel(panelContext, dataLockingManager), BorderLayout.NORTH);
        panel.add(rulesTabAssocPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createRulesTablePanel() {
        // The search field is built first because the table filter is derived from it, and its
        // refresh functor is wired to the table afterwards.
        SearchTextField searchField = CompositeStrategyUtils.buildSearchFilter(
                "ruleFilter",
                ATRResource.getString("compositeStrategyManagement.byRule.hint")
        );

        // Column 0 is the audit button column, followed by code (default sort), name and type; the
        // column indexes used when resizing below depend on this order.
        rulesTablePanel = JMoTableBuilder.init(CompositeStrategyRuleXmlType.INSTANCE, panelContext, statusProvider)
                .addButtonColumn(
                        ATRResource.getString("Abbreviation.History"),
                        ATRResource.getString("btn.audit"),
                        new StrategyRuleAuditActionConverter(
                                panelContext.getMoAccess(),
                                panelContext.getSelectionHandler(),
                                panelContext.getMoSet(),
                                this))

                .addColumn(CompositeStrategyRuleXmlType.CODE).setDefaultSorted()
                .addColumn(CompositeStrategyRuleXmlType.NAME)
                .addColumn(CompositeStrategyRuleXmlType.TYPE)

                .setFilter(CompositeStrategyUtils.buildMoFilter(searchField, CompositeStrategyRuleXmlType.INSTANCE))
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        rulesTablePanel.getTable().setName("rulesTable");
        rulesTablePanel.setBorder(Borders.EMPTY_BORDER);

        // Typing in the search field refreshes the table panel, whose filter was built from this
        // same field.
        searchField.setRefreshFunctor(() -> rulesTablePanel.refresh());
        // Index 0 is the audit button column, index 1 is code (100 px) and index 2 is name (190
        // px); changing the column order above requires updating these indexes.
        TableUtils.resizeIconColumn(rulesTablePanel.getTable(), 0);
        TableUtils.resizeColumn(rulesTablePanel.getTable(), 1, 100);
        TableUtils.resizeColumn(rulesTablePanel.getTable(), 2, 190);

        JPanel rulesListPanel = new JPanel();
        rulesListPanel.setLayout(new BorderLayout(5, 5));
        rulesListPanel.add(createToolBarAndPopup(searchField), BorderLayout.NORTH);
        rulesListPanel.add(rulesTablePanel, BorderLayout.CENTER);
        rulesListPanel.setBorder(CompositeStrategyUtils.EMPTY_BORDER);

        return rulesListPanel;
    }

    private JPanel createToolBarAndPopup(SearchTextField searchField) {
        // Each call opens a new add dialog and returns it to AddActionWithComplexDialog.
        Supplier<ATRDialogMO> addDialogSupplier = () -> {
            RulesTabAddRuleDialog addDialog = new RulesTabAddRuleDialog(null, this, panelContext);
            addDialog.setVisible(true);
            return addDialog;
        };
        // Once the dialog completes, the table is refreshed before the caller's callback runs, so
        // the callback sees the new row in the table.
        Action addAction = new AddActionWithComplexDialog(panelContext, addDialogSupplier, true, () -> {
            rulesTablePanel.getTable().refresh();
            addRuleCallback.run();
        });
        // The same action instances are used by the toolbar and the popup menu, so enabling or
        // disabling one affects both.
        Action duplicateAction = new DuplicateAction();
        Action deleteAction = new DeleteAction();

        JPanel toolBar = createToolBar(searchField, addAction, duplicateAction, deleteAction);
        addPopupMenu(addAction, duplicateAction, deleteAction);

        return toolBar;
    }

    private JPanel createToolBar(
            SearchTextField searchField,
            Action addAction,
            Action duplicateAction,
            Action deleteAction) {

        JPanel jPanel = new JPanel(new BorderLayout());

        JButton addRuleButton = new JButton(addAction);
        // Clearing the text leaves only the action's icon on the button, while popup menu items
        // built from the same action still show the name.
        addRuleButton.setText("");
        addRuleButton.setName("addRuleButton");

        JButton duplicateRuleButton = new JButton(duplicateAction);
        duplicateRuleButton.setText("");
        duplicateRuleButton.setName("duplicateRuleButton");

        JButton deleteRuleButton = new JButton(deleteAction);
        deleteRuleButton.setText("");
        deleteRuleButton.setName("deleteRuleButton");

        jPanel.add(GUIGridPanelBuilder.init()
                .add(addRuleButton, new Insets(0, 2, 0, 2))
                .add(duplicateRuleButton, new Insets(0, 2, 0, 2))
                .add(deleteRuleButton, new Insets(0, 2, 0, 7))
                .getFilledPanel(), BorderLayout.WEST
        );
        jPanel.add(searchField, BorderLayout.CENTER);
        JComponentUtils.resizeComponent(searchField, new Dimension(240, 20));

        return jPanel;
    }

    private void addPopupMenu(Action addAction, Action duplicateAction, Action deleteAction) {
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        popupMenu.add(addAction);
        popupMenu.add(duplicateAction);
        popupMenu.add(deleteAction);
        // The separator divides the row actions from the Excel entries that ExcelSupportBuilder
        // adds next.
        popupMenu.addSeparator();
        JMoTable jMoTable = rulesTablePanel.getTable();
        ExcelSupportBuilder.addExcelSupportToJMo(jMoTable, popupMenu, panelContext.getMoSet());
        jMoTable.setPopupMenu(popupMenu);
    }

    /**
     * Copies the last selected rule XML row into a new row with a fresh id and then selects the
     * copy.
     */
    private class DuplicateAction extends DefaultAction {

        DuplicateAction() {
            super(
                    "button.Duplicate",
                    "copy.icon",
                    panelContext.isReadOnly(),
                    panelContext.getSelectionHandler(),
                    new ObjectType[]{CompositeStrategyRuleXmlType.INSTANCE}
            );
        }

        @Override
        public void actionPerformed() {
            MoSet moSet = panelContext.getMoSet();
            ManagedObject duplicatedMo = panelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE);
            // The id comes from the rule type's sequence but is used for an XML-type key, so the
            // copy's id matches a rule object id; the audit converter relies on this when it looks
            // up the rule by the same id.
            Integer nextId = panelContext.getMoAccess().getNextId(CompositeStrategyRuleType.INSTANCE);
            Key key = KeyBuilder.createSingle(CompositeStrategyRuleXmlType.INSTANCE, nextId);
            moSet.create(key);
            // Key fields are skipped because the new key already holds them; code and name receive
            // a unique suffix, and every other field is copied unchanged.
            for (Field field : CompositeStrategyRuleXmlType.INSTANCE.getFieldsWithoutKeyFields()) {
                if (field.equals(CompositeStrategyRuleXmlType.CODE)) {
                    moSet.update(
                            key,
                            field,
                            generateNextValue(duplicatedMo.get(CompositeStrategyRuleXmlType.CODE), CompositeStrategyRuleXmlType.CODE)
                    );
                } else if (field.equals(CompositeStrategyRuleXmlType.NAME)) {
                    moSet.update(
                            key,
                            field,
                            generateNextValue(duplicatedMo.get(CompositeStrategyRuleXmlType.NAME), CompositeStrategyRuleXmlType.NAME)
                    );
                } else {
                    moSet.update(key, field, duplicatedMo.get(field));
                }
            }
            // Selecting the copy notifies the selection listeners, so the detail panels switch to
            // the new rule.
            panelContext.getSelectionHandler().forceSelect(moSet.getMo(key));
        }

        /**
         * Starts at 1 and counts up until value plus " (i)" is not yet used for this field in the
         * MoSet. For example, if "R1 (1)" exists and "R1 (2)" does not, the result is "R1 (2)".
         * The suffix is always added to the whole value, so duplicating "R1 (1)" yields "R1 (1)
         * (1)".
         */
        private String generateNextValue(String value, StringField field) {
            int i = 1;
            while (panelContext.getMoSet().hasObjects(
                    CompositeStrategyRuleXmlType.INSTANCE,
                    field,
                    value + " (" + i + ")")) {
                i++;
            }
            return value + " (" + i + ")";
        }
    }

    /**
     * Deletes the selected rule XML row together with every association row that references its
     * id.
     */
    private class DeleteAction extends CustomAbstractAction {

        DeleteAction() {
            MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
            String actionName = ATRResource.getString("button.delete");
            // The same resource text serves as the name, the tooltip and the long description.
            putValue(NAME, actionName);
            putValue(SHORT_DESCRIPTION, actionName);
            putValue(LONG_DESCRIPTION, actionName);
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            // Whenever the rule selection changes, the action is enabled only if the panel is not
            // read-only and a rule row is selected.
            selectionHandler.addListener(
                    CompositeStrategyRuleXmlType.INSTANCE,
                    (MoSingleSelectionListener) mo -> setEnabled(!panelContext.isReadOnly() && mo != null)
            );
            // Starts disabled, because no rule is selected until the listener above fires.
            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            ManagedObject ruleMo = panelContext.getSelectionHandler().getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE);

            MoSet moSet = panelContext.getMoSet();

            // Associations whose RULE_ID equals this row's ID are removed before the rule itself,
            // so no association is left referring to the deleted id.
            moSet.getAll(
                    CompositeStrategyAssocType.INSTANCE,
                    new MoFieldFilter(CompositeStrategyAssocType.RULE_ID, ruleMo.get(CompositeStrategyRuleXmlType.ID))
            ).forEach(assocMo -> moSet.delete(assocMo.getKey()));

            moSet.delete(ruleMo.getKey());

            deleteRuleCallback.run();
        }
    }

    /**
     * Delegates to the association panel; it may only be called after construction has built that
     * panel.
     */
    void refreshAssociationTable() {
        rulesTabAssocPanel.refreshAssociationTable();
    }

    /**
     * Backs the audit button column: it checks whether audit rows exist for a rule and processes
     * the audit against the rule object rather than the XML row.
     */
    private static class StrategyRuleAuditActionConverter extends AuditActionConverter {

        StrategyRuleAuditActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, Component parent) {
            super(moAccess, selectionHandler, moSet, parent);
        }

        @Override
        public void process(ManagedObject ruleXmlMo) {
            // Nothing is processed when no row is supplied.
            if (ruleXmlMo == null) {
                return;
            }

            Integer ruleId = ruleXmlMo.get(CompositeStrategyRuleXmlType.ID);

            // the audit is shown for the rule object with the same id, not for its xml row
            ManagedObject ruleMo = moSet.findMo(KeyBuilder.createSingle(CompositeStrategyRuleType.INSTANCE, ruleId));

            super.process(ruleMo);
        }

        @Override
        public boolean hasAudit(ManagedObject ruleXmlMo) {
            // Matches audit rows whose entity type is composite strategy rule and whose entity id
            // equals the XML row's ID; the result is true as soon as the MoSet holds at least one
            // such row.
            AndFilter filter = new AndFilter(new MoFilter[]{
                    new MoFieldFilter(AuditType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE_STRATEGY_RULE),
                    new MoFieldFilter(AuditType.ENTITY_ID, ruleXmlMo.get(CompositeStrategyRuleXmlType.ID))
            });
            return !moSet.getAll(AuditType.INSTANCE, filter).isEmpty();
        }
    }
}
