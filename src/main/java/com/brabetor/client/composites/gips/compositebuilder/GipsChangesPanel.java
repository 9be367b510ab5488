/*
 * Runs the first step of a wizard that builds composites for one firm, one period at a time.
 * validateThisPeriod loads composites and alive portfolios into the shared MoSet and runs a
 * hierarchy-creation operation that returns change records. It then hangs the top-level records
 * under a synthetic root and shows them as a tree in which the user ticks the enters and leaves to
 * accept. The next button sends the ticked changes, widened to matching parent-level records, to
 * an apply operation, stores a snapshot and moves forward; the previous button reverts a snapshot
 * and moves back. AcceptedChanges holds the ticked set, MembershipsMoFilter limits visible nodes
 * to the filter results, and the renderer helpers gray out changes on closed composites.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.panels.condition.ConditionFilterPanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyCreationApplyOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyCreationOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyFilterOperationContext;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Contains the panel of the first part of composite builder i.e. gips changes
 * selection.
 */
class GipsChangesPanel extends JPanel {

    /**
     * Every final field is set once in the constructor; the MoSet is shared with AcceptedChanges,
     * the detail panel and the tree, so resets here are seen by all of them.
     */
    private final Integer firmId;
    private final GipsWizardPanel.Period period;
    private final boolean isLaunchedOnOneComposite;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final ChangePeriodFunctor periodFunctor;
    private final Collection<Integer> compositeIdsToAnalyse;
    private final MoSelectionHandler moSelectionHandler;
    private final AcceptedChanges changes;
    private final SnapshotContainer snapshotContainer;

    /**
     * Null until validateThisPeriod calls createHierarchyManager; the tree, filter buttons and
     * detail-panel callback all need it, so validateThisPeriod must run before they are used.
     */
    private HierarchyManager hierarchyManager;
    private JPanel treePanel;
    /**
     * Null means no filter is active, and MembershipsMoFilter then shows every leaf enter or
     * leave; once a filter is applied or reset, the list holds the portfolio ids to keep.
     */
    private List<Integer> acceptedPortfIds = null;
    /**
     * Set together with acceptedPortfIds; null shows every type-1 node, otherwise only those whose
     * composite id is listed.
     */
    private List<Integer> acceptedCompositeIds = null;
    private JTreeTableScrollPane treeTable;
    private JButton filterButton;
    private ConditionFilterPanelBuilder.MoFilterPanelDecorator filterPanelDecorator;
    /**
     * Maps each portfolio id to the composite ids that change records link to it; rebuilt on each
     * validation and used to turn the filter's matching portfolios into composite ids.
     */
    private MultiValuesHashMap<Integer, Integer> unfilteredCompositesByPortfolio;

