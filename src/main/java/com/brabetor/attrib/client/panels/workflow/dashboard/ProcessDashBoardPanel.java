/*
 * Builds a split-pane workflow dashboard: a date-filtered tree on the left and, on the right, a
 * table panel for the selected process, production date or execution. The constructor loads
 * reference data into a shared MoSet, then builds the tree and date selector, registers selection
 * listeners and does a first refresh. refreshTree re-queries templates, processes and executions
 * that match the active date range and rebuilds synthetic production-date nodes that group
 * executions by process and production date. Selection listeners swap the right-hand panel and
 * remember, per template type, which classification item was chosen in the previous dashboard.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.workflow.ProcessRenderer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCacheImpl;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

class ProcessDashBoardPanel extends AbstractJMoPanel {
  /**
   * Passed both to the panel context and to the tree builder, so the tree and the dashboards share
   * one read-only setting.
   */
  private final boolean isRightReadOnly;
  /**
   * Handed unchanged to every DashboardTablePanel created on selection.
   */
  private final CurrentDateProvider dateProvider;

  /**
   * Synthetic hierarchy root built in getProcessTreePanel; every template-type association created
   * by createAssociations points at it.
   */
  private ManagedObject rootMo;
  private JSplitPane mainSplit;
  /**
   * One static empty panel, shown on the right whenever a root, template type or template node is
   * selected.
   */
  private static final JPanel EMPTY_PANEL = new JPanel();
  /**
   * Dashboard currently shown on the right; commit delegates to it, and DashBordTypeListener reads
   * its classification before replacing it.
   */
  private DashboardTablePanel dashboardTablePanel;
  private JMoTree moTree;
  private HierarchyManager hierarchyManager;
  private JMoTreePanel treePanel;
  private final SecurityGroupCache securityGroupCache;
  /**
   * Template type of the dashboard being shown; set by each createDashBoardTablePanelFor... method
   * and used as the key when that dashboard's classification is saved.
   */
  private Integer currentTemplateTypeId;
  /**
   * Remembers the last classification item per template type, so reopening a dashboard of the same
   * type restores it instead of NO_CLASSIFICATION.
   */
  private final Map<Integer, EntityClassification> selectedClassificationItemByTemplateTypeId = new HashMap<>();
  /**
   * Created inside createLayout, so it is null until the layout has been built.
   */
  private DateSelectionPanel dateSelectionPanel;

  private final MoPanelContext moPanelContext;

  ProcessDashBoardPanel(MoAccess moAccess, boolean isRightReadOnly, CurrentDateProvider dateProvider) {
    this.isRightReadOnly = isRightReadOnly;
    this.dateProvider = dateProvider;
    // The reference data returned by loadData becomes the MoSet shared by the tree, the renderers
    // and every dashboard.
    this.moPanelContext = MoPanelContextBuilder.init(moAccess, loadData(moAccess))
            .withMoSelectionHandler(new MoSelectionHandler())
            .withReadOnly(isRightReadOnly)
            .getPanelContext();

    // Built before any listener is registered, because the dashboard factories query it on every
    // selection.
    this.securityGroupCache = SecurityGroupCacheImpl.initWithMoAccess(moAccess);
    // createLayout must run before refreshTree: it creates dateSelectionPanel, treePanel,
    // hierarchyManager and mainSplit, all of which refreshTree uses.
    createLayout();
    initListeners();
    // First load uses the default production-date filter, from one month ago to today.
    refreshTree(dateSelectionPanel.getFilterBy());
  }

  DateSelectionPanel getDateSelectionPanel() {
    return dateSelectionPanel;
  }

  /**
   * Routes tree selections by object type: root, template-type and template nodes blank the right
   * side, while process, production-date and execution nodes each build their own dashboard.
   */
  private void initListeners() {
    final MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
    selectionHandler.addListener(HierarchyRootType.INSTANCE, new RemoveRightPanel());
    selectionHandler.addListener(TProcessTemplateTypeType.INSTANCE, new RemoveRightPanel());
    selectionHandler.addListener(WFProcessTemplateType.INSTANCE, new RemoveRightPanel());
    selectionHandler.addListener(WFProcessType.INSTANCE, new DashBordTypeListener() {
      @Override
      public DashboardTablePanel getDashBoard(ManagedObject mo) {
        return createDashBoardTablePanelForProcess(mo);
      }
    });


    selectionHandler.addListener(ProductionDateExecType.INSTANCE, new DashBordTypeListener() {
      @Override
      public DashboardTablePanel getDashBoard(ManagedObject mo) {
        return createDashBoardTablePanelForProductionDate(mo);
      }
    });

    selectionHandler.addListener(WFProcessExecType.INSTANCE, new DashBordTypeListener() {
      @Override
      public DashboardTablePanel getDashBoard(ManagedObject mo) {
        return createDashBoardTablePanelForExecution(mo);
      }
    });
  }

  /**
   * Builds a dashboard covering all executions of one process that are loaded in the MoSet, so it
   * only sees executions inside the current date range. The process is marked restricted when the
   * security group cache does not associate its id with WFProcessType. The remembered
   * classification of its template type is reused, falling back to NO_CLASSIFICATION. The
   * process-level provider is displayed through the production-date layout.
   */
  private DashboardTablePanel createDashBoardTablePanelForProcess(ManagedObject processMo) {
    MoSet moSet = moPanelContext.getMoSet();
    Integer processId = processMo.get(WFProcessType.ID);
    MoList processExecsMos = moSet.find(WFProcessExecType.INSTANCE, WFProcessExecType.PROCESS_INSTANCE_ID, processId);
    ManagedObject wfTemplateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
    // Recorded before the dashboard is built, so the next selection saves this dashboard's
    // classification under this template type.
    currentTemplateTypeId = wfTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
    EntityClassification entityClassification = selectedClassificationItemByTemplateTypeId.get(currentTemplateTypeId);
    if (entityClassification == null) {
      entityClassification = EntityClassification.NO_CLASSIFICATION;
    }

    boolean isRestrictedProcess = !securityGroupCache.isAssociated(WFProcessType.INSTANCE, processId);

    DashboardInfosProvider dashboardInfosProvider = new DashboardInfosProviderForProcess(processMo,
                                                                                         processExecsMos,
                                                                                         moPanelContext.getMoAccess(),
                                                                                         currentTemplateTypeId,
                                                                                         this);
    return DashboardTablePanel.initForProductionDate(dashboardInfosProvider,
                                                     moPanelContext,
                                                     isRestrictedProcess,
                                                     dateProvider,
                                                     entityClassification);
  }

  /**
   * Loads the data that stays fixed for the panel's lifetime: template types and their Lg rows
   * from the cache, then, in one batch of queries, the segments whose segment type is the
   * portfolio classification, treatment definitions with their Lg rows, technical users, and the
   * Lg rows of those portfolio-classification segments only (the join on UD_SEGMENT_ID restricts
   * them). Workflow templates, processes and executions are not loaded here; refreshTree loads
   * them.
   */
  private MoSet loadData(MoAccess moAccess) {
    return MoSetBuilder.init(moAccess.getLocale())
                       .addAll(moAccess.getFromCache(
                    new ObjectType[] {
                            TProcessTemplateTypeType.INSTANCE,
                            TProcessTemplateTypeLgType.INSTANCE
                    }))
                       .addAll(moAccess.runQueries(
                    moAccess.startQuery(
                                    UdSegmentType.INSTANCE,
                                    Constraints.equal(
                                            UdSegmentType.SEGMENT_TYPE_ID,
                                            TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID))
                            .selectAll(),
                    moAccess.startQuery(TreatmentDefinitionType.INSTANCE)
                            .selectAll(),
                    moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE)
                            .selectAll(),
                    moAccess.startQuery(TechUserType.INSTANCE)
                            .selectAll(),
                    moAccess.startQuery(
                                    UdSegmentLgType.INSTANCE,
                                    Constraints.and(
                                            Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                                            Constraints.equal(
                                                    UdSegmentType.SEGMENT_TYPE_ID,
                                                    TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID)))
                            .selectAll()))
                       .getMoSet();
  }

  /**
   * The tree takes 250 pixels at first, and a resize weight of 0.3 gives the tree 30% of any extra
   * width, the dashboard the rest.
   */
  protected void createLayout() {
    setLayout(new BorderLayout());
    mainSplit = GUISplitPanelBuilder.initHorizontal()
                                    .setLeft(getProcessTreePanel())
                                    .setRight(createDashboardPanel())
                                    .setDividerLocation(250)
                                    .getSplitPane();
    mainSplit.setResizeWeight(0.3);
    add(mainSplit, BorderLayout.CENTER);
  }

  /**
   * Builds the left-hand side: a date selector toolbar above a tree panel. The hierarchy runs
   * root, then template type through association objects, then template, process, production-date
   * node and execution. An execution hangs under the production-date node whose process id and
   * production date both equal its own.
   */
  private JPanel getProcessTreePanel() {
    MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
    MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();

    final MoSet moSet = moPanelContext.getMoSet();
    // The root is labelled with the description name of WFProcessTemplateType and created with id
    // 1. Resetting the root type makes it the only root object in the set.
    rootMo = HierarchyRootType.createRoot(descriptionHandler.getName(WFProcessTemplateType.INSTANCE), 1);
    moSet.reset(
            new ObjectType[] { HierarchyRootType.INSTANCE },
            Collections.singletonList(rootMo));

    // Associations must exist before the hierarchy manager is built, since the top level below the
    // root is reached only through them.
    createAssociations();

    HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
    // A sorter is registered against a parent type and orders that parent's children. A process's
    // children, the production-date nodes, are ordered on PRODUCTION_DATE, and a production-date
    // node's children, the executions, on STARTING_DATE. Both use the false flag. The three upper
    // levels use the description-based default sorter.
    hierarchyManager = HierarchyManagerBuilder.init(moSet)
                                              .declareHierarchyAssocType(HierarchyRootType.ID, TProcessTemplateTypeType.ID)
                                              .declare(TProcessTemplateTypeType.ID, WFProcessTemplateType.TEMPLATE_TYPE_ID)
                                              .declare(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID)
                                              .declare(WFProcessType.ID, ProductionDateExecType.PROCESS_ID)
                                              .declare(new Field[] { ProductionDateExecType.PROCESS_ID, ProductionDateExecType.PRODUCTION_DATE },
                                                       new Field[] { WFProcessExecType.PROCESS_INSTANCE_ID, WFProcessExecType.PRODUCTION_DATE })
                                              .registerSorter(HierarchyRootType.INSTANCE, sorter)
                                              .registerSorter(TProcessTemplateTypeType.INSTANCE, sorter)
                                              .registerSorter(WFProcessTemplateType.INSTANCE, sorter)
                                              .registerSorter(WFProcessType.INSTANCE,
                                                              new HierarchyManagerBuilder.SimpleFieldSorter(ProductionDateExecType.PRODUCTION_DATE, false))
                                              .registerSorter(ProductionDateExecType.INSTANCE,
                                                              new HierarchyManagerBuilder.SimpleFieldSorter(WFProcessExecType.STARTING_DATE, false))
                                              .get(rootMo);
    DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);

    ProcessRenderer processRenderer = new ProcessRenderer(moSet);
    // One ProcessRenderer instance is shared by the root, template type, template, process and
    // execution types. Production-date nodes get no specific renderer and are labelled by the
    // stringifier below.
    treePanel = JMoTreeBuilder.init(defaultMoTreeModel,
                                    moSet,
                                    selectionHandler,
                                    descriptionHandler,
                                    isRightReadOnly)
                              .useObjectTypeRenderer(
                                   HierarchyRootType.INSTANCE,
                                   processRenderer)
                              .useObjectTypeRenderer(
                                   WFProcessTemplateType.INSTANCE,
                                   processRenderer)
                              .useObjectTypeRenderer(
                                   WFProcessType.INSTANCE,
                                   processRenderer)
                              .useObjectTypeRenderer(
                                   WFProcessExecType.INSTANCE,
                                   processRenderer)
                              .useObjectTypeRenderer(
                                   TProcessTemplateTypeType.INSTANCE,
                                   processRenderer)
                              .setSpecificLabelStringifier(ProductionDateExecType.INSTANCE, (mo, set) -> {
                                // A production-date node's label is its PRODUCTION_DATE alone,
                                // since its process is already shown by the parent node.
                                MoFieldStringifier productionDateStringifier = new MoFieldStringifier(
                                        ProductionDateExecType.PRODUCTION_DATE);
                                return productionDateStringifier.toString(mo, set);
                              })
                              .setSpecificLabelStringifier(WFProcessExecType.INSTANCE, (processExecMo, set) -> {
                                // Execution nodes are labelled by their starting date.
                                MoFieldStringifier startDateStringifier = new MoFieldStringifier(
                                        WFProcessExecType.STARTING_DATE);
                                return startDateStringifier.toString(processExecMo, set);
                              })
                              .getTreePanel();
    // The default toolbar is cleared first, so that the refresh button and separator come before
    // the default actions.
    treePanel.clearAllToolbar();

    JToolBar toolBar = treePanel.getTreeToolBar();
    treePanel.setName("treePanel");
    toolBar.add(createRefreshButton());
    toolBar.addSeparator();
    treePanel.addDefaultActions();
    moTree = treePanel.getTree();

    // Fires a full model change so the tree picks up the hierarchy built above.
    defaultMoTreeModel.allTreeChanged();

    JPanel jPanel = new JPanel(new BorderLayout());
    JToolBar dateToolBar = new JToolBar();
    dateToolBar.add(createDateSelection());
    jPanel.add(dateToolBar, BorderLayout.NORTH);
    jPanel.add(treePanel, BorderLayout.CENTER);
    return jPanel;
  }


  /**
   * Wires the date selector to this panel. Pressing Enter refreshes with the current filter.
   * Switching the filter captures the expanded and selected state before the reload, then resets
   * the hierarchy and restores that state, so the tree keeps its shape across the switch.
   */
  private JPanel createDateSelection() {
    dateSelectionPanel = new DateSelectionPanel(this::refreshTree, filterBy -> {
      JMoTreeState jMoTreeState = treePanel.getTree().getCurrentState();
      refreshTree(filterBy);
      hierarchyManager.reset();
      treePanel.revalidate();
      jMoTreeState.restore();
    });
    return dateSelectionPanel;
  }

  private JButton createRefreshButton() {
    final JButton refreshButton = new JButton();
    refreshButton.setIcon(IconsResource.getImageIcon("refresh.icon"));
    // Re-reads the filter at click time, since the user may have switched it since the button was
    // built.
    refreshButton.addActionListener(e -> refreshTree(dateSelectionPanel.getFilterBy()));
    refreshButton.setName("refreshBtn");
    return refreshButton;
  }

  /**
   * Reloads templates, Lg rows, processes and executions for the active date field and range. Each
   * query is joined down to WFProcessExecType and carries the same date constraint, so a template
   * or process appears only if at least one of its executions matches. Example: filter
   * PRODUCTION_DATE from the 1st to the 31st, where a process has runs on the 5th and on the
   * following 2nd; only the run on the 5th, its process, template and template Lg rows are loaded.
   */
  private void refreshTree(FilterBy filterBy) {
    MoAccess moAccess = moPanelContext.getMoAccess();
    MoSet moSet = moPanelContext.getMoSet();

    // With both dates null the constraint stays NULL_CONSTRAINT and every execution is loaded.
    // Both bounds are inclusive, so an execution dated exactly on a bound is kept.
    Constraint constraint = Constraint.NULL_CONSTRAINT;
    Date fromDate = dateSelectionPanel.getFromDate();
    if (fromDate != null) {
      // The constraint applies to whichever column the current filter names, PRODUCTION_DATE or
      // STARTING_DATE.
      constraint = Constraints.greaterThan(filterBy.getFilterDateField(), fromDate);
    }
    Date toDate = dateSelectionPanel.getToDate();
    if (toDate != null) {
      constraint = Constraints.and(constraint,
                                   Constraints.lesserThan(filterBy.getFilterDateField(), toDate));
    }

    List<ManagedObject> mosToRefresh = moAccess.runQueries(
            moAccess.startQuery(
                            WFProcessTemplateLgType.INSTANCE,
                            Constraints.and(
                                    Constraints.equal(WFProcessTemplateLgType.ID, WFProcessTemplateType.ID),
                                    Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
                                    Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
                                    constraint))
                    .selectAll(),
            moAccess.startQuery(WFProcessTemplateType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
                                        Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
                                        constraint))
                    .selectAll(),
            moAccess.startQuery(WFProcessType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
                                        constraint))
                    .selectAll(),
            moAccess.startQuery(WFProcessExecType.INSTANCE,
                                constraint)
                    .selectAll()
    );
    // Replaces only these four types in the shared set, leaving the reference data from loadData
    // untouched.
    moSet.reset(
            new ObjectType[] {
                    WFProcessTemplateLgType.INSTANCE,
                    WFProcessTemplateType.INSTANCE,
                    WFProcessType.INSTANCE,
                    WFProcessExecType.INSTANCE },
            mosToRefresh);

    // Production-date nodes are derived from the freshly loaded executions, so they must be
    // rebuilt after every reload.
    MoList allProductionDateMos = createProductionDateExecMos(moSet.getAll(WFProcessExecType.INSTANCE));
    moSet.reset(
            new ObjectType[] { ProductionDateExecType.INSTANCE },
            allProductionDateMos);

    // The previously selected execution may no longer be loaded, so its selection is dropped.
    moPanelContext.getSelectionHandler().clearSelection(WFProcessExecType.INSTANCE);
    mainSplit.repaint();

    // Associations are rebuilt before the hierarchy reset. The tree state is captured first and
    // restored after, which keeps expansions that still exist after the reload.
    createAssociations();
    JMoTreeState currentState = treePanel.getTree().getCurrentState();
    hierarchyManager.reset();
    if (currentState != null) {
      currentState.restore();
    }
    treePanel.updateUI();
  }

  /**
   * Turns executions into one synthetic ProductionDateExecType object per distinct process id and
   * production date pair. Sorting on both fields puts equal pairs next to each other, so comparing
   * with the previous row is enough to skip repeats. Example: executions (p1, d1), (p1, d1), (p1,
   * d2), (p2, d1) give three nodes: (p1, d1), (p1, d2) and (p2, d1). The list passed in is sorted
   * in place.
   */
  private MoList createProductionDateExecMos(MoList allProcessExecMos) {
    Comparator<ManagedObject> comparator = MoFieldsComparatorBuilder.init()
                                                                    .compareFields(WFProcessExecType.PROCESS_INSTANCE_ID)
                                                                    .compareFields(WFProcessExecType.PRODUCTION_DATE)
                                                                    .get();
    allProcessExecMos.sort(comparator);
    // Both start null, so an execution whose process id and production date are both null equals
    // this starting state and yields no node.
    Integer previousProcessId = null;
    Date previousProductionDate = null;
    MoList allProductionDateMos = new MoList();
    // Sorted input: one production date node per distinct (process, production date) pair
    for (ManagedObject processExecMo : allProcessExecMos) {
      Integer processId = processExecMo.get(WFProcessExecType.PROCESS_INSTANCE_ID);
      Date productionDate = processExecMo.get(WFProcessExecType.PRODUCTION_DATE);
      if (Utils.equals(previousProcessId, processId)
          && Utils.equals(previousProductionDate, productionDate)) {
        continue;
      }
      previousProcessId = processId;
      previousProductionDate = productionDate;
      ManagedObject productionDateMo = ManagedObjectBuilder.init(ProductionDateExecType.INSTANCE)
                                                           .set(ProductionDateExecType.PROCESS_ID, processId)
                                                           .set(ProductionDateExecType.PRODUCTION_DATE, previousProductionDate)
                                                           .getMo();
      allProductionDateMos.add(productionDateMo);
    }
    return allProductionDateMos;
  }

  /**
   * Links every template type except the one with id -1 to rootMo. Reset replaces all earlier
   * associations, so calling this again never creates duplicates.
   */
  private void createAssociations() {
    ArrayList<ManagedObject> moToAdd = new ArrayList<>();
    List<ManagedObject> rootProcessTemplateTypeMos = moPanelContext.getMoSet()
                                                                   .getAll(TProcessTemplateTypeType.INSTANCE, mo -> {
                                                                       Integer templateTypeId = mo.get(TProcessTemplateTypeType.ID);
                                                                       return !Integer.valueOf(-1).equals(templateTypeId);
                                                                   });
    for (ManagedObject rootProcessTemplateTypeMo : rootProcessTemplateTypeMos) {
      // Despite its name, this holds the template type id, which becomes the child of rootMo.
      Integer processId = rootProcessTemplateTypeMo.get(TProcessTemplateTypeType.ID);
      ManagedObject associationMo = HierarchyAssocType.createAssociation(processId, rootMo);
      moToAdd.add(associationMo);
    }

    moPanelContext.getMoSet().reset(
            new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE },
            moToAdd);
  }

  /**
   * Initial right-hand placeholder, replaced when the first node is selected.
   */
  private JComponent createDashboardPanel() {
    JPanel dashboardPanel = new JPanel();
    dashboardPanel.setLayout(new BorderLayout());
    return dashboardPanel;
  }

  /**
   * Always false: the panel never reports pending changes.
   */
  public boolean isModified() {
    return false;
  }

  /**
   * Applies changes to the shared MoSet, with the current dashboard's own commit run as the
   * callback of applyChanges.
   */
  public boolean commit() {
    return moPanelContext.getMoAccess().applyChanges(
            moPanelContext.getMoSet(), () -> dashboardTablePanel.commit());
  }

  /**
   * Builds the dashboard for a single execution. The process is reached through
   * PROCESS_INSTANCE_ID and the template type through the process's template. Restriction and
   * classification work as for a process. The provider receives the execution id and the process's
   * HAS_TO_BE_VALIDATED flag, where only Boolean.TRUE counts and null is treated as false.
   */
  private DashboardTablePanel createDashBoardTablePanelForExecution(ManagedObject processExecMo) {
    MoSet moSet = moPanelContext.getMoSet();
    ManagedObject processInstanceMo = MoLinkUtils.findTargetMo(
            processExecMo,
            WFProcessExecType.PROCESS_INSTANCE_ID,
            moSet);
    Integer processExecId = processExecMo.get(WFProcessExecType.ID);

    // Also updates the current template type, which may be null when the process's template is not
    // loaded.
    currentTemplateTypeId = getTemplateTypeId(processExecMo, moSet, WFProcessExecType.PROCESS_INSTANCE_ID);

    EntityClassification
            entityClassification =
            selectedClassificationItemByTemplateTypeId.get(currentTemplateTypeId);
    if (entityClassification == null) {
      entityClassification = EntityClassification.NO_CLASSIFICATION;
    }

    boolean isRestrictedProcess = !securityGroupCache.isAssociated(WFProcessType.INSTANCE,
                                                                   processInstanceMo.get(WFProcessType.ID));

    DashboardInfosProviderForExecution dashboardInfosProvider =
            new DashboardInfosProviderForExecution(
                    processExecId,
                    currentTemplateTypeId,
                    Boolean.TRUE.equals(processInstanceMo.get(WFProcessType.HAS_TO_BE_VALIDATED)),
                    moPanelContext.getMoAccess());
    return DashboardTablePanel.initForExecution(
            processExecId,
            dashboardInfosProvider,
            moPanelContext,
            isRestrictedProcess,
            dateProvider,
            entityClassification);
  }

  /**
   * Builds the dashboard for a synthetic production-date node. The process is found through
   * PROCESS_ID, and the process's TARGET_ENTITY_GROUP_ID is handed to the provider along with the
   * node itself. Restriction and classification follow the same rules as the other two factories.
   */
  private DashboardTablePanel createDashBoardTablePanelForProductionDate(ManagedObject productionDateMo) {
    MoSet moSet = moPanelContext.getMoSet();
    MoAccess moAccess = moPanelContext.getMoAccess();
    ManagedObject processInstanceMo =
            MoLinkUtils.findTargetMo(
                    productionDateMo,
                    ProductionDateExecType.PROCESS_ID,
                    moSet);

    currentTemplateTypeId = getTemplateTypeId(productionDateMo, moSet, ProductionDateExecType.PROCESS_ID);

    EntityClassification
            entityClassification =
            selectedClassificationItemByTemplateTypeId.get(currentTemplateTypeId);
    if (entityClassification == null) {
      entityClassification = EntityClassification.NO_CLASSIFICATION;
    }

    boolean isRestrictedProcess = !securityGroupCache.isAssociated(WFProcessType.INSTANCE,
                                                                   processInstanceMo.get(WFProcessType.ID));
    Integer targetGroupId = processInstanceMo.get(WFProcessType.TARGET_ENTITY_GROUP_ID);
    DashboardInfosProvider dashboardInfosProvider =
            new DashboardInfosProviderForProductionDate(
                    productionDateMo,
                    currentTemplateTypeId,
                    targetGroupId,
                    moAccess,
                    this);
    return DashboardTablePanel.initForProductionDate(
            dashboardInfosProvider,
            moPanelContext,
            isRestrictedProcess,
            dateProvider,
            entityClassification);
  }

  /**
   * Follows two links, from the given object to its process through linkField and from the process
   * to its template, and returns the template's TEMPLATE_TYPE_ID. It returns null when the
   * template is not found in the set.
   */
  private Integer getTemplateTypeId(ManagedObject processExecMo, MoSet moSet, LinkField linkField) {
    ManagedObject processMo = MoLinkUtils.findTargetMo(processExecMo, linkField, moSet);
    ManagedObject templateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
    if (templateMo == null) {
      return null;
    }
    return templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
  }

  /**
   * Opens the panel on one execution. A non-null execDate sets the execution-date range to that
   * date plus 60 seconds and switches to that filter, which already triggers a refresh. The tree
   * is then refreshed again, and the first loaded execution whose LAST_EXEC_ID equals execId is
   * expanded to and selected. If none matches, the tree is left unselected.
   */
  public void initialiseSelection(Long execId, Date execDate) {
    if (execDate != null) {
      dateSelectionPanel.setExecDate(execDate);
    }
    refreshTree(dateSelectionPanel.getFilterBy());

    MoList processExecMos = moPanelContext.getMoSet().getAll(
            WFProcessExecType.INSTANCE,
            new MoFieldFilter(WFProcessExecType.LAST_EXEC_ID, execId));
    ManagedObject processExecMo = processExecMos.getFirstOrNull();
    if (processExecMo != null) {
      moTree.expandAndSelect(processExecMo.getKey());
    }
  }

  /**
   * Picks which execution date column the range applies to. Each constant supplies the title label
   * text, the date field used in the query constraint and, through name(), the card key in
   * DateSelectionPanel.
   */
  public enum FilterBy {
    PRODUCTION_DATE(ATRResource.getString("workflow.filterBy.production"), WFProcessExecType.PRODUCTION_DATE),
    EXECUTION_DATE(ATRResource.getString("workflow.filterBy.starting"), WFProcessExecType.STARTING_DATE);

    private final String filterStatus;
    private final DateField filterDateField;

    FilterBy(String filterStatus, DateField filterDateField) {
      this.filterStatus = filterStatus;
      this.filterDateField = filterDateField;
    }

    public String getFilterStatus() {
      return filterStatus;
    }

    public DateField getFilterDateField() {
      return filterDateField;
    }
  }

  /**
   * Clears the right-hand side for nodes that have no dashboard. A null selection is ignored, so
   * deselecting leaves the current content in place.
   */
  private class RemoveRightPanel implements MoSingleSelectionListener {
    public void moSelected(ManagedObject mo) {
      if (mo == null) {
        return;
      }
      // The divider position is saved and put back because swapping the right component and
      // calling updateUI can move it.
      int dividerLocation = mainSplit.getDividerLocation();
      ((Container) mainSplit.getRightComponent()).removeAll();
      // Adding at JSplitPane.RIGHT replaces the existing right component.
      mainSplit.add(EMPTY_PANEL, JSplitPane.RIGHT);
      mainSplit.updateUI();
      mainSplit.setDividerLocation(dividerLocation);
    }
  }

  /**
   * Shared swap logic for the three dashboard-producing node types; subclasses only say how to
   * build the dashboard for the selected object.
   */
  private abstract class DashBordTypeListener implements MoSingleSelectionListener {
    @Override
    public void moSelected(ManagedObject mo) {
      int dividerLocation = mainSplit.getDividerLocation();
      ((Container) mainSplit.getRightComponent()).removeAll();

      // On deselection the old content is emptied but dashboardTablePanel is kept, so a later
      // commit still reaches it.
      if (mo == null) {
        mainSplit.revalidate();
        return;
      }

      // Before replacing the dashboard,
      // save the selected classification item of the current TProcessTemplateType.
      if (dashboardTablePanel != null && currentTemplateTypeId != null) {
        EntityClassification
                selectedClassificationItem =
                dashboardTablePanel.getSelectedClassificationItem();
        selectedClassificationItemByTemplateTypeId.put(currentTemplateTypeId, selectedClassificationItem);
      }

      dashboardTablePanel = getDashBoard(mo);
      mainSplit.add(dashboardTablePanel, JSplitPane.RIGHT);
      mainSplit.revalidate();
      mainSplit.setDividerLocation(dividerLocation);
    }

    public abstract DashboardTablePanel getDashBoard(ManagedObject mo);
  }

  /**
   * Date range selector with two cards, one per FilterBy: plain date combos for production date
   * and date-time components for execution date. selectedFromDateCombo and selectedToDateCombo
   * always point at the pair of the card on show, so getFromDate and getToDate follow the active
   * filter. Clicking the title label toggles the filter, and Enter in any field refreshes.
   */
  protected static class DateSelectionPanel extends JPanel {
    /**
     * Minimum size given to all four date fields.
     */
    static final Dimension DATE_COMBO_SIZE = new Dimension(123, 20);

    private GUIDateComboBox fromDateCombo;
    private GUIDateComboBox toDateCombo;
    private DateTimeComponent fromExecDateCombo;
    private DateTimeComponent toExecDateCombo;

    private DateComponent selectedFromDateCombo;
    private DateComponent selectedToDateCombo;
    /**
     * Starts on production date, matching the card shown and the combos selected in the
     * constructor.
     */
    private FilterBy filterBy = FilterBy.PRODUCTION_DATE;
    private final JPanel datePanel;
    private final CardLayout cardLayout;
    private JLabel label;
    private final RefreshByFilterFunctor refreshByFilterFunctor;
    private final SwitchFunctor switchFunctor;

    private DateSelectionPanel(RefreshByFilterFunctor refreshByFilterFunctor,
                               SwitchFunctor switchFunctor) {
      super(new BorderLayout());
      this.refreshByFilterFunctor = refreshByFilterFunctor;
      this.switchFunctor = switchFunctor;
      add(BorderLayout.NORTH, createTitleLabel());

      cardLayout = new CardLayout();
      datePanel = new JPanel(cardLayout);
      KeyAdapter refreshKeyListener = new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
          // Only Enter triggers a refresh, so typing a date does not reload on each keystroke.
          // filterBy is read when the key is typed, so the refresh follows later filter switches.
          if (e.getKeyChar() == '\n') {
            refreshByFilterFunctor.refresh(filterBy);
          }
        }
      };
      datePanel.add(FilterBy.PRODUCTION_DATE.name(), createProductionDatePanel(refreshKeyListener));
      datePanel.add(FilterBy.EXECUTION_DATE.name(), createExecutionDatePanel(refreshKeyListener));
      cardLayout.show(datePanel, filterBy.name());
      add(BorderLayout.CENTER, datePanel);
      // The active pair can only be chosen here, after both card builders have created the combos.
      selectedFromDateCombo = fromDateCombo;
      selectedToDateCombo = toDateCombo;
    }

    /**
     * Production-date range defaults to the last month. Example: today is the 15th, so the range
     * runs from the 15th of the previous month to the 15th, both at midnight.
     */
    private JPanel createProductionDatePanel(KeyAdapter refreshKeyListener) {
      Date today = DateUtils.removeTimeFromDate(new Date());
      fromDateCombo = new GUIDateComboBox();
      fromDateCombo.setDate(DateUtils.removeMonthsFromDate(today, 1));
      fromDateCombo.setName("fromDate");
      fromDateCombo.addKeyListener(refreshKeyListener);
      fromDateCombo.setMinimumSize(DATE_COMBO_SIZE);

      toDateCombo = new GUIDateComboBox();
      toDateCombo.setDate(today);
      toDateCombo.setName("toDate");
      toDateCombo.addKeyListener(refreshKeyListener);
      toDateCombo.setMinimumSize(DATE_COMBO_SIZE);
      return GUIGridPanelBuilder.init()
                                .add(ATRResource.getString("From"), fromDateCombo)
                                .newRow()
                                .add(ATRResource.getString("To"), toDateCombo)
                                .getFilledPanel();
    }

    /**
     * Execution-date range defaults to the whole of today, from midnight to DateUtils.getEndOfDay
     * of today.
     */
    private JPanel createExecutionDatePanel(KeyAdapter refreshKeyListener) {
      Date today = DateUtils.removeTimeFromDate(new Date());
      fromExecDateCombo = new DateTimeComponent();
      fromExecDateCombo.setDate(today);
      fromExecDateCombo.setName("fromExecutionDate");
      fromExecDateCombo.addKeyListener(refreshKeyListener);
      fromExecDateCombo.setMinimumSize(DATE_COMBO_SIZE);

      toExecDateCombo = new DateTimeComponent();
      Date endOfDay = DateUtils.getEndOfDay(today);
      toExecDateCombo.setDate(endOfDay);
      toExecDateCombo.setName("toExecutionDate");
      toExecDateCombo.addKeyListener(refreshKeyListener);
      toExecDateCombo.setMinimumSize(DATE_COMBO_SIZE);
      return GUIGridPanelBuilder.init()
                                .add(ATRResource.getString("From"), fromExecDateCombo)
                                .newRow()
                                .add(ATRResource.getString("To"), toExecDateCombo)
                                .getFilledPanel();
    }

    FilterBy getFilterBy() {
      return filterBy;
    }

    /**
     * The label doubles as the filter toggle: a click anywhere on it calls switchFilter, and its
     * text always shows the active filter's status string.
     */
    private JLabel createTitleLabel() {
      label = new JLabel(filterBy.getFilterStatus());
      label.setName("switchFilterLabel");
      label.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          switchFilter();
        }
      });
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      return label;
    }

    public Date getFromDate() {
      return selectedFromDateCombo.getDate();
    }

    public Date getToDate() {
      return selectedToDateCombo.getDate();
    }

    /**
     * Sets the execution-date range to a one-minute window starting at fromDate, then makes sure
     * exactly one refresh uses it. From production-date mode, switchFilter changes mode and its
     * switch functor refreshes. Already in execution-date mode, the refresh functor is called
     * directly. Example: 10:00:00 gives a range of 10:00:00 to 10:01:00.
     */
    void setExecDate(Date fromDate) {
      fromExecDateCombo.setDate(fromDate);
      toExecDateCombo.setDate(DateUtils.addSeconds(fromDate, 60));
      switch (filterBy) {
        case PRODUCTION_DATE:
          switchFilter();
          break;
        case EXECUTION_DATE:
          refreshByFilterFunctor.refresh(filterBy);
          break;
      }
    }

    /**
     * Toggles between the two filters. filterBy and the active combos are updated before
     * switchFunctor runs, so the refresh it triggers already reads the new filter and the new
     * card's dates.
     */
    private void switchFilter() {
      switch (filterBy) {
        case PRODUCTION_DATE:
          filterBy = FilterBy.EXECUTION_DATE;
          selectedFromDateCombo = fromExecDateCombo;
          selectedToDateCombo = toExecDateCombo;
          break;
        case EXECUTION_DATE:
          filterBy = FilterBy.PRODUCTION_DATE;
          selectedFromDateCombo = fromDateCombo;
          selectedToDateCombo = toDateCombo;
          break;
      }
      cardLayout.show(datePanel, filterBy.name());
      switchFunctor.switchFilter(filterBy);
      label.setText(filterBy.getFilterStatus());
    }

    /**
     * Called to reload with the given filter, when Enter is pressed or an execution date is set
     * while already filtering by execution date.
     */
    interface RefreshByFilterFunctor {
      void refresh(FilterBy filterBy);
    }

    /**
     * Called after the filter has been toggled. The outer panel uses it to reload the tree while
     * keeping the tree's expanded and selected state.
     */
    interface SwitchFunctor {
      void switchFilter(FilterBy filterBy);
    }
  }
}
