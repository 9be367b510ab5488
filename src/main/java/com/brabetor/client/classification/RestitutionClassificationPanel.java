/*
 * Builds a read-only Swing screen that shows classification inspection results for one portfolio
 * or one composite index at a chosen date. The constructor loads lookup data into a shared MoSet
 * and then builds the layout. The layout has a selection area of radio buttons, a date and a View
 * button, a results table with a status filter, and a detail panel below it. Pressing View (or
 * calling initialiseSelection) builds a query constraint from the current selection. It asks the
 * detail panel to load matching results and replaces the result rows in the MoSet. The table and
 * its column stringifiers read from that MoSet.
 */
package com.brabetor.client.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.index.IndexPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.checks.InspectionResultParameterType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInspectionStatusLgType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.metamodel.typology.TInspectionTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The panel to view the classification results
 * 
 */
public class RestitutionClassificationPanel extends AbstractJMoPanel {

  /**
   * The result rows and their parameter rows are always replaced together, so the parameters shown
   * never belong to an earlier query.
   */
  private static final ObjectType[] RESULT_OBJECT_TYPES = {
      InspectionResultType.INSTANCE,
      InspectionResultParameterType.INSTANCE };

  private static final Insets INSETS = new Insets(5, 5, 5, 5);

  /**
   * Shared with the detail panel and the portfolio and index combo builders; supplies the locale,
   * queries, cache and description handler.
   */
  private final MoAccess moAccess;
  /**
   * Shared selection state: the combos record their choice here, and
   * getInspectionResultConstraintFromSelectionPanel reads the last selected portfolio or index
   * back from it.
   */
  private final MoSelectionHandler selectionHandler;
  private final JMoEditorFactory editorFactory;

  /**
   * Holds the lookup data from loadData plus the current result rows; the table, the editor
   * factory and all stringifiers read from this one set.
   */
  private MoSet moSet;

  private GUIDateComboBox dateComboBox;
  /**
   * Set only by the index radio button's callback; it stays false until that button is toggled, so
   * the portfolio branch is the default when building the query.
   */
  private boolean indexIsSelected;

  // UI Components
  private InspectionDetailRestitutionPanel inspectionDetailRestitutionPanel;

  private GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder;

  private PortfolioPanel portfolioPanel;

  private IndexPanel indexPanel;

  private JMoTable resultTable;

  /**
   * Last filter chosen in the status combo; a null selection applies MoFilter.ALL to the table
   * without updating this field.
   */
  private MoFilter filterError;

  public RestitutionClassificationPanel(MoAccess moAccess,
                                        MoSelectionHandler selectionHandler) {
    this.moAccess = moAccess;
    // Called before loadData, whose portfolio query goes through this same moAccess.
    this.moAccess.useFiltering(PortfolioType.INSTANCE);
    this.selectionHandler = selectionHandler;

    // Must run before the editor factory is created, because the factory is given moSet and would
    // otherwise receive null.
    loadData();

    this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess
        .getDescriptionHandler(), false);

