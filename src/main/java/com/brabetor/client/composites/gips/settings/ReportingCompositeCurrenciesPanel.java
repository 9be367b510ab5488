/*
 * Lets a user choose, for each GIPS firm, which composites report in which currencies, shown as a
 * tree table with one checkbox column per currency. Choosing a firm fires the selection listener,
 * and that listener drives a reload. The reload fetches the firm's alive composites, their
 * portfolios and their composite-currency associations. It then builds an in-memory hierarchy of
 * the firm and its composites, one selection container per currency, and a fresh tree table.
 * Checkbox edits stay in the containers until isModified writes them into the shared moSet as
 * created or deleted association objects, which commit then saves. Each composite row also opens
 * an audit dialog that lists the history of its currency associations.
 */
package com.brabetor.client.composites.gips.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

public class ReportingCompositeCurrenciesPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    /**
     * When true, the containers ignore add and remove and the add-currency action is disabled, so
     * the grid can be viewed but not edited.
     */
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Keyed by currency id. Its key set defines the currency columns and the pairs that isModified
     * reconciles. It is filled in createContainers and by the add-currency action, and every
     * AllMoContainer is built on this same map instance.
     */
    private final Map<Integer, CurrencyMoContainer> containersByCcyId = new HashMap<>();

    private HierarchyManager hierarchyManager;
    private MoSet moSet;
    private JMoComboBox firmComboBox;
    /**
     * The firm whose data is loaded. It is set by the selection listener and by initSelection, and
     * the firm handler uses it to skip a reselect of the same firm and to restore the combo when a
     * save fails.
     */
    private ManagedObject selectedFirmMo;
    private ManagedObject rootMo;
    private JTreeTableScrollPane treeTable;
    private JPanel tablePanel;
    private AllMoContainer allContainer;

    /**
     * The order matters. Firms must be in moSet before createLayout builds the firm combo from it,
     * and tablePanel must exist before a reload fills it. The listener must be registered before
     * initSelection selects the first firm, or that first selection would load nothing.
     */
    ReportingCompositeCurrenciesPanel(MoAccess moAccess, boolean isReadOnly) {
        this.moAccess = moAccess;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.loadCurrenciesWithValuationPoint();
        this.isRightReadOnly = isReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        createLayout();
        registerListener();
        initSelection();
    }

    /**
     * Not a pure query. It first writes each currency container's checkbox state into moSet as
     * association objects, then reports whether moSet holds unsaved changes. It must therefore run
     * before commit for checkbox edits to be saved. Each pair of a loaded composite and a currency
     * column is checked: a checked pair without an association gets one, and an unchecked pair
     * that has one loses it.
     */
    public boolean isModified() {
        List<ManagedObject> compositeMos = moSet.getAll(GipsCompositeType.INSTANCE);
        // Maps each loaded association's pair of currency id and composite id to its key, so each
        // pair can be matched without scanning the list.
        Map<KeyPair<Integer, Integer>, Key> createdKeysByCcyAndCompositeId = new HashMap<>();
        MoList assocMos = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE);
        for (ManagedObject assocMo : assocMos) {
            KeyPair<Integer, Integer> key = new KeyPair<>(
                    assocMo.get(GipsCompositeCurrencyAssocType.CURRENCY_ID),
                    assocMo.get(GipsCompositeCurrencyAssocType.COMPOSITE_ID));
            createdKeysByCcyAndCompositeId.put(key, assocMo.getKey());
        }
        // compute the number of ids to create
        int idToCreateCount = 0;
        for (ManagedObject compositeMo : compositeMos) {
            for (Integer ccyId : containersByCcyId.keySet()) {
                Key key = createdKeysByCcyAndCompositeId.get(new KeyPair<>(ccyId,
                        compositeMo.get(GipsCompositeType.ID)));
                if (key == null) {
                    idToCreateCount++;
                }
            }
        }
        // Ids are reserved in a single call for every pair that lacks an association, checked or
        // not, and then handed out by incrementing nextId. Example: 3 composites and 2 currency
        // columns give 6 pairs; with 4 existing associations the count is 2, and if the block
        // starts at 100 the two missing pairs get keys 100 and 101. A key made for an unchecked
        // pair is not created in moSet.
        int nextId = 0;
        if (idToCreateCount != 0) {
            nextId = moAccess.getNextId(GipsCompositeCurrencyAssocType.INSTANCE, idToCreateCount);
        }
        // create missing mos and delete the unselected ones
        for (ManagedObject compositeMo : compositeMos) {
            for (Integer ccyId : containersByCcyId.keySet()) {
                Key key = createdKeysByCcyAndCompositeId.get(new KeyPair<>(ccyId,
                        compositeMo.get(GipsCompositeType.ID)));
                if (key == null) {
                    key = createKey(nextId++);
                }
                if (containersByCcyId.get(ccyId).isCompositeSelected(compositeMo)) {
                    // Creating only when absent means a second call does not duplicate an
                    // association made by the first; once created, it is also found through the
                    // key map on later calls.
                    if (!moSet.contains(key)) {
                        moSet.create(key);
                        moSet.update(key, GipsCompositeCurrencyAssocType.COMPOSITE_ID,
                                compositeMo.get(GipsCompositeType.ID));
                        moSet.update(key, GipsCompositeCurrencyAssocType.CURRENCY_ID, ccyId);
                    }
                } else {
                    if (moSet.contains(key)) {
                        moSet.delete(key);
                    }
                }
            }
        }
        // True when the reconciliation above, or anything else, left changes in moSet.
        return moSet.containsChanges();
    }

    private Key createKey(int id) {
        return KeyBuilder.createSingle(GipsCompositeCurrencyAssocType.INSTANCE, id);
    }

    /**
     * Saves moSet through moAccess and returns the result, which the firm-change handler uses to
     * keep the previous firm when it is false. Only what is already in moSet is saved, so
     * isModified must run before it. A successful save repaints the tree table.
     */
    public boolean commit() {
        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
            public void onCancelWithoutSaving() {
            }

            @Override
            public void onSave() {
                treeTable.updateUI();
            }
        });
    }

    protected void createLayout() {
        this.setLayout(new BorderLayout());
        this.add(createFirmPanel(), BorderLayout.NORTH);
        this.add(createCurrencyPanel(), BorderLayout.CENTER);
    }

    /**
     * Seeds moSet with the cached valuation points, currencies and currency labels, plus every
     * firm from a query. None of these types is passed to any reset in this panel, so they stay
     * across firm changes while the composite data is replaced.
     */
    protected void loadData() {
        // load data
        this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(TValuationPointType.INSTANCE,
                TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE)).addAll(
                moAccess.runQueries(moAccess.startQuery(GipsFirmType.INSTANCE).selectAll())).getMoSet();
    }

    /**
     * Puts a single fresh root object in moSet in place of any earlier one, then relinks it to the
     * top of the hierarchy. The hierarchy manager is built on this root.
     */
    private ManagedObject createRoot() {
        this.rootMo = HierarchyRootType.createRoot("root", 1);
        this.moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        createAssociationsMos();
        return rootMo;
    }

    /**
     * Links the synthetic root to each hierarchy node that has no parent. In the tree built by
     * createHierarchyTmpMos, the firm node is the only such node. With no firm selected the links
     * are emptied, so the root has no children.
     */
    private void createAssociationsMos() {
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        if (firmMo == null) {
            this.moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, Collections.emptyList());
            return;
        }
        List<ManagedObject> rootHierarchyTypeMos = moSet.getAll(HierarchyType.INSTANCE, new IsNullFilter(HierarchyType.PARENT_ID));
        List<ManagedObject> assocMos = new ArrayList<>();
        for (ManagedObject rootHierarchyTypeMo : rootHierarchyTypeMos) {
            ManagedObject associationMo = HierarchyAssocType.createAssociation(
                    rootHierarchyTypeMo.get(HierarchyType.ID), rootMo
            );
            assocMos.add(associationMo);
        }
        this.moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, assocMos);
    }

    /**
     * Declares two levels for the tree: from the root to hierarchy nodes through the association
     * objects, then from each node to its children through PARENT_ID. Each level has a
     * DefaultSorter registered on it.
     */
    private void createHierarchyManager(ManagedObject rootMo) {
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, HierarchyType.ID)
                .declare(HierarchyType.ID, HierarchyType.PARENT_ID)
                .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler))
                .registerSorter(HierarchyType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler));
        this.hierarchyManager = hierarchyManagerBuilder.get(rootMo);
    }

    /**
     * Full reload for one firm, run from the selection listener. The query keeps the firm's
     * composites whose portfolio is alive and has the portfolio type given in the constraint, then
     * loads their portfolios and currency associations by id. Hierarchy nodes must exist before
     * the containers seed their selections from them, and the containers must exist before the
     * table builds one column per container.
     */
    private void resetData(ManagedObject firmMo) {
        Integer firmId = firmMo.get(GipsFirmType.ID);
        List<ManagedObject> mosToReset = moAccess.runQueries(
                moAccess.startQuery(GipsCompositeType.INSTANCE, and(
                        equal(GipsCompositeType.FIRM_ID, firmId),
                        equal(GipsCompositeType.ID, PortfolioType.ID),
                        equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)),
                        equal(PortfolioType.IS_ALIVE, Boolean.TRUE)))
                        .selectAll());

        // Ids of the kept composites, used to scope the next two queries. The portfolio query
        // selects only code, name, type and currency.
        Set<Integer> compositeIds = new MoList(mosToReset).getUniqueValues(GipsCompositeType.ID);
        mosToReset.addAll(moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE, in(PortfolioType.ID, compositeIds))
                        .select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CURRENCY_ID),
                moAccess.startQuery(GipsCompositeCurrencyAssocType.INSTANCE, in(GipsCompositeCurrencyAssocType.COMPOSITE_ID, compositeIds))
                        .selectAll()
        ));
        // Only these three types are replaced, so the firms, currencies and other data loaded
        // earlier stay in moSet.
        moSet.reset(new ObjectType[]{GipsCompositeType.INSTANCE, PortfolioType.INSTANCE,
                GipsCompositeCurrencyAssocType.INSTANCE}, mosToReset);
        createHierarchyTmpMos(firmMo);
        createContainers();
        createHierarchyManager(createRoot());
        // Runs the association step again now that the manager exists; createRoot already ran it
        // once, before the manager was built.
        createAssociationsMos();

        // update ui
        treeTable = null;
        createTablePanel();
        hierarchyManager.reset();
        treeTable.updateUI();
    }

    /**
     * Rebuilds one container for each currency that has at least one loaded association. Other
     * currencies get a column only through the add-currency action. Each container reads its
     * initial selection from moSet, so the associations and hierarchy nodes must already be reset.
     */
    private void createContainers() {
        containersByCcyId.clear();
        this.allContainer = new AllMoContainer(containersByCcyId, isRightReadOnly);
        // The ids come back in HashSet order; the column order is set later by the sort in
        // createTablePanel.
        List<Integer> currencyIds = getAllCurrencyIdsOrderedByCurrencyCode();
        for (Integer currencyId : currencyIds) {
            CurrencyMoContainer moContainer = new CurrencyMoContainer(currencyId, moSet, tablePanel, isRightReadOnly);
            containersByCcyId.put(currencyId, moContainer);
        }
    }


    /**
     * Rebuilds the whole tree table inside tablePanel: a name column, an audit button, an "all"
     * checkbox column and one checkbox column per currency. It runs on a firm reload and after the
     * add-currency dialog. In the second case the previous left table's state is captured first
     * and applied to the new one.
     */
    private void createTablePanel() {
        tablePanel.removeAll();
        JMoTreeTableState oldState = null;
        if ((treeTable != null) && (treeTable.getLeftTable() != null)) {
            oldState = treeTable.getLeftTable().getCurrentState();
        }
        JMoTreeTableBuilder builder = JMoTreeTableBuilder
                .init(moSet, hierarchyManager, HierarchyType.INSTANCE, false, descriptionHandler, selectionHandler)
                .addColumn(ATRResource.getString("gips.composites"), HierarchyType.NAME)
                .addButtonColumn("", ATRResource.getString("btn.audit"), createAuditActionConverter())
                .addContainmentColumn(GUIResource.getGuiString("all"), allContainer);
        List<Integer> ccyIds = new ArrayList<>(containersByCcyId.keySet());
        // Orders currency columns by each currency's external code using String.compareTo, so
        // codes such as "CHF", "EUR" and "USD" appear in that order whatever the map order is.
        ccyIds.sort((o1, o2) -> {
            ManagedObject currencyMo1 = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, o1));
            ManagedObject currencyMo2 = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, o2));
            String code1 = currencyMo1.get(TCurrencyType.EXT_CODE);
            String code2 = currencyMo2.get(TCurrencyType.EXT_CODE);
            return code1.compareTo(code2);
        });
        for (Integer currencyId : ccyIds) {
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            // The column header is the currency's text as produced by its type stringifier.
            MoStringifier stringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
            builder.addContainmentColumn(stringifier.toString(currencyMo, moSet), containersByCcyId.get(currencyId));
        }
        treeTable = builder.getTreeTableWithFixedLeft();
        if (oldState != null) {
            oldState.applyOn(treeTable.getLeftTable());
        }

        // add the button to the panel
        JToolBar toolBar = treeTable.getDefaultTreeToolBar();
        toolBar.addSeparator();
        JButton button = toolBar.add(new AddCurrencyActionButton());
        button.setName("addCurrency");
        TableUtils.resizeIconColumn(treeTable.getRightTable(), 0);
        // Fixes the first left column, holding the composite names, at 200 pixels.
        TableUtils.resizeColumn(treeTable.getLeftTable(), 0, 200);
        tablePanel.add(toolBar, BorderLayout.NORTH);
        tablePanel.add(treeTable, BorderLayout.CENTER);
        tablePanel.updateUI();
    }

    /**
     * Row button that opens the audit dialog for the composite behind a hierarchy row. The firm
     * row has no composite, so pressing its button opens nothing.
     */
    private ActionConverter createAuditActionConverter() {
        return new ActionConverter() {

            public void process(ManagedObject hierarchyMo) {
                if (hierarchyMo == null) {
                    return;
                }

                // Busy state is switched off in finally, so it is cleared on every path, including
                // the early return for a row without a composite and any exception while building
                // the dialog.
                GUIUtils.busyOn(ReportingCompositeCurrenciesPanel.this);
                try {
                    ManagedObject compositeMo =
                            MoLinkUtils.findTargetMo(hierarchyMo, HierarchyType.COMPOSITE_ID, moSet);
                    if (compositeMo == null) {
                        return;
                    }
                    // The audit panel loads the audit rows into the shared moSet before the dialog
                    // is shown.
                    ReportingCompositeCurrenciesAuditPanel auditPanel = new
                            ReportingCompositeCurrenciesAuditPanel(moSet, moAccess, hierarchyMo);
                    new DefaultAuditDialog(compositeMo.getKey(), auditPanel,
                            ReportingCompositeCurrenciesPanel.this, moSet).setVisible(true);
                } finally {
                    GUIUtils.busyOff(ReportingCompositeCurrenciesPanel.this);
                }
            }

            /** {@inheritDoc} */
            public boolean hasAction(ManagedObject hierarchyMo) {
                return true;
            }

            /** {@inheritDoc} */
            public boolean isEnabled(ManagedObject hierarchyMo) {
                return true;
            }

            /** {@inheritDoc} */
            public boolean isVisible(ManagedObject hierarchyMo) {
                // Visible on every row that has a node; the firm row is included, though pressing
                // it opens nothing.
                return hierarchyMo != null;
            }

            /** {@inheritDoc} */
            public String getToolTip(ManagedObject hierarchyMo) {
                return null;
            }

            /** {@inheritDoc} */
            public ImageIcon toIcon(ManagedObject hierarchyMo) {
                return IconsResource.getImageIcon("audit.blue.12");
            }

            @Override
            public MoStringifier getStringifier() {
                // Every row stringifies to the same constant text, so this column carries no value
                // that differs by row.
                return (graphicalMo, moSet1) -> "TRUE";
            }
        };
    }


    /**
     * Collects the distinct currency ids used by the loaded associations; a currency with no
     * association for any of the firm's composites gets no column.
     */
    private List<Integer> getAllCurrencyIdsOrderedByCurrencyCode() {
        List<ManagedObject> currencyAssocMos = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE);
        HashSet<Integer> ccyIds = new HashSet<>(MoUtils.getValues(currencyAssocMos, GipsCompositeCurrencyAssocType.CURRENCY_ID));
        return new ArrayList<>(ccyIds);
    }

    /**
     * Builds the in-memory tree. There is one node for the firm, and each composite sits under its
     * parent composite, with top-level composites under the firm node. Node ids are the positions
     * in hierarchyMos, assigned depth first. Example: composites A with no parent and B with
     * parent A give node 0 for the firm, node 1 for A with parent 0, and node 2 for B with parent
     * 1.
     */
    private void createHierarchyTmpMos(ManagedObject firmMo) {
        MoStringifier moStringifier = descriptionHandler.getStringifier(GipsCompositeType.INSTANCE);
        MultiValuesHashMap<Integer, ManagedObject> childrenCompositeMosByParentId = new MultiValuesHashMap<>();
        MoList compositeMos = moSet.getAll(GipsCompositeType.INSTANCE);
        for (ManagedObject compositeMo : compositeMos) {
            // Composites are grouped by parent composite id; top-level composites, whose parent id
            // is null, share the null key.
            childrenCompositeMosByParentId.add(
                    compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID), compositeMo);
        }
        List<ManagedObject> hierarchyMos = new ArrayList<>();
        // The firm node gets a null composite id, which is also the lookup key of top-level
        // composites, so they become its children.
        createHierarchyMo(null, null, firmMo.get(GipsFirmType.NAME),
                hierarchyMos, moStringifier, childrenCompositeMosByParentId);
        // Replaces all hierarchy nodes of the previous firm in one reset.
        this.moSet.reset(new ObjectType[]{HierarchyType.INSTANCE}, hierarchyMos);
    }

    /**
     * Appends one node, then recurses into the composites whose parent composite is compositeId.
     * The id is read from the list size before the node is added, so each node's id equals its
     * index in hierarchyMos.
     */
    private void createHierarchyMo(Integer parentId, Integer compositeId, String name, List<ManagedObject> hierarchyMos, MoStringifier moStringifier, MultiValuesHashMap<Integer, ManagedObject> childrenCompositeMosByParentId) {
        ManagedObject hierarchyMo = ManagedObjectBuilder.init(HierarchyType.INSTANCE)
                .set(HierarchyType.ID, hierarchyMos.size())
                .set(HierarchyType.PARENT_ID, parentId)
                .set(HierarchyType.COMPOSITE_ID, compositeId)
                .set(HierarchyType.NAME, name).getMo();
        hierarchyMos.add(hierarchyMo);
        List<ManagedObject> childrenCompositeMos = childrenCompositeMosByParentId.get(compositeId);
        for (ManagedObject compositeMo : childrenCompositeMos) {
            createHierarchyMo(hierarchyMo.get(HierarchyType.ID), compositeMo.get(GipsCompositeType.ID),
                    moStringifier.toString(compositeMo, moSet), hierarchyMos, moStringifier, childrenCompositeMosByParentId);
        }
    }

    private JPanel createFirmPanel() {
        // When the firm changes, the user is asked whether to save pending edits. Answering no
        // discards the edits when resetData reloads; a save that does not happen keeps the firm.
        SelectionChange firmComboSelectionChange = firmMo -> {
            if (firmMo == null) {
                selectionHandler.clearSelection(GipsFirmType.INSTANCE);
            } else {
                // A reselect of the firm that is already loaded is ignored, so there is no prompt
                // and no reload.
                if (firmMo.getKey().equals(selectedFirmMo.getKey())) {
                    return;
                }
                // Besides answering, isModified writes the pending checkbox state into moSet, so
                // the commit below saves it.
                if (!isModified()) {
                    selectionHandler.select(firmMo);
                    return;
                }
                // need to ask
                int choice = JOptionPane.showConfirmDialog(this,
                        ATRResource.getString("answer.message.doYouWantToSaveModif"),
                        ATRResource.getString("answer.message.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // With YES_NO_OPTION the Yes button returns YES_OPTION, which has the same value
                // as OK_OPTION.
                if (choice == JOptionPane.OK_OPTION) {
                    if (!commit()) {
                        // The data was not reloaded, so the combo is set back to the firm still
                        // shown, keeping the combo in step with the table.
                        firmComboBox.setSelectedItem(selectedFirmMo);
                        return;
                    }
                    selectionHandler.select(firmMo);

                } else {
                    selectionHandler.select(firmMo);
                }

            }
        };

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder
                .init(editorFactory)
                .withSelectionChange(firmComboSelectionChange)
                .withIconProvider(moSet)
                .getWithSelectionCombo(moAccess, moSet, selectionHandler);
        this.firmComboBox = gipsFirmPanel.getFirmSelectionCombo();
        // Gives the firm combo a fixed 250 by 20 size.
        JComponentUtils.resizeComponent(firmComboBox, new Dimension(250, 20));
        return GUIGridPanelBuilder
                .init()
                .add(new JLabel(descriptionHandler.getName(GipsFirmType.INSTANCE)), new Insets(10, 10, 10, 0))
                .add(gipsFirmPanel, new Insets(10, 0, 10, 0))
                .getPanel();
    }

    private JPanel createCurrencyPanel() {
        this.tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.selected.currencies")));
        return tablePanel;
    }

    /**
     * Only non-null firm selections trigger a reload. Clearing the selection leaves the current
     * table and containers as they are.
     */
    private void registerListener() {
        selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
            if (firmMo != null) {
                selectedFirmMo = firmMo;
                resetData(firmMo);
            }
        });
    }

    /**
     * Selects the first firm both in the combo and in the selection handler, whose listener runs
     * the first reload. With an empty combo nothing is loaded and the currency panel stays empty.
     */
    private void initSelection() {
        if (firmComboBox.getItemCount() > 0) {
            ManagedObject firmMo = (ManagedObject) firmComboBox.getModel().getElementAt(0);
            selectedFirmMo = firmMo;
            firmComboBox.setSelectedItem(firmMo);
            selectionHandler.forceSelect(firmMo);
        }
    }

    /**
     * Shows a given composite. It switches to the composite's firm, which reloads the hierarchy
     * through the selection listener, then finds the composite's node, expands to it and selects
     * it. It returns silently if the firm is not in moSet, the composite has no node under that
     * firm, or the manager has no path to the node.
     */
    void selectComposite(Integer firmId, Integer compositeId) {
        ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
        if (firmMo == null) {
            return;
        }
        firmComboBox.setSelectedItem(firmMo);
        selectionHandler.forceSelect(firmMo);

        // The lookup must come after the firm switch, because resetData replaces every hierarchy
        // node.
        MoList mos = moSet.find(HierarchyType.INSTANCE, HierarchyType.COMPOSITE_ID, compositeId);
        if (mos.isEmpty()) {
            return;
        }
        Key key = mos.getFirstOrNull().getKey();
        HierarchyManager.TreePath path = hierarchyManager.findPath(key);
        if (path == null) {
            return;
        }
        treeTable.getLeftTable().getTree().ensureVisible(key);
        treeTable.getLeftTable().getTree().select(key);
    }

    /**
     * Object type kept only in memory, one per tree row. ID is the key and PARENT_ID links a node
     * to its parent node. COMPOSITE_ID is null for the firm node and names the composite
     * otherwise. NAME, at most 80 characters, is the label shown in the composites column.
     */
    private static class HierarchyType {
        private static final ObjectTypeBuilder builder =
                new ObjectTypeBuilder("Hierarchy").setNotInDatabase();

        public static final ObjectType INSTANCE = builder.getObjectType();

        public static final IntegerField ID = FieldFactory
                .init(builder, "id", "ID")
                .setNullAllowed(false)
                .asInteger();


        public static final LinkField PARENT_ID = FieldFactory
                .init(builder, "parentId", "PARENT_ID")
                .setNullAllowed(true)
                .asLink(INSTANCE);
        public static final LinkField COMPOSITE_ID = FieldFactory
                .init(builder, "compositeId", "COMPOSITE_ID")
                .setNullAllowed(true)
                .asLink(GipsCompositeType.INSTANCE);
        public static final StringField NAME = FieldFactory
                .init(builder, "name", "NAME")
                .setNullAllowed(false)
                .asString(80);


        static {
            builder.addKey(ID);
            // Making NAME the naming field lets stringifiers and sorters show a node by its label.
            TypeStringifiers.setNamingField(builder, NAME);
        }


    }

    /**
     * Checkbox state for one currency column. It keeps two sets in step: the checked hierarchy
     * nodes, which the table reads, and their composite ids, which isModified reads. Both start
     * from the associations already loaded for the currency.
     */
    private static class CurrencyMoContainer implements MoContainer {
        private final MoSet moSet;
        private final JPanel tablePanel;
        private final boolean rightReadOnly;
        private final Set<ManagedObject> selectedHierarchyMos = new HashSet<>();
        private final Set<Integer> selectedCompositeIds;

        private CurrencyMoContainer(Integer currencyId, MoSet moSet, JPanel tablePanel, boolean rightReadOnly) {
            this.moSet = moSet;
            this.tablePanel = tablePanel;
            this.rightReadOnly = rightReadOnly;
            // add all hierarchy mos associated with already existing composite currency association
            this.selectedCompositeIds = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE,
                    new MoFieldFilter(GipsCompositeCurrencyAssocType.CURRENCY_ID, currencyId))
                    .getUniqueValues(GipsCompositeCurrencyAssocType.COMPOSITE_ID);
            // Seeds the checked nodes from the composite ids, so each composite with an
            // association for this currency starts checked.
            this.selectedHierarchyMos.addAll(moSet.getAll(HierarchyType.INSTANCE,
                    new InMoFilter(HierarchyType.COMPOSITE_ID, selectedCompositeIds)));

        }

        public boolean isDisplayed(ManagedObject hierarchyMo) {
            return true;
        }

        /**
         * The firm node has no composite. It reads as checked only when every composite node is
         * checked, and as checked when there are no composite nodes at all. Any other node is
         * checked when it is in the set.
         */
        @Override
        public boolean contains(ManagedObject hierarchyMo) {
            if (hierarchyMo.get(HierarchyType.COMPOSITE_ID) == null) {
                // root mo: contained only when all composites are
                List<ManagedObject> mos = moSet.getAll(HierarchyType.INSTANCE,
                        new IsNotNullFilter(HierarchyType.COMPOSITE_ID));
                for (ManagedObject mo : mos) {
                    if (!contains(mo)) {
                        return false;
                    }
                }
                return true;
            }
            return selectedHierarchyMos.contains(hierarchyMo);
        }

        /**
         * Read-only mode ignores the click. Checking a node also checks its whole subtree, with
         * one repaint for each node visited.
         */
        @Override
        public void add(ManagedObject hierarchyMo) {
            if (rightReadOnly) {
                return;
            }
            addInternal(hierarchyMo);
            tablePanel.updateUI();
        }

        private void addInternal(ManagedObject hierarchyMo) {
            selectedHierarchyMos.add(hierarchyMo);
            // Checking the firm node adds a null id here. No composite has a null id, so
            // isCompositeSelected never matches it, and the recursion still checks every composite
            // under the firm.
            selectedCompositeIds.add(hierarchyMo.get(HierarchyType.COMPOSITE_ID));
            // also select children
            List<ManagedObject> childrenMos = moSet.getAll(HierarchyType.INSTANCE,
                    new MoFieldFilter(HierarchyType.PARENT_ID, hierarchyMo.get(HierarchyType.ID)));
            for (ManagedObject childrenMo : childrenMos) {
                add(childrenMo);
            }
        }

        @Override
        public void remove(ManagedObject hierarchyMo) {
            // Read-only mode ignores the click. Unchecking mirrors add: the node and all its
            // descendants are removed, so unchecking the firm node clears the whole column.
            if (rightReadOnly) {
                return;
            }
            removeInternal(hierarchyMo);
            tablePanel.updateUI();
        }

        private void removeInternal(ManagedObject hierarchyMo) {
            selectedHierarchyMos.remove(hierarchyMo);
            selectedCompositeIds.remove(hierarchyMo.get(HierarchyType.COMPOSITE_ID));
            // also remove children
            List<ManagedObject> childrenMos = moSet.getAll(HierarchyType.INSTANCE,
                    new MoFieldFilter(HierarchyType.PARENT_ID, hierarchyMo.get(HierarchyType.ID)));
            for (ManagedObject childrenMo : childrenMos) {
                remove(childrenMo);
            }
        }

        public List<ManagedObject> getMos() {
            // Returns a copy, so callers cannot change the selection through the returned list.
            return new ArrayList<>(selectedHierarchyMos);
        }

        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        /**
         * Called by isModified for each composite and currency; the answer depends only on the
         * composite id set.
         */
        boolean isCompositeSelected(ManagedObject compositeMo) {
            return selectedCompositeIds.contains(compositeMo.get(GipsCompositeType.ID));
        }

    }

    /**
     * Backs the "all" column by delegating to each currency container in the shared map, so
     * currencies added later are covered without rebuilding it.
     */
    private static class AllMoContainer implements MoContainer {
        private final Map<Integer, CurrencyMoContainer> containersByCcyId;
        private final boolean rightReadOnly;

        private AllMoContainer(Map<Integer, CurrencyMoContainer> containersByCcyId, boolean rightReadOnly) {
            this.containersByCcyId = containersByCcyId;
            this.rightReadOnly = rightReadOnly;
        }

        public boolean isDisplayed(ManagedObject hierarchyMo) {
            return true;
        }

        /**
         * A row is checked only when it is checked in every currency column; with no currency
         * columns it is never checked.
         */
        @Override
        public boolean contains(ManagedObject hierarchyMo) {
            if (containersByCcyId.keySet().isEmpty()) {
                return false;
            }
            for (MoContainer moContainer : containersByCcyId.values()) {
                if (!moContainer.contains(hierarchyMo)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checking here checks the row, and through each container its subtree, in every currency
         * column; unchecking does the reverse.
         */
        @Override
        public void add(ManagedObject hierarchyMo) {
            if (rightReadOnly) {
                return;
            }
            for (MoContainer moContainer : containersByCcyId.values()) {
                moContainer.add(hierarchyMo);
            }
        }

        @Override
        public void remove(ManagedObject hierarchyMo) {
            if (rightReadOnly) {
                return;
            }
            for (MoContainer moContainer : containersByCcyId.values()) {
                moContainer.remove(hierarchyMo);
            }
        }

        public List<ManagedObject> getMos() {
            // Returns an empty list; this column holds no selection of its own.
            return Collections.emptyList();
        }

        public boolean isEnabled(ManagedObject mo) {
            return true;
        }
    }

    /**
     * Toolbar action that adds a column for a currency not yet shown; the new column starts with
     * no composite checked. It is also the currency combo's filter.
     */
    private class AddCurrencyActionButton extends CustomAbstractAction implements MoFilter {
        private ManagedObject currencyMo;

        private AddCurrencyActionButton() {
            putValue(Action.NAME, ATRResource.getString("gips.add.currency"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("item.devise"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("gips.add.currency") + "...");
            // Disabled in read-only mode, so no column can be added.
            setEnabled(!isRightReadOnly);
        }

        /** {@inheritDoc} */
        public void actionPerformed() {
            // We should ask for the currency
            JPanel panel = GUIGridPanelBuilder.init().add(createCcyCombo()).getFilledPanel();
            JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            // We use dialog to retrieve the pressed OK or Cancel
            JDialog dialog = opt.createDialog(ReportingCompositeCurrenciesPanel.this, ATRResource.getString("gips.add.currency"));
            // The dialog from createDialog is modal, so setVisible blocks until OK, Cancel or
            // close; getValue then holds the pressed option as an Integer.
            dialog.setVisible(true);
            dialog.dispose();

            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
                // The OK button is pressed
                Integer currencyId = currencyMo.get(TCurrencyType.ID);
                containersByCcyId.put(currencyId, new CurrencyMoContainer(currencyId, moSet, tablePanel, isRightReadOnly));
            }
            // The table is rebuilt on OK and on Cancel alike; because treeTable is not null here,
            // its tree state carries over to the new table.
            createTablePanel();
        }

        private JComboBox createCcyCombo() {
            JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
            return CurrencyComboBuilder.init(editorFactory)
                    .withCustomSelectionChange(currencyMo1 -> {
                        this.currencyMo = currencyMo1;
                    })
                    .withFilter(this).getSelectionComboBox();
        }

        /**
         * @param currencyMo ManagedObject de type CURRENCY.
         */
        @Override
        public boolean accept(ManagedObject currencyMo) {
            // Hides currencies that already have a column, and the undefined currency.
            return !containersByCcyId.containsKey(currencyMo.get(TCurrencyType.ID))
                    && !TCurrencyType.UNDEFINED_CURRENCY.equals(currencyMo.get(TCurrencyType.ID));
        }
    }

    /**
     * Audit view for one composite's currency associations. It loads audit rows into the shared
     * moSet and keeps those for this composite's associations. It then copies them, with the
     * comment objects, into a private moSet shown by an AuditTablePanel.
     */
    private static class ReportingCompositeCurrenciesAuditPanel extends JPanel {
        private final MoAccess moAccess;
        private final MoSet localMoSet;

        private ReportingCompositeCurrenciesAuditPanel(MoSet moSet, MoAccess moAccess, ManagedObject hierarchyMo) {
            this.moAccess = moAccess;
            Integer compositeId = hierarchyMo.get(HierarchyType.COMPOSITE_ID);
            // Associations in moSet for this composite; their ids select the audit rows that point
            // at an association still present.
            MoList assocMos = moSet.getAll(GipsCompositeCurrencyAssocType.INSTANCE,
                    new MoFieldFilter(GipsCompositeCurrencyAssocType.COMPOSITE_ID,
                            compositeId));
            loadAuditData(compositeId, moSet);
            // The second branch matches any reporting-currency audit of the composite by entity
            // type, which also covers rows whose association is no longer in moSet.
            MoList auditMos = moSet.getAll(AuditLinkedType.INSTANCE, new OrFilter(
                    // all audit of the assoc
                    new AndFilter(new MoFilter[]{
                            new MoFieldFilter(AuditLinkedType.PARENT_ID, compositeId),
                            new InMoFilter(AuditLinkedType.ENTITY_ID, MoUtils.getValues(assocMos, GipsCompositeCurrencyAssocType.ID))
                    }),
                    // the audit deletion of the association as well
                    new AndFilter(new MoFilter[]{
                            new MoFieldFilter(AuditLinkedType.PARENT_ID, compositeId),
                            new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.REPORTING_CURRENCIES))
                    })
            ));
            // Every comment object and comment link in moSet is copied, not only those tied to the
            // kept audit rows.
            MoList auditCommentMos = moSet.getAll(AuditCommentType.INSTANCE);
            MoList auditCommentAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE);
            this.localMoSet = MoSetBuilder.init(moAccess.getLocale())
                    .addAll(auditMos)
                    .addAll(auditCommentMos)
                    .addAll(auditCommentAssocMos)
                    .getMoSet();
            createLayout();
        }

        /**
         * Load the audit of the currency associations of a composite.
         *
         * @param compositeId    composite whose audit is loaded
         * @param portfolioMoSet mo set receiving the audit mos
         */
        private void loadAuditData(Integer compositeId, MoSet portfolioMoSet) {
            // Limits audit rows to reporting-currency entries whose parent is a composite with
            // this id; the same constraint is reused in the comment queries.
            Constraint auditConstraint = and(
                    equal(AuditLinkedType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.REPORTING_CURRENCIES)),
                    equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMPOSITE)),
                    equal(AuditLinkedType.PARENT_ID, compositeId)
            );
            List<ManagedObject> auditMos = moAccess.runQueries(
                    moAccess.startQuery(AuditLinkedType.INSTANCE, auditConstraint).selectAll());
            // The loaded rows go into the shared moSet through reset, as the other types in this
            // panel do, and are filtered afterwards in the constructor.
            portfolioMoSet.reset(new ObjectType[]{AuditLinkedType.INSTANCE}, auditMos);

            // Comments are queried only when moAccess reports audit comments as enabled.
            if (moAccess.isWithAuditComment()) {
                List<ManagedObject> auditCommentMos = moAccess.runQueries(getAuditCommentQueries(auditConstraint));
                portfolioMoSet.reset(new ObjectType[]{AuditCommentType.INSTANCE, AuditCommentAssocType.INSTANCE},
                        auditCommentMos);
            }
        }

        /**
         * Create audit comment queries.
         *
         * @param constraint to satisfy to fetch appropriate mos
         * @return appropriate query
         */
        private MoQuery[] getAuditCommentQueries(Constraint constraint) {
            // The audit id and audit type id of the association type narrow both comment queries
            // to this kind of audit.
            AuditInfo auditInfo = AuditUtils.getAuditInfo(GipsCompositeCurrencyAssocType.INSTANCE);
            MoQuery auditCommentAssocMoQuery = moAccess
                    .startQuery(AuditCommentAssocType.INSTANCE,
                            and(equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                    constraint,
                                    equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()))).selectAll();
            // Comments are joined to their links through COMMENT_ID, so only comments that have a
            // matching link under the audit constraint are fetched.
            MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                    and(equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                            equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                            constraint,
                            equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                    )).selectAll();
            return new MoQuery[]{
                    auditCommentAssocMoQuery,
                    auditCommentMoQuery
            };
        }

        private void createLayout() {
            GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
            // A single tab, titled with the association type's name, holds the audit table built
            // on the private moSet.
            builder.add(moAccess.getDescriptionHandler().getName(GipsCompositeCurrencyAssocType.INSTANCE), IconsResource.getImageIcon("audit.blue.16"),
                    AuditTablePanel.init(moAccess, localMoSet, 82).complete());
            JTabbedPane tabbedPane = builder.getPanel();
            tabbedPane.setName("tabbedPane");
            setLayout(new BorderLayout());
            add(tabbedPane, BorderLayout.CENTER);
        }
    }
}
