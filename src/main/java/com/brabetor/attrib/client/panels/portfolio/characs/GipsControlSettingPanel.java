/*
 * Edits the percentage thresholds of GIPS threshold checks as a grid with one row per treatment
 * definition and one column per frequency period, followed by the portfolio's account size fields
 * and the composite's significant cash flow field. init reads every threshold check in the MoSet
 * and groups them by treatment id. It also collects the periods they use, the one-month period and
 * any periods the user added, then builds a generated row type with one percent column per period.
 * An update listener on that row type writes each cell edit back to a threshold check. The
 * add-period dialog deletes checks for removed periods, reruns init and rebuilds the table, so the
 * row type, the field map and the listener are replaced together.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

class GipsControlSettingPanel extends JPanel {

  private final LabelHyperLinkFunctor hyperLinkFunctor;
  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;
  private final boolean isRightReadOnly;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Maps each generated period column to its frequency object; it is cleared and refilled on every
   * rebuild and read when titling and ordering columns.
   */
  private final Map<DoubleField, ManagedObject> periodMosByPeriodField = new HashMap<>();
  /**
   * Replaced on every init; the MoSet holds the grid rows under this type and the update listener
   * is attached to it.
   */
  private ObjectType controlSettingsLineObjectType;
  private LinkField treatmentIdField;
  private final MoAccess moAccess;
  private final Integer gipsCompositeId;
  private JPanel tablePanel;
  private JMoEditorFactory editorFactory;
  private MoStringifier periodStringifier;
  private MoUpdateListener updateListener;
  /**
   * Periods picked in the add dialog that may have no threshold yet; kept here so they stay as
   * columns across rebuilds until deleteSettingMos removes them.
   */
  private final Set<ManagedObject> displayedPeriodMosWithoutThreshold;
  private final ReadOnlyFunctor readOnlyFunctor;

  GipsControlSettingPanel(final MoSelectionHandler selectionHandler, final LabelHyperLinkFunctor hyperLinkFunctor,
                          final MoSet moSet, final MoAccess moAccess, final Integer gipsCompositeId,
                          final boolean isRightReadOnly, final ReadOnlyFunctor readOnlyFunctor) {
    this.selectionHandler = selectionHandler;
    this.hyperLinkFunctor = hyperLinkFunctor;
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.gipsCompositeId = gipsCompositeId;
    this.readOnlyFunctor = readOnlyFunctor;
    descriptionHandler = moAccess.getDescriptionHandler();
    this.isRightReadOnly = isRightReadOnly;
    displayedPeriodMosWithoutThreshold = new HashSet<>();
    // An empty list means the first pass shows only periods that have thresholds, plus one month;
    // createLayout then needs the row type and treatment field that init sets.
    init(MoList.empty());
    createLayout();
  }

  ObjectType getControlSettingsLineObjectType() {
    return controlSettingsLineObjectType;
  }

  /**
   * Recomputes columns and rows from the MoSet's current threshold checks, first merging
   * periodMosToAdd into the displayed set so periods added earlier survive later rebuilds.
   */
  private void init(final MoList periodMosToAdd) {
    displayedPeriodMosWithoutThreshold.addAll(periodMosToAdd);
    MultiValuesHashMap<Integer, ManagedObject> thresholdMosByTreatmentId = new MultiValuesHashMap<>();
    MoList periodMos = new MoList();
    MoList allThresholdMos = moSet.getAll(GipsThresholdCheckType.INSTANCE);
    for(ManagedObject thresholdMo : allThresholdMos) {
      ManagedObject periodMo = MoLinkUtils.findTargetMo(thresholdMo, GipsThresholdCheckType.PERIOD_ID, moSet);
      Integer treatmentId = thresholdMo.get(GipsThresholdCheckType.TREATMENT_DEF_ID);
      thresholdMosByTreatmentId.add(treatmentId, thresholdMo);
      // contains is checked by key, so a period used by several thresholds still gives a single
      // column.
      if(!periodMos.contains(periodMo.getKey())) {
        periodMos.add(periodMo);
      }
    }
    // The one-month period is added as a column whenever that frequency exists in the MoSet, even
    // when no threshold uses it.
    ManagedObject oneMonthMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, 101));  //1M
    if(oneMonthMo != null && (periodMos.isEmpty() || !periodMos.contains(oneMonthMo.getKey()))) {
      periodMos.add(oneMonthMo);
    }
    // User-added periods come last here, but column order is decided later by sortPeriodMos.
    addPeriodMos(displayedPeriodMosWithoutThreshold, periodMos);
    createControlSettingsLineObjectType(periodMos);
    createGraphicalMos(thresholdMosByTreatmentId);
  }

  private void addPeriodMos(final Set<ManagedObject> periodMosToAdd, final MoList periodMos) {
    if(periodMosToAdd != null) {
      for(ManagedObject periodMoToAdd : periodMosToAdd) {
        if(!periodMos.contains(periodMoToAdd.getKey())) {
          periodMos.add(periodMoToAdd);
        }
      }
    }
  }

  /**
   * Builds a fresh type keyed by the treatment definition link, with one percent field per period
   * named "period_<id>". The listener and sortPeriodMos recover the id from the text after the
   * first underscore, so "period_101" gives 101.
   */
  private void createControlSettingsLineObjectType(final MoList periodMos) {
    periodMosByPeriodField.clear();
    final ObjectTypeBuilder controlSettingsLineObjectTypeBuilder =
      new ObjectTypeBuilder("controlSettingsLine").setTableName("CONTROL_SETTINGS_LINE");
    treatmentIdField =
      FieldFactory.init(controlSettingsLineObjectTypeBuilder, "id", "TREATMENT_ID")
                  .asLink(TreatmentDefinitionType.INSTANCE);
    controlSettingsLineObjectTypeBuilder.addKey(treatmentIdField);
    for(ManagedObject periodMo : periodMos) {
      final String periodId = "" + periodMo.get(TFrequencyType.ID);
      final DoubleField periodField = FieldFactory
        .init(controlSettingsLineObjectTypeBuilder, "period_" + periodId, "PERIOD_" + periodId)
        .asDouble(DoubleFormat.PERCENT);
      periodMosByPeriodField.put(periodField, periodMo);
    }
    // The old listener is detached from the old type before the type is replaced, so only the
    // current type reports edits; registerListener then attaches a new one.
    if(updateListener != null && controlSettingsLineObjectType != null) {
      moSet.removeChangeListener(controlSettingsLineObjectType, updateListener);
    }
    controlSettingsLineObjectType = controlSettingsLineObjectTypeBuilder.getObjectType();
    registerListener();
  }

  /**
   * Makes one row per fixed treatment id in ascending order, and fills each row's period columns
   * from that treatment's thresholds.
   */
  private void createGraphicalMos(final MultiValuesHashMap<Integer, ManagedObject> thresholdMosByTreatmentId) {
    Integer[] gipsControlsTreatmentDefIds = getGipsControlsTreatmentDefIdsWithPercent();
    Arrays.sort(gipsControlsTreatmentDefIds);
    MoList controlSettingsLineMos = new MoList();
    for(Integer gipsControlsTreatmentDefId : gipsControlsTreatmentDefIds) {
      ManagedObjectBuilder objectBuilder = ManagedObjectBuilder.init(controlSettingsLineObjectType)
                                                               .set(treatmentIdField, gipsControlsTreatmentDefId);
      List<ManagedObject> thresholdMos = thresholdMosByTreatmentId.get(gipsControlsTreatmentDefId);
      for(ManagedObject thresholdMo : thresholdMos) {
        Integer periodId = thresholdMo.get(GipsThresholdCheckType.PERIOD_ID);
        // The column exists because init added the period of every threshold check to periodMos.
        DoubleField field = (DoubleField)controlSettingsLineObjectType.getField("period_" + periodId);
        objectBuilder.set(field, thresholdMo.get(GipsThresholdCheckType.VALUE));
      }
      controlSettingsLineMos.add(objectBuilder.getMo());
    }
    // Replaces all rows of the generated type in the MoSet; the table built on the same type shows
    // them.
    moSet.reset(controlSettingsLineObjectType, controlSettingsLineMos);
  }

  private void registerListener() {
    // Handles one cell edit. The period id comes from the field-name suffix and the treatment id
    // from the row's key. The first threshold check matching this composite, period and treatment
    // is updated.
    updateListener = (settingLineMo, field, value) -> {
      String fieldName = field.getName();
      int index = fieldName.indexOf("_");
      fieldName = fieldName.substring(index + 1);
      Integer periodId = IntegerUtils.getInteger(fieldName);
      Integer treatmentId = settingLineMo.get(treatmentIdField);
      MoList thresholdMos = moSet.getAll(GipsThresholdCheckType.INSTANCE, new AndFilter(
        new MoFieldFilter(GipsThresholdCheckType.COMPOSITE_ID, gipsCompositeId),
        new MoFieldFilter(GipsThresholdCheckType.PERIOD_ID, periodId),
        new MoFieldFilter(GipsThresholdCheckType.TREATMENT_DEF_ID, treatmentId)));
      ManagedObject thresholdMo = thresholdMos.getFirstOrNull();
      // No check exists yet for this cell, so one is created with the next id from moAccess, and
      // its composite, treatment, period and value are set from the edit.
      if(thresholdMo == null) {
        Key thrsholdKey =
          KeyBuilder.createSingle(GipsThresholdCheckType.INSTANCE, moAccess.getNextId(GipsThresholdCheckType.INSTANCE));
        moSet.create(thrsholdKey);
        moSet.update(thrsholdKey, GipsThresholdCheckType.COMPOSITE_ID, gipsCompositeId);
        moSet.update(thrsholdKey, GipsThresholdCheckType.TREATMENT_DEF_ID, treatmentId);
        moSet.update(thrsholdKey, GipsThresholdCheckType.PERIOD_ID, periodId);
        moSet.update(thrsholdKey, GipsThresholdCheckType.VALUE, (Double)value);
      } else {
        moSet.update(thresholdMo.getKey(), GipsThresholdCheckType.VALUE, (Double)value);
      }
    };
    moSet.addUpdateChangeListener(controlSettingsLineObjectType, updateListener);
  }

  /**
   * Deletes every threshold check in the MoSet whose period id is among the removed periods, and
   * drops those periods from the displayed set so the next init does not bring them back.
   */
  private void deleteSettingMos(final MoList periodMosToDelete) {
    final MoList allThresholdMos = moSet.getAll(GipsThresholdCheckType.INSTANCE);
    if(periodMosToDelete != null) {
      Set<Integer> periodIdsToDelete = MoUtils.getDistinctValues(periodMosToDelete, TFrequencyType.ID);
      displayedPeriodMosWithoutThreshold.removeAll(periodMosToDelete);
      final MoList thresholdMosToDelete =
        allThresholdMos.filter(new InMoFilter(GipsThresholdCheckType.PERIOD_ID, periodIdsToDelete));
      for(ManagedObject thresholdMoToDelete : thresholdMosToDelete) {
        moSet.delete(thresholdMoToDelete.getKey());
      }
    }
  }

  /**
   * The editor factory and period stringifier must exist before createTablePanel runs, because it
   * uses them to build the columns.
   */
  private void createLayout() {
    editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
    editorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);
    editorFactory.setReadOnlyFunctor(readOnlyFunctor);
    periodStringifier = TypeStringifiers.getStringifier(TFrequencyType.INSTANCE);
    tablePanel = new JPanel(new BorderLayout());
    createTablePanel();
    final JPanel mainPanel =
      GUIGridPanelBuilder.init().add(tablePanel).newRow().add(createAccountSizePanel()).getFilledPanel();
    JComponentUtils.resizeComponent(tablePanel, new Dimension(500, 200));
    mainPanel.setBorder(
      BorderFactory.createTitledBorder(descriptionHandler.getName(GipsThresholdCheckType.INSTANCE)));
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Lays out two rows of label and editor pairs for the portfolio's minimum and maximum account
   * sizes and their periods, then the composite's significant cash flow field.
   */
  private JPanel createAccountSizePanel() {
    return GUIGridPanelBuilder.init()
                              .add(editorFactory.getLabel(descriptionHandler.getName(PortfolioType.GIPS_MINIMUM_ACCOUNT_SIZE),
                                                          PortfolioType.GIPS_MINIMUM_ACCOUNT_SIZE))
                              .add(editorFactory.getEditor(PortfolioType.GIPS_MINIMUM_ACCOUNT_SIZE))
                              .add(editorFactory.getLabel(descriptionHandler.getName(PortfolioType.GIPS_MAXIMUM_ACCOUNT_SIZE),
                                                          PortfolioType.GIPS_MAXIMUM_ACCOUNT_SIZE))
                              .add(editorFactory.getEditor(PortfolioType.GIPS_MAXIMUM_ACCOUNT_SIZE)).newRow()
                              .add(editorFactory.getLabel(descriptionHandler.getName(PortfolioType.GIPS_MIN_ACCOUNT_SIZE_PERIOD),
                                                          PortfolioType.GIPS_MIN_ACCOUNT_SIZE_PERIOD))
                              .add(editorFactory.getEditor(PortfolioType.GIPS_MIN_ACCOUNT_SIZE_PERIOD))
                              .add(editorFactory.getLabel(descriptionHandler.getName(PortfolioType.GIPS_MAX_ACCOUNT_SIZE_PERIOD),
                                                          PortfolioType.GIPS_MAX_ACCOUNT_SIZE_PERIOD))
                              .add(editorFactory.getEditor(PortfolioType.GIPS_MAX_ACCOUNT_SIZE_PERIOD)).newRow()
                              .add(editorFactory, GipsCompositeType.SIGNIFICANT_CASH_FLOW)
                              .getFilledPanel();
  }

  private JToolBar createToolbar() {
    JToolBar toolBar = new JToolBar();
    final JButton addButton = new JButton(new AddSettingActionButton());
    toolBar.add(addButton).setName("addButton");
    return toolBar;
  }

  /**
   * Rebuilds the table from scratch. removeAll drops the old toolbar and scroll pane, then the
   * treatment column comes first, followed by one editable column per period in sortPeriodMos
   * order, each titled with the period's display string.
   */
  private void createTablePanel() {
    tablePanel.removeAll();
    JMoTableBuilder tableBuilder = JMoTableBuilder
      .init(controlSettingsLineObjectType, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
            isRightReadOnly)
      .addColumn(ATRResource.getString("controls"), treatmentIdField);
    List<DoubleField> periodValueFields = sortPeriodMos();
    for(DoubleField periodValueField : periodValueFields) {
      ManagedObject periodMo = periodMosByPeriodField.get(periodValueField);
      tableBuilder.addEditableColumn(periodStringifier.toString(periodMo, moSet), periodValueField);
    }
    tableBuilder.setScrollable(true);
    JMoTable controlSettingTable = tableBuilder.getTable();
    JScrollPane scrollPane = new JScrollPane(controlSettingTable);
    tablePanel.add(createToolbar(), BorderLayout.NORTH);
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    TableUtils.resizeColumn(controlSettingTable, 0, 430);
    // The panel's children were replaced after it may already be on screen, so layout and look are
    // refreshed.
    tablePanel.revalidate();
    tablePanel.updateUI();
  }

  /**
   * Puts one month first, then the other periods by DAYS_NUMBER ascending, with periods that have
   * no day count last. For example, periods with 90, 30 and no days, plus 101, come out as 101, 30
   * days, 90 days, then the one with no count.
   */
  private List<DoubleField> sortPeriodMos() {
    List<DoubleField> periodValueFields = new ArrayList<>(periodMosByPeriodField.keySet());
    periodValueFields.sort(new Comparator<DoubleField>() {

      @Override
      public int compare(final DoubleField periodField1, final DoubleField periodField2) {
        Integer periodId1 = getPeriodId(periodField1);
        Integer periodId2 = getPeriodId(periodField2);
        if(IntegerUtils.equals(periodId1, 101)) {
          return -1;   //1M in first position
        }
        if(IntegerUtils.equals(periodId2, 101)) {
          return 1;   //1M in first position
        }
        Integer period1DaysNumber = getPeriodDaysNumber(periodId1);
        Integer period2DaysNumber = getPeriodDaysNumber(periodId2);
        if(period1DaysNumber == null && period2DaysNumber == null) {
          return 0;
        }
        if(period1DaysNumber == null) {
          return 1;
        }
        if(period2DaysNumber == null) {
          return -1;
        }
        return period1DaysNumber.compareTo(period2DaysNumber);
      }

      private Integer getPeriodDaysNumber(final Integer periodId) {
        ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
        return periodMo.get(TFrequencyType.DAYS_NUMBER);
      }

      private Integer getPeriodId(final DoubleField periodField) {
        int index = periodField.getName().indexOf("_");
        return IntegerUtils.getInteger(periodField.getName().substring(index + 1));
      }
    });
    return periodValueFields;
  }

  /**
   * A new array is returned on each call, so createGraphicalMos can sort it in place without
   * affecting later calls.
   */
  private Integer[] getGipsControlsTreatmentDefIdsWithPercent() {
    return new Integer[]{360, 361, 362, 363};
  }

  /**
   * Toolbar action that opens a modal period picker; it is disabled when isRightReadOnly is set.
   */
  private class AddSettingActionButton extends CustomAbstractAction {

    private AddSettingActionButton() {
      putValue(Action.SMALL_ICON, IconsResource.getImageIcon("add"));
      putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("add.period") + "...");
      setEnabled(!isRightReadOnly);
    }

    public void actionPerformed() {
      // The functor gets the current set of user-added periods and, after the dialog closes,
      // reports which periods to add and which to delete.
      final AddPeriodDualTableFunctor addPeriodDualTableFunctor =
        new AddPeriodDualTableFunctor(moSet, displayedPeriodMosWithoutThreshold, periodStringifier,
                                      descriptionHandler);
      final JMoDualTablePanel panel = JMoDualTablePanelBuilder
        .init(TFrequencyType.INSTANCE, new MoSelectionHandler(), descriptionHandler, moSet, false)
        .setSingleFunctor(addPeriodDualTableFunctor).setListLabel(ATRResource.getString("period")).get();
      final ATRDialog dialog =
        new ATRDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, GipsControlSettingPanel.this),
                      ATRResource.getString("add.period"), true);
      // A cancelled dialog changes nothing. On confirm, deletion runs first so that removed
      // periods leave the displayed set before init merges in the additions; the table is then
      // rebuilt to show the new columns.
      dialog.addDialogDismissListener(evt -> {
        if(evt.isCancelled()) {
          return;
        }
        deleteSettingMos(addPeriodDualTableFunctor.getPeriodMosToDelete());
        init(addPeriodDualTableFunctor.getPeriodMosToAdd());
        createTablePanel();
      });
      dialog.getMainContainer().add(panel);
      dialog.pack();
      dialog.centerFrame();
      dialog.setVisible(true);
    }
  }
}
