/*
 * Builds a read-only Swing view of several executions of one treatment definition: a table of
 * executions on the left and, for the selected execution, a results panel on the right. The
 * constructor runs in a fixed order. It first derives the column functor from the definition, then
 * builds the results manager with that functor, and then loads the execution and result objects
 * into one shared MoSet while feeding them to the manager. After that it builds the layout and
 * finally wires the selection listeners. The shared selection handler connects the table, the
 * manager's current-execution lookup and both listeners.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.client.tech.processes.utils.ColumnFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.tech.operations.treatments.ExecInformation;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Panel listing several executions of one treatment definition and showing the
 * results of the selected execution.
 * 
 */
public class MoFollowUpMultiExecPanel extends AbstractJMoPanel {
  /**
   * Shared status icons for the table's icon column, loaded once per class.
   */
  private final static ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
  private final static ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");
  private final static ImageIcon OK_ICON = IconsResource.getImageIcon("button.ok.icon");

  private final MoAccess moAccess;
  private final MoSelectionHandler selectionHandler = new MoSelectionHandler();

  private final Integer treatmentDefId;
  /**
   * Only executions whose IDs are in this array and that belong to treatmentDefId are loaded.
   */
  private final Long[] execIds;
  private final String title;

  private final FollowUpResultsPanelManager followUpResultsPanelManager;

  /**
   * Holds both the execution and the result objects; the execution table and the results manager
   * both read from it.
   */
  private MoSet moSet;

  private JSplitPane mainSplit;
  private ColumnFunctor columnFunctor;

  public MoFollowUpMultiExecPanel(MoAccess moAccess, Integer treatmentDefId, Long[] execIds, String title) {
    this.moAccess = moAccess;
    this.treatmentDefId = treatmentDefId;
    this.execIds = execIds;
    this.title = title;

    // init must run before the manager is built, because the manager takes columnFunctor as an
    // argument.
    init();
    followUpResultsPanelManager = new FollowUpResultsPanelManager(moAccess, moAccess
        .getDescriptionHandler(),
        columnFunctor,
        null, new FollowUpResultsPanelManager.ExecIdProvider() {

          @Override
          public Long getCurrentExecId() {
            // The manager asks for the current execution ID lazily, so the ID follows whatever
            // execution was last selected in the table.
            ManagedObject execMo = selectionHandler.getLastSelectedMo(TreatmentExecType.INSTANCE);
            return execMo.get(TreatmentExecType.ID);
          }
        });

    // loadData calls into followUpResultsPanelManager, so it can only run after the manager has
    // been assigned above.
    loadData();
    followUpResultsPanelManager.loadData(moSet);
    createLayout();
    initListeners();
  }

  private void init() {
    TreatmentDefColumnVisitor visitor = new TreatmentDefColumnVisitor();
    // The visitor picks the column functor that suits the kind of treatment definition that
    // treatmentDefId names.
    TreatmentDefinitionType.visit(treatmentDefId, visitor);
    columnFunctor = visitor.getColumnFunctor();
  }

  protected void loadData() {
    Collection execIdsList = Arrays.asList(execIds);
    List<ManagedObject> treatmentExecMos = moAccess.startQuery(TreatmentExecType.INSTANCE,
        Constraints.and(Constraints.equal(TreatmentExecType.TREATMENT_DEF_ID, treatmentDefId),
            Constraints.in(TreatmentExecType.ID, execIdsList))).selectAll().execute();

    // The first constraint ties each result's EXEC_ID to an execution ID, so only results of the
    // selected executions of this definition are returned.
    List<ManagedObject> treatmentResultMos = moAccess
        .startQuery(TreatmentResultType.INSTANCE, Constraints.and(new Constraint[] { Constraints.equal(
            TreatmentResultType.EXEC_ID, TreatmentExecType.ID), Constraints.equal(
                TreatmentExecType.TREATMENT_DEF_ID, treatmentDefId), Constraints.in(
                    TreatmentExecType.ID, execIdsList) })).selectAll().execute().sort();

    // Both lists go into a single MoSet so that the table and the manager can resolve executions
    // and results from one place.
    moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(treatmentExecMos).addAll(
        treatmentResultMos).getMoSet();

    for (ManagedObject execMo : treatmentExecMos) {
      Long execId = execMo.get(TreatmentExecType.ID);
      // Registers each execution with fresh sets of error and warning message-type IDs; the
      // manager uses these for later hasError and hasWarning checks.
      followUpResultsPanelManager.addResults(getErrorMessageIds(), getWarningMessageIds(), execId);
      Integer statusId = execMo.get(TreatmentExecType.STATUS_ID);
      // The execution's status ID is turned into execution information that the manager keeps
      // alongside the execution's results.
      followUpResultsPanelManager.addTreatmentInfo(ExecInformation.analyse(execId, statusId));
    }

    // Results are attached only after every execution has been registered in the loop above.
    for (ManagedObject resultMo : treatmentResultMos) {
      Long execId = resultMo.get(TreatmentResultType.EXEC_ID);
      followUpResultsPanelManager.addTreatmentResult(execId, resultMo);
    }
  }

