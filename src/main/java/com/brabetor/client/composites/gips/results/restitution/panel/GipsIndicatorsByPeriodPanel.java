/*
 * Shows composite and portfolio results as a grid with one column per period when a single date
 * was chosen, or one column per date otherwise, in two tabs: a composite tree table, and a
 * portfolio view with a composite tree on the left and a results table on the right. refresh
 * copies the relevant objects from the shared moSet into localMoSet and calls createTablePanels.
 * createTablePanels rebuilds the derived result object type, its rows, the hierarchy and both
 * views, saving tree expansion and selection before the rebuild and restoring them after it.
 * Changing the indicator combo box runs the same rebuild. Selection handlers drive the
 * approval-date warning, the loading of portfolio results for the selected composite, the enabling
 * of actions and the report dialog.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.attrib.client.panels.reporting.reporter.LaunchReportingDialog;
import com.brabetor.attrib.client.panels.reporting.reporter.ReportDisplayFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.PortfolioActionUtils;
import com.brabetor.client.composites.gips.results.action.ShowPortfolioResultsMoAction;
import com.brabetor.client.composites.gips.results.restitution.CompositeFirstMoComparableProvider;
import com.brabetor.client.composites.gips.results.restitution.GipsPeriodsAnalysisTypeManager;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsHierarchyManagerHandler;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsProvider;
import com.brabetor.client.composites.gips.results.restitution.IndicatorComboBox;
import com.brabetor.client.composites.gips.results.restitution.listener.TablePeriodDoubleClickListener;
import com.brabetor.client.composites.gips.results.restitution.renderer.CompositeBoldRenderer;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultColumnRenderer;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultRenderer;
import com.brabetor.client.composites.gips.results.restitution.tab.GipsResultsWithSubTabPanel;
import com.brabetor.client.composites.gips.utils.GipsActionUtils;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.precision.LessPrecisionAction;
import com.brabetor.client.utils.precision.MorePrecisionAction;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoPopupMenuBuilder;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.TreeKeyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.utils.PeriodComparator;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * panel containing portfolios/composites result tree tables
 */
public class GipsIndicatorsByPeriodPanel extends GipsResultsWithSubTabPanel {

   /**
    * Chooses between period columns (periodIds and frequency objects) and date columns (dates).
    * The same choice shapes the table columns, how portfolio results are loaded, the end date
    * checked against the approval date, the report date range and which composite result the
    * elementary action opens.
    */
   private final boolean atOneDate;

   /**
    * Builds the derived object type whose rows both views display, and exposes its fields:
    * composite, portfolio, key, loaded, currency, and one field per period or per date.
    * reloadResultMos recreates that object type on every rebuild, so callers read getObjectType()
    * each time they need it instead of keeping an earlier value.
    */
   private final GipsPeriodsAnalysisTypeManager periodsAnalysisTypeManager;
   /**
    * Panel-local object set that every table, tree and filter reads. It holds the cached typology
    * objects from loadData, the composite results, composites, portfolios, firm results and lot
    * compositions copied in refresh, and the derived period rows. Types are replaced wholesale
    * through reset, never merged.
    */
   private MoSet localMoSet;
   /**
    * Entity type and id used to root the hierarchy in createHierarchyManagerHandler. Both stay
    * null until refresh assigns them.
    */
   private Integer currentEntityTypeId;
   private Integer currentEntityId;
   /**
    * The fee association actions read this through suppliers when they run, so a later refresh
    * changes what they use without rebuilding the actions.
    */
   private ManagedObject feeCatagoryMo;
   /**
    * A TreeSet keeps the dates ascending and without duplicates. first() and last() therefore give
    * the earliest and latest date for the report range and the approval check, and column order
    * follows date order. Being final, it is refilled in place by refresh.
    */
   private final SortedSet<Date> dates = new TreeSet<>();
   /**
    * Kept from the latest rebuild so that getTreeState can capture its expansion and selection
    * before the next rebuild replaces it. It is null before the first rebuild, and getTreeState
    * allows for that.
    */
   private JMoTree portfoliosViewTree;
   private JMoTree compositesViewTree;


   /**
    * Supplies the indicator that createObjectType turns into cell values. Every action event on it
    * rebuilds both views.
    */
   private IndicatorComboBox indicatorComboBox;


   /**
    * Depth that refresh expands the portfolio tree to after rebuilding.
    */
   private static final int FIRST_LEVEL = 1;
   /**
    * Index of the loaded-icon column in both tables. Column 0 is the composite or portfolio name
    * and column 1 is the icon, so adding a column ahead of the icon column means changing this
    * value.
    */
   private static final int COL_LOADED = 1;
   public static final String COMPOSITE_TAB_NAME = "gipsPeriodsAnalysisPanelCompositesTablePanel";
   public static final String PORTFOLIO_TAB_NAME = "gipsPeriodsAnalysisPanelPortfoliosTablePanel";

   /**
    * Bottom label that updateApprovalLabel clears and may fill with a warning on each selection in
    * either tab.
    */
   private final AlertLabel approvalDateLabel = new AlertLabel();

   /**
    * Recreated on each rebuild from the new object type. The composite tree table, the portfolio
    * tree and the search action all take their hierarchy and search context from it.
    */
   private GipsResultsHierarchyManagerHandler hierarchyManagerHandler;
   /**
    * Recreated on each rebuild and shared by the composite tree table, the portfolio results table
    * and the more/less precision actions.
    */
   private PrecisionFromPropertiesManager precisionFromPropertiesManager;


   /**
    * Constructor
    *
    * @param title the panel name
    * @param moSet the moSet
    * @param tableModelInstanceProvider the table model instance provider
    * @param accessToConstituentsResults results access
    * @param moAccess the mo access
    * @param atOneDate true if one date has been set when launching this panel
    */
   public GipsIndicatorsByPeriodPanel(final String title, final MoSet moSet, final TableModelInstanceProvider tableModelInstanceProvider,
      final Access accessToConstituentsResults, final MoAccess moAccess, final boolean atOneDate) {
      // The superclass stores the access rights, table model provider, shared moSet and moAccess
      // that every later step here reads.
      super(accessToConstituentsResults, tableModelInstanceProvider, moSet, moAccess);
      this.atOneDate = atOneDate;
      periodsAnalysisTypeManager = new GipsPeriodsAnalysisTypeManager();
      // localMoSet has to exist before createLayout, because the indicator combo box created there
      // is built on it.
      loadData();
      // Builds only the toolbar, tabs and label. The result views are filled on the first refresh.
      createLayout(title);
   }

   /**
    * Returns null when the combo box has no selection.
    */
   public FieldComboItem getSelectedIndicatorItem() {
      return (FieldComboItem) indicatorComboBox.getSelectedItem();
   }

   /**
    * A null item leaves the current indicator unchanged. Otherwise the item is matched by its
    * table model field, not by identity.
    */
   public void selectIndicator(final FieldComboItem indicatorItem) {
      if (indicatorItem == null) {
         return;
      }
      indicatorComboBox.selectValue(indicatorItem.getTableModelField());
   }

   @Override
   protected ManagedObject getLastSelectedCompositeFromCompositeSubTab() {
      // Last derived row selected in the composite tab's tree table, or null.
      return compositeViewSelectionHandler.getLastSelectedMo(periodsAnalysisTypeManager.getObjectType());
   }

