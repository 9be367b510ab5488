/*
 * Builds a Swing panel that shows portfolio-related lines as a tree table, with date,
 * approval-status and last-user columns and a validate/reject section above the tree. The
 * constructor wires a shared MoPanelContext, which holds the global MoSet, selection handler and
 * access. It also creates a local MoSet, built by the DateManagementStrategy, that holds only the
 * lines shown and edited. Every refresh goes through the RefreshTableFunctor. It pushes local
 * changes into the global set, reloads validation states and portfolios, rebuilds the lines and
 * their links to an invisible root, then resets the hierarchy and redraws. Commit applies the
 * local changes once more and hands them to the strategy.
 */
package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.datamgt.dates.AbstractLinesBuilder;
import com.brabetor.client.datamgt.dates.DateManagementStrategy;
import com.brabetor.client.datamgt.dates.RefreshTableFunctor;
import com.brabetor.client.datamgt.dates.SelectedEntities;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PortfolioMultiLevelControlsPanel extends AbstractJMoPanel {

    /**
     * Shared context: global MoSet, access, selection and description handlers, and the read-only
     * flag given to the constructor.
     */
    private final MoPanelContext moPanelContext;
    /**
     * Created by the strategy in loadData; supplies the line object type and the id, parent,
     * entity, entity-type, name and date fields used throughout the panel.
     */
    private AbstractLinesBuilder treeLinesBuilder;
    // MOset uniquement composee des Mo a afficher et modifier
    public MoSet localMoSet;

    /**
     * Invisible root MO created in createHierarchy; createAssociationsMos links every top-level
     * line to it.
     */
    private ManagedObject rootMo;
    private HierarchyManager hierarchyManager;
    private JTreeTableScrollPane table;
    private final DateManagementStrategy dateManagementStrategy;
    private final RefreshTableFunctor recomputeFunctor;
    private final ColumnManager columnManager;
    private ValidateAndRejectPanel validateAndRejectPanel;
    private final User user;
    /**
     * Portfolio ids the user may see, taken from User when the hierarchy is built;
     * shouldDisplayLine and the validate/reject panel both use this set.
     */
    private Set<Integer> portfolioIds;

    /**
     * The call order matters: loadData sets treeLinesBuilder and hierarchyManager, which
     * createLayout needs, and the functor must exist before createLayout passes it to the
     * sub-panels. The final recompute fills the tree only after table exists, because
     * recomputeLinesAggregationAndRefreshTable returns early while table is null.
     */
    PortfolioMultiLevelControlsPanel(MoAccess moAccess, boolean isReadOnly, DateManagementStrategy dateManagementStrategy) {

        this.moPanelContext = MoPanelContextBuilder
                .init(moAccess, dateManagementStrategy.createMoSet(moAccess))
                .withMoSelectionHandler(new MoSelectionHandler())
                .withReadOnly(isReadOnly)
                .getPanelContext();

        this.user = new User(moPanelContext);
        this.dateManagementStrategy = dateManagementStrategy;
        // Turns on filtering for PortfolioType on the access object before any data is loaded for
        // the panel.
        moAccess.useFiltering(PortfolioType.INSTANCE);
        // Column descriptors: the fields are portfolio and validation-state fields, later mapped
        // to line fields by name in addField and addDateField; the strings are ATRResource keys
        // for the headers.
        this.columnManager = new ColumnManager(
                new ColumnManager.DateColumn(PortfolioType.LOCKING_DATE, "ptf.locked"),
                new ColumnManager.DateColumn(PortfolioType.APPROVAL_TO_DATE, "unused"),
                new ColumnManager.Column(PortfolioValidationStateType.APPROVAL_STATUS, "ptf.approval.status"),
                new ColumnManager.Column(PortfolioValidationStateType.LAST_MODIFICATION_USER, "ptf.last.modification.user")
        );
        loadData();
        this.recomputeFunctor = initRecomputeFunctor();
        createLayout();
        dateManagementStrategy.initListeners(moPanelContext.getMoSet(), localMoSet, moPanelContext.getSelectionHandler(), recomputeFunctor);
        recomputeFunctor.recompute();
    }

    @Override
    public boolean isModified() {
        // Only edits held in the local set count, so changes already pushed to the global set by a
        // recompute are not reported here.
        return localMoSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Pushes the local changes into the global MoSet first, so the strategy commits a global
        // set that already includes them and also receives the visitor.
        AdicChangesVisitor visitor = applyChangesInMoSet();
        final boolean commit = dateManagementStrategy.commit(this, moPanelContext.getMoSet(), moPanelContext.getMoAccess(), visitor);
        // On failure the validation panel is left as is and false goes back to the caller.
        if (commit) { // refresh the validation table after a successful commit
            validateAndRejectPanel.refreshTable();
        }
        return commit;
    }

    @Override
    protected void loadData() {
        MoSet moSet = moPanelContext.getMoSet();

        // The local set is derived from the global one, and the hierarchy and the tree table read
        // only this local set.
        localMoSet = dateManagementStrategy.createLocalMoSet(moSet);

        this.treeLinesBuilder = dateManagementStrategy.createDynamicObjectType(moPanelContext.getDescriptionHandler());

        createHierarchy();
    }

    protected void createLayout() {

        setLayout(new BorderLayout());
        JPanel topPanel = createTopPanel();
        JPanel tablePanel = createTreePanel();
        add(topPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Each call resets the root type of the local set to a single new invisible root and builds a
     * fresh HierarchyManager on it, so portfolioIds must be loaded before shouldDisplayLine can
     * run.
     */
    private void createHierarchy() {
        portfolioIds = user.filterPortfoliosToDisplay();
        // creation du mo racine fictif
        this.rootMo = HierarchyRootType.createRoot("INVISIBLE_ROOT_NODE", 1);
        localMoSet.reset(HierarchyRootType.INSTANCE, Collections.singletonList(rootMo));

        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(localMoSet, moPanelContext.getDescriptionHandler());

        this.hierarchyManager = HierarchyManagerBuilder.init(localMoSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, treeLinesBuilder.getIdField())
                .declare(treeLinesBuilder.getIdField(), treeLinesBuilder.getParentField(), this::shouldDisplayLine, this::shouldDisplayLine)
                .registerSorter(HierarchyRootType.INSTANCE, sorter)
                .registerSorter(treeLinesBuilder.getLineObjectType(), sorter)
                .get(rootMo);
    }

    /**
     * A line whose entity type id is 1 is a portfolio and is shown only if its entity id is in
     * portfolioIds. Any other line is shown only if at least one child, searched recursively, is
     * shown. Example: a group whose only child is portfolio 7, with portfolioIds {3, 7}, is shown;
     * with {3} it is hidden, and a non-portfolio line with no children is always hidden.
     */
    private boolean shouldDisplayLine(ManagedObject lineMo) {
        // Calling equals on the entity type id means a line without that value throws here rather
        // than being hidden.
        boolean isLineAPortfolio = lineMo.get(treeLinesBuilder.getEntityTypeIdField()).equals(1);
        if (isLineAPortfolio) {
            return portfolioIds.contains(lineMo.get(treeLinesBuilder.getEntityField()));
        } else {
            // Children are found by scanning every line whose parent field equals this line's id,
            // so each level of recursion rescans the lines.
            MoList children = localMoSet.getAll(treeLinesBuilder.getLineObjectType()).filter(new MoFieldFilter(treeLinesBuilder.getParentField(), lineMo.get(treeLinesBuilder.getIdField())));
            for (ManagedObject childMo : children) {
                if (shouldDisplayLine(childMo)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Must be created before createTreePanel runs, because the tree panel's selection callback
        // and its setContainer and setTable calls all go to this panel.
        validateAndRejectPanel = new ValidateAndRejectPanel(columnManager, moPanelContext, localMoSet, treeLinesBuilder, user, recomputeFunctor, portfolioIds);
        topPanel.add(validateAndRejectPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return topPanel;
    }

    private JPanel createFilterPanel() {
        return dateManagementStrategy.createFilterPanel(this, localMoSet, moPanelContext, recomputeFunctor);
    }

    /**
     * Builds the tree table over the local set and hierarchy, then ties the selection container,
     * popup menu and toolbar to the same table.
     */
    private JPanel createTreePanel() {
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
        JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder
                .init(localMoSet, hierarchyManager, treeLinesBuilder.getLineObjectType(), false, descriptionHandler, selectionHandler);

        // The callback reads the table field, assigned further down in this method; on each change
        // it redraws the table and updates the validate/reject buttons for the selected entity
        // ids.
        SelectedEntities container = new SelectedEntities(localMoSet, treeLinesBuilder, moPanelContext, entityIds -> {
            table.invalidate();
            table.repaint();
            validateAndRejectPanel.changeButtonStates(entityIds);
        });

        treeTableBuilder
                .addColumn(descriptionHandler.getName(dateManagementStrategy.getObjectType()), treeLinesBuilder.getNameField())
                .useObjectTypeRenderer(treeLinesBuilder.getLineObjectType(), new PeriodControlRenderer())
                .addContainmentColumn("", container);

        // Column order: name, containment checkbox, then locking date, approval status and last
        // modification user.
        addDateField(treeTableBuilder, columnManager.getLockedDateColumn());
        addField(treeTableBuilder, columnManager.getApprovalStatusColumn());
        addField(treeTableBuilder, columnManager.getLastModificationUserColumn());

        table = treeTableBuilder.getTreeTableWithFixedLeft();
        table.setMinimumSize(new Dimension(50, 50));
        table.setPreferredSize(new Dimension(150, 50));
        table.setName("resultPanel");

        validateAndRejectPanel.setContainer(container);
        validateAndRejectPanel.setTable(table);


        // One popup menu, with the open-portfolio action added, is shared by the right and left
        // tables so both sides offer the same actions.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(table.getRightTable(), null, null, null, true);
        menu.addAction(createOpenPtfAction());

        table.getRightTable().setPopupMenu(menu);
        table.getLeftTable().setPopupMenu(menu);
        // Column widths are set only after all columns are added and the table is built.
        columnManager.fixColumnsSize(table);
        revalidate();

        JPanel tablePanel = new JPanel(new BorderLayout());

        tablePanel.add(createToolBar(container), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        return tablePanel;
    }

    /**
     * A null column adds nothing. Otherwise the header is resolved from the resource key and the
     * data comes from the line field that has the same name as the column's LinkField, shown
     * centred.
     */
    private void addField(JMoTreeTableBuilder treeTableBuilder, ColumnManager.Column column) {
        if (column != null) {
            LinkField field = column.getLinkField();
            String columnName = column.getResourceColumnName();
            treeTableBuilder.addColumn(ATRResource.getString(columnName),
                    treeLinesBuilder.getField(field.getName())).setCurrentColumnAlign(SwingConstants.CENTER);
        }
    }

    /**
     * Same as addField, but the line's date field with the same name as the entity date field is
     * used, so the line builder must define a date field for that name.
     */
    private void addDateField(JMoTreeTableBuilder treeTableBuilder, ColumnManager.DateColumn dateColumn) {
        if (dateColumn != null) {
            DateField entityDateField = dateColumn.getDateField();
            String columnName = dateColumn.getResourceColumnName();
            DateField approvalDateField = treeLinesBuilder.getDateField(entityDateField.getName());
            treeTableBuilder.addColumn(ATRResource.getString(columnName),
                    approvalDateField).setCurrentColumnAlign(SwingConstants.CENTER);
        }
    }

    /**
     * Called only after table is assigned, since the search action searches the left table's tree
     * through the hierarchy and local set. The strategy then adds its own buttons to the same
     * toolbar.
     */
    private JToolBar createToolBar(SelectedEntities container) {
        SearchMoAction searchAction = new SearchMoAction(
                new SearchMoAction.Context(
                        table.getLeftTable().getTree(),
                        hierarchyManager,
                        localMoSet,
                        moPanelContext.getDescriptionHandler()
                ),
                treeLinesBuilder.getLineObjectType(),
                this
        );

        JToolBar treeTableToolbar = table.getDefaultTreeToolBar();
        treeTableToolbar.add(searchAction);

        dateManagementStrategy.completeToolBar(treeTableToolbar, container, localMoSet, moPanelContext, recomputeFunctor);
        return treeTableToolbar;
    }

    private void recomputeLinesAggregationAndRefreshTable() {

        // The functor can be called before createLayout has built the table, and this guard keeps
        // those early calls from doing anything.
        if (table == null) {
            return;
        }
        AdicChangesVisitor changeSetVisitor = new AdicChangesVisitor(localMoSet, treeLinesBuilder);
        // Gathers the pending local edits before reloadLocalMoSet replaces the local
        // validation-state and portfolio objects.
        localMoSet.safeVisitChanges(changeSetVisitor);

        reloadLocalMoSet(changeSetVisitor);

        createLines();

        createAssociationsMos();

        // Lines and root associations are rebuilt first, so the reset hierarchy and the root node
        // change notice see the new structure; the table then expands to level 2.
        hierarchyManager.reset();
        hierarchyManager.nodeChanged(hierarchyManager.getRoot().getKey(), false);
        table.expandAtLevel(2);
        table.updateUI();
    }

    /**
     * Applique les changes du local mo-set sur le global mo-set, puis recharge dans le local mo-set
     * les etats de validation et les portefeuilles des portefeuilles affiches.
     *
     * @param changeSetVisitor le visiteur contenant les changes
     */
    private void reloadLocalMoSet(AdicChangesVisitor changeSetVisitor) {
        // Ids of the portfolios now in the local set; this local variable hides the portfolioIds
        // field, so the reload follows what is loaded locally, not the user's visible set.
        List<Integer> portfolioIds = localMoSet.getAll(PortfolioType.INSTANCE).getValues(PortfolioType.ID);
        MoSet globalMoSet = moPanelContext.getMoSet();
        changeSetVisitor.applyChangesOnEntity(globalMoSet);
        MoList filteredLineMos = globalMoSet.getAll(PortfolioValidationStateType.INSTANCE, new InMoFilter(PortfolioValidationStateType.PORTFOLIO_ID, portfolioIds));
        // Validation states and portfolios for those ids are put in one list so a single reset
        // refreshes both types together.
        filteredLineMos.addAll(globalMoSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, portfolioIds)));
        localMoSet.reset(new ObjectType[]{PortfolioValidationStateType.INSTANCE, PortfolioType.INSTANCE}, filteredLineMos);
    }

    /**
     * Shares the first two steps with the start of a recompute but reloads nothing; it returns the
     * visitor so commit can pass it on to the strategy.
     */
    private AdicChangesVisitor applyChangesInMoSet() {
        AdicChangesVisitor changeSetVisitor = new AdicChangesVisitor(localMoSet, treeLinesBuilder);
        localMoSet.safeVisitChanges(changeSetVisitor);
        changeSetVisitor.applyChangesOnEntity(moPanelContext.getMoSet());
        return changeSetVisitor;

    }

    private void createLines() {
        try {
            // Lines are built from the reloaded local data, starting at the strategy's root line.
            MoList lineMos = treeLinesBuilder.createLines(localMoSet, dateManagementStrategy.getRootLine());
            localMoSet.reset(new ObjectType[]{treeLinesBuilder.getLineObjectType()}, lineMos);
        } catch (InvalidCodeException e) {
            MessageDialog.showMessageDialog(this, Message.error("msg.approval.and.locking.dates.bad.hierarchy"));
            dateManagementStrategy.clearSelection(moPanelContext.getMoSet(), localMoSet, moPanelContext.getSelectionHandler(), recomputeFunctor);
        }
    }

    private void createAssociationsMos() {
        ArrayList<ManagedObject> moToAdd = new ArrayList<>();
        // Top-level lines are those whose parent field is null.
        List<ManagedObject> rootProcessMos = localMoSet.getAll(treeLinesBuilder.getLineObjectType(),
                new MoFieldFilter(treeLinesBuilder.getParentField(), null));

        for (ManagedObject lineMo : rootProcessMos) {
            // The line's id field is given as the association's entity id, matching the root
            // association declared with treeLinesBuilder.getIdField() in createHierarchy.
            Integer entityId = lineMo.get(treeLinesBuilder.getIdField());
            ManagedObject associationMo = HierarchyAssocType.createAssociation(entityId, rootMo);
            moToAdd.add(associationMo);
        }

        // The association type is reset with the new list, so each recompute builds the root links
        // afresh.
        localMoSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
    }

    private MoOpenFrameAction createOpenPtfAction() {
        // The entity type comes from the strategy's object type, so the action opens whatever
        // entity the selected line refers to for that type.
        final Integer entityType = TEntityTypeType.getEntityTypeFromObjectType(dateManagementStrategy.getObjectType());
        final EntityProvider entityProvider = treeLinesBuilder.getEntityProvider(moPanelContext.getSelectionHandler(), localMoSet, entityType);
        final MoOpenFrameAction openPtfAction = OpenFrameActionCreatorRepository.getOpenFrameAction(entityProvider, moPanelContext.getSelectionHandler(),
                moPanelContext.getMoAccess(), moPanelContext.getMoSet(), this, ActionPropertiesProvider.NULL);

        // The strategy then configures the action as a portfolio open-frame action using the same
        // MoAccess.
        dateManagementStrategy.defineOpenPtfAction((OpenPortfolioFrameAction) (Object) openPtfAction, moPanelContext.getMoAccess());
        // Enabled regardless of the current selection.
        openPtfAction.setEnabled(true);
        return openPtfAction;
    }

    /**
     * The functor hands recompute calls to this panel and forwards clearSelection to the
     * validation panel. The null check is needed because the functor is created before
     * createLayout builds that panel.
     */
    private RefreshTableFunctor initRecomputeFunctor() {
        return new RefreshTableFunctor() {
            @Override
            public void recompute() {
                recomputeLinesAggregationAndRefreshTable();
            }

            @Override
            public void clearSelection() {
                if (validateAndRejectPanel != null) {
                    validateAndRejectPanel.clearSelection();
                }
            }
        };
    }

    /**
     * Varies only the icon by the line's entity type id; font and text colour are returned as null
     * for every row.
     */
    class PeriodControlRenderer implements JMoTreeBuilder.ItemRenderer {

        @Override
        public Font getFont(Font defaut, ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {

            Integer entityTypeId = mo.get(treeLinesBuilder.getEntityTypeIdField());

            // Rows without an entity type id, such as the invisible root, get no icon.
            if (entityTypeId == null) {
                return null;
            }
            Integer id = mo.get(treeLinesBuilder.getEntityField());

            // Type id 1 is treated as a portfolio: the portfolio is found in the global MoSet by
            // the line's entity id, and its aggregated flag picks between two icons.
            if (new Integer(1).equals(entityTypeId)) {
                ManagedObject portfMo = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, id));
                if (TPortfolioTypeType.isAggregated(portfMo)) {
                    return IconRepository.AGGREGATED_PORTFOLIO_ICON;
                }
                return IconRepository.STANDARD_PORTFOLIO_ICON;
            } else if (new Integer(43).equals(entityTypeId)) {
                // For type id 43 the icon depends on the UdSegment last selected: a match with its
                // unassigned group id gets its own icon, otherwise an open or closed group icon is
                // chosen from the expanded state.
                ManagedObject udSegmentMo = moPanelContext.getSelectionHandler().getLastSelectedMo(UdSegmentType.INSTANCE);
                if (Utils.equals(id, udSegmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID))) {
                    return ClassificationIcons.UNASSIGNED_GROUP_ICON;
                } else {
                    if (expanded) {
                        return IconRepository.OPEN_GROUP_ICON;
                    } else {
                        return IconRepository.CLOSED_GROUP_ICON;
                    }
                }
            } else if (new Integer(42).equals(entityTypeId)) {
                return IconRepository.CLASSIFICATION_ICON;
            } else if (new Integer(60).equals(entityTypeId)) {
                return IconRepository.GIPS_COMPOSITE_ICON;
            } else if (new Integer(58).equals(entityTypeId)) {
                return IconRepository.FIRM_ICON;
            } else if (new Integer(73).equals(entityTypeId)) {
                return IconRepository.GIPS_ICON_ONE_LETTER;
            }
            // Any type id not listed above gets no icon.
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject moStatus, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }

    /**
     * Help is tied to the data validation module.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.DATA_VALIDATION.getModuleName());
    }
}
