/*
 * Shows the best and worst results for a chosen indicator, either at a single date (a composite's
 * portfolio results, filtered by sub-composite or constituent axis) or over a period (the selected
 * composite's own results across dates). Selecting a period or a composite-result node in the tree
 * goes through a shared MoSelectionHandler, whose listeners call loadResults. loadResults fills a
 * private local MoSet with the candidate results, and generateTopResults replaces its
 * BestWorstResultType rows with ranked copies. The two tables read those rows, split by IS_BEST.
 * The host must call refresh to supply the allowed periods, created result ids and end date before
 * any selection can produce rows.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.CompositeCodeNameStringifier;
import com.brabetor.client.composites.gips.results.restitution.AnalysisAxis;
import com.brabetor.client.composites.gips.results.restitution.BestWorstResultType;
import com.brabetor.client.composites.gips.results.restitution.GipsResultFunctionalKey;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsHierarchyManagerHandler;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsProvider;
import com.brabetor.client.composites.gips.results.restitution.IndicatorComboBox;
import com.brabetor.client.composites.gips.results.restitution.PeriodMoFilter;
import com.brabetor.client.composites.gips.results.restitution.ResultsFilter;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultItemRenderer;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultRenderer;
import com.brabetor.client.composites.gips.utils.GipsActionUtils;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.DecimalFormat;
import com.brabetor.core.util.format.NumberFormat;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.FunctionalKeyBuilder;
import com.brabetor.gui.mo.jtree.FunctionalTreeKeyManager;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.TreeProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

/**
 * This panel provides the list of the n best/worst composites according to some criteria.
 * It can be at single date (looks for the composite of a portfolio and filters according to the sub composites)
 * or on a period (looks for the portfolios of the composite for the defined period).
 * The user can select the analysis criteria, and the number n.
 */
public class GipsResultBestWorstPanel extends JPanel implements PeriodMoFilter.EndDateProvider {

  // Data
  private final MoSet moSet;
  /**
   * Supplies the labels used for the filter fields, the tree and the table column headers.
   */
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Decides whether the analysis-axis combo can be changed; when it is denied, the combo is
   * disabled and shows the failure message as its tooltip.
   */
  private final Access accessToConstituentsResults;
  private final MoAccess moAccess;
  /**
   * Chooses between the two modes for the whole life of the panel. It changes the filter panel,
   * the results filter, the tree renderer, the table name column and which end date the approval
   * check uses.
   */
  private final boolean atOneDate;
  /**
   * Read live by the period combo's filter, so replacing this list in refresh changes which
   * periods are offered once the combo is refreshed.
   */
  private List<Integer> periodIds = new ArrayList<Integer>();
  /**
   * The same set instance is handed to the tree renderer, so refresh clears and refills it instead
   * of replacing it.
   */
  private final SortedSet<Long> createdGipsResultIds = new TreeSet<Long>();
  private final MoSelectionHandler moSelectionHandler;
  private JMoComboBox periodCombo;
  private GipsResultsHierarchyManagerHandler gipsResultsHierarchyManagerHandler;
  private JMoTreePanel treePanel;
  private IndicatorComboBox indicatorComboBox;
  /**
   * Holds copies of the portfolios and composites, plus the candidate composite and firm results
   * and the ranked best/worst rows; both tables and the indicator combo read from it.
   */
  private MoSet localMoSet;
  private JComboBox analysisAxisComboBox;
  private GUINumericField maxResultsTextBox;
  /**
   * Set by refresh. It is returned through getEndDate to the PeriodMoFilter instances, and in
   * period mode it is also the date the approval check compares against.
   */
  private Date endDateUsed;
  private final AlertLabel approvalDateLabel = new AlertLabel();

  /**
   * The order matters: the local MoSet must exist before the layout builds the indicator combo and
   * tables on it, and the selection listeners are added last because they touch widgets created by
   * the layout.
   */
  public GipsResultBestWorstPanel(String title, MoSet moSet, MoDescriptionHandler descriptionHandler, Access accessToConstituentsResults, MoAccess moAccess, boolean atOneDate) {
    this.moSet = moSet;
    this.descriptionHandler = descriptionHandler;
    this.accessToConstituentsResults = accessToConstituentsResults;
    this.moAccess = moAccess;
    this.atOneDate = atOneDate;
    moSelectionHandler = new MoSelectionHandler();
    createLocalMoSet();
    createLayout(title);
    initSelectionHandler();
  }

