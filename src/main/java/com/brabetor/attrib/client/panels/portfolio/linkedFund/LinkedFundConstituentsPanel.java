/*
 * Shows and edits the composition rows of one linked-fund portfolio in a table. It also offers a
 * filter combo to pick the fund, a toolbar and popup menu with new, edit, delete and open actions,
 * and an editor for the share class cut-off date. Every widget, action and listener works on one
 * MoSet and one MoSelectionHandler, so edits made anywhere land in the same set that commit()
 * sends through MoAccess. The constructor's call order matters: the set is filled before widgets
 * are built from it, and the combos must exist before defaults and enabling are applied. Outside
 * creation mode, saving goes through an impact dialog and can delete linked-fund values when the
 * earliest constituent start moves later.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.actions.DeleteConstituentAction;
import com.brabetor.attrib.client.panels.portfolio.linkedFund.actions.EditConstituentAction;
import com.brabetor.attrib.client.panels.portfolio.linkedFund.actions.NewConstituentAction;
import com.brabetor.attrib.client.panels.portfolio.linkedFund.impact.LinkedFundConstituentsImpactEntitiesRetriever;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.entities.EntityTypeProvider;
import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.client.actions.entities.OpenEntityValuationAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.icons.EntityTypeIconConverter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.datamgt.operations.linkedfund.DeleteLinkedFundValuesContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class LinkedFundConstituentsPanel extends AbstractJMoPanel {

    private final static Constraint PORTFOLIO_CONSTRAINT = PortfolioConstraints.getAllNonCompositePortfolios();
    private final static Constraint BENCHMARK_CONTRAINT = BenchmarkConstraints.get();
    /**
     * Compares the composite index ID with -1; it is the base filter for indexes, and
     * refreshAuthorizedEntities adds a per-tech-entity condition to it.
     */
    private final static Constraint INDEX_CONSTRAINT = Constraints.strictlyGreaterThan(new ValueOperand(Integer.valueOf(-1), CompositeIndexType.ID));

    /**
     * Null means no fund is chosen yet; getLinkedFundCompoQuery then yields MoQuery.NULL. The view
     * button overwrites it, so it is not final.
     */
    private Integer selectedLinkedFundId;
    /**
     * Filled from the constructor's isLinkedFundCompositionModificationMode argument; when true,
     * commit applies changes directly and skips the impact dialog and the value deletion.
     */
    private final boolean isLinkedFundCreationMode;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * The single set that the table, editors, actions and listeners all read and write; it is
     * created once in loadData and later refreshed one type at a time with reset.
     */
    private MoSet moSet;
    private JMoTable constituentsTable;
    /**
     * Decides whether the filter panel is visible and is passed on to NewConstituentAction; the
     * combo is built even when the panel is hidden.
     */
    private boolean isDisplayLinkedFundFilter = false;
    private JMoFilterableCombo linkedFundFiltredComboBox;
    private JMoEditorFactory editorFactory;
    private JMoDateComboBox cutOffDateComboBox;

    /**
     * Order is required: loadData fills moSet, createLayout builds editorFactory and every widget
     * from it, initDefaultValues needs the filter combo, and initListeners hooks the set once it
     * exists.
     */
    public LinkedFundConstituentsPanel(Integer selectedLinkedFundId, boolean isDisplayLinkedFundFilter,
                                       boolean isLinkedFundCompositionModificationMode, MoAccess moAccess, boolean isRightReadOnly) {
        this.selectedLinkedFundId = selectedLinkedFundId;
        this.isDisplayLinkedFundFilter = isDisplayLinkedFundFilter;
        this.isLinkedFundCreationMode = isLinkedFundCompositionModificationMode;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        createLayout();
        initDefaultValues();
        initListeners();
        setName("linkedFundConstituentsPanel");
        // Done last because cutOffDateComboBox is only created inside the toolbar builder reached
        // from createLayout.
        this.cutOffDateComboBox.setEnabled(!isRightReadOnly);
    }

    /**
     * Hands back the panel's own moSet reference, so changes made through it count toward
     * isModified and commit.
     */
    protected MoSet getMoSet() {
        return moSet;
    }

    /**
     * Merges the cached typology types with the results of six queries into one set. When no fund
     * is selected, the composition query is MoQuery.NULL and the table starts empty.
     */
    @Override
    protected void loadData() {
        moSet = MoSetBuilder
                .init()
                .addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        getLinkedFundCompoQuery(),
                        getPortfolioShareClassQuery(PORTFOLIO_CONSTRAINT),
                        getPortfolioQuery(PORTFOLIO_CONSTRAINT),
                        getShareSourceHoldingQuery(PORTFOLIO_CONSTRAINT),
                        getBenchmarkQuery(BENCHMARK_CONTRAINT),
                        getCompositeIndexQuery(INDEX_CONSTRAINT)
                )).getMoSet();
    }

    /**
     * Narrows the portfolio, share class, share source holding, benchmark and index lists to what
     * the given tech entity may use, then redraws the table. Compositions and typologies are left
     * untouched. The codes 1, 2 and 4 are the association entity type IDs that the code pairs with
     * portfolio, benchmark and index fields. Share classes and source holdings reuse the portfolio
     * constraint because their queries join on PortfolioType.ID.
     */
    public void refreshAuthorizedEntities(Integer techEntityId) {
        Constraint portfolioConstraint = Constraints.and(PORTFOLIO_CONSTRAINT, createTechEntityConstraint(techEntityId, 1, PortfolioType.ID, PortfolioType.TECH_ENTITY_ID));
        Constraint benchmarkConstraint = Constraints.and(BENCHMARK_CONTRAINT, createTechEntityConstraint(techEntityId, 2, BenchmarkType.BENCH_ID, BenchmarkType.TECH_ENTITY_ID));
        Constraint indexConstraint = Constraints.and(INDEX_CONSTRAINT, createTechEntityConstraint(techEntityId, 4, CompositeIndexType.ID, CompositeIndexType.TECH_ENTITY_ID));
        moSet.reset(PortfolioType.INSTANCE, getPortfolioQuery(portfolioConstraint).execute());
        moSet.reset(PortfolioShareClassType.INSTANCE, getPortfolioShareClassQuery(portfolioConstraint).execute());
        moSet.reset(ShareSourceHoldingType.INSTANCE, getShareSourceHoldingQuery(portfolioConstraint).execute());
        moSet.reset(BenchmarkType.INSTANCE, getBenchmarkQuery(benchmarkConstraint).execute());
        moSet.reset(CompositeIndexType.INSTANCE, getCompositeIndexQuery(indexConstraint).execute());
        constituentsTable.refresh();
    }

    /**
     * True as soon as the shared set holds any unsaved change, whichever widget or action made it.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Returns false without touching the database when nothing changed; otherwise it returns the
     * result of the save path taken.
     */
    public boolean commit() {
        if (!isModified()) {
            return false;
        }
        if (isLinkedFundCreationMode) {
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
        // The lambda reads the earliest begin date from the database before applyChanges, so
        // onSave can compare the stored state before and after the save.
        return ResultImpactTriggerDialog
                .init(moAccess, this, () -> {
                            Date initialFirstConstituentBeginDate = getFirstConstituentBeginDate();
                            return moAccess.applyChanges(moSet, new AuditCommentFunctor() {

                                // Nothing is deleted when the user leaves without saving.
                                public void onCancelWithoutSaving() {
                                }

                                // Runs after a save and may delete linked-fund values if the first
                                // constituent now starts later.
                                public void onSave() {
                                    deleteLinkedFundNAVBetweenCutOffDateAndFirstConstituent(initialFirstConstituentBeginDate);
                                }
                            });
                        },
                        IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
                .withImpactEntitiesRetriever(new LinkedFundConstituentsImpactEntitiesRetriever(selectedLinkedFundId, moSet))
                .showDialog(false);
    }

    /**
     * editorFactory must exist before both panels are built, because the filter combo, view button
     * and cut-off date editor all come from it.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        add(createFilterPanel(), BorderLayout.NORTH);
        add(createConstituentsTablePanel(), BorderLayout.CENTER);
    }

    /**
     * With no fund given, the combo and share class selection stay empty. Otherwise the fund is
     * selected in the combo and its share class is selected, which gives the cut-off date editor
     * its object.
     */
    private void initDefaultValues() {
        if (selectedLinkedFundId == null) {
            return;
        }
        linkedFundFiltredComboBox.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, selectedLinkedFundId)));
        selectPortfolioShare();
    }

    /**
     * Any edit of the share class cut-off date redraws the table, so the warning icons are
     * recomputed at once; other share class fields are ignored.
     */
    private void initListeners() {
        moSet.addUpdateChangeListener(PortfolioShareClassType.INSTANCE, (mo, field, value) -> {
            if (PortfolioShareClassType.LKF_CUT_OFF_DATE.equals(field)) {
                refresh();
            }
        });
    }

    /**
     * Takes the first share class found for the fund. If there is none, it clears the share class
     * selection so the cut-off date editor does not keep the previous fund's share class.
     */
    private void selectPortfolioShare() {
        ManagedObject portfolioShareMo = moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, selectedLinkedFundId).getFirstOrNull();
        if (portfolioShareMo != null) {
            selectionHandler.forceSelect(portfolioShareMo);
        } else {
            selectionHandler.clearSelection(PortfolioShareClassType.INSTANCE);
        }
    }

    /**
     * The combo lists only portfolios whose PORTFOLIO_TYPE is 3.
     */
    private JPanel createFilterPanel() {
        this.linkedFundFiltredComboBox = PortfolioComboBoxBuilder
                .init(editorFactory)
                .withMoFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 3))
                .withoutIconProvider()
                .withName("linkedFundFiltredComboBox")
                .get();
        JMoButton viewPortfolioConstituentsButton = editorFactory.getJMoButton(JMoButtonBuilder
                .initWithObjectType(PortfolioType.INSTANCE)
                .withSelectionHandler(selectionHandler)
                .withActionFunctor(selectedItem -> {
                    // Order matters: the new ID must be stored before selectPortfolioShare and
                    // getLinkedFundCompoQuery run, since both read selectedLinkedFundId.
                    ManagedObject portfolioMo = selectedItem;
                    selectedLinkedFundId = portfolioMo.get(PortfolioType.ID);
                    selectPortfolioShare();
                    // Only the composition rows are reloaded for the chosen fund; portfolios,
                    // share classes and other lists stay as loaded.
                    moSet.reset(LinkedFundCompoType.INSTANCE, getLinkedFundCompoQuery().execute());
                    constituentsTable.refresh();
                })
                .withIcon(IconsResource.getImageIcon("preview.icon"))
                .withLabel(ATRResource.getString("button.View"))
                .withName("viewPortfolioConstituentsButton"));
        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(LinkedFundCompoType.LINKED_FUND_ID), linkedFundFiltredComboBox)
                .add(GUIGridPanelBuilder.initAnchorRight().add(viewPortfolioConstituentsButton).getFilledPanel())
                .getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Hidden rather than skipped, because initDefaultValues and the view logic still use the
        // combo.
        filterPanel.setVisible(isDisplayLinkedFundFilter);
        filterPanel.setName("filterPanel");
        return filterPanel;
    }

    /**
     * Column order is cut-off icon (0), entity type icon (1), name (2), source holding (3), begin
     * date (4), end date (5); the resize calls below depend on these indexes. Every column except
     * the cut-off icon gets a double-click listener that opens the edit dialog for the clicked
     * field. Rows are sorted by begin date by default.
     */
    private JPanel createConstituentsTablePanel() {
        // One functor is shared by the mouse listeners and the actions, so each of them redraws
        // the same table.
        RefreshFunctor refreshFunctor = this::refresh;
        constituentsTable = JMoTableBuilder
                .init(LinkedFundCompoType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addIconColumn("", new CutOffDateIconConverter())
                .addIconColumn("", new EntityTypeIconConverter(LinkedFundCompoType.ENTITY_TYPE_ID, descriptionHandler))
                .addCurrentColumnMouseListener(new ConstituentsTableMouseListener(LinkedFundCompoType.ENTITY_TYPE_ID, refreshFunctor, this, moSet, moAccess))
                .addColumn(ATRResource.getString("name"), LinkedFundCompoType.ENTITY_ID).setCurrentColumnAlign(SwingConstants.LEFT)
                .addCurrentColumnMouseListener(new ConstituentsTableMouseListener(LinkedFundCompoType.ENTITY_ID, refreshFunctor, this, moSet, moAccess))
                .addColumn(LinkedFundCompoType.SOURCE_HOLDING_ID)
                .addCurrentColumnMouseListener(new ConstituentsTableMouseListener(LinkedFundCompoType.SOURCE_HOLDING_ID, refreshFunctor, this, moSet, moAccess))
                .addColumn(LinkedFundCompoType.BEGIN_DATE).setDefaultSorted()
                .addCurrentColumnMouseListener(new ConstituentsTableMouseListener(LinkedFundCompoType.BEGIN_DATE, refreshFunctor, this, moSet, moAccess))
                .addColumn(LinkedFundCompoType.END_DATE)
                .addCurrentColumnMouseListener(new ConstituentsTableMouseListener(LinkedFundCompoType.END_DATE, refreshFunctor, this, moSet, moAccess))
                .setScrollable(true)
                .getTable();
        constituentsTable.setName("constituentsTable");
        constituentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableUtils.resizeIconColumn(constituentsTable, 0);
        TableUtils.resizeIconColumn(constituentsTable, 1);
        TableUtils.resizeColumn(constituentsTable, 2, 250);
        TableUtils.resizeColumn(constituentsTable, 3, 100);
        TableUtils.fixSizeColumn(constituentsTable, 4, 80);
        TableUtils.fixSizeColumn(constituentsTable, 5, 80);
        JPanel panel = new JPanel(new BorderLayout());
        // The toolbar is built after the table exists, because its popup menu is attached to
        // constituentsTable.
        panel.add(createDefinitionTableToolbarAndPopupMenu(refreshFunctor), BorderLayout.NORTH);
        panel.add(new JScrollPane(constituentsTable), BorderLayout.CENTER);
        return panel;
    }

    private void refresh() {
        constituentsTable.refresh();
    }

    private JToolBar createDefinitionTableToolbarAndPopupMenu(RefreshFunctor refreshFunctor) {
        JToolBar toolBar = new JToolBar();
        NewConstituentAction newConstituentAction = new NewConstituentAction(selectionHandler, moSet, moAccess, this, refreshFunctor,
                () -> {
                    if (selectedLinkedFundId == null) {
                        return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE).get(PortfolioType.ID);
                    }
                    return selectedLinkedFundId;
                },
                isRightReadOnly, isDisplayLinkedFundFilter);

        EditConstituentAction editConstituentAction = new EditConstituentAction(this, selectionHandler, moSet, moAccess, refreshFunctor, isRightReadOnly);

        DeleteConstituentAction deleteConstituentAction = new DeleteConstituentAction(selectionHandler, moSet, isRightReadOnly);

        OpenEntityActionBuilder.OpenEntityAction openEntityAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler, LinkedFundCompoType.INSTANCE, moAccess)
                .withEntityTypeField(LinkedFundCompoType.ENTITY_TYPE_ID)
                .withEntityIdField(LinkedFundCompoType.ENTITY_ID)
                .get();

        OpenEntityValuationAction openEntityValuationAction = new OpenEntityValuationAction(
                moSet, selectionHandler, LinkedFundCompoType.INSTANCE, LinkedFundCompoType.ENTITY_TYPE_ID,
                LinkedFundCompoType.ENTITY_ID, moAccess, OpenEntityValuationAction.ValuationDateProvider.NULL);

        toolBar.add(newConstituentAction).setName("newConstituentAction");
        toolBar.add(editConstituentAction).setName("editConstituentAction");
        toolBar.add(deleteConstituentAction).setName("deleteConstituentAction");
        toolBar.addSeparator();
        JButton openEntityButton = toolBar.add(openEntityAction);
        openEntityButton.setName("openEntityButton");
        // Starts hidden and only appears once a composition row is selected.
        openEntityButton.setVisible(false);
        selectionHandler.addListener(LinkedFundCompoType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject resultMo) {
                boolean isVisible;
                if (resultMo == null) {
                    isVisible = false;
                } else {
                    Integer entityTypeId = resultMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
                    // The button shows for any entity type ID other than -1 and 96. The menu item
                    // and valuation entries instead use initEntityShortcutButton, which needs an
                    // exact type match.
                    isVisible = !IntegerUtils.equals(Integer.valueOf(-1), entityTypeId) && !IntegerUtils.equals(Integer.valueOf(96), entityTypeId);
                }
                openEntityButton.setVisible(isVisible);
            }
        });
        JButton openEntityValuationButton = toolBar.add(openEntityValuationAction);
        initEntityShortcutButton(openEntityValuationButton, "openEntityValuationButton", openEntityValuationAction);
        toolBar.addSeparator();
        // The editor is bound through the selection handler to the selected share class's
        // LKF_CUT_OFF_DATE, so selectPortfolioShare decides which share class it edits.
        cutOffDateComboBox = editorFactory.getJMoDateComboBox(PortfolioShareClassType.LKF_CUT_OFF_DATE, moSet, selectionHandler);
        cutOffDateComboBox.setName("lkfCutOffDate");
        toolBar.add(GUIGridPanelBuilder
                .init()
                .add(editorFactory.getLabel(PortfolioShareClassType.LKF_CUT_OFF_DATE))
                .add(cutOffDateComboBox).getFilledPanel());

        // The popup starts from the default table menu plus Excel export, then adds delete, edit
        // and the open entries; creating a row is only offered on the toolbar.
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(constituentsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(constituentsTable, popupMenu, moSet);

        popupMenu.addSeparator();
        popupMenu.addAction(deleteConstituentAction);
        popupMenu.addAction(editConstituentAction);
        popupMenu.addSeparator();

        JMenuItem openEntityMenuItem = popupMenu.addAction(openEntityAction);
        initEntityShortcutButton(openEntityMenuItem, "openEntityMenuItem", openEntityAction);

        JMenuItem openEntityValuationMenuItem = popupMenu.addAction(openEntityValuationAction);
        initEntityShortcutButton(openEntityValuationMenuItem, "openEntityValuationMenuItem", openEntityValuationAction);

        constituentsTable.setPopupMenu(popupMenu);

        return toolBar;
    }

    /**
     * Starts hidden. A selection listener shows the control only when the selected row's entity
     * type field equals the action's own entity type, and hides it on any other row or when the
     * selection is cleared. The panel is repainted only when the control is shown.
     */
    private void initEntityShortcutButton(final AbstractButton button, String buttonName, EntityTypeProvider entityProvider) {
        button.setName(buttonName);
        button.setVisible(false);
        button.setEnabled(true);
        selectionHandler.addListener(LinkedFundCompoType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject resultMo) {
                if (resultMo != null && IntegerUtils.equals(entityProvider.getEntityType(), resultMo.get(entityProvider.getEntityTypeField()))) {
                    button.setVisible(true);
                    LinkedFundConstituentsPanel.this.repaint();
                } else {
                    button.setVisible(false);
                }

            }
        });
    }

    /**
     * Joins share source holding to share class to portfolio, so the portfolio constraint also
     * filters holdings. It also compares PORTF_SHARE_ID with -1, as the share class query does.
     */
    private MoQuery getShareSourceHoldingQuery(Constraint portfolioConstraint) {
        return moAccess.startQuery(ShareSourceHoldingType.INSTANCE,
                Constraints.and(
                        Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID),
                        Constraints.strictlyGreaterThan(new ValueOperand(Integer.valueOf(-1), PortfolioShareClassType.PORTF_SHARE_ID)),
                        Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                        portfolioConstraint
                )).selectAll();
    }

    /**
     * Only name and code are requested, enough for combos and name columns.
     */
    private MoQuery getPortfolioQuery(Constraint portfolioConstraint) {
        return moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE);
    }

    /**
     * Reads every field of the selected fund's composition rows and returns MoQuery.NULL when no
     * fund is set.
     */
    private MoQuery getLinkedFundCompoQuery() {
        if (selectedLinkedFundId == null) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(LinkedFundCompoType.INSTANCE,
                Constraints.equal(LinkedFundCompoType.LINKED_FUND_ID, selectedLinkedFundId)
        ).selectAll();
    }

    /**
     * PORTF_ID is needed by selectPortfolioShare's lookup, and LKF_CUT_OFF_DATE feeds the cut-off
     * editor and the warning icons.
     */
    private MoQuery getPortfolioShareClassQuery(Constraint portfolioConstraint) {
        return moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                Constraints.and(
                        Constraints.strictlyGreaterThan(new ValueOperand(Integer.valueOf(-1), PortfolioShareClassType.PORTF_SHARE_ID)),
                        Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                        portfolioConstraint
                ))
                .select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PSH_CODE)
                .select(PortfolioShareClassType.LKF_CUT_OFF_DATE);
    }

    private MoQuery getCompositeIndexQuery(Constraint indexConstraint) {
        return moAccess.startQuery(CompositeIndexType.INSTANCE, indexConstraint)
                .select(CompositeIndexType.INDEX_NAME)
                .select(CompositeIndexType.INDEX_CODE);
    }

    private MoQuery getBenchmarkQuery(Constraint benchmarkContraint) {
        return moAccess.startQuery(BenchmarkType.INSTANCE, benchmarkContraint)
                .select(BenchmarkType.BENCH_NAME)
                .select(BenchmarkType.BENCH_CODE);
    }

    /**
     * Returns NULL_CONSTRAINT, meaning no extra filter, unless the session's tech entity is the
     * secured one and the target tech entity is group based. In that case it collects the target's
     * groups, then the group associations of the given entity type, and allows IDs among those or
     * rows owned by the shared tech entity. Example: tech entity 7 with groups 10 and 11, whose
     * type-1 associations hold entity IDs 100 and 101, yields portfolio ID in (100, 101) or tech
     * entity equal to the shared one.
     */
    private Constraint createTechEntityConstraint(Integer techEntityId, int entityTypeId, IntegerField entityIdField, LinkField entityTechField) {
        if (!TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(moAccess.getTechEntityId())) {
            return Constraint.NULL_CONSTRAINT;
        }
        if (TechEntityType.isGroupBased(moSet.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, techEntityId)))) {
            Set<Integer> entityGroupIds = moSet.getAll(EntityGroupType.INSTANCE, new InMoFilter(EntityGroupType.TECH_ENTITY_ID, new Object[]{techEntityId})).getUniqueValues(EntityGroupType.ID);
            MoList assocMos = moSet.getAll(EntityGroupAssocType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(EntityGroupAssocType.ENTITY_TYPE_ID, Integer.valueOf(entityTypeId)),
                            new InMoFilter(EntityGroupAssocType.GROUP_ID, entityGroupIds)
                    ));
            return Constraints.or(Constraints.in(entityIdField, MoUtils.getValues(assocMos, EntityGroupAssocType.ENTITY_ID)),
                    Constraints.equal(entityTechField, TechEntityType.BRABETOR_SHARED_ENTITY_ID));
        }
        return Constraint.NULL_CONSTRAINT;
    }

    /**
     * Runs only when the earliest begin date moved later. Values are deleted from the new first
     * date, with any error shown in a dialog. Example: if the first constituent started on day 10
     * before the save and on day 15 after it, the operation runs with day 15; an unchanged or
     * earlier start does nothing.
     */
    private void deleteLinkedFundNAVBetweenCutOffDateAndFirstConstituent(Date initialFirstBeginDate) {
        Date newFirstBeginDate = getFirstConstituentBeginDate();
        if (DateUtils.isBefore(initialFirstBeginDate, newFirstBeginDate)) {
            DeleteLinkedFundValuesContext context = new DeleteLinkedFundValuesContext(selectedLinkedFundId, newFirstBeginDate,
                    new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
        }
    }

    /**
     * Queries the database rather than moSet, so it reflects stored rows and not pending edits.
     * Rows are sorted ascending by begin date, and it returns null when the fund has no
     * composition rows.
     */
    private Date getFirstConstituentBeginDate() {
        MoList allCompos = moAccess.startQuery(LinkedFundCompoType.INSTANCE, Constraints.equal(LinkedFundCompoType.LINKED_FUND_ID, selectedLinkedFundId))
                .selectAll()
                .execute();
        allCompos = allCompos.sort(MoSorter
                .initWithField(LinkedFundCompoType.BEGIN_DATE)
                .withSortingType(SortingType.ASCENDING));
        if (allCompos.isNotEmpty()) {
            return allCompos.getFirstOrNull().get(LinkedFundCompoType.BEGIN_DATE);
        }
        return null;
    }

    /**
     * Static, so it receives the panel, set and access objects it needs through its constructor;
     * each instance is tied to one table column through field.
     */
    private static class ConstituentsTableMouseListener extends ColumnMouseListenerAdapter {

        private final Field field;
        private final RefreshFunctor refreshFunctor;
        private final LinkedFundConstituentsPanel mainPanel;
        private final MoSet moSet;
        private final MoAccess moAccess;

        private ConstituentsTableMouseListener(Field field, RefreshFunctor refreshFunctor, LinkedFundConstituentsPanel mainPanel, MoSet moSet,
                                               MoAccess moAccess) {
            this.field = field;
            this.refreshFunctor = refreshFunctor;
            this.mainPanel = mainPanel;
            this.moSet = moSet;
            this.moAccess = moAccess;
        }

        @Override
        public void doubleClicked(ManagedObject linkedFundCompoMo) {
            // Opens the edit dialog for the clicked row; the clicked column's field and the shared
            // refresh functor are passed along.
            EntityConstituentPanel
                    .initForEdition(linkedFundCompoMo, moSet, moAccess)
                    .showDialog(mainPanel, refreshFunctor, field);
        }

    }

    /**
     * An inner class because it reads the panel's cutOffDateComboBox on every call.
     */
    private class CutOffDateIconConverter implements IconConverter {

        @Override
        public ImageIcon toIcon(ManagedObject linkedFundCompoMo) {
            // A null icon leaves the cell empty for rows that are not flagged.
            if (isBeforeCutOffDate(linkedFundCompoMo)) {
                return IconsResource.getImageIcon("warning.icon");
            }
            return null;
        }

        public MoStringifier getStringifier() {
            return (linkedFundCompoMo, moSet) -> {
                // Applies the same rule as the icon so the text matches the warning. It guards
                // against a null row before checking the date.
                if (linkedFundCompoMo != null && isBeforeCutOffDate(linkedFundCompoMo)) {
                    return ATRResource.getString("linkedFund.constituents.cutOffDate");
                }
                return null;
            };
        }

        /**
         * Uses the combo's current date rather than the stored value, so an uncommitted edit
         * already changes the flags. With no cut-off date no row is flagged; a begin date of day
         * 15 with a cut-off of day 20 is flagged.
         */
        private boolean isBeforeCutOffDate(ManagedObject linkedFundCompoMo) {
            Date beginDate = linkedFundCompoMo.get(LinkedFundCompoType.BEGIN_DATE);
            Date cutOffDate = cutOffDateComboBox.getDate();
            return cutOffDate != null && DateUtils.isBefore(beginDate, cutOffDate);
        }
    }
}
