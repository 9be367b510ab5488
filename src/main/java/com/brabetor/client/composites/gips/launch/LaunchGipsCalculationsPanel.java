/*
 * Builds a Swing panel for picking a GIPS firm or composite group and a month, viewing the stored
 * composite results for that choice as a filterable tree table, and launching or purging
 * returns/statistics and AUM calculations. The constructor loads one shared MoSet; the View button
 * fills it with composite/setting rows and aggregated result rows, and every tree, filter and
 * action reads from it. Toolbar combos push selections into selectionHandler, whose listeners
 * update both filters and re-aggregate the results. The viewPerformed flag keeps those listeners
 * idle while a view is being rebuilt.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.composite.CompositeGroupComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupPanel;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.composites.gips.launch.filter.GipsCompositeMoFilter;
import com.brabetor.client.composites.gips.launch.filter.GipsCompositeResultMoFilter;
import com.brabetor.client.composites.gips.results.action.GipsCompositeReportingCurrenciesOpenFrameAction;
import com.brabetor.client.composites.gips.results.action.GipsResultsOpenFrameAction;
import com.brabetor.client.composites.gips.results.compositeresults.GipsReturnsAndStatisticsFunctor;
import com.brabetor.client.composites.gips.results.firmresults.GipsAUMFunctor;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsPurgeAUMFrameType;
import com.brabetor.client.framemanager.types.GipsPurgeCompositeResultsFrameType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.CompositeAndSettingProvider;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmPeriodAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeLgType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * Extends the abstract launch panel, which supplies moAccess, moSet, the selection and description
 * handlers, the editor factory, the option checkboxes and the action-creation helpers used here.
 */
public class LaunchGipsCalculationsPanel extends AbstractLaunchGipsCalculationPanel {

  /**
   * Builds the per-period status object type and its rows from the filtered settings and results;
   * it shares moSet with both filters below.
   */
  private final ResultAggregator resultAggregator;
  /**
   * Filters CompositeAndSetting rows by currency, return setting, reference slot, end date and the
   * show-missing flag; it also prunes the tree hierarchy and the search action.
   */
  private final GipsCompositeMoFilter compositeAndSettingMoFilter;
  /**
   * Applies the same currency, setting, reference and end-date criteria to the raw composite
   * result rows before aggregation.
   */
  private final GipsCompositeResultMoFilter compositeResultMoFilter;

  private final GipsAUMFunctor aumFunctor;
  private final GipsReturnsAndStatisticsFunctor returnsAndStatisticsFunctor;

  private GUIMonthComboBox dateComboBox;
  /**
   * Holds the rows ticked in the tree's containment column. It is null until a view builds a tree,
   * and set back to null whenever the firm or group selection changes.
   */
  private SelectedCompositesContainer container;
  private JTreeTableScrollPane treeTable;
  /**
   * Raw result rows from the last View query. Toolbar changes refilter this list without querying
   * again; it stays empty until the first view.
   */
  private List<ManagedObject> compositeResultMos = Collections.emptyList();
  private CompositeAndSettingProvider settingsProvider;
  private OpenPortfolioFrameAction openCompositeCharacAction;
  private MoOpenFrameAction openCompositeCompositionAction;
  private MoOpenFrameAction openFirmCharacAction;
  private GipsCompositeReportingCurrenciesOpenFrameAction openCompositeReportingCurrenciesAction;
  private GipsResultsOpenFrameAction openGIPSResultsAction;
  /**
   * True only while the View functor runs, so selection listeners ignore events caused by its own
   * moSet resets.
   */
  private boolean viewPerformed;
  /**
   * Composite group id of the current view, passed to the returns calculation; null when the view
   * came from a firm.
   */
  private Integer selectedGroupId;

  public LaunchGipsCalculationsPanel(
      GipsReturnsAndStatisticsFunctor returnsAndStatisticsFunctor,
      GipsAUMFunctor aumFunctor,
      MoAccess moAccess) {
    super(moAccess);
    this.returnsAndStatisticsFunctor = returnsAndStatisticsFunctor;
    this.aumFunctor = aumFunctor;

    // moSet must be filled before the aggregator and filters are built, because they are
    // constructed on it, and before createLayout, which builds editors and the View functor on it.
    loadData();
    resultAggregator = new ResultAggregator(moSet);
    compositeAndSettingMoFilter = new GipsCompositeMoFilter(resultAggregator, moSet);
    compositeResultMoFilter = new GipsCompositeResultMoFilter(moSet);
    createLayout();
    registerListeners();
  }

