/*
 * Swing panel that shows and edits the composition tree of one selected portfolio, with date
 * filters over it. The constructor loads the linked reference data into moSet once. Choosing a
 * portfolio in the selection panel runs reloadAndRefresh, which queries that portfolio's
 * compositions, audits, disclosures, languages and, for composites, GIPS data, and resets those
 * types in moSet. refresh then rebuilds the tree: NodeMosProvider turns the loaded compositions,
 * filtered by the date panel, into client-side node objects, and a HierarchyManager arranges them
 * under a root node. Lock changes made on nodes are copied onto the matching composition records
 * by the listener from initListeners, because commit sends every moSet change except those on the
 * node type.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.panels.portfolio.compositions.BorderTitleDateFiltersVisitor;
import com.brabetor.attrib.client.panels.portfolio.compositions.HierarchyCompositionDateFiltersVisitor;
import com.brabetor.attrib.client.panels.portfolio.compositions.NodeMosProvider;
import com.brabetor.attrib.client.panels.portfolio.compositions.PtfCompoRenderer;
import com.brabetor.attrib.client.panels.portfolio.compositions.PtfCompoTreeTableSorter;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions.LockAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioLanguageMoOpenFrameAction;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.composites.gips.firm.associations.AssociationEditionTablesPanel;
import com.brabetor.client.panels.datefilters.DateFiltersPanel;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TreeTableModelBuilder;
import com.brabetor.client.utils.icons.LockedIconConverter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.audit.PortfolioCompositionAuditType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.tablemodel.data.portfolio.PortfolioCompoTableType;
import com.brabetor.tablemodel.data.portfolio.PortfolioTableType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.java.balloontip.BalloonTip;

/**
 * Editing panel whose whole model lives in moSet; the tree component and the node objects are
 * discarded and rebuilt on every refresh, while moSet itself is built once.
 */
public class PtfCompositionsViewPanel extends AbstractJMoPanel {

    /**
     * Auto-expansion limit: with 99 node objects the tree opens its first level, and with 100 or
     * more it stays collapsed.
     */
    private static final int MAXIMUM_ITEM_TO_EXPAND = 100;

    /**
     * Table model instance used to build the tree. It starts as the default for
     * PortfolioTableType, and newModelSelected replaces it and triggers a refresh.
     */
    private Integer currentModelId;
    private final MoAccess moAccess;
    /**
     * Receives, on every reload, whether edition is enabled and whether the strategic weight can
     * be edited.
     */
    private final PortfolioSelectionChange portfolioSelectionChange;
    /**
     * Switches the GIPS-related queries, the composite-only columns, the lock actions and the GIPS
     * approval date column.
     */
    private final boolean isComposite;
    private final boolean isRightReadOnly;
    private final TableModelInstanceProvider tableModelInstanceProvider;
    /**
     * Assigned in loadData during construction. NodeMosProvider is handed this instance once, so
     * both must keep working on the same set.
     */
    private MoSet moSet;
    private final MoSelectionHandler  selectionHandler;
    /**
     * Root of the displayed tree, created again from the displayed portfolio each time the node
     * objects are rebuilt.
     */
    private ManagedObject rootPtfCompoNodeMo;
    /**
     * Emptied and refilled on every refresh; it stays empty while no portfolio is displayed.
     */
    private final JPanel compositionsPanel = new JPanel(new BorderLayout());
    private final NodeMosProvider nodeMosProvider;
    /**
     * Created by createDatesFiltersPanel while createLayout runs, so it is null until the
     * constructor has reached that step.
     */
    private DateFiltersPanel dateFiltersPanel;

    /**
     * Displayed ptf id
     */
    private Integer displayedPtfId;
    private final PortfolioSelectionPanel ptfSelectionPanel;
    /**
     * Points to the tree built by the latest refresh; earlier instances are dropped from the
     * panel.
     */
    private JTreeTableScrollPane jMoTreeTable;
    /**
     * Set on each reload from the selection panel; only when it is true and the panel is a
     * composite are the lock and unlock actions added.
     */
    private boolean isCompositionEditable;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * moAccess loads and commits this panel's data, while moAccessForPtfCombo feeds the portfolio
     * selection combo. The steps run in a fixed order: the selection panel must exist before
     * loadData calls its loadData, moSet must exist before NodeMosProvider and the listeners use
     * it, and createLayout creates the date filter panel that refresh reads.
     */
    public PtfCompositionsViewPanel(MoAccess moAccess,
                                    MoAccess moAccessForPtfCombo,
                                    TableModelInstanceProvider tableModelInstanceProvider,
                                    PortfolioSelectionChange portfolioSelectionChange,
                                    boolean isComposite,
                                    boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.portfolioSelectionChange = portfolioSelectionChange;
        this.isComposite = isComposite;
        this.isRightReadOnly = isRightReadOnly;
        this.tableModelInstanceProvider = tableModelInstanceProvider;
        this.currentModelId = tableModelInstanceProvider.getDefaultTableModelInstance(PortfolioTableType.INSTANCE);
        this.selectionHandler = new MoSelectionHandler();
        // Choosing a portfolio in the combo reloads the panel for that id, passing the editability
        // the selection panel reports for it.
        this.ptfSelectionPanel = new PortfolioSelectionPanel(moAccessForPtfCombo, moAccess, new PortfolioSelectionPanel.Functor() {
            @Override
            public void run(Integer ptfId) {
                reloadAndRefresh(ptfId, ptfSelectionPanel.isEditable(ptfId));
            }
        }, isComposite);
        loadData();
        this.nodeMosProvider = new NodeMosProvider(moSet);
        createLayout();
        initListeners();
    }