    createLayout();
  }

  /**
   * Each Lg (translation) query is restricted to the current locale's language, so only one label
   * row per entity type, status and segment is loaded. Portfolio configurations come from the
   * cache. Portfolios, indices and segments are loaded with only the fields the combos and
   * stringifiers display.
   */
  protected void loadData() {
    String language = moAccess.getLocale().getLanguage();
    moSet = MoSetBuilder
        .init(moAccess.getLocale())
        .addAll(
            moAccess.getFromCache(TPortfConfigType.INSTANCE,
                TPortfConfigLgType.INSTANCE))
        .addAll(
            moAccess
                .runQueries(moAccess.startQuery(TEntityTypeType.INSTANCE)
                    .selectAll(),
                    moAccess
                        .startQuery(
                            TEntityTypeLgType.INSTANCE,
                            Constraints
                                .equal(
                                    TEntityTypeLgType.LANGUAGE_ISO_CODE,
                                    language))
                        .selectAll(),
                    moAccess.startQuery(TInspectionStatusType.INSTANCE)
                        .selectAll(),
                    moAccess
                        .startQuery(
                            TInspectionStatusLgType.INSTANCE,
                            Constraints
                                .equal(
                                    TInspectionStatusLgType.LANGUAGE_ISO_CODE,
                                    language))
                        .selectAll(),
                    moAccess
                        .startQuery(
                            PortfolioType.INSTANCE,
                            PortfolioConstraints.getWithoutGipsConstraint())
                        .select(PortfolioType.CODE)
                        .select(PortfolioType.NAME),
                    moAccess
                        .startQuery(CompositeIndexType.INSTANCE)
                        .select(CompositeIndexType.INDEX_NAME)
                        .select(CompositeIndexType.INDEX_CODE),
                    moAccess.startQuery(UdSegmentType.INSTANCE).select(
                        UdSegmentType.EXT_NAME),
                    moAccess
                        .startQuery(
                            UdSegmentLgType.INSTANCE,
                            Constraints.equal(
                                UdSegmentLgType.LANGUAGE_ISO_CODE, language))
                        .selectAll())).getMoSet();
  }

  /**
   * The table panel is built before the selection panel, and both need editorFactory and moSet, so
   * this must run after loadData and the factory are set up.
   */
  protected void createLayout() {
    inspectionDetailRestitutionPanel = new InspectionDetailRestitutionPanel(
        selectionHandler, moAccess, this);

    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // The top (results) pane gets 30% of any extra height; the divider starts 250 pixels down.
    splitPane.setResizeWeight(0.3);
    splitPane.setOneTouchExpandable(true);
    splitPane.setContinuousLayout(true);
    splitPane.add(createTableResultPanel(), "top");
    splitPane.add(inspectionDetailRestitutionPanel, "bottom");
    splitPane.setDividerLocation(250);

    // The selection row has vertical weight 0 and fills only horizontally, so the split pane below
    // receives all remaining height.
    add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
    add(splitPane, new GridBagConstraints(0, 1, 1, 1, 1, 1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
  }

  private JPanel createSelectionPanel() {
    Locale locale = moSet.getCurrentLocale();
    dateComboBox = new GUIDateComboBox(locale);
    dateComboBox.setName("date");
    JPanel selectionPanel = new JPanel(new GridBagLayout());

    selectionPanel.add(getRadioGroupPanel(), new GridBagConstraints(0, 0, 1, 2,
        0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));
    selectionPanel.add(new JLabel(moAccess.getDescriptionHandler().getName(
        InspectionResultType.END_DATE)), new GridBagConstraints(1, 0, 1, 1, 0,
        0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 20,
            10, 5), 0, 0));
    selectionPanel.add(dateComboBox, new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 10,
            5), 0, 0));
    // The glue takes the spare width of row 1, which keeps the View button in column 3 at the
    // right edge.
    selectionPanel.add(Box.createGlue(), new GridBagConstraints(0, 1, 3, 1, 1,
        1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
    selectionPanel.add(createViewButton(), new GridBagConstraints(3, 1, 1, 1,
        0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS, 0, 0));

    selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
        .getString("Selection.Criteria")));

    return selectionPanel;
  }

  /**
   * The callback maps the chosen status to a table filter. Null shows all rows. MO_DEFAULT also
   * shows all rows. MO_ERROR keeps rows with STATUS_ID 3 or 2. Any other status keeps rows with
   * STATUS_ID 1. Each change refreshes the table.
   */
  private JComboBox createFilterComboBox() {
    JComboBox statusComboBox = editorFactory
        .getSelectionComboBox(TInspectionStatusType.EXT_NAME,
            new StatusMoFilter(), false, mo -> {

                if (mo == null) {

                  resultTable.setFilter(MoFilter.ALL);
                  resultTable.refresh();
                  return;
                }
                if (TInspectionStatusType.MO_DEFAULT.getId().equals(
                    mo.get(TInspectionStatusType.ID))) {

                  filterError = MoFilter.ALL;
                } else {

                  if (TInspectionStatusType.MO_ERROR.getId().equals(
                      mo.get(TInspectionStatusType.ID))) {
                    filterError = new OrFilter(new MoFilter[] {
                        new MoFieldFilter(InspectionResultType.STATUS_ID, 3),
                        new MoFieldFilter(InspectionResultType.STATUS_ID, 2) });
                  } else {
                    filterError =
                        new MoFieldFilter(InspectionResultType.STATUS_ID, 1);
                  }
                }
                resultTable.setFilter(filterError);
                resultTable.refresh();
            }, new StatusStringifier());

    // Starts on the "show all" entry, so the table is unfiltered until the user picks another
    // status.
    statusComboBox.setSelectedItem(TInspectionStatusType.MO_DEFAULT);
    JComponentUtils.resizeComponent(statusComboBox, new Dimension(250, 20));
    return statusComboBox;
  }

  /**
   * The results column is labelled with the entity name and sorted on the next column, the check
   * start date. RowComparableProvider orders that column by date, not by its displayed text. The
   * last three columns are computed from the result's parameter rows, not from fields of the
   * result itself.
   */
  private JPanel createTableResultPanel() {
    // resultTable is assigned before createFilterComboBox is called below, because the combo's
    // callback reads resultTable.
    resultTable =
        JMoTableBuilder
            .init(InspectionResultType.INSTANCE, moSet, selectionHandler,
                moAccess.getDescriptionHandler(),
                MoStatusProvider.NULL, true)
            .addColumn(ATRResource.getString("source"),
                createEntityStringifier())
            .sortOnNextColumn()
            .addColumn(InspectionResultType.CHECK_START_DATE)
            .setCurrentColumnComparableProvider(new RowComparableProvider())
            .addColumn(InspectionResultType.START_DATE)
            .addColumn(InspectionResultType.END_DATE)
            .addColumn(InspectionResultType.STATUS_ID)
            .addColumn(ATRResource.getString("Classification"),
                createClassificationStringifier())
            .addColumn(ATRResource.getString("key.Configuration"),
                createConfigurationStringifier())
            .addColumn(ATRResource.getString("classification.saveOnlyError"),
                createOnlyErrorStringifier()).getTable();

    JPanel tablePanel = new JPanel(new GridBagLayout());

    JComboBox filterComboBox = createFilterComboBox();
    filterComboBox.setName("statusFilterCombo");

    tablePanel.add(filterComboBox, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
        0, 0));

    tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource
        .getString("results")));

    tablePanel.add(new JScrollPane(resultTable), new GridBagConstraints(0, 1,
        2, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));

    return tablePanel;
  }

  private MoStringifier createClassificationStringifier() {
    return createMoParameterStringifier(UdSegmentType.INSTANCE, "CLASSIFICATION");
  }

  private MoStringifier createConfigurationStringifier() {
    return createMoParameterStringifier(TPortfConfigType.INSTANCE, "CONFIGURATION");
  }

  /**
   * The parameter value is taken as an Integer key of objectType and shown with that type's
   * standard stringifier. A null id, or an id whose object was not loaded into moSet, shows "-".
   */
  private MoStringifier createMoParameterStringifier(
      final ObjectType objectType, String parameter) {
    final MoStringifier moStringifier = moAccess.getDescriptionHandler()
        .getStringifier(objectType);
    Stringifier stringifier = new Stringifier() {

      public String toString(Object id) {
        if (id != null) {
          ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType,
              (Integer) id));
          if (mo != null) {
            return moStringifier.toString(mo, moSet);
          }
        }
        return "-";
      }

      public String getNonLocalizedPattern() {
        return "";
      }
    };
    return createStringifierForParameter(parameter, stringifier);
  }

  /**
   * Boolean.TRUE shows the errors-only label; false, null or any other value shows the all-infos
   * label.
   */
  private MoStringifier createOnlyErrorStringifier() {
    Stringifier stringifier = new Stringifier() {

      public String toString(Object object) {
        if (Boolean.TRUE.equals(object)) {
          return ATRResource.getString("TheErrors");
        }
        return ATRResource.getString("infos.all");
      }

      public String getNonLocalizedPattern() {
        return "";
      }
    };
    return createStringifierForParameter("ONLY_ERROR", stringifier);
  }

  /**
   * Finds this result's parameter rows by INSPECTION_RESULT_ID and uses the first whose PARAMETER
   * name equals keyParameter. Its stored VALUE is converted from database format according to that
   * name before formatting. If no parameter row matches, or none were loaded, the cell shows "-".
   */
  private MoStringifier createStringifierForParameter(
      final String keyParameter, final Stringifier stringifier) {
    return new MoStringifier() {

      public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
        Integer resultId = resultMo.get(InspectionResultType.ID);
        MoList paramMos =
            moSet
                .find(InspectionResultParameterType.INSTANCE,
                    InspectionResultParameterType.INSPECTION_RESULT_ID,
                    resultId);
        for (ManagedObject paramMo : paramMos) {
          String parameter =
              paramMo.get(InspectionResultParameterType.PARAMETER);
          if (keyParameter.equals(parameter)) {
            Object paramValue =
                InspectionResultParameterType.convertFromDatabaseFormat(
                    keyParameter, paramMo
                        .get(InspectionResultParameterType.VALUE));
            return stringifier.toString(paramValue);
          }
        }
        return "-";
      }
    };
  }

  /**
   * The source column shows the portfolio or index the result belongs to, chosen by
   * ENTITY_TYPE_ID. It is empty when the type is neither, or when the entity was not loaded, for
   * example a portfolio excluded by the constraint in loadData.
   */
  private MoStringifier createEntityStringifier() {
    final MoStringifier ptfStringifier = moAccess.getDescriptionHandler()
        .getStringifier(PortfolioType.INSTANCE);
    final MoStringifier indexStringifier = moAccess.getDescriptionHandler()
        .getStringifier(CompositeIndexType.INSTANCE);
    return new MoStringifier() {

      public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
        Integer entityTypeId = resultMo
            .get(InspectionResultType.ENTITY_TYPE_ID);
        Integer entityId =
            resultMo.get(InspectionResultType.ENTITY_ID);

        if (TEntityTypeType.PORTFOLIO == entityTypeId) {
          ManagedObject ptfMo =
              moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,
                  entityId));
          if (ptfMo != null) {
            return ptfStringifier.toString(ptfMo, moSet);
          }
        }
        if (TEntityTypeType.INDEX == entityTypeId) {
          ManagedObject indexMo =
              moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE,
                  entityId));
          if (indexMo != null) {
            return indexStringifier.toString(indexMo, moSet);
          }
        }
        return "";
      }
    };
  }

  /**
   * The row order matters: initialiseSelection selects radio button 0 for portfolios and 1 for
   * indices. Only the index button has a callback, and it records its state in indexIsSelected.
   * Both combos are resized together so they line up.
   */
  private JPanel getRadioGroupPanel() {
    portfolioPanel =
        PortfolioComboBoxBuilder.init(editorFactory).get(moAccess,
            selectionHandler);
    indexPanel =
        IndexComboBoxBuilder.init(editorFactory)
            .get(moAccess, selectionHandler);
    guiGridRadioButtonPanelBuilder =
        GUIGridRadioButtonPanelBuilder.init(editorFactory).addRadioButton(
            ATRResource.getString("classification.check.inPortfolio"),
            portfolioPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
            .newRow().addRadioButton(
                ATRResource.getString("classification.check.inIndex"),
                indexPanel, isSelected -> indexIsSelected = isSelected);
    MoGuiUtils.autoAdjustComboBoxSize(new JComponent[] {
        portfolioPanel.getCombo(), indexPanel.getCombo() });
    return guiGridRadioButtonPanelBuilder.getPanel(0);
  }

  private JButton createViewButton() {
    return editorFactory.getJButton(JButtonBuilder.init().withActionListener(
        e -> viewResults()).withLabel(ATRResource.getString("button.View")).withIcon(
        IconsResource.getImageIcon("preview.icon")));
  }

  /**
   * The old results are cleared and the detail panel emptied first, so an invalid selection leaves
   * an empty table rather than stale rows. The finally block turns the busy cursor off even on the
   * early return. revalidate runs only when results were actually loaded.
   */
  private void viewResults() {
    try {
      GUIUtils.busyOn(this);

      moSet.reset(RESULT_OBJECT_TYPES, Collections.<ManagedObject> emptyList());
      inspectionDetailRestitutionPanel.clear();

      Constraint commonConstraint = getInspectionResultConstraintFromSelectionPanel();
      if (commonConstraint == null) {

        return;
      }
      List<ManagedObject> allResults =
          inspectionDetailRestitutionPanel.loadResults(commonConstraint);
      moSet.reset(RESULT_OBJECT_TYPES, allResults);
    } finally {
      GUIUtils.busyOff(this);
    }
    revalidate();
  }

  /**
   * Returns null after showing an error dialog when no index or portfolio has been selected. A
   * missing date falls back to the current time. The date bounds are strict. For 15 March, a
   * result running from 1 to 31 March matches, but one starting exactly on 15 March does not. Only
   * assignment-classification inspections are matched.
   */
  private Constraint getInspectionResultConstraintFromSelectionPanel() {
    Date calculDate = dateComboBox.getDate();
    if (calculDate == null) {
      calculDate = new Date();
    }
    int entityTypeId;
    int entityId;
    // The entity types here must match those in createEntityStringifier and
    // initialiseSelection, or rows would be loaded but shown with an empty source.
    if (indexIsSelected) {
      entityTypeId = TEntityTypeType.INDEX;

      ManagedObject indexMo =
          selectionHandler
              .getLastSelectedMo(CompositeIndexType.INSTANCE);
      if (indexMo == null) {
        MessageDialog.showMessageDialog(this, Message.error(ATRResource
            .getString("panel.integration.indexCoef.message.index_empty")));
        return null;
      }

      entityId = indexMo.get(CompositeIndexType.ID);
    } else {
      entityTypeId = TEntityTypeType.PORTFOLIO;

      ManagedObject ptfMo =
          selectionHandler
              .getLastSelectedMo(PortfolioType.INSTANCE);
      if (ptfMo == null) {
        MessageDialog.showMessageDialog(this, Message.error(ATRResource
            .getString("NoPortfolioSelected")));
        return null;
      }
      entityId = ptfMo.get(PortfolioType.ID);
    }
    return Constraints.and(new Constraint[] {
        Constraints.equal(InspectionResultType.ENTITY_TYPE_ID, entityTypeId),
        Constraints.equal(InspectionResultType.ENTITY_ID, entityId),
        Constraints.greaterThan(InspectionResultType.END_DATE, calculDate),
        Constraints.lesserThan(InspectionResultType.START_DATE, calculDate),
        Constraints.equal(InspectionResultType.INSPECTION_TYPE_ID,
            TInspectionTypeType.MO_ASSIGNMENT_CLASSIF.getId()) });
  }

  /**
   * The panel only displays results, so it never reports changes and never saves anything.
   */
  public boolean isModified() {
    return false;
  }

  public boolean commit() {
    return false;
  }

  /**
   * Selects the radio button and combo entry for the entity, sets the date, and loads results as
   * if View were pressed. It then selects the result with the given execId if one is loaded.
   * Otherwise it falls back to the result with the latest check start date. An entityTypeId that
   * is neither portfolio nor index leaves the current radio and combo selection unchanged.
   */
  public void initialiseSelection(int entityTypeId, int entityId,
                                  Date calculDate, Long execId) {
    if (TEntityTypeType.PORTFOLIO == entityTypeId) {
      ManagedObject selectedMo =
          moSet
              .findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));

      guiGridRadioButtonPanelBuilder.getRadioButton(0).setSelected(true);
      portfolioPanel.getCombo().setSelectedItem(selectedMo);
    } else if (TEntityTypeType.INDEX == entityTypeId) {
      ManagedObject selectedMo =
          moSet.findMo(KeyBuilder
              .createSingle(CompositeIndexType.INSTANCE, entityId));
      indexPanel.getCombo().setSelectedItem(selectedMo);
      guiGridRadioButtonPanelBuilder.getRadioButton(1).setSelected(true);
    }
    dateComboBox.setDate(calculDate);
    viewResults();

    List<ManagedObject> resultMos =
        moSet.getAll(InspectionResultType.INSTANCE);
    // When nothing matched there is nothing to select, so the detail panel stays cleared.
    if (resultMos.isEmpty()) {

      return;
    }

    // When several loaded results share the execId, the first in moSet order is selected.
    if (execId != null) {
      List<ManagedObject> tmp =
          MoUtils.filter(resultMos, InspectionResultType.EXEC_ID, execId);
      if (!tmp.isEmpty()) {
        selectionHandler.select(tmp.get(0));

        return;
      }
    }

    // Most recent check first
    Collections.sort(resultMos, new Comparator<ManagedObject>() {

      public int compare(ManagedObject result1, ManagedObject result2) {
        return DateUtils.compareDateTime(result2
            .get(InspectionResultType.CHECK_START_DATE),
                result1.get(InspectionResultType.CHECK_START_DATE));
      }
    });

    selectionHandler.select(resultMos.get(0));
  }

  /**
   * Makes the check start date column sort by the actual date, via RowComparable, instead of by
   * its formatted text.
   */
  private static class RowComparableProvider implements MoComparableProvider {

    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet,
                          MoDescriptionHandler handler) {
      return new RestitutionClassificationPanel.RowComparable(mo);
    }
  }

  private static class RowComparable implements Comparable {

    private final Date checkDate;

    private RowComparable(ManagedObject mo) {
      this.checkDate =
          mo.get(InspectionResultType.CHECK_START_DATE);
    }

    /**
     * The other row's date is passed first, reversing compareDateTime's argument order. This gives
     * the same order as the comparator in initialiseSelection, which puts the most recent check
     * first.
     */
    public int compareTo(Object o) {
      return DateUtils.compareDateTime(
          ((RestitutionClassificationPanel.RowComparable) o).checkDate,
          this.checkDate);
    }
  }

  /**
   * Hides the status whose ID is 2 from the filter combo's choices; every other status stays
   * selectable.
   */
  private static class StatusMoFilter implements MoFilter {

    public boolean accept(ManagedObject statusMo) {
      Integer statusId = statusMo.get(TInspectionStatusType.ID);
      return !Integer.valueOf(2).equals(statusId);
    }
  }

  private static class StatusStringifier implements MoStringifier {

    /**
     * Only the default, error and info statuses get a label; any other status shows as an empty
     * string.
     */
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
      if (TInspectionStatusType.MO_DEFAULT
          .get(TInspectionStatusType.ID).equals(
          mo.get(TInspectionStatusType.ID))) {

        return ATRResource.getString("ShowAll");
      }
      if (TInspectionStatusType.MO_ERROR
          .get(TInspectionStatusType.ID).equals(
          mo.get(TInspectionStatusType.ID))) {

        return ATRResource.getString("error");
      }
      if (TInspectionStatusType.MO_INFO
          .get(TInspectionStatusType.ID).equals(
          mo.get(TInspectionStatusType.ID))) {

        return ATRResource.getString("classification.validated");
      }
      return "";
    }
  }
  
}
