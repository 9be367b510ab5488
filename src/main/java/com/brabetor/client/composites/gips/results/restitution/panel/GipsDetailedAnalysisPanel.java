/*
 * Shows GIPS composite results as a tree on the left and a table on the right, with an
 * approval-date warning label below. One shared MoSelectionHandler ties them together: selecting a
 * composite result updates the warning label and refreshes the table. The table lists only rows
 * whose PORTFOLIO_ID equals the selected result's COMPOSITE_ID. refresh loads data: it stores the
 * fee category, end date and ids to hide, selects the first period, then rebuilds the tree roots.
 * The panel passes itself as the end-date provider to each PeriodMoFilter it builds, and
 * getEndDate returns the date from the latest refresh.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.client.composites.gips.results.restitution.GipsResultsHierarchyManagerHandler;
import com.brabetor.client.composites.gips.results.restitution.PeriodMoFilter;
import com.brabetor.client.composites.gips.results.restitution.listener.ActionSingleSelectionListener;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultItemRenderer;
import com.brabetor.client.composites.gips.utils.GipsActionUtils;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.tablemodel.restitution.gips.GipsCompositeResultsTableType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class GipsDetailedAnalysisPanel extends JPanel implements PeriodMoFilter.EndDateProvider {
    private final MoAccess moAccess;
    private final boolean atOneDate;
    /**
     * Source of every MO looked up here, and the set the tree and table are built from.
     */
    private final MoSet moSet;
    /**
     * Not final because it is assigned inside createTreePanel during construction rather than
     * directly in the constructor.
     */
    private GipsResultsHierarchyManagerHandler gipsResultsHierarchyManagerHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final TableModelInstanceProvider tableModelInstanceProvider;
    /**
     * Holds the selected period and composite result that the tree, period filters, warning label
     * and table filter all read.
     */
    private final MoSelectionHandler mainSelectionHandler;

    private JMoTreePanel treePanel;
    /**
     * The same container is emptied and refilled on each table rebuild, so the split pane never
     * needs its right side replaced.
     */
    private final JPanel tablePanel = new JPanel(new BorderLayout());
    /**
     * The listener currently registered for the live table; kept so the next rebuild can remove
     * it.
     */
    private MoSingleSelectionListener tableRefreshListener;

    /**
     * Table model instance id: starts at the default for the results table type and changes when
     * the user picks another model.
     */
    private Integer currentModelId;

    // ids of the gips results that are hidden from the table and the elementary action
    private final Set<Long> createdGipsResultIds = new HashSet<>();
    /**
     * Read by the popup actions through a supplier, so they see the value from the latest refresh.
     */
    private ManagedObject feeCatagoryMo;
    /**
     * Null until the first refresh.
     */
    private Date endDateUsed;
    private final AlertLabel approvalDateLabel = new AlertLabel();

    public GipsDetailedAnalysisPanel(final String title, final MoSet moSet, final MoDescriptionHandler descriptionHandler, final TableModelInstanceProvider tableModelInstanceProvider,
            final MoAccess moAccess, final boolean atOneDate) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.tableModelInstanceProvider = tableModelInstanceProvider;
        currentModelId = tableModelInstanceProvider.getDefaultTableModelInstance(GipsCompositeResultsTableType.INSTANCE);
        this.moAccess = moAccess;
        this.atOneDate = atOneDate;

        mainSelectionHandler = new MoSelectionHandler();

        // Runs after currentModelId and mainSelectionHandler are set, since building the tree and
        // table reads both.
        createLayout(title);

        registerListener();
    }

    public void refresh(final int entityTypeId, final Integer entityId, final ManagedObject feeCatagoryMo, final List<Integer> periodIds, final Set<Long> createdGipsResultIds, final Date endDateUsed) {
        this.feeCatagoryMo = feeCatagoryMo;
        this.endDateUsed = endDateUsed;

        // Cleared and refilled in place because this same set object was handed to the tree
        // renderer, the table filter and the elementary action listener when they were built.
        this.createdGipsResultIds.clear();
        this.createdGipsResultIds.addAll(createdGipsResultIds);

        // The period is selected before the roots are rebuilt, so the rebuilt tree is built with
        // the new period already set in the shared handler.
        selectOnePeriod(periodIds);
        gipsResultsHierarchyManagerHandler.createRootAssociations(entityTypeId, entityId);
        gipsResultsHierarchyManagerHandler.reset();
        treePanel.getTree().expandAtLevel(1);
    }

    @Override
    public Date getEndDate() {
        // Null before the first refresh.
        return endDateUsed;
    }

    public ManagedObject getSelectedCompositeMo() {
        // May be null; the table filter and the label listener both treat null as no selection.
        return mainSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
    }

    /**
     * select the correct gips resultMo (if atOneDate=false => from the right period)
     *
     * @param currentCompositeNodeMo
     */
    public void selectCompositeByMo(final ManagedObject currentCompositeNodeMo) {
        // Maps the given node to the result of the same composite within the selected period;
        // nothing is selected when none matches.
        final ManagedObject compositeResultMoToSelect = getCorrectCompositeResultMo(currentCompositeNodeMo);
        if (compositeResultMoToSelect == null) {
            return;
        }

        // Both the shared handler and the tree node are updated, so the label and table follow
        // even if the tree does not fire its own selection.
        mainSelectionHandler.forceSelect(compositeResultMoToSelect);
        treePanel.expandAndSelectNode(compositeResultMoToSelect);
    }

    /**
     * select a gips composite result by the given gips composite id (if atOneDate=false => from the right period)
     *
     * @param currentCompositeId
     */
    public void selectCompositeById(final Integer currentCompositeId) {
        // Only results of the given composite that pass the period filter are candidates.
        final AndFilter filter = new AndFilter(new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, currentCompositeId),
                new PeriodMoFilter(mainSelectionHandler, -20, this));
        final List<ManagedObject> mos = moSet.getAll(GipsCompositeResultType.INSTANCE, filter);
        if (mos.isEmpty()) {
            return;
        }
        // With several matches, the first in moSet's order is taken.
        final ManagedObject currentCompositeNodeMo = mos.get(0);
        // selectCompositeByMo runs the same composite-and-period query again on this result's
        // COMPOSITE_ID before selecting.
        selectCompositeByMo(currentCompositeNodeMo);
    }

    private void registerListener() {
        // Recomputes the warning on every selection change of a composite result, including a
        // change to null.
        mainSelectionHandler.addListener(GipsCompositeResultType.INSTANCE, (MoSingleSelectionListener) resultMo -> updateApprovalLabel(resultMo, moSet));
    }

    private void updateApprovalLabel(final ManagedObject resultMo, final MoSet moSet) {
        // Cleared first so a stale warning does not stay when the selection becomes null or the
        // composite is missing.
        approvalDateLabel.clear();
        if (resultMo == null) {
            return;
        }

        // The result's COMPOSITE_ID is used as the key of the GipsComposite object that carries
        // the approval date.
        final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, resultMo.get(GipsCompositeResultType.COMPOSITE_ID)));
        if (compositeMo == null) {
            return;
        }

        final Date approvalDate = compositeMo.get(GipsCompositeType.APPROVAL_DATE);
        final Date endDate;
        // In one-date mode each result has its own END_DATE; otherwise the panel-wide date from
        // refresh is compared.
        if (atOneDate) {
            endDate = resultMo.get(GipsCompositeResultType.END_DATE);

        } else {
            endDate = endDateUsed;
        }
        // No warning when the composite has no approval date; the message carries the formatted
        // approval date as its DATE parameter.
        if (approvalDate != null && DateUtils.isAfter(endDate, approvalDate)) {
            approvalDateLabel.warning(Message.warning("msg.gips.aproval.dates").set("DATE", DateUtils.format(approvalDate)).toString());
        }
    }

    private void selectOnePeriod(final List<Integer> periodIds) {
        // Only the first period id is used; an empty list clears the period selection instead.
        if (periodIds.isEmpty()) {
            mainSelectionHandler.clearSelection(TFrequencyType.INSTANCE);

        } else {
            mainSelectionHandler.forceSelect(moSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodIds.get(0))));
        }
    }

    private void createLayout(final String title) {
        this.setLayout(new BorderLayout());

        this.add(createTreeAndTablePanel(), BorderLayout.CENTER);
        this.add(approvalDateLabel, BorderLayout.SOUTH);
        this.setName(title);
    }

    private JSplitPane createTreeAndTablePanel() {
        // Reports the current model id, and on a new model choice stores it and rebuilds the
        // table, passing itself so the new table reports to the same listener.
        final TableModelChangesListener tableModelChangesListener = new TableModelChangesListener() {

            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            @Override
            public void newModelSelected(final ObjectType tableType, final Integer modelId) {
                // Must be set before createTablePanel, which builds the table and the elementary
                // action from currentModelId.
                currentModelId = modelId;
                createTablePanel(this);
            }
        };
        return GUISplitPanelBuilder.initHorizontal().setDividerLocation(250).setLeft(createTreePanel()).setRight(createTablePanel(tableModelChangesListener)).getSplitPane();
    }

    private JPanel createTreePanel() {
        // One period filter is shared by the tree hierarchy and the popup actions, so both use the
        // same period and end date.
        final PeriodMoFilter periodMoFilter = new PeriodMoFilter(mainSelectionHandler, -20, this);
        gipsResultsHierarchyManagerHandler = new GipsResultsHierarchyManagerHandler(GipsCompositeResultType.INSTANCE, GipsCompositeResultType.ID, GipsCompositeResultType.PORTFOLIO_ID, periodMoFilter,
                descriptionHandler, moSet, -20);
        // The root is hidden; result nodes are drawn by GipsResultItemRenderer, which receives the
        // hidden-id set and atOneDate.
        treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(gipsResultsHierarchyManagerHandler.getHierarchyManager()), moSet, mainSelectionHandler, descriptionHandler, true).setRootAsNotVisible()
                .useObjectTypeRenderer(GipsCompositeResultType.INSTANCE, new GipsResultItemRenderer(moSet, createdGipsResultIds, atOneDate)).getTreePanel();
        // Popup actions get the fee category through a supplier and use the period filter combined
        // with an MoEqualFilter over COMPOSITE_ID and PORTFOLIO_ID.
        GipsActionUtils.addCompositePtfActionsToPopupMenu(treePanel, GipsCompositeResultType.COMPOSITE_ID, () -> feeCatagoryMo,
                new AndFilter(periodMoFilter, new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID)), mainSelectionHandler, moAccess, this,
                gipsResultsHierarchyManagerHandler);

        // Assumes the tree toolbar has at least three components, with the search button at index
        // 2; the names are for lookup by component name.
        treePanel.getTreeToolBar().getComponentAtIndex(2).setName("detailedAnalysisSearchButton");
        treePanel.getTree().setName("gipsDetailedAnalysisPanelTreePanel");

        return treePanel;

    }

    private JPanel createTablePanel(final TableModelChangesListener tableModelChangesListener) {
        // Emptying the shared container lets a rebuild replace the old table instead of stacking a
        // second one.
        tablePanel.removeAll();

        // create a local selection handler
        final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        // Row selection goes to localSelectionHandler, so picking rows never drives the tree,
        // label or table filter, which follow mainSelectionHandler.
        final JMoTable jMoTable = TableModelBuilderFactory.initTable(GipsCompositeResultsTableType.INSTANCE, tableModelInstanceProvider, currentModelId, tableModelChangesListener, localSelectionHandler,
                moSet, moAccess).setBeforeAddingColumnFunctor(jMoTableBuilder -> {
                    // The leading sort column is the frequency in one-date mode and the
                    // theoretical end date otherwise.
                    if (atOneDate) {
                        jMoTableBuilder.sortOnNextColumn().addColumn(GipsCompositeResultType.FREQUENCY_ID);
                    } else {
                        jMoTableBuilder.sortOnNextColumn().addColumn(GipsCompositeResultType.THEORETICAL_END_DATE);
                    }
                }).useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator()).addMenuItem(createElementaryAction(localSelectionHandler)).enableMultiSelection().getJMoTable();

        // Rows whose ID is in the hidden set are dropped; otherwise a row shows only when its
        // PORTFOLIO_ID equals the selected result's COMPOSITE_ID, e.g. selected composite id 7
        // keeps portfolio 7 and drops 8, and no selection gives an empty table.
        jMoTable.setFilter(gipsCompositeResultMo -> {
            if (createdGipsResultIds.contains(gipsCompositeResultMo.get(GipsCompositeResultType.ID))) {
                return false;
            }

            final Integer portfolioId = gipsCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID);
            final ManagedObject selectedCompositeResultMo = mainSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
            if (selectedCompositeResultMo == null) {
                return false;
            }
            return IntegerUtils.equals(selectedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID), portfolioId);
        });

        final JScrollPane jMoTableScrollPane = new JScrollPane(jMoTable);
        // The listener of the previous rebuild is replaced in the shared handler, so only the
        // latest table is refreshed.
        if (tableRefreshListener != null) {
            mainSelectionHandler.removeListener(GipsCompositeResultType.INSTANCE, tableRefreshListener);
        }
        // The lambda captures this particular table, so each selection change re-runs its filter.
        tableRefreshListener = gipsCompositeResultMo -> jMoTable.refresh();
        mainSelectionHandler.addListener(GipsCompositeResultType.INSTANCE, tableRefreshListener);
        tablePanel.add(jMoTableScrollPane, BorderLayout.CENTER);
        tablePanel.revalidate();
        return tablePanel;
    }

    private MoOpenFrameAction createElementaryAction(final MoSelectionHandler localSelectionHandler) {
        // The context uses the local handler, so the action works on the rows selected in the
        // table.
        final MoPanelContext panelContext = MoPanelContextBuilder.init().withMoSelectionHandler(localSelectionHandler).withMoAccess(moAccess).getPanelContext();
        // currentModelId is read when the action is built; each table rebuild builds a new action
        // with the new id.
        final MoOpenFrameAction showElementaryAction = GipsActionUtils.createShowElementaryFrameAction(panelContext, GipsCompositeResultType.INSTANCE,
                () -> localSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE), tableModelInstanceProvider, currentModelId, this);
        localSelectionHandler.addListener(GipsCompositeResultType.INSTANCE, new ActionSingleSelectionListener(showElementaryAction, createdGipsResultIds));
        return showElementaryAction;
    }

    /**
     * get the correct gips composite result Mo(in function of compositeResult Mo and period of analysis
     *
     * @param compositeResultNodeMo
     */
    private ManagedObject getCorrectCompositeResultMo(final ManagedObject compositeResultNodeMo) {
        // Null input gives null, so selectCompositeByMo then selects nothing.
        if (compositeResultNodeMo == null) {
            return null;
        }

        // take the gips composite result with composite id = selected composite id && period id = period of analysis
        final AndFilter filter = new AndFilter(new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, compositeResultNodeMo.get(GipsCompositeResultType.COMPOSITE_ID)),
                new PeriodMoFilter(mainSelectionHandler, -20, this));
        final List<ManagedObject> compositeResultMos = moSet.getAll(GipsCompositeResultType.INSTANCE, filter);
        // Happens when the node's composite has no result that passes the period filter.
        if (compositeResultMos.isEmpty()) {
            return null;
        }

        // With several matches, the first in moSet's order wins.
        return compositeResultMos.get(0);
    }

}
