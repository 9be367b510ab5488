/*
 * Edits the close and approval dates of entities through a Swing tree table built from generated
 * "line" objects rather than the entities themselves. The constructor wraps the strategy's entity
 * MoSet in a panel context and derives a local MoSet of lines. It hangs those lines under an
 * invisible root, lays out the filter, dates-to-apply and table areas, and then triggers a first
 * recompute. Edits land on the local lines. Each recompute rebuilds the lines but carries pending
 * edits across with a ChangesVisitor, and commit copies the edits onto the entity MoSet before the
 * strategy saves them. The DateManagementStrategy supplies the object type, MoSets, line builder,
 * filter panel, extra toolbar actions and commit logic.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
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
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The date management is split in 2 zones :
 * <ul>
 *   <li> the top panel that contains : <ul>
 *     <li> the filter panel </li>
 *     <li> the panel to apply new dates </li>
 *   </ul>
 *   </li>
 *   <li> the tree table panel that contains : <ul>
 *     <li> the toolbar of the tree table </li>
 *     <li> the tree table containing the entities whose dates we can manage </li>
 *   </ul>
 *   </li>
 * </ul>
 */
public class ApprovalAndLockingDatesManagementPanel extends AbstractJMoPanel {

    /**
     * Holds the entity MoSet created by the strategy, together with the MoAccess, selection
     * handler, description handler and read-only flag that every other member reads.
     */
    private final MoPanelContext moPanelContext;

    /**
     * Describes the dynamic line object type: its id, parent, name, entity, entity type and date
     * fields, plus which lines are editable.
     */
    private AbstractLinesBuilder datedLinesBuilder;
    /**
     * Holds the generated lines, the invisible root and the root-to-line associations, never the
     * entities themselves.
     */
    private MoSet localMoSet;
    private ManagedObject rootMo;
    private HierarchyManager hierarchyManager;

    /**
     * Assigned only in createTreePanel, so it stays null during the early part of construction.
     */
    private JTreeTableScrollPane table;

    private final DateManagementStrategy dateManagementStrategy;
    private DatesToApplyPanel datesToApplyPanel;

    /**
     * Shared with the filter panel, the toolbar and the strategy listeners so that any of them can
     * rebuild the lines and refresh the table.
     */
    private final RefreshTableFunctor recomputeFunctor;

    /**
     * The order matters: loadData must come first because layout needs the local MoSet, the
     * builder and the hierarchy. The functor is created before layout because the filter panel and
     * toolbar receive it. The final recompute fills the table once it exists.
     */
    public ApprovalAndLockingDatesManagementPanel(MoAccess moAccess, boolean isReadOnly, DateManagementStrategy dateManagementStrategy) {
        this.moPanelContext = MoPanelContextBuilder
                .init(moAccess, dateManagementStrategy.createMoSet(moAccess))
                .withMoSelectionHandler(new MoSelectionHandler())
                .withReadOnly(isReadOnly)
                .getPanelContext();

        this.dateManagementStrategy = dateManagementStrategy;
        // Switches on PortfolioType filtering in the shared MoAccess before loadData builds the
        // local data.
        moAccess.useFiltering(PortfolioType.INSTANCE);

        loadData();

        recomputeFunctor = initRecomputeFunctor();

        createLayout();

        dateManagementStrategy.initListeners(moPanelContext.getMoSet(), localMoSet, moPanelContext.getSelectionHandler(), recomputeFunctor);

        recomputeFunctor.recompute();
    }

    @Override
    public boolean isModified() {
        // Always reports pending changes, so callers always go through commit whether or not a
        // date was edited.
        return true;
    }

    @Override
    public boolean commit() {
        // Edits on the lines are copied into the entity MoSet before the strategy commits, and the
        // dates-to-apply selection is cleared whatever the commit returns.
        ChangesVisitor visitor = applyChangesInMoSet();
        boolean commit = dateManagementStrategy.commit(this, moPanelContext.getMoSet(), moPanelContext.getMoAccess(), visitor);
        datesToApplyPanel.clearSelection();
        return commit;
    }

    @Override
    protected void loadData() {
        MoSet moSet = moPanelContext.getMoSet();
        this.localMoSet = dateManagementStrategy.createLocalMoSet(moSet);

        // The strategy decides the shape of the lines, which lets the same panel serve different
        // entity types.
        this.datedLinesBuilder = dateManagementStrategy.createDynamicObjectType(moPanelContext.getDescriptionHandler());

        createHierarchy();
    }