    /**
     * Constructor.
     *
     * @param firmId                   : id of the firm
     * @param compositeIdsToAnalyse    : composite ids to analyse
     * @param isLaunchedOnOneComposite true if changes panel is opened for checking changes menu on a
     *                                 composite
     * @param moSet                    : mo set
     * @param moAccess                 : mo access
     * @param snapshotContainer        : container of snapshots
     */
    GipsChangesPanel(Integer firmId, GipsWizardPanel.Period period, ChangePeriodFunctor periodFunctor,
                     Collection<Integer> compositeIdsToAnalyse, boolean isLaunchedOnOneComposite, MoSet moSet,
                     MoAccess moAccess, SnapshotContainer snapshotContainer) {
        this.firmId = firmId;
        this.period = period;
        this.isLaunchedOnOneComposite = isLaunchedOnOneComposite;
        this.moSet = moSet;
        // Seeds the shared set with the initial reference-date objects before any child panel is
        // built on top of it.
        this.moSet.reset(TMasRefDateType.INSTANCE, TMasRefDateType.INSTANCE.getInitialMos());
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moAccess = moAccess;
        this.periodFunctor = periodFunctor;
        this.compositeIdsToAnalyse = compositeIdsToAnalyse;
        this.moSelectionHandler = new MoSelectionHandler();
        // The ticked-change holder reads the same MoSet, so it sees the change records loaded
        // later by validateThisPeriod.
        this.changes = new AcceptedChanges(moSet);
        this.snapshotContainer = snapshotContainer;
        // Builds the empty frame only; the tree inside treePanel is filled later by createTree.
        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createTreeChanges(), BorderLayout.CENTER);
        add(createButtons(), BorderLayout.SOUTH);
    }

    private JPanel createButtons() {
        return GUIGridPanelBuilder.initAnchorRight().add(createPreviousButton()).add(createNextButton()).getPanel();
    }

    private JButton createPreviousButton() {
        JButton previousButton = new JButton(ATRResource.getString("gips.hierarchy.previousMonth"),
                IconsResource.getImageIcon("date.previous"));
        // The component name carries the formatted begin date, so each period's button has a
        // distinct name.
        previousButton.setName("Revert:" + DateUtils.format(period.getBeginDate()));
        // Disabled when no snapshot has been stored yet, because there is nothing to revert.
        previousButton.setEnabled(!snapshotContainer.isEmpty());
        previousButton.addActionListener(e -> {
            try {
                GUIUtils.busyOn(GipsChangesPanel.this);
                // The revert runs before the period switch; busyOff sits in finally, so the busy
                // state is cleared even if either call throws.
                snapshotContainer.revert(period.getBeginDate());
                periodFunctor.previousPeriod();
            } finally {
                GUIUtils.busyOff(GipsChangesPanel.this);
            }
        });
        return previousButton;
    }

    private JButton createNextButton() {
        JButton applyButton = new JButton(ATRResource.getString("gips.hierarchy.nextMonth"),
                IconsResource.getImageIcon("date.next"));
        // Named with the end date, the date used both for the snapshot key and for the apply
        // operation.
        applyButton.setName("Apply:" + DateUtils.format(period.getEndDate()));
        applyButton.addActionListener(e -> {
            try {
                GUIUtils.busyOn(GipsChangesPanel.this);
                // Changes are applied for the current period before the functor moves to the next
                // one; if the apply throws, nextPeriod is skipped.
                applyChanges();
                periodFunctor.nextPeriod();
            } finally {
                GUIUtils.busyOff(GipsChangesPanel.this);
            }
        });
        return applyButton;
    }

    private JSplitPane createTreeChanges() {
        // Left side holds the change tree over the error log, right side the details of the
        // selected change; the divider starts at 450 pixels.
        return GUISplitPanelBuilder.initHorizontal().setLeft(createClassificationPanel()).setRight(createDetailsPanel())
                .setDividerLocation(450).getSplitPane();
    }

    /**
     * Create the panel on the left.
     */
    private JSplitPane createClassificationPanel() {
        treePanel = new JPanel(new BorderLayout());
        // The tree area starts 400 pixels tall; treePanel stays empty until createTree fills it.
        return GUISplitPanelBuilder.initVertical().setTop(treePanel).setBottom(createLogsPanel())
                .setDividerLocation(400).getSplitPane();
    }

    private JPanel createLogsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Lists only the change records that ErrorsMoFilter accepts, the same records
        // createRootAssociations keeps out of the tree, so each error appears here rather than as
        // a tree root.
        JMoTable jMoTable = JMoTableBuilder
                .init(GipsHierarchyChangeType.INSTANCE, moSet, moSelectionHandler, descriptionHandler, MoStatusProvider
                        .NULL, false)
                .setFilter(new ErrorsMoFilter()).addIconColumn("", new TableIconConverter()).sortOnNextColumn()
                .addColumn(descriptionHandler.getName(PortfolioType.INSTANCE), GipsHierarchyChangeType.PORTFOLIO_ID)
                .addColumn(ATRResource.getString("error"), new TableIconConverter.ErrorStringifier()).getTable();
        jMoTable.setName("errorsTable");
        // Column 0 is the icon column added first in the builder.
        TableUtils.resizeIconColumn(jMoTable, 0);
        panel.add(new JScrollPane(jMoTable), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Creates the panel on the right.
     */
    private JPanel createDetailsPanel() {
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet)
                .withMoSelectionHandler(moSelectionHandler).overrideMoDescriptionHandler(descriptionHandler)
                .getPanelContext();
        // The supplier answers whether the selected change sits under a disabled parent. It finds
        // the tree path of the last selected change, takes the parent node and, unless that node
        // is the root, reports true when the parent's composite is closed. It reads the
        // hierarchyManager field when called, so it works only after validateThisPeriod.
        return new DetailPanel(panelContext, () -> {
            // is this node an hidden one?
            ManagedObject gipsHierarchyChangeMo = moSelectionHandler.getLastSelectedMo(GipsHierarchyChangeType
                    .INSTANCE);
            if (gipsHierarchyChangeMo != null) {
                HierarchyManager.TreePath path = hierarchyManager.findPath(gipsHierarchyChangeMo.getKey());
                HierarchyManager.Node lastPathComponent = path.getParentPath().getLastPathComponent();
                // A node without a parent is the synthetic root, which carries no composite to
                // check.
                if (lastPathComponent.getParent() != null) {
                    ManagedObject mo = lastPathComponent.getMo();
                    return !changes.isEnabled(mo);
                }
            }
            return false;
        }, changes, hierarchyManager, firmId, period);
    }

    /**
     * Launch the operations to compute moSet of changes of this period.
     */
    void validateThisPeriod() {
        // load the composites and the portfolios
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(GipsCompositeType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(GipsCompositeType.FIRM_ID, firmId),
                                Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)),
                                Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE)))
                        .selectAll(),
                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllAlivePortfolioConstraint())
                        .select(PortfolioType.CODE)
                        .select(PortfolioType.NAME)
                        .select(PortfolioType.CURRENCY_ID)
        );
        // Both queries run in one call: firm composites whose id matches an alive portfolio of
        // type 2, and code, name and currency of every alive portfolio; together they replace any
        // composites and portfolios already in the set.
        moSet.reset(new ObjectType[]{GipsCompositeType.INSTANCE, PortfolioType.INSTANCE}, mos);
        // remove associations & changes
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE, HierarchyAssocType.ASSOCIATION_TYPE,
                GipsHierarchyChangeType.INSTANCE}, Collections.emptyList());
        // new operation context
        GipsHierarchyCreationOperationContext context =
                new GipsHierarchyCreationOperationContext(firmId, period.getEndDate(), compositeIdsToAnalyse,
                        isLaunchedOnOneComposite, new MoOperationErrorCallbackDialog(this));
        // run the operation
        moAccess.runOperation(context);
        // retrieve mos from the operation
        List<ManagedObject> changesMos = context.getGipsChangesMos();
        // write logs out
        periodFunctor.logMessages(context.getMessages());

        // The operation computes changes as of the period end date; its records replace the change
        // type emptied above, so the loop below can update them by key.
        moSet.reset(new ObjectType[]{GipsHierarchyChangeType.INSTANCE}, changesMos);
        // some fields are special cases thus filled manually to be displayed :
        for (ManagedObject changeMo : changesMos) {
            // For type-1 records the name and currency are filled in, from the matching portfolio
            // or, when none is loaded, from the parent change record.
            if (changeMo.get(GipsHierarchyChangeType.CHANGE_TYPE) == 1) {
                moSet.update(changeMo.getKey(), GipsHierarchyChangeType.COMPOSITE_NAME, getCompositeName(changeMo));
                moSet.update(changeMo.getKey(), GipsHierarchyChangeType.COMPOSITE_CCY_ID, getCompositeCcy(changeMo));
            }
            // Enters (2) and leaves (3) get a readable disclosure sentence built from their own
            // resource pattern.
            if (changeMo.get(GipsHierarchyChangeType.CHANGE_TYPE) == 2) {
                moSet.update(changeMo.getKey(), GipsHierarchyChangeType.DISCLOSURE,
                        getDisclosure(changeMo, "gips.hierarchy.enter.disclosure"));
            }
            if (changeMo.get(GipsHierarchyChangeType.CHANGE_TYPE) == 3) {
                moSet.update(changeMo.getKey(), GipsHierarchyChangeType.DISCLOSURE,
                        getDisclosure(changeMo, "gips.hierarchy.leave.disclosure"));
            }
        }
        // Must follow the change reset, since the roots are chosen among the loaded top-level
        // change records.
        ManagedObject rootMo = createRootAssociations();

        // include associations into gipsHierarchyManger
        createHierarchyManager(rootMo);
        // creates and displays the Tree
        createTree();
    }

    /**
     * Composite ids are looked up as portfolio keys because the first query matched composite ids
     * to portfolio ids.
     */
    private Integer getCompositeCcy(ManagedObject changeMo) {
        Integer compositeId = changeMo.get(GipsHierarchyChangeType.COMPOSITE_ID);
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
        if (compositeMo == null) {
            // if it is a potential gips composite, the currency is the one of its parent
            ManagedObject parentChangeMo = MoLinkUtils.findTargetMo(changeMo, GipsHierarchyChangeType.PARENT_ID
                    , moSet);
            // Relies on the parent change already holding a currency, as filled for type-1 records
            // in validateThisPeriod.
            return parentChangeMo.get(GipsHierarchyChangeType.COMPOSITE_CCY_ID);
        }
        return compositeMo.get(PortfolioType.CURRENCY_ID);
    }

    /**
     * Builds the message from the portfolio name, the composite name and a localised change date.
     */
    private String getDisclosure(ManagedObject changeMo, String pattern) {
        Integer ptfId = changeMo.get(GipsHierarchyChangeType.PORTFOLIO_ID);
        ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
        // A portfolio missing from the set, for example one not returned by the alive-portfolio
        // query, is shown by its raw id.
        Object portfolioDesc = ptfMo == null ? ptfId : ptfMo.get(PortfolioType.NAME);
        String compositeName = getCompositeName(changeMo);
        Date endDate = changeMo.get(GipsHierarchyChangeType.DATE);
        int changeType = changeMo.get(GipsHierarchyChangeType.CHANGE_TYPE);
        // Enters are reported as of the last day of their month, so an enter dated mid-month shows
        // that month's last day; leaves keep their own date.
        Date changeDate = changeType == 2 ? DateUtils.getLastDayOfMonth(endDate) : endDate;
        return ATRResource.getMessage(pattern, portfolioDesc, compositeName, DateUtils
                .formatLocalised(changeDate));
    }

    private String getCompositeName(ManagedObject changeMo) {
        Integer compositeId = changeMo.get(GipsHierarchyChangeType.COMPOSITE_ID);
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
        if (compositeMo == null) {
            // if it is a potential gips composite, the name to display is the one of its parent
            ManagedObject parentChangeMo = MoLinkUtils.findTargetMo(changeMo, GipsHierarchyChangeType.PARENT_ID
                    , moSet);
            // Same fallback as getCompositeCcy: an unknown composite borrows the name of the
            // parent change record.
            return parentChangeMo.get(GipsHierarchyChangeType.COMPOSITE_NAME);
        }
        return compositeMo.get(PortfolioType.NAME);
    }

    public GipsWizardPanel.Period getPeriod() {
        return period;
    }

    private void createTree() {
        // The containment column is bound to the AcceptedChanges holder, so ticking a row calls
        // its add or remove and its contains decides the check state; disabled changes are grayed
        // in the colored column.
        treeTable = JMoTreeTableBuilder
                .init(moSet, hierarchyManager, GipsHierarchyChangeType.INSTANCE, false, descriptionHandler,
                        moSelectionHandler)
                .useObjectTypeRenderer(GipsHierarchyChangeType.INSTANCE, new ChangesRenderer(changes, moSet))
                .addColumn("", descriptionHandler.getStringifier(GipsHierarchyChangeType.INSTANCE))
                .addContainmentColumn("", changes)
                .addColorColumn(ATRResource.getString("gips.hierarchy.change.type"),
                        new ChangeTypeStringifier(), new GrayRendererParameters()).getTreeTableWithFixedLeft();

        JToolBar toolBar = treeTable.getDefaultTreeToolBar();
        // so icon column is visible
        TableUtils.resizeIconColumn(treeTable.getRightTable(), 0);
        TableUtils.resizeColumn(treeTable.getRightTable(), 1, 160);
        TableUtils.resizeColumn(treeTable.getLeftTable(), 0, 250);


        // Filter and reset buttons exist only for strategy firms; filterButton is assigned only in
        // this branch, and resetFilter is reached only through these two buttons.
        boolean isStrategyrFirm = GipsFirmType.isStrategyFirm(moSet.findMo(KeyBuilder
                .createSingle(GipsFirmType.INSTANCE, firmId)));
        if (isStrategyrFirm) {
            toolBar.addSeparator();
            toolBar.add(createFilterButton());
            toolBar.add(createResetButton());
        }
        toolBar.addSeparator();
        // The open-entities action stays hidden until a change record is selected; the listener
        // shows it for a selection and hides it when the selection is cleared.
        JButton openEntitiesButton = toolBar.add(new GipsWizardEntitiesOpenAction(moSelectionHandler, moAccess, moSet,
                this));
        openEntitiesButton.setName("openEntitiesButton");
        openEntitiesButton.setVisible(false);
        moSelectionHandler.addListener(GipsHierarchyChangeType.INSTANCE, (MoSingleSelectionListener) mo -> openEntitiesButton
                .setVisible(mo != null));
        // Clears the previous toolbar and table, because each validation builds a new tree table.
        treePanel.removeAll();
        treePanel.add(toolBar, BorderLayout.NORTH);
        treePanel.add(treeTable, BorderLayout.CENTER);
        // fully expand
        treeTable.expandAll();

        // Children of an already visible panel were replaced, so layout and painting are requested
        // again.
        revalidate();
        repaint();
    }

    private JButton createResetButton() {
        JButton resetButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        resetButton.setName("reset");
        resetButton.setToolTipText(GUIResource.getGuiString("action.refresh.name"));
        // Resetting drops the filter criteria and shows all loaded portfolios and composites
        // again.
        resetButton.addActionListener(e -> resetFilter());
        return resetButton;
    }

    private JButton createFilterButton() {
        // Starts with the filter-off icon; the view action switches it to filter-on and
        // resetFilter switches it back.
        filterButton = new JButton(IconsResource.getImageIcon("filter.off"));
        filterButton.setName("filterButton");
        filterButton.setToolTipText(GUIResource.getGuiString("action.filter.name") + "...");
        filterButton.addActionListener(e -> {
            // A fresh modal dialog is built on each click, while the filter panel inside it is
            // reused, so criteria persist between openings.
            JDialog dialog = new FilteringDialog();
            dialog.setMinimumSize(new Dimension(200, 200));
            dialog.pack();
            GUIUtils.centerWindow(dialog);
            dialog.setVisible(true);
        });
        return filterButton;
    }

    /**
     * Filter dialog, used to select portfolios or composites.
     *
     */
    private class FilteringDialog extends ATRDialog {

        /**
         * Constructor.
         */
        FilteringDialog() {
            // Modal dialog owned by the frame that contains this panel.
            super(JComponentUtils.getParentFrameForComponent(GipsChangesPanel.this),
                    ATRResource.getString("filter.portfolios"), true, 2);
            // Created on first opening only, so criteria entered earlier are shown again.
            if (filterPanelDecorator == null) {
                filterPanelDecorator = createFilteringPanel();
            }

            JPanel panel1 = new JPanel(new GridBagLayout());
            panel1.setName("filterDialogPanel");
            panel1.add(filterPanelDecorator.getMoFilterPanel(),
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                            new Insets(10, 10, 0, 10), 0, 0));

            getMainContainer().add(panel1, BorderLayout.CENTER);
            JButton closeButton = new JButton(ATRResource.getString("button.Close"),
                    IconsResource.getImageIcon("cancelButton"));
            // Close only hides the dialog; the filter already applied stays in effect.
            closeButton.addActionListener(e -> setVisible(false));
            JButton viewButton = createViewButton();
            // The default command buttons are replaced by the preview and close buttons, in that
            // order.
            getPnCommand().removeAll();
            getPnCommand().add(viewButton, 0);
            getPnCommand().add(closeButton, 1);
            setMinimumSize(new Dimension(750, 300));
            setPreferredSize(new Dimension(750, 300));
            pack();
            setResizable(true);

        }

        private JButton createViewButton() {
            JButton viewButton = new JButton(IconsResource.getImageIcon("preview.icon"));
            viewButton.setToolTipText(GUIResource.getGuiString("apply.criteria"));
            viewButton.setText(ATRResource.getString("btn.preview"));
            viewButton.setName("viewCondition");
            viewButton.addActionListener(e -> {
                // An empty filter acts like reset; otherwise the filter operation returns matching
                // portfolio ids, and the composites kept are those the change records link to
                // them. If the operation returns portfolio 7 and records link 7 to composites 11
                // and 12, acceptedCompositeIds becomes [11, 12].
                ConditionFilterPanelBuilder.FilterChange filterChange = filterPanelDecorator.getFilterChange();
                if (filterChange.isEmpty()) {
                    resetFilter();
                } else {
                    filterButton.setIcon(IconsResource.getImageIcon("filter.on"));

                    GipsHierarchyFilterOperationContext context = new GipsHierarchyFilterOperationContext(firmId,
                            filterChange.get(), MoOperationErrorCallback.NULL);
                    moAccess.runOperation(context);
                    acceptedPortfIds = new ArrayList<>();
                    acceptedPortfIds.addAll(context.getPortfolioIds());

                    acceptedCompositeIds = new ArrayList<>();
                    for (Integer acceptedPortfId : acceptedPortfIds) {
                        acceptedCompositeIds.addAll(unfilteredCompositesByPortfolio.get(acceptedPortfId));
                    }
                    // Resetting the hierarchy makes it apply MembershipsMoFilter again with the
                    // new id lists, then the tree is expanded.
                    hierarchyManager.reset();
                    treeTable.expandAll();
                    treePanel.remove(treeTable);
                    // Added without constraint, the table goes to the BorderLayout centre, where
                    // it was before.
                    treePanel.add(treeTable);
                }

            });
            return viewButton;
        }
    }

    /**
     * Stores the decorator in the field as well as returning it; the dialog constructor assigns
     * the same value.
     */
    private ConditionFilterPanelBuilder.MoFilterPanelDecorator createFilteringPanel() {
        TypogenTypeManager typogenTypeManager = new TypogenTypeManager(moSet, 1);
        filterPanelDecorator = ConditionFilterPanelBuilder.init(typogenTypeManager, moAccess).getFilterPanel();
        return filterPanelDecorator;
    }

    /**
     * Replaces any earlier root with a single new one and links to it every change record that has
     * no parent and is not an error record.
     */
    private ManagedObject createRootAssociations() {
        // creates and adds the assoc root
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        //retrieves all assocs and add the roots
        List<ManagedObject> mos = moSet.getAll(GipsHierarchyChangeType.INSTANCE,
                new AndFilter(new IsNullFilter(GipsHierarchyChangeType.PARENT_ID),
                        new NotFilter(new ErrorsMoFilter())));
        List<ManagedObject> moToAdd = new ArrayList<>();
        for (ManagedObject mo : mos) {
            Integer id = mo.get(GipsHierarchyChangeType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(id, rootMo);
            moToAdd.add(associationMo);
        }
        // Replacing the association type drops links made by a previous validation, so only the
        // new root's links remain.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * The hierarchy runs from the root through the associations to top-level changes, then down
     * through PARENT_ID to child changes, where only children that MembershipsMoFilter accepts are
     * shown.
     */
    private void createHierarchyManager(ManagedObject rootMo) {
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder
                .init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, GipsHierarchyChangeType.ID)
                .declare(GipsHierarchyChangeType.ID, GipsHierarchyChangeType.PARENT_ID,
                        MoFilter.ALL, new MembershipsMoFilter())
                .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler))
                .registerSorter(GipsHierarchyChangeType.INSTANCE, new GipsHierarchyChangeSorter(moSet, descriptionHandler));
        // Records missing either id are skipped, so they can never be brought back by a portfolio
        // filter.
        unfilteredCompositesByPortfolio = new MultiValuesHashMap<>();
        for (ManagedObject change : moSet.getAll(GipsHierarchyChangeType.INSTANCE)) {
            Integer compositeId = change.get(GipsHierarchyChangeType.COMPOSITE_ID);
            Integer portfolioId = change.get(GipsHierarchyChangeType.PORTFOLIO_ID);
            if (compositeId != null && portfolioId != null) {
                unfilteredCompositesByPortfolio.add(portfolioId, compositeId);
            }
        }
        hierarchyManager = hierarchyManagerBuilder.get(rootMo);
    }

    /**
     * Collects the ticked enters and leaves, then widens them to matching records in ancestor
     * composites. The composite ids of that list are stored as a snapshot under the end date.
     * Every type-1 record is appended afterwards, ticked or not, so it is sent to the apply
     * operation but kept out of the snapshot.
     */
    private void applyChanges() {
        List<ManagedObject> approvedChangesMos = changes.getMos();
        retrieveParentEnters(approvedChangesMos);
        retrieveParentLeaves(approvedChangesMos);
        snapshotContainer.add(period.getEndDate(), MoUtils.getUniqueValues(approvedChangesMos,
                GipsHierarchyChangeType.COMPOSITE_ID));
        approvedChangesMos.addAll(moSet.find(GipsHierarchyChangeType.INSTANCE, GipsHierarchyChangeType
                .CHANGE_TYPE, Integer.valueOf(1)));
        GipsHierarchyCreationApplyOperationContext context = new GipsHierarchyCreationApplyOperationContext(firmId,
                approvedChangesMos, period.getEndDate(), moSet.getCurrentLocale().getLanguage(), new MoOperationErrorCallbackDialog(
                this));

        moAccess.runOperation(context);
    }

    /**
     * Retrieves parent enter modifications to be processed later in the
     * operation. Modifies list in parameters.
     *
     * @param changeMos current approved modifications
     */
    private void retrieveParentEnters(List<ManagedObject> changeMos) {
        // Each ticked enter starts an upward walk; records found on the way are appended to
        // changeMos.
        MoList requestedEnterMos = MoUtils.filter(changeMos, GipsHierarchyChangeType.CHANGE_TYPE, Integer.valueOf(2));
        for (ManagedObject requestedEnterMo : requestedEnterMos) {
            modifyComposition(requestedEnterMo, changeMos);
        }
    }

    /**
     * Retrieves parent leaves modifications to be processed later in the
     * operation. Modifies list in parameters.
     *
     * @param changeMos current approved modifications
     */
    private void retrieveParentLeaves(List<ManagedObject> changeMos) {
        List<ManagedObject> requestedLeavesMos = MoUtils.filter(changeMos, GipsHierarchyChangeType.CHANGE_TYPE,
                Integer.valueOf(3));
        // Same walk for leaves, run after the enters.
        for (ManagedObject requestedLeavesMo : requestedLeavesMos) {
            modifyComposition(requestedLeavesMo, changeMos);
        }
    }

    /**
     * Modifies the composition of a parent composite.
     *
     * @param requestedChangeMo requested enter/leave change modification
     * @param changeMos         current list of approved modifications
     */
    private void modifyComposition(ManagedObject requestedChangeMo, List<ManagedObject> changeMos) {
        // Walks up two levels: the composite node holding the change, then that node's parent.
        // Among the parent's children, records with the same change type and portfolio are
        // appended and the walk repeats from them. A change of portfolio 7 entering node C under G
        // adds G's enter of portfolio 7, then continues above G. It stops where a node has no
        // parent.
        ManagedObject compositeMo = MoLinkUtils.findTargetMo(requestedChangeMo, GipsHierarchyChangeType.PARENT_ID
                , moSet);
        ManagedObject parentCompositeMo = MoLinkUtils.findTargetMo(compositeMo, GipsHierarchyChangeType
                .PARENT_ID, moSet);
        if (parentCompositeMo == null) {
            return;
        }
        MoList childrenMos = moSet.find(GipsHierarchyChangeType.INSTANCE, GipsHierarchyChangeType.PARENT_ID,
                parentCompositeMo.get(GipsHierarchyChangeType.ID));
        for (ManagedObject childMo : childrenMos) {
            Integer changeType = childMo.get(GipsHierarchyChangeType.CHANGE_TYPE);
            Integer ptfId = childMo.get(GipsHierarchyChangeType.PORTFOLIO_ID);
            if (changeType.equals(requestedChangeMo.get(GipsHierarchyChangeType.CHANGE_TYPE)) && ptfId.equals(requestedChangeMo.get(GipsHierarchyChangeType.PORTFOLIO_ID))) {
                changeMos.add(childMo);
                modifyComposition(childMo, changeMos);
            }
        }
    }

    /**
     * Clears the moSet.
     */
    public void clear() {
        // Empties every type this panel fills, so a later validation starts from a blank set.
        moSet.reset(new ObjectType[]{GipsCompositeType.INSTANCE, PortfolioType.INSTANCE,
                        HierarchyRootType.INSTANCE, HierarchyAssocType.ASSOCIATION_TYPE,
                        GipsHierarchyChangeType.INSTANCE, GipsHierarchyChangeType.INSTANCE},
                Collections.<ManagedObject>emptyList());
        // The ticked set is cleared too, since its records no longer exist in the set.
        changes.selectedMos.clear();
    }

    private void resetFilter() {
        filterButton.setIcon(IconsResource.getImageIcon("filter.off"));
        // After a reset the lists are filled with all loaded portfolios and composites rather than
        // set to null, so MembershipsMoFilter still checks membership, but against everything
        // loaded.
        acceptedPortfIds = MoUtils.getValues(moSet.getAll(PortfolioType.INSTANCE), PortfolioType.ID);
        acceptedCompositeIds = MoUtils.getValues(moSet.getAll(GipsCompositeType.INSTANCE), GipsCompositeType.ID);

        if (filterPanelDecorator != null) {
            filterPanelDecorator.reset();
        }
        // Resetting the hierarchy makes it apply the filter again with the new lists.
        hierarchyManager.reset();
        treeTable.expandAll();
    }

    /**
     * Approved changes for composite.
     */
    class AcceptedChanges implements MoContainer {

        /**
         * Ticked change records; membership relies on ManagedObject equality.
         */
        private final Set<ManagedObject> selectedMos = new HashSet<>();
        private final MoSet moSet;
        /**
         * Accepts error records, so isDisplayed negates it to show only records without errors.
         */
        private final MoFilter errorFilters = new ErrorsMoFilter();

        private AcceptedChanges(MoSet moSet) {
            this.moSet = moSet;
        }

        /**
         * Indicates if a change is displayed: it or one of its children
         * describes an 'enter' or a 'leave', it is enabled, has no error and
         * is not a 'no change'.
         */
        public boolean isDisplayed(ManagedObject managedObject) {
            // Checks run in order: a subtree without enter or leave, a closed composite, then the
            // error filter and type 5.
            if(hasNoChange(managedObject)){
                return false;
            }
            if(!isEnabled(managedObject)){
                return false;

            }
            int state = managedObject.get(GipsHierarchyChangeType.CHANGE_TYPE);
            return !errorFilters.accept(managedObject) && state != 5;
        }

        /**
         * Indicates if managedObject and its children have no 'enter'(2) or 'leave'(3)
         */
        private boolean hasNoChange(ManagedObject managedObject) {
            // True only when neither this record nor any descendant is an enter or leave; it walks
            // all children through PARENT_ID, ignoring the tree filter.
            int state = managedObject.get(GipsHierarchyChangeType.CHANGE_TYPE);
            if ( state == 2){
               return false;
            } else if( state == 3){
                return false;
            }
            MoList childrenMos = moSet.find(GipsHierarchyChangeType.INSTANCE, GipsHierarchyChangeType.PARENT_ID,
                    managedObject.get(GipsHierarchyChangeType.ID));
            for (ManagedObject childrenMo : childrenMos) {
                if (!hasNoChange(childrenMo)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean contains(ManagedObject mo) {
            return selectedMos.contains(mo);
        }

        @Override
        public void add(ManagedObject mo) {
            // Ticking a node ticks its visible, enabled descendants; a disabled child and
            // everything below it stay unticked.
            addChangeAndChildren(mo);
            // The tree is refreshed so the check marks of the descendants update.
            treePanel.revalidate();
            treePanel.repaint();
        }

        private void addChangeAndChildren(ManagedObject mo) {
            selectedMos.add(mo);
            List<ManagedObject> childrenMos = moSet.getAll(GipsHierarchyChangeType.INSTANCE,
                    new AndFilter(new MoFieldFilter(GipsHierarchyChangeType.PARENT_ID,
                            mo.get(GipsHierarchyChangeType.ID)), new MembershipsMoFilter()));
            for (ManagedObject childrenMo : childrenMos) {
                if(isEnabled(childrenMo)){
                    addChangeAndChildren(childrenMo);
                }
            }
        }

        @Override
        public void remove(ManagedObject mo) {
            // Unticking anything except a type-6 record also unticks the first type-6 record, if
            // any, so it no longer shows as fully ticked.
            removeRootSelectionIfNecessary(mo);
            removeChangeAndChildren(mo);
            treePanel.revalidate();
            treePanel.repaint();
        }

        private void removeRootSelectionIfNecessary(ManagedObject mo) {
            int changeType = mo.get(GipsHierarchyChangeType.CHANGE_TYPE);
            if (6 != changeType) {
                MoList rootMos = moSet.find(GipsHierarchyChangeType.INSTANCE, GipsHierarchyChangeType.CHANGE_TYPE, 6);
                ManagedObject rootMo = rootMos.getFirstOrNull();
                selectedMos.remove(rootMo);
            }
        }

        /**
         * Unlike addChangeAndChildren, there is no isEnabled check, so descendants on closed
         * composites are unticked too.
         */
        private void removeChangeAndChildren(ManagedObject mo) {
            selectedMos.remove(mo);
            List<ManagedObject> childrenMos = moSet.getAll(GipsHierarchyChangeType.INSTANCE,
                    new AndFilter(new MoFieldFilter(GipsHierarchyChangeType.PARENT_ID,
                            mo.get(GipsHierarchyChangeType.ID)), new MembershipsMoFilter()));
            for (ManagedObject childrenMo : childrenMos) {
                removeChangeAndChildren(childrenMo);
            }
        }

        /**
         * Returns the selected enter and leave modifications.
         *
         * @return Returns the list of enter and leave modifications.
         */
        public List<ManagedObject> getMos() {
            // Only enters and leaves are returned; parent nodes of other types can be ticked in
            // the tree but are not sent to the operation.
            return MoUtils.filter(selectedMos, managedObject -> {
                int state = managedObject.get(GipsHierarchyChangeType.CHANGE_TYPE);
                return state == 2 || state == 3;
            });
        }

        /**
         * Change on a composite closed for its change date are not editable.
         */
        public boolean isEnabled(ManagedObject hierarchyChangeMo) {
            // A closed-period date after the period begin date locks the change; changes whose
            // composite is not loaded stay editable.
            Integer compositeId = hierarchyChangeMo.get(GipsHierarchyChangeType.COMPOSITE_ID);
            ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
            if(compositeMo != null){
                Date lockingDate = compositeMo.get(GipsCompositeType.CLOSED_PERIOD_DATE);
                if(DateUtils.isAfter(lockingDate, period.getBeginDate())){
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Filter used to display only relevant memberships.
     */
    private class MembershipsMoFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject nodeMo) {
            // Enters and leaves are shown only as leaves and, under a filter, only for accepted
            // portfolios. With no filter every other node is shown; with a filter, type-1 nodes
            // need an accepted composite.
            int state = nodeMo.get(GipsHierarchyChangeType.CHANGE_TYPE);
            boolean isLeaf = Boolean.TRUE.equals(nodeMo.get(GipsHierarchyChangeType.IS_LEAF));
            if (state == 2 || state == 3) {
                if (acceptedPortfIds == null) {
                    return isLeaf;
                }
                return acceptedPortfIds.contains(nodeMo.get(GipsHierarchyChangeType.PORTFOLIO_ID)) && isLeaf;
            } else if (acceptedCompositeIds == null) {
                return true;
            } else {
                if (state == 1) {
                    return acceptedCompositeIds.contains(nodeMo.get(GipsHierarchyChangeType.COMPOSITE_ID));
                } else {
                    // Keep unassigned compositeIds to allow selection gips children
                    return true;
                }
            }
        }
    }

    /**
     * Implements iconconverter.
     */
    private static class TableIconConverter implements IconConverter {

        /**
         * Every row of the error table gets the same cancel icon.
         */
        private static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("cancelButton");

        @Override
        public ImageIcon toIcon(ManagedObject mo) {
            return ERROR_ICON;
        }

        @Override
        public MoStringifier getStringifier() {
            return new ErrorStringifier();
        }

        /**
         * MoStringifier to get the displayed error for a mo of type
         * GipsHierarchyChangeType.
         */
        private static class ErrorStringifier implements MoStringifier {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                // Only type-4 records get error text; any other accepted record shows an empty
                // string.
                if (mo.get(GipsHierarchyChangeType.CHANGE_TYPE) == 4) {
                    return ATRResource.getString("gips.hierarchy.unassigned");
                }
                return "";
            }
        }
    }

    private class GrayRendererParameters implements RendererParameters {

        @Override
        public Style getStyle(final ManagedObject mo) {
            return new Style() {
                @Override
                public Color getForegroundColor(boolean selected) {
                    // Records on a closed composite, those isEnabled rejects, are drawn in gray;
                    // enabled ones get null instead of a color.
                    if(changes.isEnabled(mo)){
                        return null;
                    }
                    // grays out line
                    return Color.GRAY;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
                }

                @Override
                public int getFontStyle() {
                    // 0 is Font.PLAIN, so no bold or italic.
                    return 0;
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
                    return false;
                }
            };
        }
    }
}