    protected MoSet getMoSet() {
        return this.moSet;
    }

    private void initListeners() {
        // Node objects are excluded from commit, so an update on a node is copied onto its
        // persistable composition record. The record is found by the key made of the node's begin
        // date, its PORTF_ID as child and its PARENT_PORTF_ID as parent. The new value is written
        // as that record's IS_LOCKED flag.
        moSet.addUpdateChangeListener(PortfolioCompoNodeType.INSTANCE, (mo, field, value) -> {
            // Repaints the tree so the changed node is redrawn straight away.
            jMoTreeTable.updateUI();
            Integer parentPortfId = mo.get(PortfolioCompoNodeType.PARENT_PORTF_ID);
            ManagedObject compoToUpdate = moSet.findMo(KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
                    .set(PortfolioHierarchyCompositionType.BEGIN_DATE, mo.get(PortfolioCompoNodeType.BEGIN_DATE))
                    .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, mo.get(PortfolioCompoNodeType.PORTF_ID))
                    .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPortfId).getKey());
            moSet.update(compoToUpdate.getKey(), PortfolioHierarchyCompositionType.IS_LOCKED, (Boolean) value);
        });
    }

    /**
     * The portfolio is handled first because viewComposition searches the node objects that the
     * portfolio's refresh creates. Either argument may be null, and a null argument skips its
     * step.
     */
    public void initialiseSelection(Integer selectedPortfId, Key compoKey) {
        if (selectedPortfId != null) {
            viewPtfCompo(selectedPortfId);
        }
        if (compoKey != null) {
            viewComposition(compoKey);
        }
    }

    /**
     * Selects the portfolio in the combo, reloads it, then force-selects its PortfolioType object.
     * Controls bound to that type, such as the portfolio language button, then see it as selected.
     */
    void viewPtfCompo(Integer selectedPortfId) {
        if (selectedPortfId == null) {
            return;
        }
        ptfSelectionPanel.selectPtf(selectedPortfId);
        reloadAndRefresh(selectedPortfId, ptfSelectionPanel.isEditable(selectedPortfId));
        selectionHandler.forceSelect(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, displayedPtfId)));
    }

    /**
     * Finds the node whose begin date, parent and child ids equal those of the composition key,
     * then expands the tree down to it and selects it. When no node matches, for example because
     * the date filters hide it, nothing happens; when several match, the first one is used.
     */
    private void viewComposition(Key compoKey) {
        List<ManagedObject> compoNodeMos = moSet.getAll(PortfolioCompoNodeType.INSTANCE,
                new AndFilter(new MoFilter[]{
                        new MoFieldFilter(PortfolioCompoNodeType.BEGIN_DATE, compoKey.getValue(PortfolioHierarchyCompositionType.BEGIN_DATE)),
                        new MoFieldFilter(PortfolioCompoNodeType.PARENT_PORTF_ID, compoKey.getValue(PortfolioHierarchyCompositionType.PARENT_PTF_ID)),
                        new MoFieldFilter(PortfolioCompoNodeType.PORTF_ID, compoKey.getValue(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
                })
        );
        if (compoNodeMos.isEmpty()) {
            return;
        }
        ManagedObject portCompoNodeMo = moSet.findMo(compoNodeMos.get(0).getKey());
        jMoTreeTable.getLeftTable().expandAndSelect(portCompoNodeMo.getKey());
    }

    /**
     * True while moSet holds any uncommitted change, including lock flags copied from nodes.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    public boolean commit() {
        // The composition nodes, which only the client holds, are the type left out; the edits to
        // the other loaded types in moSet are applied.
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[]{PortfolioCompoNodeType.INSTANCE});
    }

    /**
     * Returns null when no portfolio is displayed; otherwise it looks up the displayed portfolio
     * in moSet by its single id.
     */
    public ManagedObject getDisplayedPtfMo() {
        if (displayedPtfId != null) {
            return moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, displayedPtfId));
        }
        return null;
    }

    /**
     * Rebuilds the composition key from the last selected node's parent portfolio, begin date and
     * portfolio id; returns null when no node is selected.
     */
    public Key getSelectedChildPtfKey() {
        ManagedObject nodeMo = selectionHandler.getLastSelectedMo(PortfolioCompoNodeType.INSTANCE);
        if (nodeMo == null) {
            return null;
        }
        return KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
                .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, nodeMo.get(PortfolioCompoNodeType.PARENT_PORTF_ID))
                .set(PortfolioHierarchyCompositionType.BEGIN_DATE, nodeMo.get(PortfolioCompoNodeType.BEGIN_DATE))
                .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, nodeMo.get(PortfolioCompoNodeType.PORTF_ID))
                .getKey();
    }

    /**
     * Builds the set that holds every type reachable from the composition table type: typology
     * types are read from the cache, the other linked types are queried, and inner types get their
     * initial objects. Called from the constructor, it relies on ptfSelectionPanel already being
     * assigned.
     */
    @Override
    protected void loadData() {
        ptfSelectionPanel.loadData();
        LinkedTypesProvider linkedTypesProvider =
                LinkedTypesProvider.initialise(PortfolioCompoTableType.INSTANCE).process(BrabetorTypesRepository.get());
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(linkedTypesProvider.getTypoTypes()))
                .addAll(moAccess.runQueries(linkedTypesProvider.getOtherTypeQueries(moAccess)))
                .addAll(linkedTypesProvider.getInnerTypeInitialMos())
                .getMoSet();
    }

    /**
     * The filter area goes on top and the composition area in the centre. The composition area is
     * filled only when refresh runs with a portfolio displayed.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        compositionsPanel.setName("compositionsPanel");
        add(createFilterCompoPanel(), BorderLayout.NORTH);
        add(compositionsPanel, BorderLayout.CENTER);
    }

    /**
     * Builds a new tree for the current state. Creating the hierarchy manager first rebuilds the
     * node objects, so the model, the renderer and the root passed to PtfCompoRenderer all refer
     * to the fresh nodes.
     */
    private JComponent createTreePanel() {
        HierarchyManager hierarchyManager = createHierarchyManager();
        TreeTableModelBuilder builder =
                TableModelBuilderFactory.initTree(PortfolioCompoTableType.INSTANCE, tableModelInstanceProvider, currentModelId, moSet, hierarchyManager,
                        selectionHandler, createModelChangesListener(), moAccess)
                        .setExpandPopupMenu()
                        .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                        .setNodeNameField(new NodeStringifier())
                        .asFixedTree()
                        .setItemRenderer(new PtfCompoRenderer(moSet, rootPtfCompoNodeMo))
                        .setColumnFiltering(tableColumnField -> {
                            // The GIPS approval date column is shown only for composites; a null
                            // column field, or any other column, is always kept.
                            if (tableColumnField != null && PortfolioTableType.GIPS_APPROVAL_DATE.getName().equals(tableColumnField.getName())) {
                                return isComposite;
                            }
                            return true;
                        }).setBeforeAddingColumnFunctor(jMoTreeTableBuilder -> {
                            // These columns are added before the model's own columns. The
                            // index-based sizing further down relies on this order: audit button
                            // at 0, lock icon at 1, begin and end dates at 2 and 3 of the right
                            // table.
                            jMoTreeTableBuilder.addButtonColumn(
                                    ATRResource.getString("Abbreviation.History"),
                                    ATRResource.getString("btn.audit"),
                                    new CompositionAuditActionConverter(moAccess, selectionHandler, moSet, this));
                            jMoTreeTableBuilder.addIconColumn("", descriptionHandler.getName(PortfolioCompoNodeType.IS_LOCKED),
                                    new LockedIconConverter(PortfolioCompoNodeType.IS_LOCKED));
                            jMoTreeTableBuilder.addColumn(PortfolioCompoNodeType.BEGIN_DATE)
                                    .setCurrentColumnAlign(SwingConstants.RIGHT);
                            jMoTreeTableBuilder.addColumn(PortfolioCompoNodeType.END_DATE).setCurrentColumnAlign(SwingConstants.RIGHT);
                            jMoTreeTableBuilder.addColumn(PortfolioCompoNodeType.REASON_IN).setCurrentColumnAlign(SwingConstants.LEFT);
                            jMoTreeTableBuilder.addColumn(PortfolioCompoNodeType.REASON_OUT).setCurrentColumnAlign(SwingConstants.LEFT);
                            // Composite-only columns: the share selection summary, whose cell
                            // click opens a balloon, then the holding source and the AUM
                            // calculation type.
                            if (isComposite) {
                                jMoTreeTableBuilder.addColorColumn(ATRResource.getString("shares"),
                                        new CompositeSharesStringifier(),
                                        new AssociationEditionTablesPanel.BoldGrayRenderer());
                                jMoTreeTableBuilder.setCurrentColumnClickListener(new CompositeSharesColumnClickListener(
                                        this, moSet, descriptionHandler));
                                jMoTreeTableBuilder.addColumn(descriptionHandler.getName(PortfolioCompoNodeType.SOURCE_ID),
                                        new CompositeSharesSourceHoldingStringifier(descriptionHandler));
                                jMoTreeTableBuilder.addColumn(PortfolioCompoNodeType.AUM_CALCULATION_TYPE_ID);
                            }
                        })
                        .addMenuItem(createOpenPtfAction());
        // Lock and unlock are offered as popup menu items only on an editable composite.
        if (isCompositionEditable && isComposite) {
            builder.addMenuItem(createLockAction()).addMenuItem(createUnLockAction());
        }

        jMoTreeTable = builder.getJMoTreeTable();
        // Counts every node object in moSet, root included, against the expansion limit.
        if (moSet.getAll(PortfolioCompoNodeType.INSTANCE).size() < MAXIMUM_ITEM_TO_EXPAND) {
            jMoTreeTable.expandAtLevel(1);
        }
        // Fixes the tree column width, shrinks the two icon columns, pins the two date columns to
        // 80, then sizes the remaining columns from 80.
        TableUtils.resizeColumn(jMoTreeTable.getLeftTable(), 0, 220);
        TableUtils.resizeIconColumn(jMoTreeTable.getRightTable(), 0);
        TableUtils.resizeIconColumn(jMoTreeTable.getRightTable(), 1);
        TableUtils.fixSizeColumn(jMoTreeTable.getRightTable(), 2, 80);
        TableUtils.fixSizeColumn(jMoTreeTable.getRightTable(), 3, 80);
        TableUtils.resizeColumns(jMoTreeTable.getRightTable(), 80);

        JPanel treePanel = new JPanel(new BorderLayout());
        jMoTreeTable.setName("treeTable");
        JToolBar toolBar = jMoTreeTable.getDefaultTreeToolBar();
        toolBar.addSeparator();
        toolBar.add(createOpenPortfolioButton());
        // Opens the languages of the displayed portfolio rather than those of any selected row.
        PortfolioLanguageMoOpenFrameAction openFrameAction = new PortfolioLanguageMoOpenFrameAction(moAccess, null, moSet) {
            public void actionPerformed() {
                showPortfolioLanguageFrame(getDisplayedPtfMo());
            }
        };
        // The button is bound to the PortfolioType selection, which viewPtfCompo force-selects.
        JMoFrameButton openPtfLanguagesBtn = new JMoFrameButton(openFrameAction, PortfolioType.INSTANCE, selectionHandler);
        openPtfLanguagesBtn.setName("editPtfLanguageButton");
        toolBar.add(openPtfLanguagesBtn);
        openPtfLanguagesBtn.setEnabled(displayedPtfId != null);
        // The toolbar gets its own lock and unlock action instances, separate from those in the
        // popup menu.
        if (isCompositionEditable && isComposite) {
            toolBar.add(createLockAction());
            toolBar.add(createUnLockAction());
        }
        treePanel.add(toolBar, BorderLayout.NORTH);
        treePanel.add(jMoTreeTable, BorderLayout.CENTER);
        return treePanel;
    }

    /**
     * Builds the action that opens the portfolio behind the selected node. The repository result
     * is cast to OpenPortfolioFrameAction, so the action registered for PORTF_ID must be of that
     * class. The GIPS setup is applied only for composites, the standard setup always, and the
     * action starts disabled.
     */
    private OpenPortfolioFrameAction createOpenPtfAction() {
        OpenPortfolioFrameAction openPtfAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository
                .getOpenFrameAction(PortfolioCompoNodeType.PORTF_ID, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
        if (isComposite) {
            OpenPortfolioFrameAction.initForGips(openPtfAction, moAccess);
        }
        OpenPortfolioFrameAction.initForStandardPortfolio(openPtfAction, moAccess);
        openPtfAction.setEnabled(false);
        return openPtfAction;
    }

    private CustomAbstractAction createLockAction() {
        return new LockAction(selectionHandler, moSet);
    }

    private CustomAbstractAction createUnLockAction() {
        return new UnLockAction(selectionHandler, moSet);
    }

    /**
     * Toolbar button that opens the selected node's portfolio. Its text is cleared again after
     * each selection, so any text that selection handling sets is removed.
     */
    private JMoFrameButton createOpenPortfolioButton() {
        MoOpenFrameAction action = createOpenPtfAction();
        JMoFrameButton button = new JMoFrameButton(action, PortfolioCompoNodeType.INSTANCE, selectionHandler) {
            @Override
            public void moSelected(ManagedObject mo) {
                super.moSelected(mo);
                setText("");
            }
        };
        button.setName("openPtf");
        button.setText("");
        return button;
    }

    /**
     * Node objects are rebuilt before the manager is made, then linked by ID and PARENT_ID,
     * ordered by PtfCompoTreeTableSorter and rooted at the new root node.
     */
    private HierarchyManager createHierarchyManager() {
        buildPtfCompoNodes();
        return HierarchyManagerBuilder.init(moSet)
                .declare(PortfolioCompoNodeType.ID, PortfolioCompoNodeType.PARENT_ID)
                .registerSorter(PortfolioCompoNodeType.INSTANCE, new PtfCompoTreeTableSorter())
                .get(rootPtfCompoNodeMo);
    }

    /**
     * The date filter panel's state is collected by a visitor into a filter, and NodeMosProvider
     * builds nodes only for compositions that pass it. Resetting the node type replaces every
     * earlier node in moSet with the root plus these nodes.
     */
    private void buildPtfCompoNodes() {
        rootPtfCompoNodeMo = nodeMosProvider.createRootPtfCompoNodeMo(getDisplayedPtfMo());
        List<ManagedObject> allPtfCompoNodeMos = new ArrayList<>();
        allPtfCompoNodeMos.add(rootPtfCompoNodeMo);
        HierarchyCompositionDateFiltersVisitor visitorComposition = new HierarchyCompositionDateFiltersVisitor();
        dateFiltersPanel.visit(visitorComposition);
        allPtfCompoNodeMos.addAll(nodeMosProvider.createNodeMos(visitorComposition.getFilter()));
        moSet.reset(new ObjectType[]{PortfolioCompoNodeType.INSTANCE}, allPtfCompoNodeMos);
    }

    /**
     * Gives the table the current model id and, when the user picks another model, stores it and
     * rebuilds the tree.
     */
    private TableModelChangesListener createModelChangesListener() {
        return new TableModelChangesListener() {

            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            public void newModelSelected(ObjectType tableType, Integer modelId) {
                PtfCompositionsViewPanel.this.currentModelId = modelId;
                refresh();
            }
        };
    }

    /**
     * Grid with the portfolio combo on the first row and the date filters on the second.
     */
    private JPanel createFilterCompoPanel() {
        return GUIGridPanelBuilder.init()
                .add(createPtfComboPanel())
                .newRow()
                .add(createDatesFiltersPanel())
                .getFilledPanel();
    }

    /**
     * With a null id, every listed type is reset to an empty list, which clears the previous
     * portfolio. Otherwise one batch of queries loads the portfolio's compositions and their
     * audits, the disclosure texts joined through the DISCLOSURE_IN and DISCLOSURE_OUT fields, the
     * portfolio and its child portfolios, and its languages. The four GIPS queries become
     * MoQuery.NULL when the panel is not a composite.
     */
    private void reloadAndRefresh(Integer selectedPortfolioId, boolean isEditable) {
        List<ManagedObject> mos = Collections.emptyList();

        if (selectedPortfolioId != null) {
            mos = moAccess.runQueries(
                    moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
                            Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedPortfolioId)).selectAll(),
                    moAccess.startQuery(PortfolioCompositionAuditType.INSTANCE,
                            Constraints.equal(PortfolioCompositionAuditType.PARENT_PTF_ID, selectedPortfolioId)).selectAll(),
                    getPortfolioHierarchyCompositionDetailsMoQuery(selectedPortfolioId),
                    getGipsCompositeMoQuery(selectedPortfolioId),
                    getGipsFirmMoQuery(selectedPortfolioId),
                    getPortfolioShareClassMoQuery(selectedPortfolioId),
                    moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, selectedPortfolioId)).selectAll(),
                    moAccess.startQuery(DisclosureLgType.INSTANCE, Constraints.and(
                            Constraints.equal(DisclosureLgType.DISCLOSURE_ID, PortfolioHierarchyCompositionType.DISCLOSURE_IN),
                            Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedPortfolioId)
                    )).select(DisclosureLgType.DISCLOSURE),
                    moAccess.startQuery(DisclosureLgType.INSTANCE, Constraints.and(
                            Constraints.equal(DisclosureLgType.DISCLOSURE_ID, PortfolioHierarchyCompositionType.DISCLOSURE_OUT),
                            Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedPortfolioId)
                    )).select(DisclosureLgType.DISCLOSURE),
                    moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(
                            Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, PortfolioType.ID),
                            Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedPortfolioId)
                    )).selectAll(),
                    moAccess.startQuery(PortfolioLanguageType.INSTANCE,
                            Constraints.equal(PortfolioLanguageType.PORTF_ID, selectedPortfolioId)).selectAll()
            );
        }
        // Resets these nine types to the query results. The selected portfolio and its child
        // portfolios share the PortfolioType slot, since both queries return that type.
        moSet.reset(new ObjectType[]{PortfolioType.INSTANCE, PortfolioHierarchyCompositionType.INSTANCE,
                PortfolioHierarchyCompositionDetailsType.INSTANCE, GipsCompositeType.INSTANCE,
                GipsFirmType.INSTANCE, PortfolioShareClassType.INSTANCE, PortfolioCompositionAuditType.INSTANCE, DisclosureLgType.INSTANCE, PortfolioLanguageType.INSTANCE}, mos);
        // These fields are set before refresh because createTreePanel reads the displayed id and
        // the editability.
        displayedPtfId = selectedPortfolioId;
        isCompositionEditable = isEditable;
        portfolioSelectionChange.editionIsEnabled(isCompositionEditable);

        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, selectedPortfolioId));
        // The strategic weight is reported as editable according to whether the selected portfolio
        // is of an aggregated type.
        portfolioSelectionChange.strategicWeightIsEditable(TPortfolioTypeType.isAggregated(portfMo));
        refresh();
    }

    /**
     * Per-share composition details of the composite; composites only.
     */
    private MoQuery getPortfolioHierarchyCompositionDetailsMoQuery(Integer compositeId) {
        if (!isComposite) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(PortfolioHierarchyCompositionDetailsType.INSTANCE,
                Constraints.equal(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compositeId)).selectAll();
    }


    /**
     * The composite's GIPS record; composites only.
     */
    private MoQuery getGipsCompositeMoQuery(Integer compositeId) {
        if (!isComposite) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, compositeId)).selectAll();
    }

    /**
     * The GIPS firm reached through the composite's FIRM_ID; composites only.
     */
    private MoQuery getGipsFirmMoQuery(Integer compositeId) {
        if (!isComposite) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.and(
                Constraints.equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
                Constraints.equal(GipsCompositeType.ID, compositeId))).selectAll();
    }

    /**
     * Share classes of every portfolio associated with the composite's firm, limited to five
     * fields; composites only.
     */
    private MoQuery getPortfolioShareClassMoQuery(Integer compositeId) {
        if (!isComposite) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
                Constraints.equal(PortfolioShareClassType.PORTF_ID, GipsFirmAssocType.PORTFOLIO_ID),
                Constraints.equal(GipsFirmAssocType.FIRM_ID, GipsCompositeType.FIRM_ID),
                Constraints.equal(GipsCompositeType.ID, compositeId)))
                .select(PortfolioShareClassType.PSH_CODE)
                .select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.IS_GIPS)
                .select(PortfolioShareClassType.IS_LOM);
    }

    /**
     * Both choice and date changes only call refresh. The nodes are rebuilt from data already in
     * moSet, with no new queries.
     */
    private DateFiltersPanel createDatesFiltersPanel() {
        this.dateFiltersPanel = DateFiltersPanel.initWithLabel(ATRResource.getString("memberships"), isComposite,
                DateFiltersPanel.Choice.NONE, moAccess, isRightReadOnly);
        DateFiltersPanel.OnSelectionFunctor selectionFunctor = this::refresh;
        dateFiltersPanel.setOnSelectionChoiceFunctor(selectionFunctor);
        dateFiltersPanel.setOnSelectionDateFunctor(selectionFunctor);
        dateFiltersPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        return dateFiltersPanel;
    }

    private JPanel createPtfComboPanel() {
        ptfSelectionPanel.createLayout();
        return ptfSelectionPanel;
    }

    /**
     * Drops the old tree and builds a new one only when a portfolio is displayed; the titled
     * border is updated in both cases.
     */
    private void refresh() {
        compositionsPanel.removeAll();
        if (displayedPtfId != null) {
            compositionsPanel.add(createTreePanel(), BorderLayout.CENTER);
        }
        refreshTitleBorder();
        compositionsPanel.updateUI();
    }

    /**
     * The border title comes from the displayed portfolio, which may be null, combined with the
     * date filter state gathered by a visitor.
     */
    private void refreshTitleBorder() {
        ManagedObject displayedPtfMo = getDisplayedPtfMo();
        BorderTitleDateFiltersVisitor borderTitleDateFiltersVisitor = new BorderTitleDateFiltersVisitor(displayedPtfMo);
        dateFiltersPanel.visit(borderTitleDateFiltersVisitor);
        compositionsPanel.setBorder(BorderFactory.createTitledBorder(borderTitleDateFiltersVisitor.getBorderTitle()));
    }

    /**
     * Callback through which the panel reports, after each reload, whether edition and strategic
     * weight editing should be enabled.
     */
    public interface PortfolioSelectionChange {
        void editionIsEnabled(boolean enabled);
        void strategicWeightIsEditable(boolean editable);
    }

    /**
     * Labels tree nodes with their NAME field, giving an empty string for a null node or an empty
     * name.
     */
    private static class NodeStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject ptfMo, ReadOnlyMoSet moSet) {
            if (ptfMo == null) {
                return "";
            }
            String ptfName = ptfMo.get(PortfolioCompoNodeType.NAME);
            if (!StringUtils.isEmptyString(ptfName)) {
                return ptfName;
            }
            return "";
        }
    }

    /**
     * Audit button column for composition nodes; the composition key is rebuilt from the displayed
     * portfolio and the node.
     */
    private class CompositionAuditActionConverter extends AuditActionConverter {

        private CompositionAuditActionConverter(MoAccess moAccess,
                                                MoSelectionHandler selectionHandler,
                                                MoSet moSet,
                                                Component parent) {
            super(moAccess, selectionHandler, moSet, parent);
        }

        /**
         * Only nodes with a PARENT_ID get an audit button, so a node without one shows none.
         */
        public boolean hasAction(ManagedObject compoMo) {
            Integer parentId = compoMo.get(PortfolioCompoNodeType.PARENT_ID);
            return parentId != null;
        }

        /**
         * Looks for audit objects already loaded by reloadAndRefresh. The displayed portfolio is
         * always used as the parent, matched together with the node's portfolio id and begin date.
         */
        public boolean hasAudit(ManagedObject compoNodeMo) {
            AndFilter filter = new AndFilter(new MoFilter[]{
                    new MoFieldFilter(PortfolioCompositionAuditType.PARENT_PTF_ID, displayedPtfId),
                    new MoFieldFilter(PortfolioCompositionAuditType.CHILD_PTF_ID, compoNodeMo.get(PortfolioCompoNodeType.PORTF_ID)),
                    new MoFieldFilter(PortfolioCompositionAuditType.BEGIN_DATE, compoNodeMo.get(PortfolioCompoNodeType.BEGIN_DATE))
            });
            return !moSet.getAll(PortfolioCompositionAuditType.INSTANCE, filter).isEmpty();
        }

        /**
         * The busy cursor is switched off in finally, so it is restored even if building or
         * showing the dialog throws.
         */
        public void process(ManagedObject compoNodeMo) {
            if (compoNodeMo == null) {
                return;
            }
            GUIUtils.busyOn(PtfCompositionsViewPanel.this);
            try {
                Key compoKey = KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
                        .set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, displayedPtfId)
                        .set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, compoNodeMo.get(PortfolioCompoNodeType.PORTF_ID))
                        .set(PortfolioHierarchyCompositionType.BEGIN_DATE, compoNodeMo.get(PortfolioCompoNodeType.BEGIN_DATE))
                        .getKey();
                DefaultAuditPanel auditPanel = DefaultAuditPanel.Builder.initWithKey(PtfCompositionsViewPanel.this.moAccess,
                        PtfCompositionsViewPanel.this.selectionHandler, compoKey).get();
                new DefaultAuditDialog(compoKey, auditPanel, PtfCompositionsViewPanel.this, moSet).setVisible(true);
            } finally {
                GUIUtils.busyOff(PtfCompositionsViewPanel.this);
            }
        }
    }

    /**
     * Share selection summary for a composite member: empty for a member that is itself a GIPS
     * composite, the "default" text when no detail rows exist for that composition, and the
     * "selected" text otherwise.
     */
    private static class CompositeSharesStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject compoNodeMo, ReadOnlyMoSet moSet) {
            ManagedObject portfolioMo = MoLinkUtils.findTargetMo(compoNodeMo, PortfolioCompoNodeType.PORTF_ID, moSet);
            if (TPortfolioTypeType.isGipsComposite(portfolioMo)) {
                return "";
            }
            MoList compositionDetailsMos = getCompositionDetailsMos(compoNodeMo, moSet);
            if (compositionDetailsMos.isEmpty()) {
                return ATRResource.getString("default");
            } else {
                return ATRResource.getString("selected");
            }
        }
    }

    /**
     * Holding source of a composite member: empty for a member that is itself a GIPS composite. A
     * SOURCE_ID set on the node wins. Otherwise the member portfolio's LOM source holding is shown
     * when the parent composite belongs to a LOM firm, else its standard source holding.
     */
    private static class CompositeSharesSourceHoldingStringifier implements MoStringifier {

        private final MoDescriptionHandler descriptionHandler;

        private CompositeSharesSourceHoldingStringifier(MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
        }

        @Override
        public String toString(ManagedObject compoNodeMo, ReadOnlyMoSet moSet) {
            ManagedObject portfolioMo = MoLinkUtils.findTargetMo(compoNodeMo, PortfolioCompoNodeType.PORTF_ID, moSet);
            if (TPortfolioTypeType.isGipsComposite(portfolioMo)) {
                return "";
            }
            if (compoNodeMo.get(PortfolioCompoNodeType.SOURCE_ID) == null) {
                ManagedObject compositeMo = MoLinkUtils
                        .findTargetMo(compoNodeMo, PortfolioCompoNodeType.PARENT_PORTF_ID, GipsCompositeType.INSTANCE, moSet);
                if (TCompositeFirmTypeType.isInLomFirm(compositeMo, moSet)) {
                    return descriptionHandler.getStringifier(PortfolioType.LOM_SOURCE_HOLDING_ID).toString(portfolioMo, moSet);
                } else {
                    return descriptionHandler.getStringifier(PortfolioType.SOURCE_HOLDING_ID).toString(portfolioMo, moSet);
                }
            }
            return descriptionHandler.getStringifier(PortfolioCompoNodeType.SOURCE_ID).toString(compoNodeMo, moSet);
        }
    }

    /**
     * Opens a balloon listing a member's share details. Only one balloon is kept open: every click
     * closes the previous one first, even a click on a GIPS composite row, which then opens
     * nothing.
     */
    private static class CompositeSharesColumnClickListener extends ColumnMouseListenerAdapter {
        private final PtfCompositionsViewPanel parent;
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        /**
         * The currently open balloon, or null when none is shown.
         */
        private BalloonTip balloonTip = null;

        private CompositeSharesColumnClickListener(PtfCompositionsViewPanel parent,
                                                   MoSet moSet,
                                                   MoDescriptionHandler descriptionHandler) {
            this.parent = parent;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
        }

        public void click(ManagedObject compoNodeMo, MouseEvent mouseEvent) {
            if (balloonTip != null) {
                balloonTip.closeBalloon();
                balloonTip = null;
            }

            ManagedObject portfolioMo = MoLinkUtils.findTargetMo(compoNodeMo, PortfolioCompoNodeType.PORTF_ID, moSet);
            if (TPortfolioTypeType.isGipsComposite(portfolioMo)) {
                return;
            }
            balloonTip = BalloonTipBuilder.init((JComponent) mouseEvent.getSource())
                    .withContentComponent(new CompositeSharesPanel(compoNodeMo, moSet, descriptionHandler))
                    .withContentSelection()
                    .withLocationPoint(getBalloonPosition(mouseEvent))
                    .buildAndAttachBalloon();
        }

        /**
         * Converts the click to coordinates relative to the panel's screen origin. For example, a
         * panel at (100, 50) and a click at (340, 210) give (240, 160). The panel must be showing
         * on screen for its location to be read.
         */
        private Point getBalloonPosition(MouseEvent mouseEvent) {
            int mainPanelX = parent.getLocationOnScreen().x;
            int mainPanelY = parent.getLocationOnScreen().y;

            int mouseX = mouseEvent.getLocationOnScreen().x;
            int mouseY = mouseEvent.getLocationOnScreen().y;

            return new Point(mouseX - mainPanelX, mouseY - mainPanelY);
        }
    }

    /**
     * Detail rows of one composition, matched on the node's parent portfolio, child portfolio and
     * begin date; an empty list means no per-share selection was made.
     */
    static MoList getCompositionDetailsMos(ManagedObject compoNodeMo, ReadOnlyMoSet moSet) {
        return moSet.getAll(PortfolioHierarchyCompositionDetailsType.INSTANCE, new AndFilter(new MoFilter[]{
                new MoFieldFilter(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, compoNodeMo.get(PortfolioCompoNodeType.PARENT_PORTF_ID)),
                new MoFieldFilter(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, compoNodeMo.get(PortfolioCompoNodeType.PORTF_ID)),
                new MoFieldFilter(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, compoNodeMo.get(PortfolioCompoNodeType.BEGIN_DATE))
        }));
    }
}