    protected void createLayout() {
        setLayout(new BorderLayout());

        JPanel topPanel = createTopPanel();
        JPanel tablePanel = createTreePanel();

        add(topPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
    }

    private void createHierarchy() {
        // Resetting the root type replaces any earlier root in the local set with this single root
        // of id 1.
        this.rootMo = HierarchyRootType.createRoot("INVISIBLE_ROOT_NODE", 1);
        localMoSet.reset(HierarchyRootType.INSTANCE, Collections.singletonList(rootMo));

        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(localMoSet, moPanelContext.getDescriptionHandler());
        // Top-level lines hang off the root through association objects keyed by the line id,
        // while deeper lines hang off their parent through the parent field. The root and the
        // lines are ordered by the same DefaultSorter.
        this.hierarchyManager = HierarchyManagerBuilder
                .init(localMoSet)
                .declareHierarchyAssocType((Field) HierarchyRootType.ID, (Field) datedLinesBuilder.getIdField())
                .declare((Field) datedLinesBuilder.getIdField(), (Field) datedLinesBuilder.getParentField())
                .registerSorter(HierarchyRootType.INSTANCE, sorter)
                .registerSorter(datedLinesBuilder.getLineObjectType(), sorter)
                .get(rootMo);
    }

    private JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());

        JPanel filterPanel = createFilterPanel();
        // Row 0 holds the filter panel and row 1 the dates-to-apply panel. Both stretch
        // horizontally with weight 1.0 and never grow vertically.
        topPanel.add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // Must be built here, before createTreePanel runs, because the table callbacks and
        // setContainer/setTable use this field.
        this.datesToApplyPanel = new DatesToApplyPanel(dateManagementStrategy.getDateColumnManager(), datedLinesBuilder, moPanelContext.isReadOnly(), moPanelContext.getMoAccess(), localMoSet);
        topPanel.add(datesToApplyPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return topPanel;
    }

    private JPanel createFilterPanel() {
        return dateManagementStrategy.createFilterPanel(this, localMoSet, moPanelContext, recomputeFunctor);
    }