   @Override
   protected ManagedObject getLastSelectedCompositeFromPortfolioSubTab() {
      // Last derived row selected in the portfolio tab's tree, or null.
      return portfoliosViewSelectionHandler.getLastSelectedMo(periodsAnalysisTypeManager.getObjectType());
   }

   public void selectCompositeById(final Integer compositeId) {
      // Matches the composite's own row: both its composite and portfolio fields must equal the
      // id. For compositeId 42, the row with composite 42 and portfolio 42 matches, while a row
      // with composite 42 and portfolio 7 does not.
      List<ManagedObject> mos = localMoSet.getAll(periodsAnalysisTypeManager.getObjectType(), new AndFilter(
         new MoFilter[] {
            new MoFieldFilter(periodsAnalysisTypeManager.getCompositeField(), compositeId),
            new MoFieldFilter(periodsAnalysisTypeManager.getPortfolioField(), compositeId)
         })
      );
      if (mos.isEmpty()) {
         return;
      }
      // If several rows match, only the first one is selected.
      ManagedObject compositeNodeMo = mos.get(0);
      if (compositeNodeMo == null) {
         return;
      }
      // Tab 0 is treated as the composite tab and any other index as the portfolio tab. The
      // selection is forced on the matching handler and the node is also selected in that tab's
      // tree, so handler state and display agree.
      int selectedIndex = tabbedPane.getSelectedIndex();
      if (selectedIndex == 0) {
         compositeViewSelectionHandler.forceSelect(compositeNodeMo);
         compositeResultsTreeTable.expandAndSelectNode(compositeNodeMo);
      } else {
         portfoliosViewSelectionHandler.forceSelect(compositeNodeMo);
         portfoliosTreePanel.selectNode(compositeNodeMo);
      }
   }

   public Integer getSelectedCompositeId() {
      // Uses whichever tab's selection getSelectedComposite resolves. Returns null when nothing is
      // selected.
      final ManagedObject nodeMo = getSelectedComposite();
      if (nodeMo == null) {
         return null;
      }
      // Returns the composite id of the selected row, so a selected portfolio row yields the
      // composite it belongs to.
      return nodeMo.get(periodsAnalysisTypeManager.getCompositeField());
   }