  /**
   * Returns a new set on each call, so each execution gets its own set.
   */
  private Set<Integer> getErrorMessageIds() {
    return new HashSet<Integer>(Arrays.asList(TMsgType.MO_MESSAGE_ERROR
        .get(TMsgType.ID)));
  }

  private Set<Integer> getWarningMessageIds() {
    return new HashSet<Integer>(Arrays.asList(TMsgType.MO_MESSAGE_WARN
        .get(TMsgType.ID)));
  }

  private void initListeners() {
    selectionHandler.addListener(TreatmentExecType.INSTANCE, new MoSingleSelectionListener() {

      @Override
      public void moSelected(ManagedObject mo) {
        // Clears the result selection and empties the right side first, so details from a previous
        // execution never stay on screen.
        selectionHandler.clearSelection(TreatmentResultType.INSTANCE);
        ((Container) mainSplit.getRightComponent()).removeAll();
        // When the selection is cleared, the right side is left empty.
        if (mo == null) {
          return;
        }

        // The divider position is saved before the right component is replaced and restored
        // afterwards, so the user's split position is kept.
        int dividerLocation = mainSplit.getDividerLocation();
        mainSplit.add(followUpResultsPanelManager.createResultSplitPanel(false),
            JSplitPane.RIGHT);
        followUpResultsPanelManager.removeAllFromBottomPanel();
        mainSplit.setDividerLocation(dividerLocation);

        Long execId = mo.get(TreatmentExecType.ID);
        // Runs only after the new result panel is in place, using the ID of the execution just
        // selected.
        followUpResultsPanelManager.checkWarningAndErrors(execId);
      }
    });

    selectionHandler.addListener(TreatmentResultType.INSTANCE, new MoSingleSelectionListener() {

      @Override
      public void moSelected(ManagedObject resultMo) {
        // Each result selection replaces the bottom panel's content with one details panel.
        followUpResultsPanelManager.removeAllFromBottomPanel();
        followUpResultsPanelManager.addDetailsPanel();
      }
    });
  }

  @Override
  public boolean isModified() {
    // The panel never edits data, so it never reports changes and commit does nothing.
    return false;
  }

  @Override
  public boolean commit() {
    return false;
  }

  @Override
  protected void createLayout() {
    mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    mainSplit.setOneTouchExpandable(true);
    mainSplit.setContinuousLayout(true);
    JPanel defaultPanel = new JPanel();
    defaultPanel.setMinimumSize(new Dimension(100, 500));
    // An empty placeholder fills the right side until an execution is selected.
    mainSplit.add(defaultPanel, JSplitPane.RIGHT);
    JScrollPane leftPanel = new JScrollPane(createExecTable());
    leftPanel.setMinimumSize(new Dimension(100, 500));
    leftPanel.setBorder(BorderFactory.createTitledBorder(title));
    mainSplit.add(leftPanel, JSplitPane.LEFT);
    mainSplit.setDividerLocation(200);

    setLayout(new BorderLayout());
    add(mainSplit, BorderLayout.CENTER);
  }

  private Component createExecTable() {

    // The table shows only TreatmentExecType objects from the shared MoSet and reports selections
    // through the shared selection handler.
    JMoTableBuilder builder = JMoTableBuilder.init(TreatmentExecType.INSTANCE, moSet,
        selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, true);
    JMoTable table = builder.addColumn(TreatmentExecType.ID).addColumn(
        TreatmentExecType.EXEC_START_DATE).addColumn(
            TreatmentExecType.EXEC_END_DATE).addIconColumn("",
                new IconConverter() {

                  @Override
                  public ImageIcon toIcon(ManagedObject mo) {
                    Long execId = mo.get(TreatmentExecType.ID);
                    // Error takes precedence over warning. An execution with both shows the error
                    // icon, and one with neither shows the OK icon.
                    if (followUpResultsPanelManager.hasError(execId)) {
                      return ERROR_ICON;
                    }
                    else if (followUpResultsPanelManager.hasWarning(execId)) {
                      return WARNING_ICON;
                    }
                    return OK_ICON;
                  }

                  @Override
                  public MoStringifier getStringifier() {
                    // The icon column has no text form.
                    return MoStringifier.NULL;
                  }
                }).getTable();
    table.setName("execTable");

    // Counted from zero, index 3 is the icon column, which follows the ID, start date and end date
    // columns.
    TableUtils.resizeIconColumn(table, 3);
    return table;
  }
}