    private JPanel createTreePanel() {
        MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
        MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();

        JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder.init(localMoSet, hierarchyManager,
                datedLinesBuilder.getLineObjectType(), false, descriptionHandler, selectionHandler);

        // The callback reads the table field when it runs, so it relies on the table being
        // assigned further down in this method. It repaints the table and updates the dates panel
        // buttons for the given entity ids.
        SelectedEntities container = new SelectedEntities(localMoSet, datedLinesBuilder, moPanelContext, entityIds -> {
            table.invalidate();
            table.repaint();
            datesToApplyPanel.changeButtonStates(entityIds);
        });

        // Adds the name column, headed with the description of the strategy's object type, then
        // the icon renderer for lines, then a containment column with an empty header backed by
        // the shared container.
        treeTableBuilder
                .addColumn(descriptionHandler.getName(dateManagementStrategy.getObjectType()), (Field) datedLinesBuilder.getNameField())
                .useObjectTypeRenderer(datedLinesBuilder.getLineObjectType(), new PeriodControlRenderer())
                .addContainmentColumn("", container);

        DateColumnManager dateColumnManager = dateManagementStrategy.getDateColumnManager();

        // The close date column comes before the approval date column. Either is skipped when the
        // strategy returns no column for it.
        addEditableDateField(treeTableBuilder, dateColumnManager.getCloseDateColumn());
        addEditableDateField(treeTableBuilder, dateColumnManager.getApprovalDateColumn());
        // Added after both date columns, and only when both exist, because it compares them.
        addConsistencyStatusColumn(treeTableBuilder, dateColumnManager);

        // Built only after every column is declared. Sizes are set so the scroll pane can shrink
        // to 50x50.
        table = treeTableBuilder.getTreeTableWithFixedLeft();
        table.setMinimumSize(new Dimension(50, 50));
        table.setPreferredSize(new Dimension(150, 50));
        table.setName("resultPanel");

        datesToApplyPanel.setContainer(container);
        datesToApplyPanel.setTable(table);

        // The same menu, with the open-portfolio action added, serves both the fixed left table
        // and the right table.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(table.getRightTable(), null, null, null, true);
        menu.addAction(createOpenPtfAction());
        table.getRightTable().setPopupMenu(menu);
        table.getLeftTable().setPopupMenu(menu);

        // Runs after all columns exist so that every column gets its width.
        dateColumnManager.fixColumnsSize(table);
        revalidate();

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(createToolBar(container), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        return tablePanel;
    }

    private void addConsistencyStatusColumn(final JMoTreeTableBuilder treeTableBuilder, DateColumnManager dateColumnManager) {
        // The close date is passed as the first field and the approval date as the second. The key
        // names the message shown when approval falls after close.
        if (dateColumnManager.getApprovalDateColumn() != null && dateColumnManager.getCloseDateColumn() != null) {
            treeTableBuilder.addIconColumn("", ATRResource.getString("type"),
                    new StatusIconProvider(dateColumnManager.getCloseDateColumn().getDateField(), dateColumnManager.getApprovalDateColumn().getDateField(), "ptf.approval.after.close"));
        }
    }

    private void addEditableDateField(final JMoTreeTableBuilder treeTableBuilder, DateColumnManager.DateColumn dateColumn) {
        if (dateColumn != null) {
            DateField entityDateField = dateColumn.getDateField();
            String columnName = dateColumn.getResourceColumnName();

            // The column edits the line's date field that has the same name as the entity field.
            // The entity field is still passed to ChangeRenderer so edited cells can be compared
            // with stored values.
            DateField approvalDateField = datedLinesBuilder.getDateField(entityDateField.getName());

            treeTableBuilder.addEditableColumn(ATRResource.getString(columnName), (Field) approvalDateField, new DateEditor(approvalDateField),
                    new ChangeRenderer(approvalDateField, entityDateField)).setCurrentColumnAlign(SwingConstants.RIGHT);
        }
    }

    /**
     * Creates the tool bar
     */
    private JToolBar createToolBar(SelectedEntities container) {
        // The search runs over the left tree and only looks for line objects.
        final SearchMoAction searchAction = new SearchMoAction(
                new SearchMoAction.Context(table.getLeftTable().getTree(), hierarchyManager, localMoSet, moPanelContext.getDescriptionHandler()),
                datedLinesBuilder.getLineObjectType(), this);

        JToolBar treeTableToolbar = table.getDefaultTreeToolBar();
        treeTableToolbar.add(searchAction);
        // The strategy adds its own actions and shares the container and recompute functor with
        // them.
        dateManagementStrategy.completeToolBar(treeTableToolbar, container, localMoSet, moPanelContext, recomputeFunctor);
        return treeTableToolbar;
    }

    private ChangesVisitor applyChangesInMoSet() {
        // Collects the pending line edits, writes them onto the matching entities in the entity
        // MoSet, and returns the visitor so the strategy commit can use it.
        ChangesVisitor changeSetVisitor = new ChangesVisitor(localMoSet, datedLinesBuilder);
        localMoSet.safeVisitChanges(changeSetVisitor);
        changeSetVisitor.applyChangesOnEntity(moPanelContext.getMoSet());
        return changeSetVisitor;
    }

    private void recomputeLinesAggregationAndRefreshTable() {
        // Returns without doing anything until createTreePanel has assigned the table, which
        // covers any recompute fired during construction.
        if (table == null) return;

        // We must copy modifications before generating lines and writing back modifications
        ChangesVisitor changeSetVisitor = new ChangesVisitor(localMoSet, datedLinesBuilder);
        localMoSet.safeVisitChanges(changeSetVisitor);

        // create lines
        createLines();

        // create association
        createAssociationsMos();

        // apply modifications again on MoSet
        changeSetVisitor.applyChangesOn(localMoSet);

        // The hierarchy is reset because its lines and associations were replaced. Notifying the
        // root key makes the tree reload from the top before it is expanded to level 2 and
        // redrawn.
        hierarchyManager.reset();
        hierarchyManager.nodeChanged(hierarchyManager.getRoot().getKey(), false);
        table.expandAtLevel(2);
        table.updateUI();
    }

    private void createLines() {
        try {
            // Replacing every line object drops the old lines. That is why the edits were captured
            // before this call and are reapplied afterwards.
            MoList lineMos = datedLinesBuilder.createLines(localMoSet, dateManagementStrategy.getRootLine());
            localMoSet.reset(new ObjectType[]{datedLinesBuilder.getLineObjectType()}, lineMos);
        } catch (InvalidCodeException e) {
            // On an InvalidCodeException the reset is skipped, so the previous lines stay in
            // place. The user sees an error and the strategy clears the selection.
            MessageDialog.showMessageDialog(this, Message.error("msg.approval.and.locking.dates.bad.hierarchy"));
            dateManagementStrategy.clearSelection(moPanelContext.getMoSet(), localMoSet, moPanelContext.getSelectionHandler(), recomputeFunctor);
        }
    }

    private void createAssociationsMos() {
        ArrayList<ManagedObject> moToAdd = new ArrayList<>();
        List<ManagedObject> rootProcessMos = localMoSet.getAll(datedLinesBuilder.getLineObjectType(), new MoFieldFilter((Field) datedLinesBuilder.getParentField(), null));
        for (ManagedObject lineMo : rootProcessMos) {
            Integer entityId = (Integer) lineMo.get((Field) datedLinesBuilder.getIdField());
            ManagedObject associationMo = HierarchyAssocType.createAssociation(entityId, rootMo);
            moToAdd.add(associationMo);
        }
        // Resetting the association type removes every association from the previous build, so
        // none point to lines that no longer exist.
        localMoSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
    }

    private OpenPortfolioFrameAction createOpenPtfAction() {
        // The entity type id comes from the strategy's object type. The entity provider then maps
        // the selected lines back to entities of that type.
        Integer entityType = TEntityTypeType.getEntityTypeFromObjectType(dateManagementStrategy.getObjectType());
        EntityProvider entityProvider = datedLinesBuilder.getEntityProvider(moPanelContext.getSelectionHandler(), localMoSet, entityType);
        OpenPortfolioFrameAction openPtfAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(entityProvider, moPanelContext.getSelectionHandler(),
                moPanelContext.getMoAccess(), moPanelContext.getMoSet(), this, ActionPropertiesProvider.NULL);
        // The strategy customises the action, and the action is then enabled.
        dateManagementStrategy.defineOpenPtfAction(openPtfAction, moPanelContext.getMoAccess());
        openPtfAction.setEnabled(true);
        return openPtfAction;
    }

    /**
     * @return A {@link RefreshTableFunctor} used by underlying components (filter panel, toolbar) to recompute the lines and refresh the table
     */
    private RefreshTableFunctor initRecomputeFunctor() {
        return new RefreshTableFunctor() {
            @Override
            public void recompute() {
                ApprovalAndLockingDatesManagementPanel.this.recomputeLinesAggregationAndRefreshTable();
            }

            @Override
            public void clearSelection() {
                // The functor exists before createLayout builds datesToApplyPanel, so a call made
                // that early must do nothing.
                if (datesToApplyPanel != null) {
                    datesToApplyPanel.clearSelection();
                }
            }
        };
    }

    /**
     * Blocks editing by returning no editor when the panel is read-only or when the last selected
     * line is not editable. Otherwise it falls back to the default editor for the date field.
     */
    public class DateEditor extends DefaultCellEditorProvider {

        private DateEditor(DateField dateField) {
            super((Field) dateField);
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
            // Reads the line through the isolated selection handler given by the table, not
            // through the panel's own handler.
            ManagedObject mo = isolatedSelectionHandler.getLastSelectedMo(ApprovalAndLockingDatesManagementPanel.this.datedLinesBuilder.getLineObjectType());
            if (moPanelContext.isReadOnly() || !datedLinesBuilder.isEditable(mo)) {
                return null;
            }
            return super.getEditor(moSet, isolatedSelectionHandler, handler);
        }
    }

    /**
     * Colours a date cell in this order: white when selected, gray when the panel is read-only or
     * the line is not editable, blue when the line's date differs from the entity's stored date,
     * otherwise the default. For example, a stored close date of 31 March edited on the line to 30
     * April shows in blue.
     */
    public class ChangeRenderer implements RendererParameters {

        private final DateField dateField;
        private final DateField entityDateField;

        private ChangeRenderer(DateField dateField, DateField entityDateField) {
            this.dateField = dateField;
            this.entityDateField = entityDateField;
        }

        @Override
        public Style getStyle(final ManagedObject mo) {
            return new Style() {
                @Override
                public Color getForegroundColor(boolean selected) {
                    if (selected) {
                        return Color.WHITE;
                    }

                    if (moPanelContext.isReadOnly()) {
                        return Color.GRAY;
                    }

                    if (!datedLinesBuilder.isEditable(mo)) {
                        return Color.GRAY;
                    }

                    // Finds the entity by the object type of the entity date field, using the id
                    // held in the line's entity field.
                    ManagedObject entityMo = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(entityDateField.getObjectType(), (Integer) mo.get((Field) datedLinesBuilder.getEntityField())));
                    // When the entity is not in the MoSet, no comparison is made and the default
                    // colour is used.
                    if (entityMo != null) {
                        Date initialDate = (Date) entityMo.get((Field) entityDateField);
                        Date modifiedDate = (Date) mo.get((Field) dateField);
                        if (!DateUtils.equals(initialDate, modifiedDate)) {
                            return Color.BLUE;
                        }
                    }
                    return null;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
                }

                @Override
                public int getFontStyle() {
                    return Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder() {
                    return null;
                }

                @Override
                public boolean isFullyFilled() {
                    return true;
                }
            };
        }
    }

    /**
     * Flags a line when its second date (approval) falls after its first (close). The constructor
     * swaps both entity fields for the same-named fields on the line type, because the table shows
     * lines.
     */
    public class StatusIconProvider implements IconConverter {

        private final String errorMessage;
        private final DateField firstDateField;
        private final DateField secondDateField;

        private StatusIconProvider(DateField firstDateField, DateField secondDateField, String errorMessage) {
            this.errorMessage = errorMessage;
            this.firstDateField = datedLinesBuilder.getDateField(firstDateField.getName());
            this.secondDateField = datedLinesBuilder.getDateField(secondDateField.getName());
        }

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            // For example, a close date of 31 March with an approval date of 5 April gives the
            // error icon, while no close date never gives it.
            if (approvalDateIsAfterCloseDate(mo)) {
                return IconsResource.getImageIcon("error.icon16");
            } else {
                return null;
            }
        }

        @Override
        public MoStringifier getStringifier() {
            // Gives the column's text value: the resolved error message when the line is flagged,
            // otherwise an empty string.
            return (mo, moSet) -> {
                if (approvalDateIsAfterCloseDate(mo)) {
                    return ATRResource.getString(errorMessage);
                } else {
                    return "";
                }
            };
        }

        private boolean approvalDateIsAfterCloseDate(ManagedObject mo) {
            Date firstDate = (Date) mo.get((Field) firstDateField);
            // A missing first date counts as consistent, so the second date is not read.
            if (firstDate == null) {
                return false;
            }

            Date secondDate = (Date) mo.get((Field) secondDateField);

            return DateUtils.isAfter(secondDate, firstDate);
        }
    }