  /**
   * Implements PeriodMoFilter.EndDateProvider; the tree filter and selectCompositeById both pass
   * this panel as their provider.
   */
  public Date getEndDate() {
    return endDateUsed;
  }

  /**
   * The steps are ordered. The end date and period list are stored first because the combo filter
   * and the PeriodMoFilter read them, then the combo is refreshed and its first allowed period
   * preselected. After that the created-result ids are copied into the set the renderer holds, and
   * only then is the tree hierarchy rebuilt for the given entity and expanded one level.
   */
  public void refresh(int entityTypeId, Integer entityId, List<Integer> periodIds, Set<Long> createdGipsResultIds, Date endDateUsed) {
    this.endDateUsed = endDateUsed;
    this.periodIds = periodIds;
    refreshPeriodCombo();
    this.createdGipsResultIds.clear();
    this.createdGipsResultIds.addAll(createdGipsResultIds);
    gipsResultsHierarchyManagerHandler.createRootAssociations(entityTypeId, entityId);
    gipsResultsHierarchyManagerHandler.reset();
    treePanel.getTree().expandAtLevel(1);
  }

  public FieldComboItem getSelectedIndicatorItem() {
    return (FieldComboItem) indicatorComboBox.getSelectedItem();
  }

  public ManagedObject getSelectedPeriod() {
    return (ManagedObject) periodCombo.getSelectedItem();
  }

  /**
   * Returns null in period mode, where the axis combo is never created.
   */
  public AnalysisAxis getSelectedAnalysisAxis() {
    if (analysisAxisComboBox == null) {
      return null;
    }
    return (AnalysisAxis) analysisAxisComboBox.getSelectedItem();
  }

  /**
   * A null id falls back to the first allowed period. forceSelect pushes the period into the
   * selection handler even if the combo already showed it, so the period listener reloads the tree
   * and results.
   */
  public void selectPeriod(Integer periodId) {
    if (periodId == null && !periodIds.isEmpty()) {
      periodId = periodIds.get(0);
    }
    ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
    periodCombo.setSelectedItem(periodMo);
    moSelectionHandler.forceSelect(periodMo);
  }

  public void selectAnalysisAxis(AnalysisAxis axis) {
    if (axis == null) {
      return;
    }
    // Setting the item fires the combo's action listener, which regenerates the rankings.
    analysisAxisComboBox.setSelectedItem(axis);
  }

  public void selectIndicator(FieldComboItem indicatorItem) {
    if (indicatorItem == null) {
      return;
    }
    // Selection is by the item's table-model field, so an item that matches by field but is a
    // different object still selects the right entry.
    indicatorComboBox.selectValue(indicatorItem.getTableModelField());
  }

  public ManagedObject getSelectedCompositeMo() {
    return moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
  }

  /**
   * Requires a period to be selected, since the node is first mapped to its counterpart for the
   * current period. When no counterpart exists, the mapping yields null and that null is what gets
   * selected.
   */
  public void selectCompositeByMo(ManagedObject currentCompositeNodeMo) {
    if (currentCompositeNodeMo == null) {
      return;
    }

    ManagedObject compositeNodeMoToSelect = getCorrectCompositeResultMoAccordingToPeriodId(currentCompositeNodeMo, getSelectedPeriod());
    // Forced: the composite result to select may belong to another period than the previous one
    moSelectionHandler.forceSelect(compositeNodeMoToSelect);
    treePanel.expandAndSelectNode(compositeNodeMoToSelect);
  }

  /**
   * Finds composite results whose COMPOSITE_ID matches and that pass the same period filter as the
   * tree, and selects the first one. If none match, the current selection is left unchanged.
   */
  public void selectCompositeById(Integer currentCompositeId) {
    AndFilter andFilter = new AndFilter(new MoFilter[]{
        new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, currentCompositeId),
        new PeriodMoFilter(moSelectionHandler, -40, this)
    });
    List<ManagedObject> mos = moSet.getAll(GipsCompositeResultType.INSTANCE, andFilter);
    if (mos.isEmpty()) {
      return;
    }
    ManagedObject currentCompositeNodeMo = mos.get(0);
    selectCompositeByMo(currentCompositeNodeMo);
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////UTILS/////////////////////////////////////////////////