   /**
    * @param entityTypeId the entity type id
    * @param entityId the entity id
    * @param feeCatagoryMo - the fee category being used
    * @param periodIds all the periods for which the composite have been launched
    * @param createdGipsResultIds result ids not to display : the ones that have just been created
    * @param dates the dates
    */
   public void refresh(final int entityTypeId, final Integer entityId, final ManagedObject feeCatagoryMo,
      final List<Integer> periodIds, final Set<Long> createdGipsResultIds, final List<Date> dates) {
      // Stores the new context first, because createTablePanels and the renderers, listeners and
      // filters it creates all read these fields.
      this.currentEntityTypeId = entityTypeId;
      this.currentEntityId = entityId;
      this.feeCatagoryMo = feeCatagoryMo;
      // periodIds is an inherited field and is replaced by reference, not copied.
      this.periodIds = periodIds;
      // dates and createdGipsResultIds are cleared and refilled in place. Renderers, filters and
      // lambdas hold these same collection instances, so they see the new contents without being
      // rebuilt.
      this.dates.clear();
      this.dates.addAll(dates);
      this.createdGipsResultIds.clear();
      this.createdGipsResultIds.addAll(createdGipsResultIds);

      List<ManagedObject> mosToAdd = new ArrayList<>();
      // Selects composite-level results, meaning those whose portfolio id equals their composite
      // id. Their composite ids then decide which related objects are copied.
      final List<ManagedObject> gipsCompositeResultMos = moSet.getAll(GipsCompositeResultType.INSTANCE, new MoEqualFilter(GipsCompositeResultType.PORTFOLIO_ID, GipsCompositeResultType.COMPOSITE_ID));
      mosToAdd.addAll(gipsCompositeResultMos);

      final List<Integer> compositeIds = MoUtils.getValues(gipsCompositeResultMos, GipsCompositeResultType.COMPOSITE_ID);
      mosToAdd.addAll(moSet.getAll(GipsCompositeType.INSTANCE, new InMoFilter(GipsCompositeType.ID, compositeIds)));
      // Portfolios are filtered by composite ids: a composite also has a portfolio entry under the
      // same id, and the composite-level rows refer to it through their portfolio field.
      mosToAdd.addAll(moSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, compositeIds)));
      // All firm results are copied, with no filter.
      mosToAdd.addAll(moSet.getAll(GipsFirmResultType.INSTANCE));
      mosToAdd.addAll(moSet.getAll(CompositeLotCompoType.INSTANCE, new InMoFilter(CompositeLotCompoType.COMPOSITE_ID, compositeIds)));
      // Replaces every object of these five types in localMoSet. Portfolio-level results and
      // portfolios loaded by an earlier selection in the portfolio view are dropped here.
      localMoSet.reset(
         new ObjectType[]{
            GipsCompositeResultType.INSTANCE,
            GipsCompositeType.INSTANCE,
            GipsFirmResultType.INSTANCE,
            PortfolioType.INSTANCE,
            CompositeLotCompoType.INSTANCE,
         },
         mosToAdd
      );
      // Rebuilds both views from the refreshed data, restoring any saved tree state.
      createTablePanels();
      // Runs after the rebuild because portfoliosViewTree only points at the new tree once
      // createTablePanels has finished.
      portfoliosViewTree.expandAtLevel(FIRST_LEVEL);
   }

   private void updateApprovalLabel(final ManagedObject resultMo, final MoSet moSet) {
      // Cleared first so that a deselection, or a lookup that finds nothing, leaves no stale
      // warning.
      approvalDateLabel.clear();
      if (resultMo == null) {
         return;
      }
      // The derived row's key field holds the id of the composite result it was built from. That
      // result and its composite are then looked up in the moSet passed in, which is the shared
      // one.
      Long gipsCompositeResultId = resultMo.get(periodsAnalysisTypeManager.getKeyField());
      ManagedObject gipsCompositeResultMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeResultType.INSTANCE, gipsCompositeResultId));
      if (gipsCompositeResultMo == null) {
         return;
      }
      ManagedObject compositeMo = moSet.findMo(
         KeyBuilder.createSingle(GipsCompositeType.INSTANCE, gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)));
      if (compositeMo == null) {
         return;
      }
      final Date approvalDate = compositeMo.get(GipsCompositeType.APPROVAL_DATE);
      final Date endDate;
      // With a single date, the end date comes from the result itself. With several dates, it is
      // the latest date shown.
      if (atOneDate) {
         endDate = gipsCompositeResultMo.get(GipsCompositeResultType.END_DATE);
      } else {
         endDate = dates.last();
      }
      // Warns only when an approval date exists and the end date is later than it. An end date
      // equal to or before the approval date shows nothing.
      if (approvalDate != null && DateUtils.isAfter(endDate, approvalDate)) {
         approvalDateLabel.warning(Message.warning("msg.gips.aproval.dates").set("DATE", DateUtils.format(approvalDate)).toString());
      }
   }

   private void loadData() {
      // Uses the shared set's locale and seeds the local set with cached valuation point and
      // currency typology objects. refresh never resets these types, so they stay for the life of
      // the panel.
      localMoSet =
         MoSetBuilder.init(moSet.getCurrentLocale())
                     .addAll(
                        moAccess.getFromCache(
                           new ObjectType[]{
                              TValuationPointType.INSTANCE,
                              TCurrencyType.INSTANCE,
                              TCurrencyLgType.INSTANCE
                           }
                        )
                     )
                     .getMoSet();
   }

   /**
    * Order matters. Tree states are captured while the old trees and old derived rows still exist.
    * The rows and object type are rebuilt next, and the hierarchy handler and precision manager
    * are built before the views that need them. States are restored only once the new trees exist.
    */
   private void createTablePanels() {
      final JMoTreeState compositesTreeState = getTreeState(compositesViewTree);
      final JMoTreeState portfoliosTreeState = getTreeState(portfoliosViewTree);

      // Must run before createHierarchyManagerHandler, which takes the new object type and key
      // fields.
      reloadResultMos();
      createHierarchyManagerHandler();

      createPrecisionFromPropertiesManager();
      createCompositeTreeTablePanel();

      // Built after the composite tab because it reuses the hierarchy manager that
      // createCompositeTreeTable has just reset.
      createPortfoliosPanel();

      // States are keyed by composite id through PeriodsTreeKeyManager, so they carry across the
      // object-type rebuild.
      restoreState(compositesViewTree, compositesTreeState);
      restoreState(portfoliosViewTree, portfoliosTreeState);
   }

   private void reloadResultMos() {
      // reset periods results
      localMoSet.reset(
         new ObjectType[]{periodsAnalysisTypeManager.getObjectType()},
         Collections.emptyList()
      );

      // create periods results object type
      periodsAnalysisTypeManager.createObjectType(indicatorComboBox, periodIds, dates, atOneDate);

      // create periods results to display afterwards
      final List<ManagedObject> compositeResultMos = localMoSet.getAll(GipsCompositeResultType.INSTANCE);
      // reset periods results
      localMoSet.reset(
         new ObjectType[]{periodsAnalysisTypeManager.getObjectType()},
         periodsAnalysisTypeManager.getResultMos(compositeResultMos)
      );
   }

   private void createHierarchyManagerHandler() {
      // The filter marks rows whose portfolio field equals their composite field as the
      // composite-level rows of the hierarchy. The rows read come from localMoSet.
      hierarchyManagerHandler = new GipsResultsHierarchyManagerHandler(
         periodsAnalysisTypeManager.getObjectType(),
         periodsAnalysisTypeManager.getKeyField(),
         periodsAnalysisTypeManager.getCompositeField(),
         new MoEqualFilter(periodsAnalysisTypeManager.getPortfolioField(), periodsAnalysisTypeManager.getCompositeField()),
         descriptionHandler,
         localMoSet,
         -10
      );
      // Roots the hierarchy at the entity given to the last refresh.
      hierarchyManagerHandler.createRootAssociations(currentEntityTypeId, currentEntityId);
   }

   private void createPrecisionFromPropertiesManager() {
      // The callback repaints the composite tree table's right-hand table after a precision
      // change. It reads the field when it runs, so it reaches the table from the latest rebuild.
      precisionFromPropertiesManager = new PrecisionFromPropertiesManager(
         () -> {
            compositeResultsTreeTable.getRightTable().revalidate();
            compositeResultsTreeTable.getRightTable().repaint();
         }
      );
   }

   private void createLayout(final String title) {
      // Indicator toolbar at the top, tabs in the centre, approval warning at the bottom.
      setLayout(new BorderLayout());
      add(createToolbarComboBoxesPanel(), BorderLayout.NORTH);
      // Must run before the names below are set, because it creates tabbedPane and the two tab
      // panels used there.
      createTabbedPane();
      tabbedPane.setName("gipsPeriodsAnalysisPanelTabbedPane");
      compositeResultsPanel.setName(COMPOSITE_TAB_NAME);
      portfolioResultsPanel.setName(PORTFOLIO_TAB_NAME);
      add(tabbedPane, BorderLayout.CENTER);
      add(approvalDateLabel, BorderLayout.SOUTH);
      setName(title);
   }

   private JPanel createToolbarComboBoxesPanel() {
      // Places the label, the combo box and glue in a grid. The glue pushes the first two to the
      // left.
      JPanel toolbarComboBox = GUIGridPanelBuilder.init()
                                                  .add(new JLabel(ATRResource.getString("indicator")), new Insets(0, 5, 0, 5))
                                                  .add(createIndicatorComboBox(), new Insets(0, 0, 0, 10))
                                                  .add((JComponent) Box.createGlue(), new Insets(0, 0, 0, 0))
                                                  .getPanel();
      toolbarComboBox.setBorder(BorderFactory.createTitledBorder(""));
      // Sizes the combo box to a fixed 250 by 20.
      JComponentUtils.resizeComponent(indicatorComboBox, new Dimension(250, 20));
      return toolbarComboBox;
   }

   private JComboBox createIndicatorComboBox() {
      indicatorComboBox = new IndicatorComboBox(localMoSet, descriptionHandler, "indicatorComboBox", false);
      // Any action event on the combo box triggers a full rebuild of both result views with the
      // newly selected indicator.
      indicatorComboBox.addActionListener(e -> createTablePanels());
      return indicatorComboBox;
   }

   private void createCompositeTreeTablePanel() {
      // update composite table
      compositeResultsPanel.removeAll();
      createCompositeTreeTable();
      // Keeps the new tree so the next rebuild can capture its state.
      compositesViewTree = compositeResultsTreeTable.getRightTable().getTree();

      ObjectType periodsResultObjectType = periodsAnalysisTypeManager.getObjectType();
      // Builds the context menu and toolbar. Both need the tree table built just above.
      final JToolBar toolbar = createPopupMenuAndToolbar(periodsResultObjectType);
      compositeResultsPanel.add(toolbar, BorderLayout.NORTH);
      compositeResultsPanel.add(compositeResultsTreeTable, BorderLayout.CENTER);
      compositeResultsPanel.revalidate();
   }

   private void createPortfoliosPanel() {

      // Empties the tab first, because each rebuild adds a new split pane.
      portfolioResultsPanel.removeAll();

      final JMoTable portfoliosResultsTable = createPortfoliosResultsTable();
      // Hooks the results table to the portfolio tree's selection before the tree is built, so the
      // first selection already refreshes the table.
      initPtfViewSelectionHandler(portfoliosResultsTable);

      createCompositeTreeForPortfoliosView();

      // Composite tree on the left at 250 pixels, scrollable results table on the right.
      JSplitPane portfoliosResultsSplitPane = GUISplitPanelBuilder.initHorizontal()
                                                                  .setDividerLocation(250)
                                                                  .setLeft(portfoliosTreePanel)
                                                                  .setRight(new JScrollPane(portfoliosResultsTable))
                                                                  .getSplitPane();
      portfolioResultsPanel.add(portfoliosResultsSplitPane, BorderLayout.CENTER);
      portfolioResultsPanel.revalidate();

   }

   private void initPtfViewSelectionHandler(final JMoTable portfoliosResultsTable) {
      // Runs whenever the portfolio tree selection changes, including a change to nothing.
      portfoliosViewSelectionHandler.addListener(
         periodsAnalysisTypeManager.getObjectType(),
         (MoSingleSelectionListener) resultMo -> {
            // update the approval label, then the result mos of the selected composite
            updateApprovalLabel(resultMo, moSet);
            if (resultMo != null) {
               // Resolves the selected row back to its composite result in the shared moSet, then
               // loads that composite's portfolio results for the current mode.
               Long gipsCompositeResultId = resultMo.get(periodsAnalysisTypeManager.getKeyField());
               final ManagedObject gipsCompositeResultMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeResultType.INSTANCE, gipsCompositeResultId));
               final List<ManagedObject> gipsCompositePortfoliosResultMos;
               if (atOneDate) {
                  gipsCompositePortfoliosResultMos = GipsResultsProvider.loadPortfolioResultsForCompositeWithZperf(
                     gipsCompositeResultMo, null, moAccess);
               } else {
                  gipsCompositePortfoliosResultMos = GipsResultsProvider.loadPortfolioResultsForComposite(
                     gipsCompositeResultMo, true, dates, periodIds, moAccess);
               }
               // Derives grid rows for the loaded results before the loaded list is extended
               // below.
               generatePeriodResultMos(gipsCompositePortfoliosResultMos);
               // The loader's list is extended with the composite-level results already held, so
               // the reset below keeps those and replaces any portfolio-level results loaded for
               // an earlier selection.
               gipsCompositePortfoliosResultMos.addAll(
                  localMoSet.getAll(
                     GipsCompositeResultType.INSTANCE,
                     new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID)
                  )
               );
               localMoSet.reset(new ObjectType[]{GipsCompositeResultType.INSTANCE}, gipsCompositePortfoliosResultMos);
            }
            // Runs even when the selection is null, so the table re-applies its filter, which then
            // hides every row.
            portfoliosResultsTable.refresh();
         }
      );
   }

   private void generatePeriodResultMos(final List<ManagedObject> gipsCompositePortfoliosResultMos) {
      ObjectType resultObjectType = periodsAnalysisTypeManager.getObjectType();
      // Keeps only the composite-level derived rows, dropping rows for an earlier composite's
      // portfolios, then appends rows for the newly loaded results.
      final List<ManagedObject> resultMos = localMoSet.getAll(
         resultObjectType,
         new MoEqualFilter(periodsAnalysisTypeManager.getCompositeField(), periodsAnalysisTypeManager.getPortfolioField())
      );
      resultMos.addAll(periodsAnalysisTypeManager.getResultMos(gipsCompositePortfoliosResultMos));
      localMoSet.reset(new ObjectType[]{resultObjectType}, resultMos);

      // Loads every portfolio referenced by the rows. Composite-level rows carry the composite id
      // as their portfolio, so for composite 42 with portfolios 7 and 8 the ids are 42, 7 and 8,
      // and all three portfolio objects are loaded.
      final List<Integer> portfolioIds = MoUtils.getValues(resultMos, periodsAnalysisTypeManager.getPortfolioField());
      localMoSet.reset(
         new ObjectType[]{PortfolioType.INSTANCE},
         moSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, portfolioIds))
      );
   }

   private JMoTable createPortfoliosResultsTable() {

      // Shared render parameters, built from the composite and portfolio fields, for every text
      // column in the table.
      RendererParameters portfolioTableRendererParams = new CompositeBoldRenderer(periodsAnalysisTypeManager.getCompositeField(),
                                                                                  periodsAnalysisTypeManager.getPortfolioField()
      );
      // Sort key for the portfolio column, built from the composite and portfolio fields.
      CompositeFirstMoComparableProvider compositeFirstMoComparableProvider =
         new CompositeFirstMoComparableProvider(periodsAnalysisTypeManager.getCompositeField(), periodsAnalysisTypeManager.getPortfolioField());

      // A selection handler owned by this table alone, separate from the tree's
      // portfoliosViewSelectionHandler. The context menu and elementary action follow rows picked
      // in the table, not the tree.
      MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
      // Column order sets the indexes used below: 0 is the portfolio, COL_LOADED (1) is the loaded
      // icon, 2 is the currency, then the value columns.
      JMoTableBuilder tableBuilder = JMoTableBuilder.init(
         periodsAnalysisTypeManager.getObjectType(),
         localMoSet, localSelectionHandler,
         descriptionHandler,
         MoStatusProvider.NULL,
         false
      )
                                                    .sortOnNextColumn()
                                                    .addColorColumn(descriptionHandler.getName(PortfolioType.INSTANCE), periodsAnalysisTypeManager.getPortfolioField(),
                                                                    portfolioTableRendererParams
                                                    )
                                                    .setCurrentColumnComparableProvider(compositeFirstMoComparableProvider)
                                                    .addIconColumn("", new IsLoadedIconConverter(periodsAnalysisTypeManager.getLoadedField()))
                                                    .addColorColumn(
                                                       descriptionHandler.getName(TCurrencyType.INSTANCE),
                                                       periodsAnalysisTypeManager.getCurrencyField(),
                                                       portfolioTableRendererParams
                                                    )
                                                    .setScrollable(true)
                                                    .setSelectionMultiple(true)
                                                    .usePrecisionManager(precisionFromPropertiesManager);

      // One value column per period id, headed by the frequency object's text. Each column gets
      // its own double-click listener carrying that period object.
      if (atOneDate) {
         MoStringifier periodStringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
         for (Integer periodId : periodIds) {
            // The frequency object is looked up in the shared moSet. Its text becomes the header
            // and the object is passed to the column listener.
            ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
            tableBuilder.addColorColumn(
               periodStringifier.toString(periodMo, moSet),
               periodsAnalysisTypeManager.getFieldForPeriod(periodId),
               portfolioTableRendererParams
            );
            // add mouse listener for double click, left and right buttons
            TablePeriodDoubleClickListener columnMouseListener = new TablePeriodDoubleClickListener(
               moAccess,
               periodMo,
               periodsAnalysisTypeManager,
               localMoSet,
               tableModelInstanceProvider,
               createdGipsResultIds,
               this
            );
            tableBuilder.addCurrentColumnMouseListener(columnMouseListener);
         }
      } else {
         // One value column per date in ascending order, headed by the formatted date. Each
         // column's listener carries its date.
         for (Date date : dates) {
            tableBuilder.addColorColumn(
               DateUtils.format(date),
               periodsAnalysisTypeManager.getFieldForDate(date),
               portfolioTableRendererParams
            );
            // add mouse listener for double click, left and right buttons
            TablePeriodDoubleClickListener columnMouseListener = new TablePeriodDoubleClickListener(
               moAccess,
               date,
               periodsAnalysisTypeManager,
               localMoSet,
               tableModelInstanceProvider,
               createdGipsResultIds,
               this
            );
            tableBuilder.addCurrentColumnMouseListener(columnMouseListener);
         }
      }

      final JMoTable portfoliosResultsTable = tableBuilder.getTable();
      portfoliosResultsTable.setName("periodsPortfoliosTable");
      portfoliosResultsTable.setPopupMenu(createPopupMenu(localSelectionHandler, portfoliosResultsTable));
      addMoFilter(portfoliosResultsTable);

      // Widens the portfolio column to 220 and fits the icon column.
      TableUtils.resizeColumn(portfoliosResultsTable, 0, 220);
      TableUtils.resizeIconColumn(portfoliosResultsTable, COL_LOADED);
      return portfoliosResultsTable;
   }

   private void addMoFilter(final JMoTable portfoliosResultsTable) {
      // Hides rows for results that have just been created. Shows only rows sharing the composite
      // of the row last selected in the portfolio tree. With nothing selected the table is empty.
      // With composite 42 selected, the row for composite 42 and the rows of its portfolios
      // remain.
      portfoliosResultsTable.setFilter(resultMo -> {
         // filter out the results that have just been created
         if (createdGipsResultIds.contains(resultMo.get(periodsAnalysisTypeManager.getKeyField()))) {
            return false;
         }

         // filter on selected composite
         final LinkField compositeField = periodsAnalysisTypeManager.getCompositeField();
         ManagedObject selectedCompositeResultMo =
            portfoliosViewSelectionHandler.getLastSelectedMo(periodsAnalysisTypeManager.getObjectType());
         return selectedCompositeResultMo != null &&
            IntegerUtils.equals(selectedCompositeResultMo.get(compositeField), resultMo.get(compositeField));
      });
   }

   private JMoPopupMenu createPopupMenu(MoSelectionHandler localSelectionHandler, JMoTable portfoliosResultsTable) {
      // Starts from the default table menu and adds Excel export over localMoSet.
      JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(portfoliosResultsTable);
      ExcelSupportBuilder.addExcelSupportToJMo(
         portfoliosResultsTable,
         popupMenu,
         localMoSet
      );
      popupMenu.addSeparator();
      // Both actions follow the table's own selection handler, so they act on the row picked in
      // the table.
      popupMenu.addAction(
         PortfolioActionUtils.createOpenCompositeCharacteristicsFrameAction(
            periodsAnalysisTypeManager.getPortfolioField(),
            localSelectionHandler, moAccess, moSet, this
         )
      );
      popupMenu.addAction(createElementaryActionForComposite(localSelectionHandler));
      return popupMenu;
   }

   private void createCompositeTreeForPortfoliosView() {
      // The same hierarchy manager backs the composite tree table, and is reset again after this
      // tree is built.
      final HierarchyManager hierarchyManager = hierarchyManagerHandler.getHierarchyManager();

      // create treePanel
      portfoliosTreePanel =
         JMoTreeBuilder.init(
                          new DefaultMoTreeModel(hierarchyManager),
                          localMoSet,
                          portfoliosViewSelectionHandler, descriptionHandler, true
                       )
                       .setRootAsNotVisible()
                       .useObjectTypeRenderer(
                          periodsAnalysisTypeManager.getObjectType(),
                          new GipsResultRenderer(
                             createdGipsResultIds,
                             periodsAnalysisTypeManager.getKeyField()
                          )
                       )
                       .getTreePanel();
      portfoliosViewTree = portfoliosTreePanel.getTree();

      // Adds composite and portfolio actions to the tree's menu. Composite-level rows are
      // identified by equal portfolio and composite fields, and the fee category is read when an
      // action runs.
      GipsActionUtils.addCompositePtfActionsToPopupMenu(
         portfoliosTreePanel,
         periodsAnalysisTypeManager.getPortfolioField(),
         () -> feeCatagoryMo,
         new MoEqualFilter(periodsAnalysisTypeManager.getPortfolioField(), periodsAnalysisTypeManager.getCompositeField()),
         portfoliosViewSelectionHandler,
         moAccess,
         this,
         hierarchyManagerHandler
      );

      hierarchyManager.reset();

      // Assumes the search button is the third component of the tree toolbar. Any change to that
      // toolbar's order has to be matched here.
      portfoliosTreePanel.getTreeToolBar().getComponentAtIndex(2).setName("periodsPortfoliosSearchButton");
      portfoliosTreePanel.getTree().setName("periodsPortfoliosTree");

      // Registers the new tree panel with the inherited listener, replacing the one from the
      // previous rebuild.
      listener.setPortfoliosTreePanel(portfoliosTreePanel);

      // The composite tab's selection updates the approval warning too. The listener is added here
      // on each rebuild, not where the composite tree table is built.
      compositeViewSelectionHandler.addListener(
         periodsAnalysisTypeManager.getObjectType(),
         (MoSingleSelectionListener) resultMo -> updateApprovalLabel(resultMo, moSet)
      );
   }

   private void restoreState(final JMoTree tree, final JMoTreeState treeState) {
      // A null state means there was no tree before this rebuild, as on the first refresh.
      if (treeState != null) {
         treeState.apply(tree);
      }
   }

   private JMoTreeState getTreeState(final JMoTree tree) {
      JMoTreeState treeTableState = null;
      if (tree != null) {
         // Captured against localMoSet before reloadResultMos runs, so the old row keys still
         // resolve to their composite ids.
         treeTableState = tree.getCurrentState(new PeriodsTreeKeyManager(localMoSet, periodsAnalysisTypeManager));
      }
      return treeTableState;
   }

   private void createCompositeTreeTable() {
      HierarchyManager hierarchyManager = hierarchyManagerHandler.getHierarchyManager();
      ObjectType periodsResultObjectType = periodsAnalysisTypeManager.getObjectType();
      // The tree table's selection goes to compositeViewSelectionHandler, which the composite
      // toolbar actions and the report button follow.
      JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder.init(
                                                                   localMoSet,
                                                                   hierarchyManager,
                                                                   periodsResultObjectType,
                                                                   false,
                                                                   descriptionHandler,
                                                                   compositeViewSelectionHandler
                                                                )
                                                                .useObjectTypeRenderer(
                                                                   periodsResultObjectType,
                                                                   new GipsResultRenderer(
                                                                      createdGipsResultIds,
                                                                      periodsAnalysisTypeManager.getKeyField()
                                                                   )
                                                                )
                                                                .usePrecisionManager(precisionFromPropertiesManager);

      // Reads the created result ids through a supplier, so cells see later additions to the set.
      final GipsResultColumnRenderer gipsResultColumnRenderer = new GipsResultColumnRenderer(
         () -> createdGipsResultIds,
         periodsAnalysisTypeManager.getKeyField()
      );

      // Column 0 is the composite, COL_LOADED (1) the loaded icon with a tooltip header, 2 the
      // currency, then one value column per period or date.
      treeTableBuilder.addColumn(
                         descriptionHandler.getName(GipsCompositeType.INSTANCE),
                         periodsAnalysisTypeManager.getCompositeField()
                      )
                      .addIconColumn("", ATRResource.getString("loaded.label"), new IsLoadedIconConverter(periodsAnalysisTypeManager.getLoadedField()))
                      .addColorColumn(descriptionHandler.getName(TCurrencyType.INSTANCE), periodsAnalysisTypeManager.getCurrencyField(),
                                      gipsResultColumnRenderer);
      if (atOneDate) {
         MoStringifier periodStringifier = descriptionHandler.getStringifier(TFrequencyType.INSTANCE);
         for (Integer periodId : periodIds) {
            ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
            // setCurrentColumnClickListener attaches the listener to the column just added, so
            // each column's listener carries its own period object.
            treeTableBuilder.addColorColumn(
               periodStringifier.toString(periodMo, moSet),
               periodsAnalysisTypeManager.getFieldForPeriod(periodId),
               gipsResultColumnRenderer
            )
                            .setCurrentColumnClickListener(
                               new TablePeriodDoubleClickListener(
                                  moAccess,
                                  periodMo, periodsAnalysisTypeManager,
                                  localMoSet, tableModelInstanceProvider,
                                  createdGipsResultIds,
                                  this
                               )
                            );
         }
      } else {
         for (Date date : dates) {
            // Same as the period case, with each listener carrying its date.
            treeTableBuilder.addColorColumn(
               DateUtils.format(date),
               periodsAnalysisTypeManager.getFieldForDate(date),
               gipsResultColumnRenderer
            ).setCurrentColumnClickListener(
               new TablePeriodDoubleClickListener(
                  moAccess,
                  date, periodsAnalysisTypeManager, localMoSet, tableModelInstanceProvider,
                  createdGipsResultIds,
                  this
               ));
         }
      }
      // Reset after all columns are added and before the tree table is built.
      hierarchyManager.reset();
      compositeResultsTreeTable = treeTableBuilder.getTreeTable();
      compositeResultsTreeTable.setName("gipsPeriodsAnalysisPanelCompositeResultsTreeTable");
      // Points the inherited listener at the new tree table, replacing the previous rebuild's one.
      listener.setCompositeResultsTreeTable(compositeResultsTreeTable);
      TableUtils.resizeIconColumn(compositeResultsTreeTable.getRightTable(), COL_LOADED);
      TableUtils.resizeColumn(compositeResultsTreeTable.getRightTable(), 0, 220);

   }

   private JToolBar createPopupMenuAndToolbar(final ObjectType periodsResultObjectType) {

      // create composite contextual menu
      JMoPopupMenu defaultMenu = JMoPopupMenu.getDefaultTablePopupMenu(compositeResultsTreeTable.getRightTable());
      ExcelSupportBuilder.addExcelSupportToJMo(
         compositeResultsTreeTable,
         defaultMenu,
         false,
         localMoSet
      );
      ShowPortfolioResultsMoAction showPortfolioResultsMoAction = new ShowPortfolioResultsMoAction(
         periodsResultObjectType,
         compositeViewSelectionHandler,
         selectedMo -> {
            portfoliosViewSelectionHandler.forceSelect(selectedMo);
            portfoliosViewTree.expandAndSelect(selectedMo.getKey());
            tabbedPane.setSelectedIndex(1);
         },
         moAccess
      );
      MoOpenFrameAction openCompositeCharacteristicsFrameAction =
         PortfolioActionUtils.createOpenCompositeCharacteristicsFrameAction(
            periodsAnalysisTypeManager.getPortfolioField(),
            compositeViewSelectionHandler, moAccess, moSet, this
         );
      // Disabled at creation.
      openCompositeCharacteristicsFrameAction.setEnabled(false);
      MoOpenFrameAction compositeCompositionFrameAction =
         GipsActionUtils.createOpenCompositeCompositionFrameAction(periodsAnalysisTypeManager.getCompositeField(), compositeViewSelectionHandler,
                                                                   moAccess
         );
      MoOpenFrameAction elementaryActionForComposite = createElementaryActionForComposite(compositeViewSelectionHandler);
      MoOpenFrameAction compositeFeeAssocsAction =
         GipsActionUtils.createCompositeFeeAssocsAction(periodsAnalysisTypeManager.getCompositeField(), () -> feeCatagoryMo,
                                                        compositeViewSelectionHandler,
                                                        moAccess
         );
      LessPrecisionAction lessPrecisionAction = new LessPrecisionAction(precisionFromPropertiesManager);
      // The five actions go to fixed positions 0 to 4 ahead of the default entries. The same
      // action instances are reused on the toolbar, so their enabled state is shared between menu
      // and toolbar.
      JMoPopupMenu popupMenu = JMoPopupMenuBuilder.init()
                                                  .add(0, showPortfolioResultsMoAction)
                                                  .add(1, openCompositeCharacteristicsFrameAction)
                                                  .add(2, compositeCompositionFrameAction)
                                                  .add(3, compositeFeeAssocsAction)
                                                  .add(4, elementaryActionForComposite)
                                                  .complete(defaultMenu);
      compositeResultsTreeTable.getRightTable().setPopupMenu(popupMenu);
      compositeResultsTreeTable.getRightTable().setName("compositeResultsTreeTableContent");

      // create composite results toolbar
      JToolBar toolBar = compositeResultsTreeTable.getDefaultTreeToolBar();
      // Search over composite-level rows, driven by a search context on the new tree table's tree.
      JButton button = toolBar.add(GipsActionUtils.createSearchAction(
         periodsResultObjectType,
         new MoEqualFilter(periodsAnalysisTypeManager.getPortfolioField(), periodsAnalysisTypeManager.getCompositeField()),
         hierarchyManagerHandler.createSearchContext(compositeResultsTreeTable.getRightTable().getTree()),
         compositeResultsPanel
      ));
      button.setName("periodsCompositesSearchButton");
      toolBar.addSeparator();
      // Both precision buttons share the manager whose callback repaints the composite table.
      toolBar.add(new MorePrecisionAction(precisionFromPropertiesManager))
             .setName("periodsCompositesMorePrecisionButton");
      toolBar.add(lessPrecisionAction)
             .setName("periodsCompositesLessPrecisionButton");
      toolBar.addSeparator();
      toolBar.add(showPortfolioResultsMoAction);
      toolBar.add(openCompositeCharacteristicsFrameAction);
      toolBar.add(compositeCompositionFrameAction);
      toolBar.add(compositeFeeAssocsAction).setName("compositeCompositeFeeAssociationButton");
      toolBar.add(elementaryActionForComposite);
      toolBar.addSeparator();
      // Report button at the end of the toolbar.
      toolBar.add(createLaunchReportButton(periodsResultObjectType));
      return toolBar;
   }

   private JButton createLaunchReportButton(final ObjectType periodsResultObjectType) {
      // The button runs launchReporting on the selected row.
      final MoFunctor actionFunctor = this::launchReporting;
      // The button is enabled only for rows whose result id is not among the just-created results.
      final JMoButton.Functor updateFunctor = resultMo ->
         !createdGipsResultIds.contains(resultMo.get(periodsAnalysisTypeManager.getKeyField()));
      JMoButton reportBtn = new JMoButton(
         ATRResource.getString("button.Report") + "...",
         IconsResource.getImageIcon("reporter"),
         new ObjectType[]{periodsResultObjectType},
         compositeViewSelectionHandler,
         actionFunctor,
         updateFunctor
      );
      reportBtn.setName(this.getClass().getName() + "_reportBtn");
      return reportBtn;
   }

   private void launchReporting(final ManagedObject resultMo) {

      // Busy state is turned off in the finally block, so every return and any exception restores
      // it.
      GUIUtils.busyOn(this);
      try {
         // Offers only templates in the composite-results category.
         final Constraint templateConstraint = Constraints.equal(
            RepTemplateType.CATEGORY_ID, TTemplateCategoryType.MO_COMPOSITE_RESULTS.getId()
         );
         // The row's key field gives the composite result id, which is resolved in the shared
         // moSet for the composite id and dates.
         final ManagedObject gipsResultMo = moSet.findMo(
            KeyBuilder.createSingle(GipsCompositeResultType.INSTANCE, resultMo.get(periodsAnalysisTypeManager.getKeyField())));
         final List<TPromptTypeType.MoTPromptTypeType> supportedPrompts = getSupportedPrompts();
         // With a single date, the report spans the result's theoretical begin and end dates. Note
         // that the dialog takes the end date before the begin date.
         if (atOneDate) {
            final LaunchReportingDialog launchReportingDialog = new LaunchReportingDialog(
               gipsResultMo.get(GipsCompositeResultType.COMPOSITE_ID),
               null,
               gipsResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE),
               gipsResultMo.get(GipsCompositeResultType.THEORETICAL_BEGIN_DATE),
               null,
               templateConstraint,
               ReportDisplayFunctor.DEFAULT,
               this,
               moAccess,
               supportedPrompts
            );
            launchReportingDialog.setVisible(true);
            return;
         } else if (!dates.isEmpty()) {
            // Scans dates in ascending order. begin is the first date whose cell in this row has a
            // value, and end is the last such date. With dates D1 to D4 and values only at D2 and
            // D4, the range is D2 to D4. Dates with no value fall back to the first and last dates
            // shown.
            Date beginDate = null;
            Date endDate = null;
            for (Date date : dates) {
               final Object value = resultMo.get(periodsAnalysisTypeManager.getFieldForDate(date));
               if (value != null) {
                  if (beginDate == null) {
                     beginDate = date;
                  }
                  endDate = date;
               }
            }
            if (beginDate == null) {
               beginDate = dates.first();
            }
            if (endDate == null) {
               endDate = dates.last();
            }
            final LaunchReportingDialog launchReportingDialog = new LaunchReportingDialog(
               gipsResultMo.get(GipsCompositeResultType.COMPOSITE_ID),
               null,
               endDate,
               beginDate,
               null,
               templateConstraint,
               ReportDisplayFunctor.DEFAULT,
               this,
               moAccess,
               supportedPrompts
            );
            launchReportingDialog.setVisible(true);
            return;
         }
         // Reached only when not in single-date mode and the date set is empty.
         final LaunchReportingDialog launchReportingDialog = new LaunchReportingDialog(
            gipsResultMo.get(GipsCompositeResultType.COMPOSITE_ID),
            null,
            dates.last(),
            dates.first(),
            null,
            templateConstraint,
            ReportDisplayFunctor.DEFAULT,
            this,
            moAccess,
            supportedPrompts
         );
         launchReportingDialog.setVisible(true);
      } finally {
         GUIUtils.busyOff(this);
      }
   }

   private List<TPromptTypeType.MoTPromptTypeType> getSupportedPrompts() {
      // Fixed prompt list. Arrays.asList gives a list of fixed size.
      return Arrays.asList(
         TPromptTypeType.MO_FIRM,
         TPromptTypeType.MO_FIRM_NAME,
         TPromptTypeType.MO_COMPOSITE,
         TPromptTypeType.MO_COMPOSITE_NAME,
         TPromptTypeType.MO_PRODUCTION_DATE,
         TPromptTypeType.MO_BEGIN_DATE,
         TPromptTypeType.MO_LANGUAGE,
         TPromptTypeType.MO_PORTFOLIO,
         TPromptTypeType.MO_PORTFOLIO_NAME
      );
   }

   private MoOpenFrameAction createElementaryActionForComposite(final MoSelectionHandler localSelectionHandler) {
      // The provider is asked again each time, so it always uses the current selection, period ids
      // and dates.
      GipsActionUtils.GipsCompositeResultMoProvider compositeResultProvider =
         () -> {
            if (atOneDate) {
               return getResultForMaxPeriod(localSelectionHandler);
            } else {
               return getResultForLatestDate(localSelectionHandler);
            }
         };
      return createElementaryAction(localSelectionHandler, compositeResultProvider);
   }

   private ManagedObject getResultForMaxPeriod(final MoSelectionHandler localSelectionHandler) {
      // get the results for all the periods sorted by period in reverse order
      List<Integer> sortedPeriodIds = new ArrayList<>(periodIds);
      sortedPeriodIds.sort(new PeriodComparator(false, moSet.getAll(TFrequencyType.INSTANCE)));

      // iterate over the periods
      List<ManagedObject> resultMos = new ArrayList<>();
      // Tries the periods in sorted order and stops at the first one that has results for the
      // selected row. With no period ids, or no match at all, it returns null.
      for (Integer periodId : sortedPeriodIds) {
         resultMos = getResultMosOfMaxPeriod(localSelectionHandler, periodId);
         if (!resultMos.isEmpty()) {
            break;
         }
      }

      if (resultMos.isEmpty()) {
         return null;
      }
      // More than one match for one period is treated as an error and throws InvalidCodeException.
      if (resultMos.size() > 1) {
         throw new InvalidCodeException("Should have only one " + GipsCompositeResultType.INSTANCE.getName());
      }
      return resultMos.get(0);
   }

   private ManagedObject getResultForLatestDate(final MoSelectionHandler localSelectionHandler) {
      // get the dates in reverse order
      List<Date> reverseOrderedDates = new ArrayList<>(dates);
      Collections.reverse(reverseOrderedDates);

      // iterate over the dates
      List<ManagedObject> resultMos = new ArrayList<>();
      for (Date date : reverseOrderedDates) {
         resultMos = getResultMosOfDate(localSelectionHandler, date);
         if (!resultMos.isEmpty()) {
            break;
         }
      }

      if (resultMos.isEmpty()) {
         return null;
      }
      // More than one result for one date throws InvalidCodeException.
      if (resultMos.size() > 1) {
         throw new InvalidCodeException("Should have only one " + GipsCompositeResultType.INSTANCE.getName());
      }
      return resultMos.get(0);
   }

   private List<ManagedObject> getResultMosOfMaxPeriod(final MoSelectionHandler localSelectionHandler, final Integer maxPeriodId) {
      // Uses the given handler's last selected derived row, so the lookup follows whichever view
      // the action belongs to. No selection gives an empty list.
      final ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(periodsAnalysisTypeManager.getObjectType());
      if (lastSelectedMo == null) {
         return Collections.emptyList();
      }
      final Integer portfId = lastSelectedMo.get(periodsAnalysisTypeManager.getPortfolioField());
      final Integer compositeId = lastSelectedMo.get(periodsAnalysisTypeManager.getCompositeField());
      // Searches localMoSet, whose portfolio-level results are only those loaded for the composite
      // last selected in the portfolio view. A composite-level row matches on its own composite id
      // in both fields. Just-created results are excluded.
      return localMoSet.getAll(
         GipsCompositeResultType.INSTANCE,
         new AndFilter(
            new MoFilter[]{
               new MoFieldFilter(GipsCompositeResultType.PORTFOLIO_ID, portfId),
               new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, compositeId),
               new MoFieldFilter(GipsCompositeResultType.FREQUENCY_ID, maxPeriodId),
               new NotInMoFilter(GipsCompositeResultType.ID, createdGipsResultIds)
            }
         )
      );
   }

   private List<ManagedObject> getResultMosOfDate(final MoSelectionHandler localSelectionHandler, final Date date) {
      // Same lookup as getResultMosOfMaxPeriod, matching the result's theoretical end date to the
      // column date instead of its frequency.
      final ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(periodsAnalysisTypeManager.getObjectType());
      if (lastSelectedMo == null) {
         return Collections.emptyList();
      }
      final Integer portfId = lastSelectedMo.get(periodsAnalysisTypeManager.getPortfolioField());
      final Integer compositeId = lastSelectedMo.get(periodsAnalysisTypeManager.getCompositeField());
      return localMoSet.getAll(
         GipsCompositeResultType.INSTANCE,
         new AndFilter(
            new MoFilter[]{
               new MoFieldFilter(GipsCompositeResultType.PORTFOLIO_ID, portfId),
               new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, compositeId),
               new MoFieldFilter(GipsCompositeResultType.THEORETICAL_END_DATE, date),
               new NotInMoFilter(GipsCompositeResultType.ID, createdGipsResultIds)
            }
         )
      );
   }

   private MoOpenFrameAction createElementaryAction(final MoSelectionHandler localSelectionHandler,
      final GipsActionUtils.GipsCompositeResultMoProvider compositeResultProvider) {
      // The frame action reads the selection through this context, so it opens for whatever the
      // given handler has selected.
      MoPanelContext panelContext = MoPanelContextBuilder.init()
                                                         .withMoSelectionHandler(localSelectionHandler)
                                                         .withMoAccess(moAccess)
                                                         .getPanelContext();
      MoOpenFrameAction showElementaryAction =
         GipsActionUtils.createShowElementaryFrameAction(
            panelContext,
            GipsCompositeResultType.INSTANCE,
            compositeResultProvider, tableModelInstanceProvider,
            null,
            this
         );
      // Re-evaluates the action on each selection. It is disabled for no selection, for no
      // matching result, or for a just-created result. Because the provider is called here,
      // several matches throw InvalidCodeException from inside the listener.
      localSelectionHandler.addListener(
         periodsAnalysisTypeManager.getObjectType(),
         (MoSingleSelectionListener) mo -> {
            if (mo == null) {
               showElementaryAction.setEnabled(false);
               return;
            }
            final ManagedObject compositeResultMo = compositeResultProvider.getCompositeResultMo();
            if (compositeResultMo == null) {
               showElementaryAction.setEnabled(false);
               return;
            }
            final Long resultId = compositeResultMo.get(GipsCompositeResultType.ID);
            if (createdGipsResultIds.contains(resultId)) {
               showElementaryAction.setEnabled(false);
               return;
            }
            showElementaryAction.setEnabled(true);
         }
      );
      return showElementaryAction;
   }

   private static class IsLoadedIconConverter implements IconConverter {

      /**
       * Derived-row field holding the loaded state as an integer code.
       */
      private final IntegerField loadedField;

      private IsLoadedIconConverter(final IntegerField loadedField) {
         this.loadedField = loadedField;
      }

      @Override
      public ImageIcon toIcon(final ManagedObject resultMo) {
         // Maps the code to a LoadedType and returns its icon.
         return GipsPeriodsAnalysisTypeManager.LoadedType.valueOf(resultMo.get(loadedField)).getIcon();
      }

      @Override
      public MoStringifier getStringifier() {
         // The column's text and tooltip come from the same LoadedType, so icon and text always
         // agree.
         return (resultMo, moSet) -> GipsPeriodsAnalysisTypeManager.LoadedType.valueOf(resultMo.get(loadedField)).getToolTip();
      }
   }

   /**
    * Class managing the state of the TreeTable specifically for this panel
    */
   private static class PeriodsTreeKeyManager implements TreeKeyManager {

      // in our case we're only interested in the keys of the PeriodsResults ManagedObjectType
      // and we only store the keys of the different compositeIds
      private final List<Integer> expandedCompositeIds = new ArrayList<>();
      /**
       * Filled from addSelectedKeys. A selected portfolio row is stored as its composite id, so it
       * comes back as that composite's row.
       */
      private final List<Integer> selectedCompositeIds = new ArrayList<>();
      // only single root
      private Key rootKey;

      /**
       * The same localMoSet instance is read when the state is captured and again, after reset,
       * when it is applied. Recording composite ids instead of keys lets the state outlive the
       * rebuilt derived rows.
       */
      private final ReadOnlyMoSet moSet;
      private final GipsPeriodsAnalysisTypeManager gipsPeriodsAnalysisTypeManager;

      private PeriodsTreeKeyManager(final ReadOnlyMoSet moSet, final GipsPeriodsAnalysisTypeManager gipsPeriodsAnalysisTypeManager) {
         this.moSet = moSet;
         this.gipsPeriodsAnalysisTypeManager = gipsPeriodsAnalysisTypeManager;
      }

      @Override
      public void addKey(final Key resultMoKey) {
         // The hierarchy root key is kept as is. Any other expanded key is turned into its row's
         // composite id.
         if (resultMoKey.getObjectType().equals(HierarchyRootType.INSTANCE)) {
            this.rootKey = resultMoKey;
            return;
         }
         addResultCompositeId(resultMoKey, expandedCompositeIds);
      }

      @Override
      public List<Key> getExpandedKeys() {
         // Rebuilds keys against the current rows and appends the root key, so the root is
         // re-expanded too.
         List<Key> keys = buildKeys(expandedCompositeIds);
         keys.add(rootKey);
         return keys;
      }

      @Override
      public void addSelectedKeys(final Key[] resultMoKeys) {
         // Each selected key is stored as its row's composite id. Duplicates are kept and yield
         // duplicate keys on restore.
         for (Key resultMoKey : resultMoKeys) {
            addResultCompositeId(resultMoKey, selectedCompositeIds);
         }
      }

      @Override
      public Key[] getSelectedKeys() {
         final List<Key> keys = buildKeys(selectedCompositeIds);
         return keys.toArray(new Key[0]);
      }

      private void addResultCompositeId(final Key resultMoKey, final List<Integer> compositeIds) {
         // The key must resolve in moSet, which holds true when this is called before the rows are
         // replaced.
         final ManagedObject resultMo = moSet.findMo(resultMoKey);
         // add the compositeId
         compositeIds.add(resultMo.get(gipsPeriodsAnalysisTypeManager.getCompositeField()));
      }

      private List<Key> buildKeys(final List<Integer> compositeIds) {
         // For each stored composite id, finds the current derived rows for that composite, keeps
         // those whose composite and portfolio fields are equal, and takes the first key. Ids with
         // no such row are skipped: with ids 42 and 99 where 99 is no longer shown, one key is
         // returned.
         List<Key> keys = new ArrayList<>();
         for (Integer compositeId : compositeIds) {
            MoList resultMos =
               moSet.find(gipsPeriodsAnalysisTypeManager.getObjectType(), gipsPeriodsAnalysisTypeManager.getCompositeField(), compositeId);
            resultMos = MoUtils.filter(
               resultMos,
               new MoEqualFilter(gipsPeriodsAnalysisTypeManager.getCompositeField(), gipsPeriodsAnalysisTypeManager.getPortfolioField())
            );
            if (!resultMos.isEmpty()) {
               keys.add(resultMos.get(0).getKey());
            }
         }
         return keys;
      }
   }


}
