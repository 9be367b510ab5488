/*
 * Swing panel for editing which strategy rules are attached to the composite (a portfolio)
 * selected in the shared panel context. The top area holds two combo boxes, each with its own
 * selection handler, for minimum-account-size and significant-cash-flow rules. Picking a value in
 * either box creates, retargets or deletes that composite's single association for that rule type
 * in the shared MoSet. The centre is a split pane: a searchable rule table on the left, and on the
 * right add/remove buttons beside a tree table of graphical association objects that refreshTree
 * rebuilds from the MoSet. Locking dates from the DataLockingManager block removal and date
 * editing of associations that start before the lock, and the lockChangeMoSet flag suppresses
 * combo-driven writes.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.gips.settings.strategy.model.GraphicalCompositeStrategyAssocType;
import com.brabetor.client.composites.gips.settings.strategy.utils.ComponentFactory;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyAssociationItemRenderer;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.client.composites.gips.settings.strategy.utils.JMoTablePanelWithToolBar;
import com.brabetor.client.composites.gips.settings.strategy.utils.StrategyRulesManager;
import com.brabetor.client.dialogs.MessageTableDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.functions.BooleanAccessor;
import com.brabetor.core.util.functions.DataAccessor;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

import org.jetbrains.annotations.NotNull;

class StrategiesTabAssocPanel extends JPanel {
    /**
     * Pixel width applied three ways to the first column of the fixed left table: resized, minimum
     * and preferred, so the group names keep that width.
     */
    private static final int GROUP_COLUMN_SIZE = 230;

    /**
     * Created empty in the constructor and handed to the factory methods in createLayout and
     * refreshLeftComponent. A consumer given later through setRuleSelectionConsumer is stored in
     * this same holder object, which those components were built with.
     */
    private final DataAccessor<Consumer<ManagedObject>> ruleSelectionConsumerAccessor;

    private final MoPanelContext panelContext;

    private final MoStatusProvider statusProvider;

    /**
     * Kept apart from the panel context's selection handler, so a choice in the
     * minimum-account-size combo is tracked on its own; the listener that turns it into an
     * association is registered in initListeners.
     */
    private final MoSelectionHandler minimumAccountSizeSelectionHandler;

    private final MoSelectionHandler significantCashFlowSelectionHandler;

    private final StrategyRulesManager strategyRulesManager;

    private DefaultHierarchyManager hierarchyManager;

    private JTreeTableScrollPane treeTable;

    private SearchTextField searchField;

    /**
     * While this returns true, the combo selection listeners from getSelectionListener return
     * before touching the MoSet; the same accessor is also given to the StrategyRulesManager.
     */
    private final BooleanAccessor lockChangeMoSet;

    private final DataLockingManager dataLockingManager;

    /**
     * Replaced by every call to refreshLeftComponent; the search refresh functor reads this field
     * when it runs, so it always reloads the panel currently shown.
     */
    private JMoTablePanelWithToolBar allCriterionRulesTablePanel;

    private JSplitPane splitPane;

    private ComponentFactory componentFactory;

    private JMoFilterableCombo minimumAccountSizeComboBox;

    private JMoFilterableCombo significantCashFlowsComboBox;

    StrategiesTabAssocPanel(
            final MoPanelContext moPanelContext,
            final MoStatusProvider moStatusProvider,
            final BooleanAccessor lockChangeMoSetAccessor,
            final DataLockingManager manager
    ) {
        // The order below matters: both selection handlers and the consumer accessor must exist
        // before the rules manager and createLayout take them, and initListeners runs last because
        // it uses the search field and combo handlers that createLayout builds.
        super(new BorderLayout(5, 5));
        this.panelContext = moPanelContext;
        this.statusProvider = moStatusProvider;
        this.lockChangeMoSet = lockChangeMoSetAccessor;
        this.dataLockingManager = manager;
        this.minimumAccountSizeSelectionHandler = new MoSelectionHandler();
        this.significantCashFlowSelectionHandler = new MoSelectionHandler();
        this.ruleSelectionConsumerAccessor = new DataAccessor<>();

        this.strategyRulesManager = new StrategyRulesManager(moPanelContext, minimumAccountSizeSelectionHandler, significantCashFlowSelectionHandler, this.lockChangeMoSet);
        createLayout();
        initListeners();
    }

    void setRuleSelectionConsumer(Consumer<ManagedObject> ruleSelectionConsumer) {
        this.ruleSelectionConsumerAccessor.setData(ruleSelectionConsumer);
    }

    private void createLayout() {
        this.setBorder(new TitledBorder(ATRResource.getString("compositeStrategyManagement.ruleAssociations.title")));
        // Built first because refreshLeftComponent, reached through
        // createRuleAssociationSplitPane, reads the search field to build the rule filter.
        this.searchField = CompositeStrategyUtils.buildSearchFilter("strategyRuleFilter", ATRResource.getString("compositeStrategyManagement.byComposite.association.hint"));
        final JPanel masAndScfRulesPanel;
        final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(panelContext);
        minimumAccountSizeComboBox = CompositeStrategyUtils.createMinimumAccountSizeComboBox(jMoEditorFactory, minimumAccountSizeSelectionHandler);
        significantCashFlowsComboBox = CompositeStrategyUtils.createSignificantCashFlowsComboBox(jMoEditorFactory, significantCashFlowSelectionHandler);
        // Must be assigned before createRuleAssociationSplitPane, whose call to
        // refreshLeftComponent builds the rule table through this factory.
        componentFactory = new ComponentFactory(panelContext);
        masAndScfRulesPanel = componentFactory.buildMasAndScfRulesPanel(this.ruleSelectionConsumerAccessor,
                minimumAccountSizeSelectionHandler,
                significantCashFlowSelectionHandler,
                minimumAccountSizeComboBox,
                significantCashFlowsComboBox);
        final JSplitPane ruleAssociationSplitPane = createRuleAssociationSplitPane();
        this.add(masAndScfRulesPanel, BorderLayout.NORTH);
        this.add(ruleAssociationSplitPane, BorderLayout.CENTER);
    }

    @NotNull
    private JSplitPane createRuleAssociationSplitPane() {
        // Assigned to the field before refreshLeftComponent, which places the rule table on this
        // split pane as its left component.
        splitPane = new JSplitPane();
        refreshLeftComponent();
        final JPanel assocContainer = new JPanel(new BorderLayout());
        final CompositeStrategyUtils.ButtonsPanel buttonsPanel = CompositeStrategyUtils.buildButtonsPanel(new AddAction(), new RemoveAction());
        // One listener is registered for composite, rule and tree-row selections, so the
        // add/remove buttons are re-evaluated whenever any of the three changes; the read-only
        // flag is passed along with them.
        MoSelectionListener enableButtonsListener = new EnableRuleAssocButtonsListener(buttonsPanel, panelContext.getSelectionHandler(), panelContext.isReadOnly());
        panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE, enableButtonsListener);
        panelContext.getSelectionHandler().addListener(CompositeStrategyRuleXmlType.INSTANCE, enableButtonsListener);
        panelContext.getSelectionHandler().addListener(GraphicalCompositeStrategyAssocType.INSTANCE, enableButtonsListener);
        assocContainer.add(buttonsPanel, BorderLayout.WEST);
        assocContainer.add(createCompositeAssociatedRulesPanel(), BorderLayout.CENTER);
        splitPane.setRightComponent(assocContainer);
        splitPane.setDividerLocation(250);
        return splitPane;
    }

    private void initListeners() {
        // The composite id is pushed to the rules manager only for a non-null selection, so
        // clearing the selection leaves the previous id there; the tree is refreshed in both
        // cases.
        this.panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo != null) {
                final Integer compositeId = mo.get(PortfolioType.ID);
                strategyRulesManager.setCompositeId(compositeId);
            }
            refreshTree();
        });
        // The rule types match the branches in selectValueOnMasAndScfComboBox.
        this.minimumAccountSizeSelectionHandler.addListener(CompositeStrategyRuleXmlType.INSTANCE, getSelectionListener(TStrategyRuleTypeType.MINIMUM_ACCOUNT_SIZE));
        this.significantCashFlowSelectionHandler.addListener(CompositeStrategyRuleXmlType.INSTANCE, getSelectionListener(TStrategyRuleTypeType.SIGNIFICANT_CASH_FLOW));
        // A new search text reloads the rule table and rebuilds the association tree together, so
        // both sides follow the filter.
        searchField.setRefreshFunctor(() -> {
            allCriterionRulesTablePanel.refresh();
            refreshTree();
        });
    }

    @NotNull
    private MoSingleSelectionListener getSelectionListener(int ruleTypeId) {
        // The MoSet is captured once, when the listener is created, and every later change made by
        // this listener goes to that instance.
        MoSet moSet = this.panelContext.getMoSet();
        return ruleMo -> {
            ManagedObject compositeMo = panelContext.getSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE);
            if (this.lockChangeMoSet.get() || compositeMo == null) {
                return;
            }
            // Despite the mas prefix, these are the rules of whichever ruleTypeId was passed, so
            // the significant-cash-flow listener runs the same path.
            MoList masRuleMos = moSet.getAll(CompositeStrategyRuleType.INSTANCE, new MoFieldFilter(CompositeStrategyRuleType.TYPE_ID, ruleTypeId));
            List<Integer> masRuleIds = masRuleMos.getValues(CompositeStrategyRuleType.ID);
            Integer compositeId = compositeMo.get(PortfolioType.ID);
            final MoFilter andFilter = new AndFilter(
                    new InMoFilter(CompositeStrategyAssocType.RULE_ID, masRuleIds),
                    new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, compositeId)
            );
            // Only the first matching association is used; if the composite had several for this
            // rule type, the others are left as they are.
            ManagedObject previousAssocMo = moSet.getAll(CompositeStrategyAssocType.INSTANCE, andFilter).getFirstOrNull();
            boolean refreshNeeded = false;
            Integer ruleId = ruleMo != null ? ruleMo.get(CompositeStrategyRuleXmlType.ID) : null;
            Integer previousRuleAssociatedId = previousAssocMo != null ? previousAssocMo.get(CompositeStrategyAssocType.RULE_ID) : null;
            // A rule whose key equals Key.NULL is treated like an empty selection, so choosing
            // that entry removes the existing association.
            if (previousAssocMo != null && (ruleMo == null || Key.NULL.equals(ruleMo.getKey()))) {
                // need to remove
                moSet.delete(previousAssocMo.getKey());
                refreshNeeded = true;
            } else if (ruleMo != null && IntegerUtils.notEquals(ruleId, previousRuleAssociatedId)) {
                if (previousAssocMo == null) {
                    // The new association gets only an id, the composite and the rule; unlike
                    // AddAction, no group or start date is set here.
                    ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(CompositeStrategyAssocType.INSTANCE);
                    managedObjectBuilder.set(CompositeStrategyAssocType.ID, this.panelContext.getMoAccess().getNextId(CompositeStrategyAssocType.INSTANCE));
                    managedObjectBuilder.set(CompositeStrategyAssocType.COMPOSITE_ID, compositeId);
                    managedObjectBuilder.set(CompositeStrategyAssocType.RULE_ID, ruleId);
                    ManagedObject newAssocMo = managedObjectBuilder.getMo();
                    Key key = newAssocMo.getKey();
                    // create receives only the key, so each non-key field of the built object is
                    // then written with update, one field at a time.
                    moSet.create(key);
                    for (Field field : CompositeStrategyAssocType.INSTANCE.getFieldsWithoutKeyFields()) {
                        moSet.update(key, field, newAssocMo.get(field));
                    }
                } else {
                    moSet.update(previousAssocMo.getKey(), CompositeStrategyAssocType.RULE_ID, ruleId);
                }
                refreshNeeded = true;
            }
            if (refreshNeeded) {
                refreshTree();
            }
        };
    }

    /**
     * Routes the rule to the combo handler matching its TYPE, which fires the listener from
     * getSelectionListener and so may write an association unless lockChangeMoSet is set; rules of
     * any other type are ignored.
     */
    void selectValueOnMasAndScfComboBox(ManagedObject ruleXmlMo) {
        if (IntegerUtils.equals(TStrategyRuleTypeType.MINIMUM_ACCOUNT_SIZE, ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE))) {
            minimumAccountSizeSelectionHandler.select(ruleXmlMo);
        } else if (IntegerUtils.equals(TStrategyRuleTypeType.SIGNIFICANT_CASH_FLOW, ruleXmlMo.get(CompositeStrategyRuleXmlType.TYPE))) {
            significantCashFlowSelectionHandler.select(ruleXmlMo);
        }
    }

    /**
     * Reads TYPE_ID from a CompositeStrategyRuleType object, unlike
     * selectValueOnMasAndScfComboBox, which reads TYPE from the XML rule, and clears the matching
     * handler's selection of rule XML objects.
     */
    void unselectMasAndScfComboBox(ManagedObject ruleMo) {
        if (IntegerUtils.equals(TStrategyRuleTypeType.MINIMUM_ACCOUNT_SIZE, ruleMo.get(CompositeStrategyRuleType.TYPE_ID))) {
            minimumAccountSizeSelectionHandler.clearSelection(CompositeStrategyRuleXmlType.INSTANCE);
        } else if (IntegerUtils.equals(TStrategyRuleTypeType.SIGNIFICANT_CASH_FLOW, ruleMo.get(CompositeStrategyRuleType.TYPE_ID))) {
            significantCashFlowSelectionHandler.clearSelection(CompositeStrategyRuleXmlType.INSTANCE);
        }
    }


    /**
     * Order matters here: the graphical objects for the current composite are rebuilt and reset in
     * the MoSet first, because createRootAssociations reads the parentless ones to link them to
     * the root. Only then is the hierarchy re-initialised and reset, and the rows expanded.
     */
    void refreshTree() {
        ManagedObject compositeMo = panelContext.getSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE);
        MoList graphicalMos = CompositeStrategyUtils.createGraphicalAssociationObject(panelContext.getMoSet(), compositeMo, strategyRulesManager);
        this.panelContext.getMoSet().reset(GraphicalCompositeStrategyAssocType.INSTANCE, graphicalMos);
        hierarchyManager.init(createRootAssociations());
        this.hierarchyManager.reset();
        expandPathToTemplateLevelAndSelectGroupe1(graphicalMos);
    }

    /**
     * Builds a brand-new rule table each call, filtered by the rules manager and the search text,
     * and swaps it in as the left component.
     */
    void refreshLeftComponent() {
        AndFilter compositeRuleFilter = CompositeStrategyUtils.getCompositeRuleFilter(strategyRulesManager, searchField);
        allCriterionRulesTablePanel = componentFactory.createCriterionRulePanel(searchField, compositeRuleFilter, statusProvider, this.ruleSelectionConsumerAccessor);
        splitPane.setLeftComponent(allCriterionRulesTablePanel);
        splitPane.setDividerLocation(250);
    }

    void refreshMasScfComboBoxes(){
        // The selection is read before updateModel because reloading the model may replace the
        // items. It is reselected only if its key is still found in the MoSet; otherwise the
        // handler is cleared.
        final ManagedObject masSelectedMo = minimumAccountSizeComboBox.getSelectedItem();
        minimumAccountSizeComboBox.getModel().updateModel();
        if(masSelectedMo != null && this.panelContext.getMoSet().findMo(masSelectedMo.getKey()) != null) {
            // Reselecting fires the combo listener, but it writes nothing when the rule is the one
            // already associated, because the rule ids are equal.
            minimumAccountSizeSelectionHandler.select(masSelectedMo);
        }else{
            minimumAccountSizeSelectionHandler.clearSelection(CompositeStrategyRuleXmlType.INSTANCE);
        }
        final ManagedObject scfSelectedMo = significantCashFlowsComboBox.getSelectedItem();
        significantCashFlowsComboBox.getModel().updateModel();
        if(scfSelectedMo != null && this.panelContext.getMoSet().findMo(scfSelectedMo.getKey()) != null) {
            significantCashFlowSelectionHandler.select(scfSelectedMo);
        }else{
            significantCashFlowSelectionHandler.clearSelection(CompositeStrategyRuleXmlType.INSTANCE);
        }
    }
    /**
     * Each child row (non-null PARENT_ID) is made visible in the tree, which expands its group.
     * Among the top-level rows, the one with GROUP_ID 1 is remembered and selected afterwards; if
     * more than one matches, the last one in the list wins.
     */
    private void expandPathToTemplateLevelAndSelectGroupe1(MoList graphicalMos) {
        Key group1MoKey = null;
        for (ManagedObject graphicalMo : graphicalMos) {
            if (graphicalMo.get(GraphicalCompositeStrategyAssocType.PARENT_ID) != null) {
                this.treeTable.getRightTable().getTree().ensureVisible(graphicalMo.getKey());
            } else if (IntegerUtils.equals(graphicalMo.get(GraphicalCompositeStrategyAssocType.GROUP_ID), 1)) {
                group1MoKey = graphicalMo.getKey();
            }
        }
        treeTable.getLeftTable().select(group1MoKey);
        this.treeTable.updateUI();
    }

    private JPanel createCompositeAssociatedRulesPanel() {
        // Seeds the graphical objects with no composite before initHierarchy, since the hierarchy
        // builder and its root associations read them from the MoSet.
        this.panelContext.getMoSet().reset(GraphicalCompositeStrategyAssocType.INSTANCE, CompositeStrategyUtils.createGraphicalAssociationObject(panelContext.getMoSet(), null, strategyRulesManager));

        hierarchyManager = initHierarchy();
        // Both date columns use CustomCellEditorProvider, so whether a cell can be edited depends
        // on the row type and the composite's locking date.
        final DateField startDateField = GraphicalCompositeStrategyAssocType.START_DATE;
        final DateField endDateField = GraphicalCompositeStrategyAssocType.END_DATE;
        treeTable = JMoTreeTableBuilder.init(panelContext, this.hierarchyManager, GraphicalCompositeStrategyAssocType.INSTANCE, false)
                .useObjectTypeRenderer(GraphicalCompositeStrategyAssocType.INSTANCE, new CompositeStrategyAssociationItemRenderer())
                .addColumn(GraphicalCompositeStrategyAssocType.ID)
                .addEditableColumn(panelContext.getDescriptionHandler().getName(startDateField), startDateField, new CustomCellEditorProvider(startDateField), RendererParameters.NULL).setCurrentColumnAlign(0)
                .addEditableColumn(panelContext.getDescriptionHandler().getName(endDateField), endDateField, new CustomCellEditorProvider(endDateField), RendererParameters.NULL).setCurrentColumnAlign(0)
                .getTreeTableWithFixedLeft();
        JMoTreeTable rightTable = treeTable.getRightTable();
        TableUtils.resizeColumn(treeTable.getLeftTable(), 0, GROUP_COLUMN_SIZE);
        JTableHeader tableHeader = treeTable.getLeftTable().getTableHeader();
        tableHeader.getColumnModel().getColumn(0).setMinWidth(GROUP_COLUMN_SIZE);
        tableHeader.getColumnModel().getColumn(0).setPreferredWidth(GROUP_COLUMN_SIZE);


        // The first two columns of the scrolling right table are fixed at 80 pixels each.
        TableUtils.resizeColumn(rightTable, 0, 80);
        TableUtils.resizeColumn(rightTable, 1, 80);
        this.treeTable.setName("strategyAssociationsTable");
        final JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(treeTable, BorderLayout.CENTER);
        return tablePanel;
    }


    /**
     * Declares two levels: the root links to each graphical object by ID through association
     * objects, and graphical objects link to their children through PARENT_ID. Both levels are
     * sorted by the graphical type's stringifier, and createRootAssociations seeds the root and
     * its links before the manager is built.
     */
    private DefaultHierarchyManager initHierarchy() {
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(this.panelContext.getMoSet());
        hierarchyManagerBuilder
                .declareHierarchyAssocType(HierarchyRootType.ID, GraphicalCompositeStrategyAssocType.ID)
                .declare(GraphicalCompositeStrategyAssocType.ID, GraphicalCompositeStrategyAssocType.PARENT_ID)
                .registerSorter(HierarchyRootType.INSTANCE, StringifierSorter.init(panelContext.getMoSet(), TypeStringifiers.getStringifier(GraphicalCompositeStrategyAssocType.INSTANCE)))
                .registerSorter(GraphicalCompositeStrategyAssocType.INSTANCE, StringifierSorter.init(panelContext.getMoSet(), TypeStringifiers.getStringifier(GraphicalCompositeStrategyAssocType.INSTANCE)));
        final ManagedObject rootMo = createRootAssociations();
        return (DefaultHierarchyManager) hierarchyManagerBuilder.get(rootMo);
    }

    private ManagedObject createRootAssociations() {
        // Root named "root" with id 1; resetting the root type replaces any root left in the MoSet
        // by an earlier call.
        final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        this.panelContext.getMoSet().reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        final List<ManagedObject> moToAdd = new ArrayList<>();
        // Example: graphical rows G1 and G2 have no parent and R5 has parent G1. Two associations
        // are made here, root to G1 and root to G2, and R5 is reached through the PARENT_ID
        // declaration.
        final List<ManagedObject> nodeMos = this.panelContext.getMoSet().getAll(GraphicalCompositeStrategyAssocType.INSTANCE, new IsNullFilter(GraphicalCompositeStrategyAssocType.PARENT_ID));
        for (ManagedObject nodeMo : nodeMos) {
            ManagedObject associationMo = HierarchyAssocType.createAssociation(nodeMo.get(GraphicalCompositeStrategyAssocType.ID), rootMo);
            moToAdd.add(associationMo);
        }
        // The association type's contents are replaced as a whole, so links from a previous tree
        // build are dropped.
        this.panelContext.getMoSet().reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * Removes the association behind the selected tree row unless the composite has a locking date
     * and the row's start date is null or before it. In that case an error naming the locking date
     * is shown in a dialog and nothing is deleted.
     */
    private class RemoveAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            ManagedObject graphicalAssocMo = panelContext.getSelectionHandler().getLastSelectedMo(GraphicalCompositeStrategyAssocType.INSTANCE);
            Integer compositeId = graphicalAssocMo.get(GraphicalCompositeStrategyAssocType.COMPOSITE_ID);


            MessageHandler messageHandler = new MessageHandler();
            Date lockingDate = getLockingDate(compositeId);
            if (lockingDate != null) {
                Date assocStartDate = graphicalAssocMo.get(GraphicalCompositeStrategyAssocType.START_DATE);
                if (assocStartDate == null || DateUtils.isBefore(assocStartDate, lockingDate)) {
                    messageHandler.addMessage(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId),
                            Message.error("msg.check.strategyAssoc.error.lockingDate").set("LOCKING_DATE", lockingDate));
                }
            }

            if (messageHandler.hasErrors()) {
                new MessageTableDialog(messageHandler.getMessages(),
                        panelContext.getMoSet(),
                        panelContext.getDescriptionHandler(),
                        null,
                        MessageTableDialog.Option.OK,
                        StrategiesTabAssocPanel.this).showDialog();
            } else {
                // The graphical row's ID is used as the id of the CompositeStrategyAssocType
                // object to delete; after the delete, the tree is rebuilt.
                Key key = KeyBuilder.createSingle(CompositeStrategyAssocType.INSTANCE, graphicalAssocMo.get(GraphicalCompositeStrategyAssocType.ID));
                panelContext.getMoSet().delete(key);
                refreshTree();
            }
        }
    }

    /**
     * Creates one association per selected rule XML object, linking it to the selected composite
     * and to the group of the selected tree row. Each gets its own id from getNextId, and the
     * start date is set to the composite's locking date, which may be null. With no rule selection
     * it returns before writing anything.
     */
    private class AddAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
            MoAccess moAccess = panelContext.getMoAccess();
            MoSet moSet = panelContext.getMoSet();

            ManagedObject compositeMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            Integer compositeId = compositeMo.get(PortfolioType.ID);

            ManagedObject graphicalAssocMo = selectionHandler.getLastSelectedMo(GraphicalCompositeStrategyAssocType.INSTANCE);
            Integer groupId = graphicalAssocMo.get(GraphicalCompositeStrategyAssocType.GROUP_ID);

            ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(CompositeStrategyRuleXmlType.INSTANCE);
            if (lastSelectedMos == null) {
                return;
            }
            for (ManagedObject mo : lastSelectedMos) {
                Integer ruleId = mo.get(CompositeStrategyRuleXmlType.ID);
                ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(CompositeStrategyAssocType.INSTANCE);
                managedObjectBuilder.set(CompositeStrategyAssocType.ID, moAccess.getNextId(CompositeStrategyAssocType.INSTANCE));
                managedObjectBuilder.set(CompositeStrategyAssocType.COMPOSITE_ID, compositeId);
                managedObjectBuilder.set(CompositeStrategyAssocType.RULE_ID, ruleId);
                managedObjectBuilder.set(CompositeStrategyAssocType.GROUP_ID, groupId);
                managedObjectBuilder.set(CompositeStrategyAssocType.START_DATE, getLockingDate(compositeId));
                ManagedObject assocMo = managedObjectBuilder.getMo();
                Key key = assocMo.getKey();
                moSet.create(key);
                for (Field field : CompositeStrategyAssocType.INSTANCE.getFieldsWithoutKeyFields()) {
                    moSet.update(key, field, assocMo.get(field));
                }
            }
            // Reselects the tree row the action started from, by its key.
            treeTable.getLeftTable().select(graphicalAssocMo.getKey());
        }
    }

    /**
     * A null result means the composite has no lock; every caller checks for null before comparing
     * dates.
     */
    private Date getLockingDate(Integer compositeId) {
        return dataLockingManager.getCompositeEntityLockingDate(compositeId).getDate();
    }

    /**
     * Supplies the editor for the start and end date columns, or null to refuse editing. Editing
     * is refused for group rows (null PARENT_ID), for a start date that is null or before the
     * locking date, and for an end date before the locking date. The row is read from the panel's
     * own selection handler, not from the isolated handler passed in.
     */
    private class CustomCellEditorProvider extends DefaultCellEditorProvider {
        private final DateField localField;

        private CustomCellEditorProvider(DateField dateField) {
            super(dateField);
            // Kept so getEditor can tell whether this provider serves the start-date or the
            // end-date column.
            localField = dateField;
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler moDescriptionHandler) {
            final ManagedObject assocMo = panelContext.getSelectionHandler().getLastSelectedMo(GraphicalCompositeStrategyAssocType.INSTANCE);
            boolean isGroup = assocMo.get(GraphicalCompositeStrategyAssocType.PARENT_ID) == null;
            if (isGroup) { // no edition allowed at group level
                return null;
            }

            Integer compositeId = assocMo.get(GraphicalCompositeStrategyAssocType.COMPOSITE_ID);
            Date startDate = assocMo.get(GraphicalCompositeStrategyAssocType.START_DATE);
            Date endDate = assocMo.get(GraphicalCompositeStrategyAssocType.END_DATE);

            Date lockingDate = dataLockingManager.getCompositeEntityLockingDate(compositeId).getDate();
            if (Objects.equals(localField, GraphicalCompositeStrategyAssocType.START_DATE) && lockingDate != null && (startDate == null || DateUtils.isBefore(startDate, lockingDate))) {
                return null;
            } else if (Objects.equals(localField, GraphicalCompositeStrategyAssocType.END_DATE) && lockingDate != null && DateUtils.isBefore(endDate, lockingDate)) {
                return null;
            }
            return super.getEditor(moSet, isolatedSelectionHandler, moDescriptionHandler);
        }
    }
}
