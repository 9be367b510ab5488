/*
 * Lists the treatment executions in progress in a table and reloads them on demand or on a timer.
 * The constructor fills the shared moSet with cached status and treatment-type typologies,
 * treatment definitions, user names and three parameters. It then reads the blocked-process idle
 * threshold, builds the layout and attaches a selection listener that shows the selected
 * execution's error in the alert label. Each reload clears the execution rows in moSet, runs an
 * operation, stores the result objects and the node name and IP maps, and refreshes the table. A
 * background thread can repeat the reload at an interval read from the refresh-lapse parameter
 * until it is interrupted.
 */
package com.brabetor.client.tech.processes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.utils.BlockedStatusConverter;
import com.brabetor.client.tech.processes.utils.StatusConverter;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentInProgressOperationContext;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TStatusLgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTreatmentTypeLgType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessInProgressPanel extends AbstractJMoPanel {
    private static final Log log = LogFactory.getLog(ProcessInProgressPanel.class);
    /**
     * Refresh interval in seconds, used when the refresh-lapse parameter is absent or not an
     * integer.
     */
    private static final int DEFAULT_REFRESH_VALUE = 30;

    // FIELDS

    private final boolean isRightReadOnly;
    private final MoAccess moAccess;

    private final AlertLabel alertLabel = new AlertLabel();
    /**
     * Holds the single running auto-refresh thread, or null when auto-refresh is off.
     */
    private Thread threadAutoRefreshTreatment = null;

    private MoSet moSet;

    private JCheckBox refreshCheckBox;
    private JCheckBox displayWaitingProcessCheckbox;
    private JMoTable processTable;

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Both maps are keyed by execution id and replaced as a whole on each reload. The node columns
     * read them, so an id missing from a map makes that column's stringifier return null.
     */
    private Map<Long, String> nodeNameByExecId = new HashMap<>();
    private Map<Long, String> nodeIpByExecId = new HashMap<>();
    /**
     * Read once at construction and shared by the selection listener and the blocked-status
     * converter.
     */
    private final Integer idleTimeBlockedProcess;

    // CONSTRUCTORS

    public ProcessInProgressPanel(final MoAccess moAccess, boolean rightReadOnly) {
        this.isRightReadOnly = rightReadOnly;

        this.selectionHandler = new MoSelectionHandler();

        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // Must run before the idle threshold is read and before the layout is built, since both
        // read moSet.
        this.loadData();
        this.idleTimeBlockedProcess = TreatmentExecType.getIdleTimeBlockedProcess(moSet);

        this.createLayout();

        // On each selection the previous alert is cleared first, so a row without an error leaves
        // the label empty.
        this.selectionHandler.addListener(TreatmentExecType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject treatmentExecMo) {
                alertLabel.clear();
                String errorMessage = TreatmentExecType.getErrorMessage(treatmentExecMo, idleTimeBlockedProcess, moAccess.getLocale());
                if (StringUtils.isNotEmpty(errorMessage)) {
                    alertLabel.error(errorMessage);
                }
            }

        });
    }


    @Override
    protected void createLayout() {
        JPanel selectionPanel = createSelectionPanel();

        // The converter receives the idle threshold and is passed both as the icon converter and
        // as the last argument of the column.
        BlockedStatusConverter converter = new BlockedStatusConverter(descriptionHandler, idleTimeBlockedProcess);

        // The table is bound to moSet, so resetting the execution objects in moSet and calling
        // refresh is enough to update its rows.
        processTable = JMoTableBuilder.init(TreatmentExecType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly) //
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.EXEC_ENTITY_ID), new IconConverter() {
                    @Override
                    public ImageIcon toIcon(ManagedObject mo) {
                        return IconRepository.findIcon(mo.get(TreatmentExecType.ENTITY_TYPE_ID),//
                                mo.get(TreatmentExecType.EXEC_ENTITY_ID), moSet);
                    }

                    @Override
                    public MoStringifier getStringifier() {
                        return descriptionHandler.getStringifier(TreatmentExecType.EXEC_ENTITY_ID);
                    }
                }, true) //
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.TREATMENT_DEF_ID), converter, true, converter) //
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.STATUS_ID), new StatusConverter(descriptionHandler)) //
                .addColumn(TreatmentExecType.BRABETOR_USER_ID).sortOnNextColumn() //
                .addColumn(TreatmentExecType.EXEC_START_DATE) //
                .addColumn(descriptionHandler.getName(TreatmentExecType.NODE_NAME), (MoStringifier) (mo, moSet1) -> {
                    Long execId = mo.get(TreatmentExecType.ID);
                    return nodeNameByExecId.get(execId);
                }) //
                .addColumn(descriptionHandler.getName(TreatmentExecType.NODE_IP), (MoStringifier) (mo, moSet1) -> {
                    Long execId = mo.get(TreatmentExecType.ID);
                    return nodeIpByExecId.get(execId);
                }).getTable();

        JScrollPane jScrollPane = new JScrollPane(processTable);
        jScrollPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("batch.BatchPanel.label.Treatments")));

        this.setLayout(new BorderLayout());
        this.add(selectionPanel, BorderLayout.NORTH);
        this.add(jScrollPane, BorderLayout.CENTER);
        this.add(alertLabel, BorderLayout.SOUTH);
    }

    /**
     * Typologies come from the client cache, and the other objects are queried. The parameter
     * query keeps only rows whose name equals one of three parameter names and selects just their
     * value.
     */
    protected void loadData() {
        this.moSet = MoSetBuilder.init().addAll( //
                        moAccess.getFromCache(TStatusType.INSTANCE, TStatusLgType.INSTANCE, //
                                TTreatmentTypeType.INSTANCE, TTreatmentTypeLgType.INSTANCE)) //
                .addAll( //
                        moAccess.runQueries( //
                                moAccess.startQuery(TreatmentDefinitionType.INSTANCE).select(TreatmentDefinitionType.TYPE).select(TreatmentDefinitionType.NAME), //
                                moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll(), //
                                moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME), //
                                moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.or( //
                                        Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_IDLE_TIME_BLOCKED_PROCESS.getParamName()), //
                                        Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_BATCH_EXECUTE_LAPS.getParamName()), //
                                        Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_BATCH_REFRESH_LAPS.getParamName()))) //
                                        .select(ATTRParamType.ATTR_VALUE)) //
                ).getMoSet();
    }

    private JPanel createSelectionPanel() {
        // The label shows the interval in seconds as computed when the panel is built, for example
        // 30 when the parameter is missing.
        refreshCheckBox = new JCheckBox(Message.info("msg.batch.control.refresh").set("VALUE", getRefreshValue()).toString());
        refreshCheckBox.addActionListener(e -> {
            if (refreshCheckBox.isSelected()) {
                activeAutoRefreshTreatment();
            } else {
                disableAutoRefreshTreatment();
            }
        });

        displayWaitingProcessCheckbox = new JCheckBox(ATRResource.getString("display.waiting.process"));

        JPanel panel = GUIGridPanelBuilder.init() //
                .add(refreshCheckBox).newRow() //
                .add(displayWaitingProcessCheckbox) //
                .add((JComponent) Box.createGlue()) //
                .add(this.createRefreshButton()) //
                .getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        return panel;
    }

    /**
     * Looks up the refresh-lapse parameter by its name as a single key. For example, a value of
     * "60" gives 60, while a missing row, a null value or "abc" gives 30, because parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private int getRefreshValue() {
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

    private JButton createRefreshButton() {
        JButton refreshButton = new JButton(ATRResource.getString("batch.BatchPanel.btRefresh"), IconsResource.getImageIcon("refresh.icon"));
        refreshButton.addActionListener(e -> loadTreatments());
        return refreshButton;
    }

    void loadTreatments() {
        // The busy state is cleared in finally, so a failing operation does not leave the panel
        // marked busy.
        GUIUtils.busyOn(this);
        try {
            // The checkbox is read at each reload, so changing it takes effect only on the next
            // manual or automatic refresh.
            boolean displayWaitingProcess = displayWaitingProcessCheckbox.isSelected();
            LoadTreatmentInProgressOperationContext context = new LoadTreatmentInProgressOperationContext( //
                    displayWaitingProcess, moAccess.getLocale(), new MoOperationErrorCallbackDialog(this));
            // Execution rows are cleared first, so if the operation's result types do not include
            // executions, the table shows no rows rather than the previous ones.
            moSet.reset(TreatmentExecType.INSTANCE, new MoList());
            moAccess.runOperation(context);
            ObjectType[] types = context.getObjectTypes().toArray(new ObjectType[context.getObjectTypes().size()]);
            moSet.reset(types, context.getResultMos());

            // The maps are replaced, not merged, so nodes of executions that are no longer listed
            // disappear with them.
            this.nodeIpByExecId = context.getNodeIpByExecId();
            this.nodeNameByExecId = context.getNodeNameByExecId();

            processTable.refresh();
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Stops any thread already running first, so this panel never has two refresh loops. The
     * interval is computed once here, for example 30 seconds becomes 30000 ms, and a later
     * parameter change is seen only after auto-refresh is restarted.
     */
    private void activeAutoRefreshTreatment() {
        disableAutoRefreshTreatment();
        final int refreshValue = getRefreshValue() * 1000;
        threadAutoRefreshTreatment = new Thread() {
            @Override
            public void run() {
                // The loop ends when interrupted, during sleep or while waiting for a reload.
                while (true) {
                    try {
                        sleep(refreshValue);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    // The reload runs on the event thread. A failed reload is logged and the loop
                    // goes on, so one error does not stop auto-refresh.
                    try {
                        // invokeAndWait blocks this thread until the reload ends, so the next
                        // sleep starts after it and reloads never overlap.
                        SwingUtilities.invokeAndWait(() -> loadTreatments());
                    } catch (InterruptedException ex) {
                        return;
                    } catch (Exception e) {
                        log.warn("Error occurred while refreshing process list. ", e);
                    }
                }
            }
        };

        threadAutoRefreshTreatment.start();
    }

    /**
     * Interrompt le Thread du rafraichissement automatique.
     */
    void disableAutoRefreshTreatment() {
        // Clearing the field makes a second call a no-op and lets a later activation start a new
        // thread. The interrupt ends the loop at its next sleep or while it waits for a reload.
        if (this.threadAutoRefreshTreatment != null) {
            if (!this.threadAutoRefreshTreatment.isInterrupted()) {
                this.threadAutoRefreshTreatment.interrupt();
            }
            this.threadAutoRefreshTreatment = null;
        }
    }

    /**
     * The panel only displays executions, so it never reports changes and never commits.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

}