    /**
     * Picks each line's tree icon from its entity type id. Lines with no type id, or with a type
     * not listed, get no icon.
     */
    public class PeriodControlRenderer implements JMoTreeBuilder.ItemRenderer {
        @Override
        public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
            Integer entityTypeId = (Integer) mo.get((Field) datedLinesBuilder.getEntityTypeIdField());
            if (entityTypeId == null) {
                return null;
            }
            Integer id = (Integer) mo.get((Field) datedLinesBuilder.getEntityField());
            if (TEntityTypeType.PORTFOLIO == entityTypeId.intValue()) {
                // Looks up the portfolio in the entity MoSet to choose between the aggregated and
                // the standard portfolio icon.
                ManagedObject portfMo = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, id));
                if (TPortfolioTypeType.isAggregated(portfMo)) {
                    return IconRepository.AGGREGATED_PORTFOLIO_ICON;
                } else {
                    return IconRepository.STANDARD_PORTFOLIO_ICON;
                }
            } else if (TEntityTypeType.BUCKET == entityTypeId.intValue()) {
                // A bucket is compared with the unassigned group id of the segmentation last
                // selected in the panel's selection handler. Any other bucket gets an open or
                // closed group icon depending on whether its node is expanded.
                ManagedObject udSegmentMo = moPanelContext.getSelectionHandler().getLastSelectedMo(UdSegmentType.INSTANCE);
                if (Utils.equals(id, udSegmentMo.get((Field) UdSegmentType.UNASSIGNED_GROUP_ID))) {
                    return ClassificationIcons.UNASSIGNED_GROUP_ICON;
                } else {
                    if (expanded) {
                        return IconRepository.OPEN_GROUP_ICON;
                    } else {
                        return IconRepository.CLOSED_GROUP_ICON;
                    }
                }
            } else if (TEntityTypeType.CLASSIFICATION == entityTypeId.intValue()) {
                return IconRepository.CLASSIFICATION_ICON;
            } else if (TEntityTypeType.COMPOSITE == entityTypeId.intValue()) {
                return IconRepository.GIPS_COMPOSITE_ICON;
            } else if (TEntityTypeType.FIRM == entityTypeId.intValue()) {
                return IconRepository.FIRM_ICON;
            } else if (TEntityTypeType.COMPOSITE_GROUP == entityTypeId.intValue()) {
                return IconRepository.GIPS_ICON_ONE_LETTER;
            } else {
                return null;
            }
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }
}
