/*
 * Shows treatment executions in a BatchTablesPanel and reloads them either from the Refresh button
 * or on a timer. The constructor calls loadData, then createLayout, then starts a background
 * thread. While the refresh check box is ticked, that thread sleeps for the refresh period and
 * then hands loadTreatments to the event thread. Two volatile flags are shared between the two
 * threads: autoRefreshEnabled follows the check box, and threadAutoRefreshTreatmentRunning is
 * cleared by disableAutoRefreshTreatment to end the loop. The refresh period and the
 * completed-treatment window are read from ATTRParam rows in moSet and fall back to defaults when
 * a row is missing or not a number.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecViewOperationContext;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TStatusLgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTreatmentTypeLgType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class BatchControlPanel extends AbstractJMoPanel {

    private static final Log log = LogFactory.getLog(BatchControlPanel.class);
    
    /**
     * Both defaults are in seconds: 30 seconds between automatic refreshes, and a completed window
     * of 600 seconds, shown as 10 minutes.
     */
    private static final int DEFAULT_REFRESH_VALUE = 30;
    private static final int DEFAULT_COMPLETED_VALUE = 600;

    private final boolean rightReadOnly;
    private final MoAccess moAccess;
    /**
     * Starts true so the loop runs from construction, and turns false only through
     * disableAutoRefreshTreatment.
     */
    private volatile boolean threadAutoRefreshTreatmentRunning = true;
    /**
     * Starts false, matching a new JCheckBox being unselected, so the thread only polls until the
     * user ticks refresh.
     */
    private volatile boolean autoRefreshEnabled = false;
    
    /**
     * Filled by loadData, which must run before createLayout and before either parameter getter
     * reads it.
     */
    private MoSet moSet;

    private JCheckBox refreshCheckBox;
    private JCheckBox completedCheckBox;
    private BatchTablesPanel batchTablesPanel;

    public BatchControlPanel(MoAccess moAccess, boolean rightReadOnly) {
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        loadData();
        createLayout();

        // The period is read once, so a parameter of 45 gives 45000 ms for the life of this panel.
        final int refreshValue = getRefreshValue() * 1000;

        Thread threadAutoRefreshTreatment = new Thread(new Runnable() {
            @Override
            public void run() {

                while (threadAutoRefreshTreatmentRunning) {
                    // While auto-refresh is off, the loop checks every 100 ms, so ticking the box
                    // starts a new cycle almost at once. The first load still comes a full period
                    // later.
                    if (!autoRefreshEnabled) {
                        if (waitAlittleBit(100)) {
                            return;
                        }
                        continue;
                    }

                    // An interrupt during either sleep ends the thread by returning out of run.
                    if (waitAlittleBit(refreshValue)) {
                        return;
                    }
                    try {
                        // invokeAndWait blocks this thread until the load has finished on the
                        // event thread, so automatic loads never queue up behind each other.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is checked again because the frame may have closed
                                // during the sleep or while this task was waiting in the event
                                // queue.
                                if (threadAutoRefreshTreatmentRunning) {
                                    loadTreatments();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception is logged and the loop continues, whether it is thrown by
                        // invokeAndWait or thrown inside loadTreatments and wrapped by it.
                        log.warn("Error occurred while refreshing process list. ", e);
                    }
                }
            }
        });
        threadAutoRefreshTreatment.start();
    }

    /**
     * Used to sleep a bit and be able to be interrupted
     * @param refreshValue : the delta of time to wait
     * @return true if the thread was interrupted
     */
    private boolean waitAlittleBit(int refreshValue) {
        try {
            Thread.sleep(refreshValue);
        } catch (InterruptedException e) {
            return true;
        }
        return false;
    }

    /**
     * createSelectionPanel must run first because the provider below reads completedCheckBox.
     */
    protected void createLayout() {
        JPanel selectionPanel = createSelectionPanel();

        // The provider reads the check box on each call: ticked, it returns the configured window,
        // for example 600; unticked, it returns -1.
        batchTablesPanel = new BatchTablesPanel(moSet, moAccess, rightReadOnly, MoFilter.ALL, MoFilter.ALL,
                new BatchTablesPanel.CompletedSecondsProvider() {
                    @Override
                    public int get() {
                        if (completedCheckBox.isSelected()) {
                            return getCompletedValue();
                        } else {
                            return -1;
                        }
                    }
                });
        batchTablesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));
        
        setLayout(new BorderLayout());
        add(selectionPanel, BorderLayout.NORTH);
        add(batchTablesPanel, BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // Status and treatment-type rows, with their language rows, come from the client cache
        // rather than from new queries.
        List<ManagedObject> getDatasFromCache = moAccess.getFromCache(new ObjectType[] {
                TStatusType.INSTANCE,
                TStatusLgType.INSTANCE,
                TTreatmentTypeType.INSTANCE,
                TTreatmentTypeLgType.INSTANCE
        });

        // Merges the cached rows with one batch of queries into a single MoSet. The batch covers
        // treatment definitions and parameters with their language rows, user names, and the
        // ATTRParam rows for five parameter names. Of these, only the refresh and execute laps are
        // read in this class; the rest reach BatchTablesPanel with moSet.
        moSet = MoSetBuilder.init()
                .addAll(getDatasFromCache)
                .addAll(
                        moAccess.runQueries(
                                moAccess.startQuery(TreatmentDefinitionType.INSTANCE)
                                        .select(TreatmentDefinitionType.TYPE)
                                        .select(TreatmentDefinitionType.NAME),
                                moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE)
                                        .selectAll(),
                                moAccess.startQuery(TreatmentParameterType.INSTANCE).select(TreatmentParameterType.CODE),
                                moAccess.startQuery(TreatmentParameterLgType.INSTANCE).selectAll(),
                                moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME),
                                moAccess.startQuery(ATTRParamType.INSTANCE,
                                        Constraints.or(
											Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_BATCH_EXECUTE_LAPS.getParamName()), 
											Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_IDLE_TIME_BLOCKED_PROCESS.getParamName()), 
											Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_BATCH_REFRESH_LAPS.getParamName()), 
											Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_WORKFLOW.getParamName()), 
											Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_INSTR_GEN_BATCH_SIZE_BATCH.getParamName())))
                                        .select(ATTRParamType.ATTR_VALUE)
                                ))
                .getMoSet();
    }

    private JPanel createSelectionPanel() {
        // The label shows the refresh period in seconds, taken from the parameter or the default.
        refreshCheckBox = new JCheckBox(Message.info("msg.batch.control.refresh")
                .set("VALUE", getRefreshValue())
                .toString());
        refreshCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                autoRefreshEnabled = refreshCheckBox.isSelected();
            }
        });

        // The window is split into minutes and seconds for the label: 600 gives MINUTE 10 and an
        // empty SECOND, while 90 gives 1 and "30".
        final int completedValue = getCompletedValue();
        final int seconds = completedValue % 60;
        completedCheckBox = new JCheckBox(Message.info("msg.batch.control.lapstime")
                .set("MINUTE", completedValue / 60)
                .set("SECOND", seconds == 0 ? "" : ("" + seconds))
                .toString());
        JPanel panel = GUIGridPanelBuilder
                .init()
                .add(refreshCheckBox)
                .newRow().add(completedCheckBox)
                .add((JComponent) Box.createGlue())
                .add(createRefreshButton())
                .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        return panel;
    }

    private int getRefreshValue() {
        // Looks the parameter up by its name. A missing row, an unparsable value such as "abc", or
        // a null value all give the 30-second default, since Integer.parseInt(null) also throws
        // NumberFormatException.
        Key key = KeyBuilder.createSingle(ATTRParamType.INSTANCE, ATTRParamType.MO_BATCH_REFRESH_LAPS.getParamName());
        ManagedObject refreshMo = moSet.findMo(key);
        if (refreshMo == null) {
            return DEFAULT_REFRESH_VALUE;
        }
        try {
            return Integer.parseInt(refreshMo.get(ATTRParamType.ATTR_VALUE));
        } catch (NumberFormatException e) {
            return DEFAULT_REFRESH_VALUE;
        }
    }

    private int getCompletedValue() {
        // Same lookup as getRefreshValue, but for the execute laps parameter, with a default of
        // 600 seconds.
        Key key = KeyBuilder.createSingle(ATTRParamType.INSTANCE, ATTRParamType.MO_BATCH_EXECUTE_LAPS.getParamName());
        ManagedObject completedMo = moSet.findMo(key);
        if (completedMo == null) {
            return DEFAULT_COMPLETED_VALUE;
        }
        try {
            return Integer.parseInt(completedMo.get(ATTRParamType.ATTR_VALUE));
        } catch (NumberFormatException e) {
            return DEFAULT_COMPLETED_VALUE;
        }
    }

    private JButton createRefreshButton() {
        JButton refreshButton = new JButton(ATRResource.getString("batch.BatchPanel.btRefresh"), IconsResource.getImageIcon("refresh.icon"));
        // A click runs loadTreatments straight away on the event thread, whether or not
        // auto-refresh is on.
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                loadTreatments();
            }
        });
        return refreshButton;
    }

    /**
     * Runs on the event thread, from the button or handed over by the refresh thread.
     */
    void loadTreatments() {
        // busyOff sits in finally, so the busy state is cleared even when the operation or the
        // table update throws.
        GUIUtils.busyOn(this);
        try {
            // When completed treatments are not selected, the operation gets 0 seconds. The table
            // provider returns -1 in the same case.
            int completedSeconds = 0;
            if (completedCheckBox.isSelected()) {
                completedSeconds = getCompletedValue();
            }

            // The operation receives the locale, the completed window, the items the table has
            // already loaded, and a dialog callback for operation errors.
            LoadTreatmentExecViewOperationContext operationContext = LoadTreatmentExecViewOperationContext.initForLoadRootAndSomeChildren(moSet.getCurrentLocale(),
                    completedSeconds,
                    batchTablesPanel.getAlreadyLoaded(),
                    new MoOperationErrorCallbackDialog(this));

            moAccess.runOperation(operationContext);

            // Results are merged into the table's data first, and only then is the tree table
            // redrawn from it.
            batchTablesPanel.updateMoSetFromOperationResults(operationContext.getResultMos(), operationContext.getObjectTypes());
            batchTablesPanel.updateTreeTable();
            
        } finally {            
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Only clears the flag; the loop stops at its next check, which can be up to one refresh
     * period away while it sleeps.
     */
    void disableAutoRefreshTreatment() {
        threadAutoRefreshTreatmentRunning = false;
    }

    /**
     * The panel only displays data, so there is never anything to save.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }
}
