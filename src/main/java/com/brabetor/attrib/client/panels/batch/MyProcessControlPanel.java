/*
 * Shows finished treatment executions in a tree table with search, delete, delete-all, refresh,
 * result and review controls. loadData puts cached reference types and two batch-size parameter
 * rows into one MoSet, then asks FinishedProcessesContainerImpl to add the finished executions to
 * it. The hierarchy hangs executions that are their own root and have no father under a synthetic
 * root, and hangs all other executions under their father through EXEC_FATHER_ID. Each change to
 * the data goes through refresh(JMoTreeTableState), which refills the same MoSet, rebuilds the
 * root links, resets the hierarchy and restores the saved tree state. Selecting an execution
 * updates the review and result buttons.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.followup.review.OpenReviewButton;
import com.brabetor.client.tech.processes.utils.FinishedProcessesContainerImpl;
import com.brabetor.client.tech.processes.utils.PositionSorter;
import com.brabetor.client.tech.processes.utils.RootTreatmentSorter;
import com.brabetor.client.tech.processes.utils.StatusConverter;
import com.brabetor.client.tech.processes.utils.TreatmentExecItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocLongType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusLgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTreatmentTypeLgType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MyProcessControlPanel extends AbstractJMoPanel
{

    private final MoAccess moAccess;

    private final JButton btCancel;

    private final MoSelectionHandler selectionHandler;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * The tree table, hierarchy, search action and item renderer are all built on this set, and
     * refresh refills it in place instead of reassigning it, so they keep seeing current data.
     */
    private MoSet moSet;

    /**
     * Reset on every refresh so it rereads the root associations that createRootAssociations
     * writes into moSet.
     */
    private HierarchyManager hierarchy;

    private JTreeTableScrollPane jTreeTableScrollPane;

    private OpenReviewButton openReviewButton;
    private OpenResultButton openResultButton;

    /**
     * The order matters: createLayout needs the moSet filled by loadData, and initListeners uses
     * openReviewButton and openResultButton, which are only assigned while createLayout builds the
     * button row.
     */
    MyProcessControlPanel(MoAccess moAccess, JButton btCancel) {
        this.moAccess = moAccess;
        this.btCancel = btCancel;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        createLayout();
        initListeners();
    }

    private void initListeners() {
        // Passing null as the template type makes OpenResultAction take the result icon from its
        // visitor rather than from a task functor.
        selectionHandler.addListener(TreatmentExecType.INSTANCE,
                (MoSingleSelectionListener)treatmentExecMo ->
                {
                    openReviewButton.updateState(treatmentExecMo);
                    openResultButton.updateState(treatmentExecMo, null);
                });
    }

    @Override
    protected void loadData() {

        // Reference rows (entity types, statuses and treatment types with their language rows,
        // valuation points) come from the cache for the columns and renderers. The query adds only
        // the ATTR_VALUE of parameters whose name matches either the workflow or the batch
        // batch-size parameter.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess
                        .getFromCache(new ObjectType[]{TEntityTypeType.INSTANCE,
                                TEntityTypeLgType.INSTANCE, TStatusType.INSTANCE,
                                TStatusLgType.INSTANCE,
                                TTreatmentTypeType.INSTANCE,
                                TTreatmentTypeLgType.INSTANCE,
                                TValuationPointType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{moAccess
                        .startQuery(
                                ATTRParamType.INSTANCE, Constraints.or(
                                        Constraints.equal(ATTRParamType.ATTR_NAME,
                                                ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_WORKFLOW
                                                        .getParamName()),
                                        Constraints.equal(ATTRParamType.ATTR_NAME,
                                                ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_BATCH
                                                        .getParamName())))
                        .select(ATTRParamType.ATTR_VALUE)})).getMoSet();
        // The executions themselves are added here by the shared container, and refresh reuses the
        // same call.
        FinishedProcessesContainerImpl.getInstance().updateFinishedProcessesMoSet(moSet, moAccess);
    }

    protected void createLayout() {
        this.hierarchy = createHierarchy();
        // The status column is shown as an icon through StatusConverter, and execution nodes are
        // drawn by a TreatmentExecItemRenderer that reads from the same moSet.
        jTreeTableScrollPane = JMoTreeTableBuilder
                .init(moSet, hierarchy, TreatmentExecType.INSTANCE, false, descriptionHandler, selectionHandler)
                .addColumn(TreatmentExecType.ENTITY_TYPE_ID)
                .addColumn(TreatmentExecType.TREATMENT_DEF_ID)
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.STATUS_ID), descriptionHandler.getName(TreatmentExecType.STATUS_ID), new StatusConverter(descriptionHandler))
                .addColumn(TreatmentExecType.EXEC_START_DATE)
                .addColumn(TreatmentExecType.EXEC_END_DATE)
                .addColumn(TreatmentExecType.EXEC_DURATION)
                        .useObjectTypeRenderer(TreatmentExecType.INSTANCE,
                                new TreatmentExecItemRenderer(moSet))
                        .getTreeTable();

        jTreeTableScrollPane.setName("myProcessesTree");

        // Every column gets 120 first, then column 0 is set to 200, so the first column ends up
        // wider.
        TableUtils.resizeColumns(jTreeTableScrollPane.getRightTable(), 120);
        TableUtils.resizeColumn(jTreeTableScrollPane.getRightTable(), 0, 200);

        JToolBar toolBar = jTreeTableScrollPane.getDefaultTreeToolBar();

        // Search runs over the tree, using the same hierarchy and moSet that feed the table.
        toolBar.add(new SearchMoAction(
                new SearchMoAction.Context(jTreeTableScrollPane
                        .getRightTable().getTree(), hierarchy, moSet,
                        descriptionHandler),
                TreatmentExecType.INSTANCE, this));

        toolBar.add(createDeleteButton());
        toolBar.add(createDeleteAllButton());
        toolBar.addSeparator();
        toolBar.add(createRefreshButton());

        this.setLayout(new BorderLayout());

        this.add(toolBar, BorderLayout.NORTH);
        this.add(jTreeTableScrollPane, BorderLayout.CENTER);
        this.add(createButtons(), BorderLayout.SOUTH);

    }

    /**
     * Right-anchored row holding, in order, result, review and the cancel button supplied by the
     * caller.
     */
    private JPanel createButtons() {
        return GUIGridPanelBuilder.initAnchorRight().
                add(createResultButton()).
                add(createReviewButton()).
                add(btCancel).
                getFilledPanel();
    }

    private JButton createReviewButton() {
        this.openReviewButton = new OpenReviewButton(this.moAccess, false);
        this.openReviewButton.setText(ATRResource.getStringWithEllipse("Batch.BatchEndTreatmentDialog.btShow"));
        return this.openReviewButton;
    }

    private JButton createResultButton() {
        this.openResultButton = new OpenResultButton(this.moAccess, false);
        this.openResultButton.setText(ATRResource.getStringWithEllipse("Batch.BatchEndTreatmentDialog.btShowResults"));
        return this.openResultButton;
    }

    /**
     * The root links to executions through the association's ROOT_ID and ASSOCIATION_ID, and each
     * execution links to its children through EXEC_FATHER_ID. Top-level nodes are ordered by
     * RootTreatmentSorter and children by PositionSorter.
     */
    private HierarchyManager createHierarchy() {
        return HierarchyManagerBuilder
                .init(moSet)
                .declare(HierarchyRootType.ID, TreatmentExecType.ID,
                        HierarchyAssocLongType.ROOT_ID,
                        HierarchyAssocLongType.ASSOCIATION_ID)
                .declare(TreatmentExecType.ID,
                        TreatmentExecType.EXEC_FATHER_ID)
                .registerSorter(HierarchyRootType.INSTANCE,
                        new RootTreatmentSorter())
                .registerSorter(TreatmentExecType.INSTANCE,
                        new PositionSorter()).get(createRootAssociations());
    }

    private ManagedObject createRootAssociations() {

        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);

        // Replacing all hierarchy-root objects with this single root keeps repeated calls from
        // refresh from stacking up several roots.
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE},
                Collections.singletonList(rootMo));

        List<ManagedObject> moToAdd = new ArrayList<>();

        // Root executions are their own root and have no father
        List<ManagedObject> treatmentExecRootMos = moSet
                .getAll(TreatmentExecType.INSTANCE, treatmentExecMo -> {
                    Long execId = treatmentExecMo.get(TreatmentExecType.ID);
                    Long rootId = treatmentExecMo.get(TreatmentExecType.EXEC_ROOT_ID);
                    Long fatherId = treatmentExecMo.get(TreatmentExecType.EXEC_FATHER_ID);
                    return execId.equals(rootId) && fatherId == null;
                });

        for(ManagedObject treatmentExecRootMo : treatmentExecRootMos) {
            ManagedObject associationMo = HierarchyAssocLongType
                    .createAssociation(treatmentExecRootMo.get(TreatmentExecType.ID), rootMo);
            moToAdd.add(associationMo);
        }

        // Replaces every association, so deleted executions lose their root link. If no execution
        // qualifies, the list is empty and the root has no children.
        moSet.reset(new ObjectType[]{HierarchyAssocLongType.ASSOCIATION_TYPE}, moToAdd);

        return rootMo;
    }

    private JButton createRefreshButton() {
        JButton refreshButton = new JButton(IconsResource
                .getImageIcon("refresh.icon"));
        refreshButton.setToolTipText(ATRResource.getString("button.refresh"));
        refreshButton.setName("refreshButton");
        refreshButton.addActionListener(e ->
        {

            // The state is captured before the refresh so the expansion and selection can be
            // restored on the rebuilt rows.
            JMoTreeTableState currentState = jTreeTableScrollPane
                    .getRightTable().getCurrentState();

            refresh(currentState);

        });
        return refreshButton;
    }

    private JButton createDeleteButton() {
        JMoTreeTable rightTable = jTreeTableScrollPane.getRightTable();
        // The button is bound to TreatmentExecType through the selection handler, so the lambda
        // receives the currently selected execution.
        JMoButton deleteBtn = new JMoButton(IconsResource
                .getImageIcon("button-delete"), TreatmentExecType.INSTANCE,
                selectionHandler, treatmentExecObj ->
        {
            ManagedObject treatmentExecMo = treatmentExecObj;
            // Row index and state are read before removal, while they still describe the old rows.
            int selectedRow = rightTable.getSelectedRow();

            JMoTreeTableState currentState = rightTable
                    .getCurrentState();

            FinishedProcessesContainerImpl.getInstance().remove(treatmentExecMo);

            refresh(currentState);

            // The selection stays at the same row index. If the list got shorter, it moves to the
            // last row. Example: row 4 of 5 selected, one removed, 4 rows left, so row 3 is
            // selected.
            if (selectedRow < rightTable.getRowCount()) {
                rightTable.getTree().setSelectionRow(selectedRow);
            } else {
                rightTable.getTree().setSelectionRow(
                        rightTable.getRowCount() - 1);
            }

        });
        deleteBtn
                .setToolTipText(ATRResource.getString("button.Remove"));
        deleteBtn.setName("deleteButton");

        return deleteBtn;
    }

    private JButton createDeleteAllButton() {

        JButton deleteAllBtn = new JButton(IconsResource
                .getImageIcon("button-delete-all"));

        deleteAllBtn.addActionListener(e ->
        {

            JMoTreeTableState currentState = jTreeTableScrollPane
                    .getRightTable().getCurrentState();

            // Empties the shared container, and the refresh below then rebuilds the table from
            // whatever the container puts back into moSet.
            FinishedProcessesContainerImpl.getInstance().removeAll();

            refresh(currentState);

        });
        deleteAllBtn.setToolTipText(ATRResource
                .getString("button.Remove.All"));
        deleteAllBtn.setName("deleteAllButton");
        return deleteAllBtn;
    }

    /**
     * The steps run in dependency order: refill the executions, relink the top-level ones to a
     * fresh root, make the hierarchy reread, repaint, and only then restore the saved state onto
     * the new rows.
     */
    private void refresh(JMoTreeTableState currentState) {
        FinishedProcessesContainerImpl.getInstance().updateFinishedProcessesMoSet(moSet, moAccess);
        createRootAssociations();
        hierarchy.reset();
        jTreeTableScrollPane.updateUI();
        currentState.restore();
    }

    /**
     * The panel edits nothing, so it always reports no changes and commit always returns false.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    /**
     * Public entry point that keeps the user's current expansion and selection across the reload.
     */
    public void refresh() {

        JMoTreeTableState currentState = jTreeTableScrollPane.getRightTable()
                .getCurrentState();

        refresh(currentState);

    }
}
