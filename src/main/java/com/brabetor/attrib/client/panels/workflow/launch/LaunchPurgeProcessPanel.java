/*
 * Panel for choosing a workflow process, or all processes, together with a date range and a purge
 * mode, and then starting a workflow purge. loadData fills moSet with cached template-type objects
 * plus template and process objects queried fresh. createLayout puts the date panel at the top and
 * the process tree below it. The all-processes box and the mode combo sit in the tree's toolbar.
 * checkOther requires a process or the box, then checks the dates. launchPurge turns the selection
 * and the mode into arguments for the Run functor. By default that functor is RunImpl, which calls
 * the purge batch with the current user id.
 */
package com.brabetor.attrib.client.panels.workflow.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.workflow.panels.ProcessTreePanelBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

class LaunchPurgeProcessPanel extends AbstractPurgePanel {

    /**
     * These types are queried through moAccess on each load instead of being taken from the cache;
     * loadMainData sends one selectAll per entry.
     */
    private static final ObjectType[] OBJECT_TYPE_TO_RELOAD = {
        WFProcessTemplateType.INSTANCE,
        WFProcessTemplateLgType.INSTANCE,
        WFProcessType.INSTANCE 
    }; 
    
    /**
     * When ticked, checkOther no longer needs a selected process and launchPurge passes a null
     * process.
     */
    private JCheckBox allProcessCheckBox;
    private JComboBox purgeParamComboBox;
    
    

    protected LaunchPurgeProcessPanel(MoAccess moAccess) {

        super(false, moAccess);
        createLayout();
    }
    
    /**
     * Field initializers run after super(...) returns and before createLayout, so the default
     * RunImpl is set before the UI exists; launchPurge always calls whatever Run is stored here.
     */
    private Run functor = new RunImpl();