  private void initSelectionHandler() {
    // A composite-result selection first updates the approval warning, which is cleared when the
    // selection is null. It then reloads results using whichever period was last selected.
    moSelectionHandler.addListener(GipsCompositeResultType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject resultMo) {
        updateApprovalLabel(resultMo, moSet);
        if (resultMo != null) {
          ManagedObject periodMo = moSelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
          loadResults(resultMo, periodMo);
        }
      }
    });

    // A period change rebuilds the tree for that period while keeping its expansion state, then
    // reloads results only if a composite result is already selected.
    moSelectionHandler.addListener(TFrequencyType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject periodMo) {
        if (periodMo == null) {
          return;
        }
        refreshTree();
        ManagedObject resultMo = moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
        if (resultMo == null) {
          return;
        }
        loadResults(resultMo, periodMo);
      }
    });
  }

  /**
   * Warns when the reference end date falls after the composite's approval date. At a single date
   * that end date is the result's END_DATE; in period mode it is the one passed to refresh. For
   * example, with an approval date of 31 March and an end date of 30 June, the warning is shown
   * with the approval date filled in. The label stays empty when the result is null, its composite
   * is not found, or the approval date is null.
   */
  private void updateApprovalLabel(ManagedObject resultMo, MoSet moSet) {
    approvalDateLabel.clear();
    if (resultMo == null) {
      return;
    }
    ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, resultMo.get(GipsCompositeResultType.COMPOSITE_ID)));
    if (compositeMo == null) {
      return;
    }
    Date approvalDate = compositeMo.get(GipsCompositeType.APPROVAL_DATE);
    Date endDate;
    if (atOneDate) {
      endDate = resultMo.get(GipsCompositeResultType.END_DATE);
    }
    else {
      endDate = endDateUsed;
    }
    if (approvalDate != null && DateUtils.isAfter(endDate, approvalDate)) {
      approvalDateLabel.warning(Message.warning("msg.gips.aproval.dates")
          .set("DATE", DateUtils.format(approvalDate)).toString());
    }
  }

  private void refreshTree() {
    // The tree state is captured before the hierarchy is reset and reapplied afterwards, so that
    // rebuilding for a new period does not collapse the nodes the user had opened.
    JMoTreeState state = treePanel.getTree().getCurrentState(getFunctionalTreeKeyManager());
    gipsResultsHierarchyManagerHandler.reset();
    treePanel.updateUI();
    state.apply(treePanel.getTree());
  }

  private FunctionalTreeKeyManager getFunctionalTreeKeyManager() {
    // Gives the key manager late access to the tree, since it is only called when a state is
    // captured or applied.
    TreeProvider treeProvider = () -> treePanel.getTree();
    FunctionalKeyBuilder functionalKeyBuilder = gipsCompositeResultMo -> {
      // The hidden root gets a key with no object, and every other node gets a key built from its
      // own composite-result object.
      if (HierarchyRootType.INSTANCE.equals(gipsCompositeResultMo.getObjectType())) {
        return new GipsResultFunctionalKey(null, true);
      }
      return new GipsResultFunctionalKey(gipsCompositeResultMo, true);
    };
    return new FunctionalTreeKeyManager(treeProvider, moSet, functionalKeyBuilder);
  }

  /**
   * Replaces the composite-result and firm-result contents of the local set. At a single date it
   * loads the portfolio results of the selected composite for the period's id, so periodMo must
   * not be null in that mode.
   */
  private void loadResults(ManagedObject resultMo, ManagedObject periodMo) {
    // Get portfolioResults MO
    List<ManagedObject> resultMos = new ArrayList<ManagedObject>();
    if (atOneDate) {
      resultMos.addAll(GipsResultsProvider.loadPortfolioResultsForComposite(resultMo, periodMo.get(TFrequencyType.ID), moAccess));
    }
    // Include also compositeResults in this moset
    List<ManagedObject> gipsOnlyCompositeResultMos = moSet.getAll(GipsCompositeResultType.INSTANCE, new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID));
    resultMos.addAll(gipsOnlyCompositeResultMos);
    // Include also gipsFirmResults in this moset
    resultMos.addAll(moSet.getAll(GipsFirmResultType.INSTANCE));
    // reset is limited to these two object types, so the portfolios and composites copied in at
    // construction stay in the local set.
    localMoSet.reset(new ObjectType[]{GipsCompositeResultType.INSTANCE, GipsFirmResultType.INSTANCE}, resultMos);

    generateTopResults();
  }

  /**
   * At a single date, candidates must match the selected period's FREQUENCY_ID and pass
   * ResultsFilter, with the axis combo choosing constituents or sub-composites. In period mode the
   * filter runs at accept time: it keeps rows with the same COMPOSITE_ID as the last selected
   * composite result and rejects everything while nothing is selected.
   */
  private MoFilter createFilter() {
    MoFilter filter;
    if (atOneDate) {
      ManagedObject frequencyMo = moSelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
      filter = new AndFilter(
          new MoFilter[]{
              new MoFieldFilter(GipsCompositeResultType.FREQUENCY_ID, frequencyMo.get(TFrequencyType.ID)),
              new ResultsFilter(AnalysisAxis.CONSTITUENTS == analysisAxisComboBox.getSelectedItem(),
                  localMoSet, moSelectionHandler)}
      );
    }
    else {
      filter = new MoFilter() {
        public boolean accept(ManagedObject mo) {
          ManagedObject parentMo = moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
          return parentMo != null && Utils.equals(parentMo.get(GipsCompositeResultType.COMPOSITE_ID), mo.get(GipsCompositeResultType.COMPOSITE_ID));
        }
      };
    }
    return filter;
  }

  // Define top results
  private void generateTopResults() {
    // This guard also protects createFilter, which reads the period's id without a null check at a
    // single date.
    ManagedObject frequencyMo = moSelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
    if (frequencyMo == null) { // Can happen on the refresh when period is not yet selected
      return;
    }
    // Each candidate with a usable indicator value becomes one BestWorstResultType row; null or
    // NaN values are skipped, so they never rank. ORDER and IS_BEST set here are placeholders that
    // pickupBestOrWorst overwrites on its copies.
    List<ManagedObject> resultMos = localMoSet.getAll(GipsCompositeResultType.INSTANCE, createFilter());

    // compute values
    Field field = indicatorComboBox.getIndicatorField();
    // The benchmark field may be absent. Its accessor then stays null, and getValue stores a null
    // BMK_VALUE.
    Field bmkField = indicatorComboBox.getBmkIndicatorField();
    TableModels.Accessor accessor = TableModels.getAccessor(field);
    TableModels.Accessor bmkAccessor = null;
    if (bmkField != null) {
      bmkAccessor = TableModels.getAccessor(bmkField);
    }
    int i = 0;
    List<ManagedObject> bestWorstMos = new ArrayList<ManagedObject>();
    for (ManagedObject resultMo : resultMos) {
      Double ptfValue = getValue(resultMo, accessor);
      if (DoubleUtils.isNaNOrNull(ptfValue)) {
        continue;
      }
      ManagedObject bestWorstMo = ManagedObjectBuilder.init(BestWorstResultType.INSTANCE)
          .set(BestWorstResultType.IS_BEST, Boolean.TRUE)
          .set(BestWorstResultType.ORDER, i++)
          .set(BestWorstResultType.PORTF_ID, resultMo.get(GipsCompositeResultType.PORTFOLIO_ID))
          .set(BestWorstResultType.DATE, resultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE))
          .set(BestWorstResultType.PTF_VALUE, ptfValue)
          .set(BestWorstResultType.BMK_VALUE, getValue(resultMo, bmkAccessor))
          .getMo();
      bestWorstMos.add(bestWorstMo);
    }

    // Best table
    List<ManagedObject> selectedMos = pickupBestOrWorst(bestWorstMos, true);
    // Worst table
    selectedMos.addAll(pickupBestOrWorst(bestWorstMos, false));
    // Replaces only the best/worst rows. The two tables, filtered on IS_BEST, then show the new
    // ranking.
    localMoSet.reset(new ObjectType[]{BestWorstResultType.INSTANCE}, selectedMos);
  }

  /**
   * Sorts the given list in place by PTF_VALUE, with the direction flag inverted between the best
   * and worst passes, and breaks ties by DATE. It then copies rows in that order with a 1-based
   * ORDER and the pass's IS_BEST flag. The loop stops once the count reaches the text box value,
   * so with a value of 5 and 12 rows it returns ranks 1 to 5, and with 2 rows it returns both.
   */
  private List<ManagedObject> pickupBestOrWorst(List<ManagedObject> mos, final boolean best) {
    // Sort mos
    Collections.sort(mos, MoFieldsComparatorBuilder.init()
        .compareField(BestWorstResultType.PTF_VALUE, !best)
        .compareField(BestWorstResultType.DATE).get());

    // Take the n first
    List<ManagedObject> bestMos = new ArrayList<ManagedObject>();
    for (ManagedObject mo : mos) {
      bestMos.add(mo.cloneBuilder()
          .set(BestWorstResultType.ORDER, bestMos.size() + 1)
          .set(BestWorstResultType.IS_BEST, best)
          .getMo());
      if (bestMos.size() >= maxResultsTextBox.getValue()) {
        break;
      }
    }
    return bestMos;
  }

  /**
   * A null accessor, meaning no benchmark, or an accessor that yields no value gives null. Any
   * other number is widened to double.
   */
  private Double getValue(ManagedObject mo, TableModels.Accessor accessor) {
    if (accessor == null) {
      return null;
    }
    AccessorVisitorImpl accessorVisitor = new AccessorVisitorImpl(mo, localMoSet);
    accessor.safeVisit(accessorVisitor);
    if (accessorVisitor.value == null) {
      return null;
    }
    return accessorVisitor.value.doubleValue();
  }

  /**
   * The local set starts with copies of the portfolios and composites from the main set. Rows
   * placed in it later can then be resolved against them by the tables and stringifiers that read
   * only the local set.
   */
  private void createLocalMoSet() {
    // Build a separate moset
    localMoSet = MoSetBuilder
        .init(moSet.getCurrentLocale())
        .addAll(moSet.getAll(PortfolioType.INSTANCE))
        .addAll(moSet.getAll(GipsCompositeType.INSTANCE))
        .getMoSet();
  }

  private void refreshPeriodCombo() {
    periodCombo.refresh();
    // With no allowed periods, the combo is refreshed but left without a preselected item.
    if (periodIds.isEmpty()) {
      return;
    }
    Integer firstPeriodId = periodIds.get(0);
    ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, firstPeriodId));
    periodCombo.setSelectedItem(periodMo);
  }

  private void createLayout(String title) {
    setLayout(new BorderLayout());

    // Best/worst
    JPanel bestWorstPanel = createBestWorstPanel();

    // Layout
    add(createFilterPanel(), BorderLayout.NORTH);
    add(bestWorstPanel, BorderLayout.CENTER);
    add(approvalDateLabel, BorderLayout.SOUTH);
    setName(title);
  }

  private JPanel createFilterPanel() {
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
        .add(new JLabel(ATRResource.getString("indicator")))
        .add(createIndicatorComboBox())
        .add(new JLabel(descriptionHandler.getName(TFrequencyType.IS_PERIOD)))
        .add(createPeriodCombo());
    // The analysis-axis row exists only at a single date, because the period mode has no
    // sub-composite versus constituent choice.
    if (atOneDate) {
      builder.add(new JLabel(ATRResource.getString("gips.analysisAxis")))
          .add(createAxisCombo());
    }
    JPanel filterPanel = builder.add(new JLabel(ATRResource.getString("gips.maxNb")))
        .add(createMaxTextBox())
        .getFilledPanel();
    filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.analysisCriteria")));
    filterPanel.setName("bestWorstFilterPanel");
    JComboUtils.resize(indicatorComboBox);
    if (atOneDate) {
      JComboUtils.resize(analysisAxisComboBox);
      // This default fires the axis listener. During construction no period is selected yet, so
      // generateTopResults returns at its null guard.
      analysisAxisComboBox.setSelectedItem(AnalysisAxis.CONSTITUENTS);
    }
    return filterPanel;
  }

  /**
   * The value is bounded to 1..100 and starts at 5. The rankings are recomputed only when the
   * field loses focus or Enter is typed, not on every keystroke.
   */
  private JComponent createMaxTextBox() {
    maxResultsTextBox = new GUINumericField();
    maxResultsTextBox.setName("maxResultsTextBox");
    maxResultsTextBox.setType(2);
    // Initial value
    maxResultsTextBox.setValue(5);
    maxResultsTextBox.setMinValue(1);
    maxResultsTextBox.setMaxValue(100);

    maxResultsTextBox.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        generateTopResults();
      }
    });

    maxResultsTextBox.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
        // Enter arrives in keyTyped as the newline character.
        if (e.getKeyChar() == '\n') {
          generateTopResults();
        }
      }

      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }
    });

    return maxResultsTextBox;
  }

  private IndicatorComboBox createIndicatorComboBox() {
    indicatorComboBox = new IndicatorComboBox(localMoSet, descriptionHandler, "bestWorstIndicatorCombo", true);
    // Any change of indicator recomputes the rankings; the formatting of the value columns also
    // follows the indicator through MoStringifierImpl.
    indicatorComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        generateTopResults();
      }
    });
    return indicatorComboBox;
  }

  private JComboBox createAxisCombo() {
    analysisAxisComboBox = new JComboBox(new Object[]{AnalysisAxis.SUB_COMPOSITE, AnalysisAxis.CONSTITUENTS});
    analysisAxisComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        generateTopResults();
      }
    });
    analysisAxisComboBox.setName("bestWorstAxisCombo");

    // Access
    if (!accessToConstituentsResults.isAllowed()) {
      analysisAxisComboBox.setEnabled(false);
      analysisAxisComboBox.setToolTipText(accessToConstituentsResults.getFailedMessageAsString());
    }
    return analysisAxisComboBox;
  }


  private JMoComboBox createPeriodCombo() {
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, !atOneDate);
    // Only periods whose id is in the current periodIds list are offered; the list is read on each
    // call, so this depends on refresh having assigned it first.
    MoFilter periodComboFilter = new MoFilter() {
      public boolean accept(ManagedObject periodMo) {
        return periodMo != null && periodIds.contains(periodMo.get(TFrequencyType.ID));
      }
    };
    // SelectionChange.Default forwards combo choices into the selection handler as TFrequencyType
    // selections, which triggers the period listener.
    periodCombo = editorFactory.getSelectionComboBox(TFrequencyType.ID, periodComboFilter, false, new SelectionChange.Default(TFrequencyType.INSTANCE, moSelectionHandler));
    periodCombo.setName("bestWorstPeriodCombo");
    return periodCombo;
  }

  private JPanel createBestWorstPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    // Table splitpane
    panel.add(
        GUISplitPanelBuilder
            .initHorizontal()
            .setLeft(createTreePanel())
            .setRight(createTablesPanel())
            .setDividerLocation(250)
            .getSplitPane(),
        BorderLayout.CENTER);

    return panel;
  }

  private JPanel createTreePanel() {
    // The same period filter is shared by the hierarchy and the popup actions, so both see only
    // results for the selected period and end date.
    PeriodMoFilter periodMoFilter = new PeriodMoFilter(moSelectionHandler,
        -40, this);
    // The hierarchy is built from composite results, with ID as each node's key and PORTFOLIO_ID
    // as the link to its parent.
    gipsResultsHierarchyManagerHandler = new GipsResultsHierarchyManagerHandler(
        GipsCompositeResultType.INSTANCE, GipsCompositeResultType.ID,
        GipsCompositeResultType.PORTFOLIO_ID, periodMoFilter, descriptionHandler, moSet, -40);

    treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(gipsResultsHierarchyManagerHandler.getHierarchyManager()),
        moSet, moSelectionHandler, descriptionHandler, true)
        .setRootAsNotVisible()
        .setSpecificLabelStringifier(GipsCompositeResultType.INSTANCE, new MoLinkStringifier(GipsCompositeResultType.COMPOSITE_ID, CompositeCodeNameStringifier.initWithPortfolio()))
        .useObjectTypeRenderer(GipsCompositeResultType.INSTANCE, getRenderer())
        .getTreePanel();

    // Popup actions apply only to composite-level results (COMPOSITE_ID equal to PORTFOLIO_ID)
    // that pass the period filter.
    GipsActionUtils.addCompositePtfActionsToPopupMenu(treePanel, GipsCompositeResultType.COMPOSITE_ID, null,
        new AndFilter(new MoFilter[]{periodMoFilter,
            new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID),}),
        moSelectionHandler, moAccess, this, gipsResultsHierarchyManagerHandler);

    //recuperation du bouton de recherche sur composite
    treePanel.getTreeToolBar().getComponentAtIndex(2).setName("bestWorstSearchButton");
    treePanel.getTree().setName("gipsResultBestWorstPanelTreePanel");
    return treePanel;
  }

  /**
   * Both renderers receive the shared created-result id set, which refresh refills in place.
   */
  private JMoTreeBuilder.ItemRenderer getRenderer() {
    return atOneDate ? new GipsResultRenderer(createdGipsResultIds, GipsCompositeResultType.ID) :
        new GipsResultItemRenderer(moSet, createdGipsResultIds, false);
  }

  private JSplitPane createTablesPanel() {
    // At a single date rows are told apart by portfolio, and in period mode by result date, so the
    // second column changes with the mode.
    Field nameField = BestWorstResultType.PORTF_ID;
    if (!atOneDate) {
      nameField = BestWorstResultType.DATE;
    }
    JMoTable bestTable = JMoTableBuilder.init(BestWorstResultType.INSTANCE, localMoSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
        .addColumn(BestWorstResultType.ORDER)
        .addColumn(nameField)
        .addColumn(descriptionHandler.getName(BestWorstResultType.PTF_VALUE), new MoStringifierImpl(BestWorstResultType.PTF_VALUE))
        .setCurrentColumnAlign(SwingConstants.RIGHT)
        .addColumn(descriptionHandler.getName(BestWorstResultType.BMK_VALUE), new MoStringifierImpl(BestWorstResultType.BMK_VALUE))
        .setCurrentColumnAlign(SwingConstants.RIGHT)
        .setFilter(new MoFieldFilter(BestWorstResultType.IS_BEST, Boolean.TRUE))
        .disableSort()
        .getTable();
    bestTable.setName("bestTable");

    JMoTable worstTable = JMoTableBuilder.init(BestWorstResultType.INSTANCE, localMoSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
        .addColumn(BestWorstResultType.ORDER)
        .addColumn(nameField)
        .addColumn(descriptionHandler.getName(BestWorstResultType.PTF_VALUE), new MoStringifierImpl(BestWorstResultType.PTF_VALUE))
        .setCurrentColumnAlign(SwingConstants.RIGHT)
        .addColumn(descriptionHandler.getName(BestWorstResultType.BMK_VALUE), new MoStringifierImpl(BestWorstResultType.BMK_VALUE))
        .setCurrentColumnAlign(SwingConstants.RIGHT)
        .setFilter(new MoFieldFilter(BestWorstResultType.IS_BEST, Boolean.FALSE))
        .disableSort()
        .getTable();
    worstTable.setName("worstTable");

    JScrollPane bestPane = new JScrollPane(bestTable);
    bestPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("best")));
    JScrollPane worstPane = new JScrollPane(worstTable);
    worstPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("worst")));
    return GUISplitPanelBuilder.initHorizontal()
        .setLeft(bestPane)
        .setRight(worstPane)
        .setDividerLocation(375)
        .getSplitPane();
  }

  /**
   * Returns the node itself when its FREQUENCY_ID already matches the period. Otherwise it looks
   * for the composite-level result of the same composite in the selected period, with PORTFOLIO_ID
   * equal to COMPOSITE_ID. It returns the first match, or null when there is none. periodMo must
   * not be null.
   */
  private ManagedObject getCorrectCompositeResultMoAccordingToPeriodId(ManagedObject compositeResultNodeMo, ManagedObject periodMo) {
    Integer selectedPeriodId = periodMo.get(TFrequencyType.ID);
    if (IntegerUtils.equals(compositeResultNodeMo.get(GipsCompositeResultType.FREQUENCY_ID), selectedPeriodId)) {
      return compositeResultNodeMo;
    }

    List<ManagedObject> compositeResultMos = moSet.getAll(GipsCompositeResultType.INSTANCE, new AndFilter(new MoFilter[]{
        new MoFieldFilter(GipsCompositeResultType.FREQUENCY_ID, selectedPeriodId),
        new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, compositeResultNodeMo.get(GipsCompositeResultType.COMPOSITE_ID)),
        new MoFieldFilter(GipsCompositeResultType.PORTFOLIO_ID, compositeResultNodeMo.get(GipsCompositeResultType.COMPOSITE_ID)),
    }));

    if (compositeResultMos.isEmpty()) {
      return null;
    }

    return compositeResultMos.get(0);
  }

  /**
   * Inner class responsible for retrieving the correct value in the right table
   */
  private static class AccessorVisitorImpl implements TableModels.AccessorVisitor {
    private final ManagedObject mo;
    private final MoSet localMoSet;
    /**
     * Stays null until a visit method sets it; the value is cast to Number, so the accessed field
     * must hold a numeric value.
     */
    private Number value;

    private AccessorVisitorImpl(ManagedObject mo, MoSet localMoSet) {
      this.mo = mo;
      this.localMoSet = localMoSet;
    }

    public void acceptSimple(SimpleAccessor simpleAccessor) {
      value = (Number) mo.get(simpleAccessor.getDistantField());
    }

    public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
      throw new InvalidCodeException("Should not be there"); //A priori !
    }

    public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
      throw new InvalidCodeException("Should not be there"); //A priori !
    }

    public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
      throw new InvalidCodeException("Should not be there");  //A priori !
    }

    public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
      throw new InvalidCodeException("Should not be there");  //A priori !
    }

    public void acceptOperator(OperatorAccessor operatorAccessor) {
      // The operation is evaluated against the local set, so every object it needs must already
      // have been loaded there by loadResults.
      value = (Number) operatorAccessor.getOperation().eval(mo, localMoSet);
    }

    public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
      value = (Number) providerBasedAccessor.getOperation().eval(mo, localMoSet);
    }

    public void acceptDynamic(DynamicAccessor dynamic) {
      throw new InvalidCodeException("Should not be there"); //A priori !
    }
  }

  /**
   * Inner class responsible for retrieving the correct Stringifier in the right table
   */
  private class MoStringifierImpl implements MoStringifier, FieldVisitor {
    private final DoubleField field;
    private Stringifier stringifier = Stringifier.TO_STRING;

    private MoStringifierImpl(DoubleField field) {
      this.field = field;
    }

    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
      // The stringifier is reset on every call so that a format chosen for a previous indicator
      // does not carry over. Field types without a visit body keep this plain toString form.
      stringifier = Stringifier.TO_STRING;
      Field indicatorField = indicatorComboBox.getIndicatorField();
      indicatorField.safeVisitField(this);
      // The column's own field, PTF_VALUE or BMK_VALUE, is what gets formatted, while the
      // indicator only chooses how.
      return stringifier.toString(mo.get(field));
    }

    public void visitDate(final DateField field) throws Exception {
    }

    public void visitBoolean(BooleanField field) throws Exception {
    }

    /**
     * Integer indicators are shown with grouping separators and no decimals, for example 1234567
     * becomes 1,234,567 in an English locale.
     */
    public void visitInteger(IntegerField field) throws Exception {
      stringifier = new IntegerStringifier();
    }

    public void visitShort(ShortField field) throws Exception {
    }

    public void visitString(StringField field) throws Exception {
    }

    public void visitFloat(FloatField field) throws Exception {
    }

    public void visitDouble(DoubleField field) throws Exception {
      // Uses the indicator field's own precision and keeps it constant, so all rows show the same
      // number of decimals.
      DoubleStringifier tmp = new DoubleStringifier(field);
      tmp.setConstantPrecision(true);
      stringifier = tmp;
    }

    public void visitLink(LinkField field) throws Exception {
    }

    /**
     * Long indicators share the integer format.
     */
    public void visitLong(LongField field) throws Exception {
      stringifier = new IntegerStringifier();
    }

    public void visitLongLink(LongLinkField field) throws Exception {
    }

    private class IntegerStringifier implements Stringifier {
      final NumberFormat format;

      private IntegerStringifier() {
        format = new DecimalFormat();
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        format.setGroupingUsed(true);
      }

      public String toString(Object value) {
        // A null value, such as a missing benchmark, shows as an empty cell.
        return value == null ? "" : format.format(value);
      }

      public String getNonLocalizedPattern() {
        return format.getNonLocalizedPattern();
      }
    }
  }
}