  public void loadData() {
    // Applies read-only filtering to the firm type before any query runs.
    moAccess.useReadOnlyFiltering(GipsFirmType.INSTANCE);
    moAccess.loadCurrenciesWithValuationPoint();
    // Gathers everything the panel needs into one MoSet: every firm, alive GIPS composites joined
    // to their portfolio, composite groups and their membership rows, a small column set of GIPS
    // composite portfolios, currency/period/reference/setting associations and return settings.
    // Cached currency, frequency, reference and fee typologies and the initial rows of two
    // firm-type typologies are added too. Results are not loaded here; they are queried per view
    // in loadResults.
    moSet = MoSetBuilder.init(moAccess.getLocale()).
        addAll(
        moAccess.runQueries(moAccess.startQuery(GipsFirmType.INSTANCE).selectAll(),
            moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE), Constraints.equal(PortfolioType.IS_ALIVE,
                Boolean.TRUE))).selectAll(),
            moAccess.startQuery(CompositeLotType.INSTANCE).selectAll(),
            moAccess.startQuery(CompositeLotCompoType.INSTANCE).selectAll(),
            moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getGipsCompositeConstraint(false)).
                select(PortfolioType.NAME).
                select(PortfolioType.CODE).
                select(PortfolioType.CURRENCY_ID).
                select(PortfolioType.CURRENCY_VALUATION_POINT_ID).
                select(PortfolioType.PORTFOLIO_TYPE),
            moAccess.startQuery(GipsCompositeCurrencyAssocType.INSTANCE).selectAll(),
            moAccess.startQuery(GipsFirmPeriodAssocType.INSTANCE).selectAll(),
            moAccess.startQuery(GipsReferenceAssocType.INSTANCE).selectAll(),
            moAccess.startQuery(CompositeReturnSettingType.INSTANCE).selectAll(),
            moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll())
    ).
        addAll(moAccess.getFromCache(TValuationPointType.INSTANCE,
            TCurrencyType.INSTANCE,
            TCurrencyLgType.INSTANCE,
            TFrequencyType.INSTANCE,
            TFrequencyLgType.INSTANCE,
            TConfigReferenceTypeType.INSTANCE,
            TConfigReferenceTypeLgType.INSTANCE,
            TFeeCategoryType.INSTANCE)).
        addAll(TGipsFirmTypeType.INSTANCE.getInitialMos()).
        addAll(TCompositeFirmTypeType.INSTANCE.getInitialMos()).
        getMoSet();
  }

  protected void createLayout() {
    // The editor factory is rebuilt on the loaded moSet, so every combo and checkbox created later
    // is bound to the same selection and description handlers.
    editorFactory = new JMoEditorFactory(moSet,
        selectionHandler,
        descriptionHandler,
        false);

    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(createSelectionPanel(), BorderLayout.NORTH);
    topPanel.add(createResultsPanel(), BorderLayout.CENTER);
    final JPanel bottomPanel = GUIGridPanelBuilder.init().
        add(createCalculationPanel()).
        newRow().
        add(createOptionsPanel()).
        newRow().
        getFilledPanel();

    // A resize weight of 1.0 gives all extra height to the selection and results area, so the
    // calculation options keep their preferred size.
    JSplitPane splitPane = GUISplitPanelBuilder.initVertical().
        setTop(topPanel).
        setBottom(bottomPanel).
        setResizeWeight(1.0).
        getSplitPane();

    this.setLayout(new BorderLayout());
    this.add(splitPane, BorderLayout.CENTER);
  }

  @Override
  public void launchCalculation() {
    // The returns run needs rows ticked in a built view. With no view yet (container null) nothing
    // happens and no message is shown; with a view but no ticked rows the user is told so.
    if (returnsStatsCheckbox.isSelected()) {
      if (container != null) {
        List<ManagedObject> selectedMos = container.getMos();
        if (!selectedMos.isEmpty()) {
          // Ticked rows are CompositeAndSetting rows, so several settings of one composite produce
          // its id several times.
          List<Integer> compositeIds = MoUtils.getValues(selectedMos, CompositeAndSettingType.COMPOSITE_ID);
          returnsAndStatisticsFunctor.calculate(getCalculDate(), remakeCalcOptionCheckBox.isSelected(), compositeIds, selectedGroupId);
        } else {
          MessageDialog.showMessageDialog(this, ATRResource.getString("no.composite.selected"));
        }
      }
    }
    // Short-circuit order matters: checkInputs, which can show an error or set the date to today,
    // runs only when AUM is ticked.
    if (aumCheckbox.isSelected() && checkInputs()) {
      // AUM uses the raw combo date, not getCalculDate, so AUM and returns can be computed for
      // different dates.
      aumFunctor.process(getSelectedFirmId(), GipsAUMFunctor.NO_BEGIN_DATE, dateComboBox.getDate(), remakeCalcOptionCheckBox.isSelected());
    }
  }

  @Override
  public void deleteAUMResults() {
    // The firm comes from the current selection, falling back to the firm of the selected group's
    // first composite.
    Integer firmId = getSelectedFirmId();
    ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
    // Opens the purge frame with the combo date as the end date and no start date.
    ManagedObject frameMo = GipsPurgeAUMFrameType.frameMo(firmMo, null, dateComboBox.getDate());
    FrameManager.open(frameMo);
  }

  private JPanel createSelectionPanel() {
    // The ALL_FIRMS entry is excluded, so a single real firm is always picked for views and
    // calculations.
    GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory).
        withMoFilter(new NotInMoFilter(GipsFirmType.ID, new Object[]{GipsFirmType.ALL_FIRMS})).
        withName("firmComboBox").
        get(moAccess, moSet, selectionHandler);
    final JMoFilterableCombo firmComboBox = gipsFirmPanel.getCombo();
    dateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
    // Both step buttons start disabled and are enabled only once the combo holds a date, through
    // the listener below.
    final JButton previousDateButton = DateButtonBuilder.initForPreviousDateButton(dateComboBox, "previousDateButton").setEnabled(false).getButton();
    final JButton nextDateButton = DateButtonBuilder.initForNextDateButton(dateComboBox, "nextDateButton").setEnabled(false).getButton();
    dateComboBox.setName("calculDateComboBox");

    dateComboBox.addActionListener(e -> {
      nextDateButton.setEnabled(dateComboBox.getDate() != null);
      previousDateButton.setEnabled(dateComboBox.getDate() != null);
    });

    CompositeGroupPanel gipsCompositeGroupPanel = CompositeGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
    final JMoFilterableCombo groupComboBox = gipsCompositeGroupPanel.getCombo();
    groupComboBox.setName("groupComboBox");

    // The two radio buttons are mutually exclusive: selecting one clears and disables the other
    // combo and clears the other type's selection in selectionHandler. getSelectedFirmId and the
    // View button therefore see either a firm or a group, never a stale mix.
    EntityRadioSelection firmRadioSelection = new EntityRadioSelection(gipsFirmPanel, (isSelected) -> {
      if (isSelected) {
        groupComboBox.clearSelection();
        groupComboBox.setEnabled(false);
        firmComboBox.setEnabled(true);
        selectionHandler.clearSelection(CompositeLotType.INSTANCE);
      }
    });
    JPanel panel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
        .addRadioButton(descriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel, firmRadioSelection).newRow()
        .addRadioButton(descriptionHandler.getName(CompositeLotType.INSTANCE), gipsCompositeGroupPanel, (isSelected) -> {
          if (isSelected) {
            firmComboBox.clearSelection();
            firmComboBox.setEnabled(false);
            groupComboBox.setEnabled(true);
            selectionHandler.clearSelection(GipsFirmType.INSTANCE);
          }
        }).getPanel();

    JPanel filterPanel = GUIGridPanelBuilder.init().
        add(panel, 4).
        insertBlank().
        newRow().
        add(ATRResource.getString("Date"), dateComboBox).
        add(GUIGridPanelBuilder.init().
            add(previousDateButton).
            add(nextDateButton).
            insertGlue().
            getFilledPanel(), 4).
        insertBlank().
        add(createViewButtonPanel(), 2).
        getFilledPanel();

    JComponentUtils.resizeComponent(firmComboBox, new Dimension(200, 20));
    JComponentUtils.resizeComponent(nextDateButton, new Dimension(25, 20));
    JComponentUtils.resizeComponent(previousDateButton, new Dimension(25, 20));
    filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
    return filterPanel;
  }

  private JPanel createResultsPanel() {
    // Both panels are inherited fields; resultPanel's content is replaced on every view, while
    // mainResultPanel keeps the titled border that shows the viewed date.
    mainResultPanel = new JPanel(new BorderLayout());
    resultPanel = new JPanel(new BorderLayout());

    mainResultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Restitution")));
    mainResultPanel.add(resultPanel, BorderLayout.CENTER);
    mainResultPanel.setMinimumSize(new Dimension(200, 200));
    mainResultPanel.setPreferredSize(new Dimension(200, 200));
    mainResultPanel.setName("mainResultPanel");
    return mainResultPanel;
  }

  private JPanel createCalculationPanel() {
    returnsStatsCheckbox = editorFactory.getJCheckBox(ATRResource.getString("gips.launch.Returns.Stats"));
    returnsStatsCheckbox.setName("returnsStatsCheckbox");
    // Returns and statistics are ticked by default and AUM is not, so a plain launch runs only the
    // returns calculation.
    returnsStatsCheckbox.setSelected(true);
    aumCheckbox = editorFactory.getJCheckBox(ATRResource.getString("gips.firm.aum"));
    aumCheckbox.setName("aumCheckbox");

    return GUIGridPanelBuilder.init().
        insertSeparator(ATRResource.getString("Treatments")).
        add(returnsStatsCheckbox).newRow().
        add(aumCheckbox).
        getFilledPanel();
  }

  private JComponent createViewButtonPanel() {
    // The button is bound to the firm and composite group types, so the functor receives whichever
    // of the two is selected, or null when neither is.
    JMoButton viewButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(GipsFirmType.INSTANCE, CompositeLotType.INSTANCE).
        withIcon(IconsResource.getImageIcon("preview.icon")).
        withLabel(ATRResource.getString("button.View")).
        withSelectionHandler(selectionHandler).
        withActionFunctor(getViewButtonMoFunctor()));

    viewButton.setName("viewButton");
    return GUIGridPanelBuilder.initAnchorRight().add(viewButton).getPanel();
  }

  private MoFunctor getViewButtonMoFunctor() {
    // The provider is created once, while the layout is built, and reused by every View click to
    // rebuild the CompositeAndSetting hierarchy.
    settingsProvider = new CompositeAndSettingProvider(moSet, new ClientCompositeReturnSettingServiceImpl());

    return new MoFunctor() {
      @Override
      public void accept(ManagedObject mo) {
        // Each click drops the previous tree, ticked rows and group id before rebuilding, so an
        // early return leaves an empty results area rather than stale data.
        try {
          viewPerformed = true;
          resultPanel.removeAll();
          container = null;
          selectedGroupId = null;

          // Nothing selected: the area is emptied and the title goes back to the plain label
          // without a date.
          if (mo == null) {
            refreshEmptyResults();
            return;
          }
          Integer selectedFirmId;
          if (GipsFirmType.INSTANCE.equals(mo.getObjectType())) {
            selectedFirmId = mo.get(GipsFirmType.ID);
            // For a firm, the firm's whole hierarchy replaces every CompositeAndSetting row in
            // moSet.
            moSet.reset(new ObjectType[]{CompositeAndSettingType.INSTANCE}, settingsProvider.recomputeHierarchyFromFirm(mo.get(GipsFirmType.ID)));
          } else {
            selectedGroupId = mo.get(CompositeLotType.ID);
            // For a group, the hierarchy covers the group's composites, and the firm is read from
            // the first row. An empty group stops here with an empty view.
            MoList compositeAndSettingMos = settingsProvider.recomputeHierarchyFromCompositesGroup(selectedGroupId);
            moSet.reset(new ObjectType[]{CompositeAndSettingType.INSTANCE}, compositeAndSettingMos);
            if (compositeAndSettingMos.isEmpty()) {
              refreshEmptyResults();
              return;
            }
            selectedFirmId = compositeAndSettingMos.getFirstOrNull().get(CompositeAndSettingType.FIRM_ID);
          }

          // Period columns, the results query and the aggregation all use the calculated month-end
          // date, not the raw combo date.
          List<Integer> periodIds = getPeriodIdsFromFirm(selectedFirmId);
          Date realDate = getCalculDate();
          loadResults(selectedFirmId, realDate, periodIds);

          // createTreePanel assigns a new container, so the tick loop below never sees null.
          resultPanel.add(createTreePanel(periodIds), BorderLayout.CENTER);
          mainResultPanel.setBorder(formatResultsTitle(realDate));

          // Rows that arrive flagged IS_SELECTED from the provider are ticked up front.
          // addWithoutChildren keeps a ticked firm or composite row from ticking its whole
          // subtree.
          MoList moList = moSet.getAll(CompositeAndSettingType.INSTANCE, new MoFieldFilter(CompositeAndSettingType.IS_SELECTED, true));
          for (ManagedObject compositeAndSettingMo : moList) {
            container.addWithoutChildren(compositeAndSettingMo);
          }
          revalidate();
          repaint();
        } finally {
          // Cleared in finally so that an exception during the rebuild does not leave every
          // selection listener switched off.
          viewPerformed = false;
        }
      }

      private void refreshEmptyResults() {
        mainResultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Restitution")));
        revalidate();
        repaint();
      }
    };
  }

  /**
   * Validates the inputs for AUM only: a firm or a group that resolves to a firm is required, and
   * an empty date defaults to today's date in the combo.
   */
  private boolean checkInputs() {
    if (getSelectedFirmId() == null) {
      MessageDialog.showMessageDialog(this, Message.error("msg.firm.empty"));
      return false;
    }
    if (dateComboBox.getDate() == null) {
      dateComboBox.setDate(new Date());
    }
    return true;
  }

  /**
   * The title shows the date the results are really for. It turns red when the combo date, with
   * time removed, differs from that calculated date, so the user can see that the picked date was
   * moved.
   */
  private TitledBorder formatResultsTitle(Date realDate) {
    TitledBorder titleBorder =
        BorderFactory.createTitledBorder(
            ATRResource.getString("Restitution") +
                " - " +
                DateUtils.formatLocalised(realDate));
    if (!DateUtils.equals(DateUtils.removeTimeFromDate(dateComboBox.getDate()), DateUtils.removeTimeFromDate(realDate))) {
      titleBorder.setTitleColor(Color.RED);
    }
    return titleBorder;
  }

  private void registerListeners() {
    // The three toolbar combos share one pattern: update both filters with the chosen id, or null
    // to drop that criterion, then re-aggregate and refresh the tree in place without a new query.
    selectionHandler.addListener(TCurrencyType.INSTANCE, (MoSingleSelectionListener) currencyMo -> {
      if (viewPerformed) {
        return;
      }
      Integer currencyId = currencyMo == null ? null : currencyMo.get(TCurrencyType.ID);
      compositeAndSettingMoFilter.updateCurrency(currencyId);
      compositeResultMoFilter.updateCurrency(currencyId);
      filterAndAggregateResults();
    });

    selectionHandler.addListener(CompositeReturnSettingType.INSTANCE, (MoSingleSelectionListener) settingMo -> {
      if (viewPerformed) {
        return;
      }
      Integer settingId = settingMo == null ? null : settingMo.get(CompositeReturnSettingType.ID);
      compositeAndSettingMoFilter.updateReturnSetting(settingId);
      compositeResultMoFilter.updateReturnSetting(settingId);
      filterAndAggregateResults();
    });


    selectionHandler.addListener(TConfigReferenceTypeType.INSTANCE, (MoSingleSelectionListener) referenceSlotMo -> {
      if (viewPerformed) {
        return;
      }
      Integer referenceSlotId = referenceSlotMo == null ? null : referenceSlotMo.get(TConfigReferenceTypeType.ID);
      compositeAndSettingMoFilter.updateReferenceSlotId(referenceSlotId);
      compositeResultMoFilter.updateReferenceSlotId(referenceSlotId);
      filterAndAggregateResults();
    });

    // Changing the firm or the group makes the shown view stale, so the tree and ticked rows are
    // dropped and the title is reset. The user must press View again.
    selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) mo -> {
      if (viewPerformed) {
        return;
      }
      resultPanel.removeAll();
      container = null;
      mainResultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Restitution")));
      revalidate();
      repaint();
    });

    selectionHandler.addListener(CompositeLotType.INSTANCE, (MoSingleSelectionListener) mo -> {
      if (viewPerformed) {
        return;
      }
      resultPanel.removeAll();
      container = null;
      mainResultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Restitution")));
      revalidate();
      repaint();
    });
  }

  /**
   * Period ids are worked out again from the current firm selection, and the aggregated rows are
   * rebuilt before the hierarchy is refreshed, so status colours follow the new filters.
   */
  private void filterAndAggregateResults() {
    Integer firmId = getSelectedFirmId();
    List<Integer> periodIds = getPeriodIdsFromFirm(firmId);
    aggregateResults(periodIds);
    refreshTreeTable();
  }

  /**
   * The resolution order is the firm selection, then the firm of the selected group's first
   * membership row. The result is null when nothing is selected, the group has no members, or that
   * composite is not among the alive composites loaded in loadData.
   */
  private Integer getSelectedFirmId() {
    ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
    if (firmMo != null) {
      return firmMo.get(GipsFirmType.ID);
    } else {
      ManagedObject groupMo = selectionHandler.getLastSelectedMo(CompositeLotType.INSTANCE);
      if (groupMo == null) {
        return null;
      } else {
        MoList compoMos = moSet.getAll(CompositeLotCompoType.INSTANCE, new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, groupMo.get(CompositeLotType.ID)));
        if (compoMos.isEmpty()) {
          return null;
        } else {
          ManagedObject firstCompoMo = compoMos.getFirstOrNull();
          Integer compositeId = firstCompoMo.get(CompositeLotCompoType.COMPOSITE_ID);
          ManagedObject compoMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
          if (compoMo == null) {
            return null;
          } else {
            return compoMo.get(GipsCompositeType.FIRM_ID);
          }
        }
      }
    }
  }

  /**
   * All toolbar filters are cleared before loading, so a new view always starts unfiltered
   * whatever the combos showed before.
   */
  private void loadResults(Integer firmId, Date theoricalEndDate, List<Integer> periodIds) {
    compositeAndSettingMoFilter.updateCurrency(null);
    compositeResultMoFilter.updateCurrency(null);
    compositeAndSettingMoFilter.updateReturnSetting(null);
    compositeResultMoFilter.updateReturnSetting(null);
    compositeAndSettingMoFilter.updateReferenceSlotId(null);
    compositeResultMoFilter.updateReferenceSlotId(null);
    compositeAndSettingMoFilter.updateShowMissingResult(false);

    // Both filters take the calculated month end, the same date the query below matches on
    // THEORETICAL_END_DATE.
    compositeAndSettingMoFilter.setEndDate(theoricalEndDate);
    compositeResultMoFilter.setEndDate(theoricalEndDate);

    // Fetches only non-elementary results of the firm's composites for exactly that end date and
    // the firm's periods, with just the keys the filters and aggregator compare: composite,
    // frequency, setting, reference slot and currency.
    compositeResultMos = moAccess.startQuery(GipsCompositeResultType.INSTANCE,
        Constraints.and(
            Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID),
            Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeType.ID),
            Constraints.equal(GipsCompositeType.FIRM_ID, firmId),
            Constraints.equal(GipsCompositeResultType.IS_ELEMENTARY, false),
            Constraints.equal(GipsCompositeResultType.THEORETICAL_END_DATE, theoricalEndDate),
            Constraints.in(GipsCompositeResultType.FREQUENCY_ID, periodIds))).
        select(GipsCompositeResultType.ID).
        select(GipsCompositeResultType.COMPOSITE_ID).
        select(GipsCompositeResultType.FREQUENCY_ID).
        select(GipsCompositeResultType.RETURN_SETTING).
        select(GipsCompositeResultType.REFERENCE_SLOT_ID).
        select(GipsCompositeResultType.CURRENCY_ID).
        execute();

    aggregateResults(periodIds);

  }

  /**
   * The aggregated object type depends on the period list and the date, so rows of the previous
   * type are removed from moSet before a new type is created; otherwise old rows would stay behind
   * under a type no longer in use. For example, a firm with monthly and yearly periods gets a type
   * with one status per period, built from settings and results that passed both filters.
   */
  private void aggregateResults(List<Integer> periodIds) {
    if (resultAggregator.getObjectType() != null) {
      moSet.reset(new ObjectType[]{resultAggregator.getObjectType()}, Collections.emptyList());
    }
    resultAggregator.createObjectType(periodIds, getCalculDate());
    List<ManagedObject> settingMos = MoUtils.filter(moSet.getAll(CompositeAndSettingType.INSTANCE), compositeAndSettingMoFilter);
    List<ManagedObject> resultMos = MoUtils.filter(compositeResultMos, compositeResultMoFilter);
    List<ManagedObject> aggregatedResultMos = resultAggregator.getAggregatedResultMos(resultMos, settingMos);
    moSet.reset(new ObjectType[]{resultAggregator.getObjectType()}, aggregatedResultMos);
  }

  private JPanel createTreePanel(List<Integer> periodIds) {
    // root node of the composite/setting hierarchy
    ManagedObject rootMo = moSet.findMo(KeyBuilder.createSingle(CompositeAndSettingType.INSTANCE, -1000000000));
    // The same filter object is passed twice to declare, so toolbar choices also decide which
    // nodes appear in the hierarchy; SettingSorter orders sibling rows.
    hierarchyManager = HierarchyManagerBuilder.init(moSet).
        declare(CompositeAndSettingType.ID, CompositeAndSettingType.PARENT_ID, compositeAndSettingMoFilter, compositeAndSettingMoFilter).
        registerSorter(CompositeAndSettingType.INSTANCE, new SettingSorter(moSet)).
        get(rootMo);
    // treeTable and container are assigned here, and the horizontal toolbar below needs treeTable.
    createTreeTableScrollPane(periodIds, hierarchyManager, getRootVisibility());

    JPanel panel = new JPanel(new BorderLayout());
    final JToolBar horizontalToolBar = createHorizontalFilterToolbar(treeTable, panel);
    // addPopupMenu reads the action fields assigned by this toolbar, so the toolbar is built
    // before the popup menu is created.
    final JToolBar verticalToolBar = createVerticalShortcutsToolBar();
    createPopupMenu(treeTable);

    panel.add(horizontalToolBar, BorderLayout.NORTH);
    panel.add(verticalToolBar, BorderLayout.WEST);
    panel.add(treeTable, BorderLayout.CENTER);

    return panel;
  }

  @Override
  protected void addPopupMenu(final JMoTreeTable table) {
    // Starts from the standard expand/collapse menu for CompositeAndSetting nodes and adds the
    // same shortcut actions as the vertical toolbar, so both stay consistent.
    JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(table, null, null, CompositeAndSettingType.INSTANCE, null);
    popupMenu.addSeparator();
    popupMenu.addAction(openFirmCharacAction);
    popupMenu.addAction(openCompositeCharacAction);
    popupMenu.addAction(openCompositeCompositionAction);
    popupMenu.addAction(openCompositeReportingCurrenciesAction);
    popupMenu.addAction(openGIPSResultsAction);
    table.setPopupMenu(popupMenu);
  }

  private JToolBar createHorizontalFilterToolbar(JTreeTableScrollPane treeTableScrollPane, JPanel panel) {
    JToolBar horizontalToolBar = treeTableScrollPane.getDefaultTreeToolBar();
    // The search action matches rows by their full setting name and respects the current filter.
    horizontalToolBar.add(createSearchAction(treeTableScrollPane, panel, new SettingFullNameStringifier(), CompositeAndSettingType.INSTANCE, compositeAndSettingMoFilter));
    horizontalToolBar.addSeparator();

    // Each view rebuilds the toolbars. Dropping the CompositeAndSetting listeners here, before
    // createVerticalShortcutsToolBar registers its new one, stops listeners from piling up on
    // repeated View clicks.
    selectionHandler.removeAllListeners(CompositeAndSettingType.INSTANCE);
    populateToolbar(horizontalToolBar);
    return horizontalToolBar;
  }

  private JToolBar createVerticalShortcutsToolBar() {
    JToolBar verticalToolBar = new JToolBar(JToolBar.VERTICAL);

    // The firm and composite shortcuts read their target ids from the selected row's FIRM_ID and
    // COMPOSITE_ID fields.
    openFirmCharacAction = createOpenFirmCharacAction(verticalToolBar, CompositeAndSettingType.FIRM_ID);
    openCompositeCharacAction = createOpenGipsCharacAction(verticalToolBar, CompositeAndSettingType.COMPOSITE_ID);
    openCompositeCompositionAction = createOpenGipsCompositionAction(verticalToolBar, CompositeAndSettingType.COMPOSITE_ID);
    openCompositeReportingCurrenciesAction = createOpenCompositeReportingCurrenciesAction(verticalToolBar, CompositeAndSettingType.FIRM_ID, CompositeAndSettingType.COMPOSITE_ID);
    createOpenGIPSResultsAction(verticalToolBar);
    CompositeReturnSettingsAction returnSettingBtn = createOpenReturnSettingsAction(verticalToolBar);

    // Each change of the selected tree row recomputes the enabled state of every shortcut from
    // that row. Composition uses its own rule; the other actions share computeFor.
    selectionHandler.addListener(CompositeAndSettingType.INSTANCE, (MoSingleSelectionListener) settingMo -> {
      ActionStateHandler stateHandler = ActionStateHandler.init(settingMo);
      stateHandler.computeFor(openCompositeCharacAction);
      stateHandler.computeForComposition(openCompositeCompositionAction);
      stateHandler.computeFor(openFirmCharacAction);
      stateHandler.computeFor(openCompositeReportingCurrenciesAction);
      stateHandler.computeFor(openGIPSResultsAction);
      stateHandler.computeFor(returnSettingBtn);
    });
    return verticalToolBar;
  }

  private void createOpenGIPSResultsAction(JToolBar toolBar) {
    // The criteria object gets the calculated date when the toolbar is built, so the results frame
    // opens on the viewed month even if the combo changes later.
    openGIPSResultsAction = new GipsResultsOpenFrameAction(moAccess, new SettingGipsResultCriteria(selectionHandler, getCalculDate()));
    JButton openGIPSResultsBtn = toolBar.add(openGIPSResultsAction);
    openGIPSResultsBtn.setName("openGIPSResultsAction");
    // Starts disabled until a tree row is selected and the action state handler enables it.
    openGIPSResultsAction.setEnabled(false);
  }

  /**
   * The root is hidden only when the sole CompositeAndSetting row is a firm row; otherwise it is
   * shown.
   */
  private boolean getRootVisibility() {
    List<ManagedObject> settingMos = moSet.getAll(CompositeAndSettingType.INSTANCE);
    return !(settingMos.size() == 1 && CompositeAndSettingType.isFirmMo(settingMos.get(0)));
  }

  private void refreshTreeTable() {
    // hierarchyManager is null until the first view builds a tree, so filter changes made before
    // that only update the filters.
    if (hierarchyManager == null) {
      return;
    }

    // The expansion state is captured before the reset and applied again afterwards, so a filter
    // change does not collapse what the user opened.
    JMoTreeState jMoTreeState = treeTable.getLeftTable().getTree().getCurrentState();

    hierarchyManager.reset();

    jMoTreeState.apply(treeTable.getLeftTable().getTree());

    revalidate();
    repaint();
  }

  private void createTreeTableScrollPane(final List<Integer> periodIds, final HierarchyManager hierarchyManager, final boolean rootIsVisible) {
    // A new container for every tree, so ticks never carry over from a previous view.
    container = new SelectedCompositesContainer(moSet, this);
    JMoTreeTableBuilder treeTableBuilder =
        JMoTreeTableBuilder.init(moSet, hierarchyManager, CompositeAndSettingType.INSTANCE, rootIsVisible, descriptionHandler, selectionHandler).
            useObjectTypeRenderer(CompositeAndSettingType.INSTANCE, new SettingsRenderer(resultAggregator, moSet)).
            addColumn("", CompositeAndSettingType.ID).
            addContainmentColumn("", container).
            addColorColumn(ATRResource.getString("gips.launch.overallStatus"), new StatusStringifier(null, resultAggregator), new StatusRendererParameters(null, resultAggregator, moSet));
    MoStringifier periodStringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
    for (Integer periodId : periodIds) {
      ManagedObject periodMo = moSet.getMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
      treeTableBuilder.addColorColumn(periodStringifier.toString(periodMo, moSet),
          new StatusStringifier(periodId, resultAggregator),
          new StatusRendererParameters(periodId, resultAggregator, moSet));
      // The listener attaches to the column just added, and the lambda captures this loop's
      // periodId, so double-clicking a period cell opens the results for that period only.
      treeTableBuilder.setCurrentColumnClickListener(new ColumnMouseListenerAdapter() {
        @Override
        public void doubleClicked(ManagedObject compositeAndSettingMo) {
          openGIPSResultsAction.runAction(periodId);
        }
      });
    }
    treeTable = treeTableBuilder.getTreeTableWithFixedLeft();

    treeTable.setMinimumSize(new Dimension(300, 200));
    treeTable.setPreferredSize(new Dimension(300, 200));

    // The first column of the right table is given a fixed width of 20, while the first column of
    // the left table is widened to 415 to fit the names.
    TableUtils.fixSizeColumn(treeTable.getRightTable(), 0, 20);
    TableUtils.resizeColumn(treeTable.getLeftTable(), 0, 415);
    treeTable.getLeftTable().expandAtLevel(1);
    treeTable.setName("CompositeResultsTable");
  }

  /**
   * Returns the firm's period ids sorted by DAYS_NUMBER ascending; firm/period links to
   * frequencies missing from moSet are skipped. For example, linked periods of 365, 30 and 90 days
   * give the order 30, 90, 365. A null firm gives an empty list.
   */
  private List<Integer> getPeriodIdsFromFirm(Integer firmId) {
    if (firmId == null) {
      return Collections.emptyList();
    }
    List<ManagedObject> firmPeriosAssocMos = moSet.getAll(GipsFirmPeriodAssocType.INSTANCE, new MoFieldFilter(GipsFirmPeriodAssocType.FIRM_ID, firmId));
    List<ManagedObject> periodMos = new ArrayList<>();
    for (ManagedObject firmPeriosAssocMo : firmPeriosAssocMos) {
      Integer periodId = firmPeriosAssocMo.get(GipsFirmPeriodAssocType.PERIOD_ID);
      ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
      if (periodMo != null) {
        periodMos.add(periodMo);
      }
    }
    periodMos.sort(new MoFieldComparator(TFrequencyType.DAYS_NUMBER));

    return MoUtils.getValues(periodMos, TFrequencyType.ID);
  }

  private void populateToolbar(JToolBar toolBar) {
    // Each combo publishes its choice through selectionHandler rather than calling the filters
    // directly; the listeners from registerListeners then update the filters. The currency combo
    // uses NoDefaultMoFilter, while the other two use MoFilter.ALL.
    JMoComboBox currencyComboBox = editorFactory.getSelectionComboBox(TCurrencyType.ID, new NoDefaultMoFilter(TCurrencyType.ID), true, new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler));
    currencyComboBox.setName("currencyCbo");
    JMoComboBox referenceSlotComboBox = editorFactory.getSelectionComboBox(TConfigReferenceTypeType.EXT_CODE, MoFilter.ALL, true, new SelectionChange.Default(TConfigReferenceTypeType.INSTANCE, selectionHandler));
    referenceSlotComboBox.setName("referenceSlotCbo");

    JMoComboBox returnSettingComboBox = editorFactory.getSelectionComboBox(CompositeReturnSettingType.NAME, MoFilter.ALL, true, new SelectionChange.Default(CompositeReturnSettingType.INSTANCE, selectionHandler));
    returnSettingComboBox.setName("returnSettingCbo");

    JCheckBox missingResultsCheckBox = editorFactory.getJCheckBox(ATRResource.getString("gips.launch.showMissingResults"));
    missingResultsCheckBox.setName("missingChk");
    // The missing-results flag affects only the setting filter, so this only refreshes the tree
    // and does not re-aggregate.
    missingResultsCheckBox.addItemListener(e -> {
      compositeAndSettingMoFilter.updateShowMissingResult(e.getStateChange() == ItemEvent.SELECTED);
      refreshTreeTable();
    });

    JPanel filterPanel = GUIGridPanelBuilder.init().
        add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyComboBox).
        add(ATRResource.getString("reference"), referenceSlotComboBox).
        add(ATRResource.getString("gips.composite.return.settings.setting"), returnSettingComboBox).
        add(missingResultsCheckBox).
        getFilledPanel();

    toolBar.addSeparator();
    toolBar.add(filterPanel);
  }


  private CompositeReturnSettingsAction createOpenReturnSettingsAction(final JToolBar toolBar) {
    // The supplier resolves the return setting linked to the selected tree row each time the
    // action runs, so it follows the current selection.
    CompositeReturnSettingsAction action = CompositeReturnSettingsAction.create(moAccess, () -> {
      ManagedObject resultMo = selectionHandler.getLastSelectedMo(CompositeAndSettingType.INSTANCE);
      return MoLinkUtils.findTargetMo(resultMo, CompositeAndSettingType.RETURN_SETTING_ID, moSet);
    });
    JButton viewSettingBtn = toolBar.add(action);
    viewSettingBtn.setName("viewSettingBtn");
    // Disabled until the CompositeAndSetting selection listener enables it for a row.
    action.setEnabled(false);
    return action;
  }

  @Override
  protected ManagedObject createPurgeCompositeResultsFrameMo() {
    // Purge scope depends on ticked rows: without a view or with none ticked, the selected firm;
    // with exactly one ticked row, that composite; with several, the firm of the first ticked row.
    // Start and end are both the calculated month end.
    if (this.container == null) {
      return GipsPurgeCompositeResultsFrameType.frameMoForFirm(getSelectedFirmId(), getCalculDate(), getCalculDate());
    } else {
      List<ManagedObject> selectedMos = container.getMos();
      if (selectedMos.isEmpty()) {
        return GipsPurgeCompositeResultsFrameType.frameMoForFirm(getSelectedFirmId(), getCalculDate(), getCalculDate());
      } else {
        ManagedObject mo = selectedMos.get(0);
        if (selectedMos.size() == 1) {
          return GipsPurgeCompositeResultsFrameType.frameMoForComposite(mo.get(CompositeAndSettingType.COMPOSITE_ID), getCalculDate(), getCalculDate());
        } else {
          return GipsPurgeCompositeResultsFrameType.frameMoForFirm(mo.get(CompositeAndSettingType.FIRM_ID), getCalculDate(), getCalculDate());
        }
      }
    }
  }

  /**
   * The date for returns, results and purges: the combo date, or today when empty, passed through
   * DateUtils.getPreviousEndMonth. AUM processing and the AUM purge use the combo date directly
   * instead.
   */
  private Date getCalculDate() {
    Date endDate = dateComboBox.getDate();
    if (endDate == null) {
      endDate = new Date();
    }
    return DateUtils.getPreviousEndMonth(endDate);
  }
}