    void setFunctor(Run functor) {
        this.functor = functor;
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        // The tree shares selectionHandler, which checkOther and launchPurge later read for the
        // last selected WFProcessType object.
        final JMoTreePanel processTreePanel = ProcessTreePanelBuilder.create(moAccess, moSet, selectionHandler, descriptionHandler, false, null);

        // period
        JPanel panel = createPerformanceEndDatePanel(false);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));

        // end period

        // selection process
        final JToolBar toolBar = processTreePanel.getTreeToolBar();
        toolBar.addSeparator();
        allProcessCheckBox = new JCheckBox(ATRResource.getString("AllProcess"));
        allProcessCheckBox.setName("allProcessCheckBox");
        toolBar.add(allProcessCheckBox);
        // The listener fires on every toggle, on or off, and clears the tree selection both times;
        // a process picked later while the box is ticked is still overridden in launchPurge.
        allProcessCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processTreePanel.getTree().clearSelection();
            }
        });
        // end selection process
        toolBar.add(createParamPanel());
        // end selection row param process
        add(panel, BorderLayout.NORTH);

        add(processTreePanel, BorderLayout.CENTER);
    }
    
    /**
     * Contract between launchPurge and the batch call: a null processMo stands for all processes,
     * and the two flags choose which data is purged.
     */
    interface Run {
        void run(ManagedObject processMo, Date beginDate, Date endDate, boolean purgeExec, boolean purgeKPI) throws Exception ;
    }
    
    private class RunImpl implements Run {

        @Override
        public void run(ManagedObject processMo, Date beginDate, Date endDate, boolean purgeExec,
                boolean purgeKPI) throws Exception {
            // processId stays -1 when processMo is null, which launchPurge passes when the
            // all-processes box is ticked.
            int processId = -1;
            if (processMo != null) {
                processId = processMo.get(WFProcessType.ID);
            }
            PurgeBatchWrapper.getInstance().launchWorkflowPurge(processId, beginDate,
                    endDate, purgeExec, purgeKPI, moAccess.getUserId());
        }
        
    }

    /**
     * Each label is read from resources once, when the enum initializes, and toString returns it
     * so the combo box shows it.
     */
    enum PurgeParam {
        WORKFLOW_ONLY(ATRResource.getString("purge.workflow.exec.only")),
        KPI_ONLY(ATRResource.getString("purge.workflow.kpi.only")),
        BOTH(ATRResource.getString("purge.workflow.both"));

        private final String name;

        private PurgeParam(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private JPanel createParamPanel() {
        purgeParamComboBox = new JComboBox<PurgeParam>(PurgeParam.values());
        JPanel panel = GUIGridPanelBuilder.init().add(purgeParamComboBox).getFilledPanel();

        // WORKFLOW_ONLY is the default, so without a change in the combo only execution data is
        // purged.
        purgeParamComboBox.setSelectedItem(PurgeParam.WORKFLOW_ONLY);
        purgeParamComboBox.setName("purgeMode");
        // The width is measured over every model entry rendered with toString, so the combo fits
        // its widest label.
        Dimension dimension = JMoComboUtils.computeMaxDimension(purgeParamComboBox.getModel(), Stringifier.TO_STRING);
        JComponentUtils.resizeComponent(purgeParamComboBox, dimension);

        return panel;
    }

    @Override
    protected void loadData() {
        // moSet mixes cached template-type objects with the freshly queried templates and
        // processes; the tree and selectionHandler work on this set.
        moSet = MoSetBuilder.init().addAll(
            moAccess.getFromCache(
                TProcessTemplateTypeType.INSTANCE,
                TProcessTemplateTypeLgType.INSTANCE))
            .addAll(loadMainData())
            .getMoSet();
    }

    private List<ManagedObject> loadMainData() {
        // One query per entry in OBJECT_TYPE_TO_RELOAD, all sent in a single runQueries call: with
        // the three types listed, three selectAll queries.
        MoQuery[] queries = new MoQuery[OBJECT_TYPE_TO_RELOAD.length];
        for (int i = 0; i < queries.length; i++) {
            queries[i] = moAccess.startQuery(OBJECT_TYPE_TO_RELOAD[i]).selectAll();
        }
        return moAccess.runQueries(queries);
    }

    @Override
    protected String getTitle() {
        return ATRResource.getString("workflow.purge.title");
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // No entity check is needed here; the only selection rule, a process or the all-processes
        // box, is enforced in checkOther.
        return true;
    }
    
    @Override
    protected boolean checkOther() {
        // Fails only when no process is selected and the box is unticked; for example, box ticked
        // with nothing selected goes on to checkDates.
        ManagedObject processMo = selectionHandler.getLastSelectedMo(WFProcessType.INSTANCE);
        if (processMo == null && !allProcessCheckBox.isSelected()) {
            JOptionPane.showMessageDialog(this, ATRResource
                    .getString("PurgeIFrame.dialog.process.msg"), ATRResource
                    .getString("PurgeIFrame.dialog.ptf.title"),
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return checkDates();
    }
    
    @Override
    protected void launchPurge() throws Exception {
        ManagedObject processMo = selectionHandler.getLastSelectedMo(WFProcessType.INSTANCE);
        if (allProcessCheckBox.isSelected()) {
            // no process: the purge covers all processes
            processMo = null;
        }
        boolean purgeExec = false;
        boolean purgeKPI = false;
        // WORKFLOW_ONLY maps to (exec true, KPI false) and KPI_ONLY maps to (false, true); any
        // other item, a null selection included, goes to the else branch and sets both.
        if (PurgeParam.WORKFLOW_ONLY.equals(purgeParamComboBox.getSelectedItem())) {
            purgeExec = true;
        } else if (PurgeParam.KPI_ONLY.equals(purgeParamComboBox.getSelectedItem())) {
            purgeKPI = true;
        } else { // Purge param is BOTH
            purgeExec = true;
            purgeKPI = true;
        }
        // Calls the stored functor, which is RunImpl unless setFunctor replaced it; any exception
        // it throws passes to the caller of launchPurge.
        functor.run(processMo, getBeginDate(), getEndDate(),
                purgeExec, purgeKPI);
    }
    

    /**
     * The panel holds no editable state to save, so it always reports false for both.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

}
