/*
 * Builds the process list for launching and launches one selected process with a production date.
 * At construction, loadData runs one query per security constraint, then merges the visible
 * processes, their templates and language rows, and the cached template type tables into moSet.
 * createLayout then shows that set as a process tree above a date combo, and the tree's selections
 * go into the shared selectionHandler. commit, called off the event thread, reads the selection
 * and date on the event thread and hands them to the functor, which by default calls the workflow
 * batch launch.
 */
package com.brabetor.attrib.client.panels.workflow.launch;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.workflow.WorkflowBatchWrapper;
import com.brabetor.client.workflow.panels.ProcessTreePanelBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.group.WorkflowUserType;
import com.brabetor.model.constraints.SecurityGroupAdditionalConstraint;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel listing the active processes the user may see, with a production date, and launching the
 * selected process.
 */
class LaunchProcessInstancePanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    /**
     * Shared with the process tree, which records the user's choice here; commit reads the last
     * selected process from it.
     */
    private final MoSelectionHandler selectionHandler;
    private MoSet moSet;
    /**
     * Assigned only in createDatePanel, so it is null until createLayout has run.
     */
    private GUIDateComboBox dateCombo;
    
    /**
     * Replaceable through setFunctor so the launch action can be swapped without running a real
     * batch.
     */
    private Run functor = new RunImpl();

    LaunchProcessInstancePanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        // loadData must run before createLayout, since the tree and date combo read moSet.
        loadData();
        createLayout();
    }

    /**
     * Package-private, so it can only be swapped from this package; the replacement is used by
     * every later commit.
     */
    void setFunctor(Run functor) {
        this.functor = functor;
    }

    @Override
    protected void createLayout() {

        setLayout(new BorderLayout());
        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        // The tree shows only what loadData put in moSet, so a process filtered out there cannot
        // be selected.
        JPanel processTreePanel = ProcessTreePanelBuilder.create(moAccess, moSet, selectionHandler, descriptionHandler, false, null);
        
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(WFProcessExecType.USER_PRODUCTION_DATE), createDatePanel())
                .newRow()
                .getFilledPanel();
        
        add(filledPanel, BorderLayout.NORTH);
        add(processTreePanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("TreatmentToExecute")));
    }
    
    private JPanel createDatePanel() {
        // The locale comes from moSet, which is one more reason this needs loadData to have run
        // first.
        Locale locale = moSet.getCurrentLocale();
        dateCombo = new GUIDateComboBox(locale);
        dateCombo.setName("productionDate");
        return dateCombo;
    }

    @Override
    protected void loadData() {
        
        List<MoQuery> queries = new ArrayList<MoQuery>();
        
        // One query per security constraint; each keeps only processes whose template is active.
        for (Constraint cons : SecurityGroupAdditionalConstraint.getConstraints(moAccess, WFProcessType.INSTANCE, WorkflowUserType.INSTANCE)) {
            queries.add(moAccess.startQuery(WFProcessType.INSTANCE,
                and(
                    cons,
                    equal(WFProcessType.TEMPLATE_ID, WFProcessTemplateType.ID),
                    equal(WFProcessTemplateType.IS_ACTIVE, true)
                )
            ).selectAll());
        }
        // All constraint queries go to runQueries in one call, and their results are merged into a
        // single list.
        List<ManagedObject> wfProcessMos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
        // Only the templates used by the visible processes are loaded, together with their
        // language rows.
        Set<Integer> templateIds = MoUtils.getDistinctValues(wfProcessMos, WFProcessType.TEMPLATE_ID);
        // The set combines three sources: cached template type and language tables, the process
        // list from the security queries, and the template rows whose IDs appear in that list.
        moSet = MoSetBuilder.init()
                .addAll(moAccess.getFromCache(
                    TProcessTemplateTypeType.INSTANCE,
                    TProcessTemplateTypeLgType.INSTANCE))
                    .addAll(wfProcessMos)
                    .addAll(moAccess.runQueries(
                        moAccess.startQuery(WFProcessTemplateType.INSTANCE, in(WFProcessTemplateType.ID, templateIds))
                            .selectAll(),
                        moAccess.startQuery(WFProcessTemplateLgType.INSTANCE, in(WFProcessTemplateLgType.ID, templateIds))
                            .selectAll()))
                    .getMoSet();
    }

    public boolean isModified() {
        return false;
    }

    /**
     * Checks the date first, then the selection, showing a message and returning false if either
     * is missing. Always returns false, even after a successful launch, and errors are shown in a
     * dialog instead of being thrown. Runs off the event thread, so the selection, the date and
     * the dialogs are handled on it.
     */
    public boolean commit() {
        try {
            // Each Swing read is wrapped in a FutureTask so its value, or any exception it throws,
            // can be taken back on this worker thread.
            FutureTask<ManagedObject> processRead = new FutureTask<>(() -> selectionHandler.getLastSelectedMo(WFProcessType.INSTANCE));
            FutureTask<Date> dateRead = new FutureTask<>(dateCombo::getDate);
            // Both reads run inside one invokeAndWait, so the selection and the date are read
            // together on the event thread before the checks below.
            SwingUtilities.invokeAndWait(() -> { processRead.run(); dateRead.run(); });
            // get rethrows a failure inside a read as an ExecutionException, which the catch below
            // turns into a dialog.
            ManagedObject processMo = processRead.get();
            Date productionDate = dateRead.get();
            if (productionDate == null) {
                // invokeAndWait blocks this thread until the user closes the message, so the run
                // button in the frame stays disabled until then.
                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(this, ATRResource
                        .getString("productionDate.isNull")));
                return false;
            }
            if (processMo == null) {
                SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(this, ATRResource
                        .getString("process.isNull")));
                return false;
            }
            // With the default RunImpl, launch errors are caught inside it, so this catch only
            // sees them when a replacement functor throws.
            functor.run(processMo, productionDate);
        } catch (Exception e) {
            // invokeLater is used here because this thread is not the event thread, and the dialog
            // must not block the return.
            SwingUtilities.invokeLater(() -> ExceptionDialog.showException(e));
        }
        // The result is false on every path, including a successful launch, so callers cannot tell
        // success from failure by it.
        return false;
    }
    
    private class RunImpl implements Run {

        @Override
        public void run(ManagedObject processMo, Date productionDate) {
            try {
                // An empty entity list is passed to the launch call.
                int[] includedEntities = new int[0];
                // The process ID is read from the selected row, and the user ID comes from
                // moAccess.
                WorkflowBatchWrapper.getInstance().launchWorkflowProcess(processMo.get(WFProcessType.ID),
                        productionDate,
                        includedEntities,
                        moAccess.getUserId());
            } catch (Exception e) {
                // The error dialog is queued on the event thread, so run returns normally and
                // commit's own catch never receives it.
                SwingUtilities.invokeLater(() -> ExceptionDialog.showException(e));
            }
        }
    }
    
    /**
     * Unlike the purge panel's Run, this declares no checked exception, so implementations must
     * handle their own checked errors.
     */
    interface Run {
        void run(ManagedObject processMo, Date productionDate);
    }


}
