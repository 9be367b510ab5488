/*
 * Runs a Swing split view for maintaining workflow process templates and their processes. The left
 * side is a tree ordered root, template type, template, process; the right side shows an edition
 * panel for the selected template or process. The constructor loads one shared MoSet, then builds
 * the layout, listeners and a commit-time task check, and that order matters: the tree step
 * creates the button builders and tree that the listener step uses. Tree selections reach the
 * display methods through the shared MoSelectionHandler, which swap the right-hand component and
 * rebuild the popup menu. On commit, the template panel is committed first, the status checks run,
 * and changes are applied to the MoSet only if no check reported a message.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.PanelCloseableUtil;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.workflow.ProcessRenderer;
import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.hierarchy.CollatorSorter;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.TPromptTypeLgType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TMailDeliveryModeType;
import com.brabetor.metamodel.typology.internaltypology.TMessageLevelType;
import com.brabetor.metamodel.typology.internaltypology.TTaskRetryLevelType;
import com.brabetor.metamodel.workflow.TProcessEntityAssociationTypeType;
import com.brabetor.metamodel.workflow.TProcessExecStatusLgType;
import com.brabetor.metamodel.workflow.TProcessExecStatusType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeLgType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.metamodel.workflow.deadlines.WFDeadlineTypeLgType;
import com.brabetor.metamodel.workflow.deadlines.WFDeadlineTypeType;
import com.brabetor.metamodel.workflow.group.WorkflowGroupType;
import com.brabetor.metamodel.workflow.group.WorkflowUserType;
import com.brabetor.metamodel.workflow.priorities.WFPriorityTypeLgType;
import com.brabetor.metamodel.workflow.priorities.WFPriorityTypeType;
import com.brabetor.metamodel.workflow.roles.WFRoleTypeLgType;
import com.brabetor.metamodel.workflow.roles.WFRoleTypeType;
import com.brabetor.model.constraints.SecurityGroupAdditionalConstraint;
import com.brabetor.treatments.repository.attrib.TElementaryResultsSaveType;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ProcessManagementPanel extends AbstractJMoPanel {

   /**
    * Placeholder shown on the right when the selected node has no edition panel.
    * removeRightComponents calls removeAll on whatever sits on the right, so any children added to
    * this panel would be cleared.
    */
   private final JPanel EMPTY_PANEL = new JPanel();
   /**
    * Types loaded in full by loadMainData, one selectAll query each. WFProcessType is not in this
    * list because processes are loaded separately under security-group constraints.
    */
   private static final ObjectType[] OBJECT_TYPE_TO_LOAD = { WFProcessTemplateType.INSTANCE,
         WFProcessTemplateLgType.INSTANCE, WFPhaseType.INSTANCE,
         WFPhaseLgType.INSTANCE, WFTaskType.INSTANCE, WFTaskLgType.INSTANCE,
         WFTaskAcceptanceLinkType.INSTANCE, WFRoleTypeType.INSTANCE,
         WFRoleTypeLgType.INSTANCE, WFDeadlineTypeType.INSTANCE,
         WFDeadlineTypeLgType.INSTANCE, WFPriorityTypeType.INSTANCE,
         WFPriorityTypeLgType.INSTANCE, TreatmentDefinitionType.INSTANCE,
         TreatmentDefinitionLgType.INSTANCE, RepGenerationType.INSTANCE,
         PortfolioLotType.INSTANCE, BenchmarkLotType.INSTANCE,
         IndexLotType.INSTANCE, CompositeLotType.INSTANCE,
         WorkflowGroupType.INSTANCE, PeriodLotType.INSTANCE,
         PeriodSettingType.INSTANCE };

   /**
    * When true, every edition panel is opened read-only; the flag is also passed to the tree
    * builder and the panel context.
    */
   private final boolean isRightReadOnly;
   private final MoAccess moAccess;
   private final MoDescriptionHandler descriptionHandler;
   /**
    * Shared by the tree, the panel context and the listeners, so tree selections are routed
    * through it to the display methods.
    */
   private final MoSelectionHandler selectionHandler;

   /**
    * Left side holds the tree panel; right side holds EMPTY_PANEL, a template edition panel or a
    * process edition panel.
    */
   private JSplitPane mainSplit;

   /**
    * Single working set holding the loaded data plus the synthetic root and association MOs built
    * for the tree; isModified, commit and the checks all read it.
    */
   private MoSet moSet;
   private ManagedObject rootMo;
   private DefaultHierarchyManager hierarchyManager;
   private JMoTree moTree;
   /**
    * Checks WFProcessType and WFTaskType MOs; it is refreshed at the start of every commit and is
    * assigned only at the end of the constructor.
    */
   private MoSetStatusHandler moSetStatusHandler;

   /**
    * Flushed and dropped whenever the right side is replaced or emptied.
    */
   private ProcessEditionPanel processEditionPanel;
   /**
    * Never reset to null when another node is selected, so isModified and commit keep consulting
    * the last template panel created.
    */
   private ProcessTemplateEditionPanel processTemplatePanel;

   private JCheckBox showActiveCheckBox;
   private DeleteProcessButtonBuilder deleteProcessButtonBuilder;
   private AddProcessButtonBuilder addProcessButtonBuilder;

   /**
    * The call order is required: loadData fills moSet; createLayout builds the tree, resets the
    * root and association MOs and creates the button builders; addListeners needs mainSplit, moSet
    * and deleteProcessButtonBuilder; the check is registered last.
    */
   public ProcessManagementPanel(MoAccess moAccess, boolean isRightReadOnly) {

      this.isRightReadOnly = isRightReadOnly;
      this.moAccess = moAccess;
      this.descriptionHandler = moAccess.getDescriptionHandler();
      this.selectionHandler = new MoSelectionHandler();

      loadData();
      createLayout();
      addListeners();
      addProcessCodeCheck();

   }

   /**
    * Registers TasksCheck so that each task's provider-specific validation runs on commit.
    */
   private void addProcessCodeCheck() {

      moSetStatusHandler = new MoSetStatusHandler(moSet,
                                                  new ObjectType[] {
                                                        WFProcessType.INSTANCE,
                                                        WFTaskType.INSTANCE }, true, descriptionHandler);
      moSetStatusHandler.addCheck(new TasksCheck(moSet));
   }

   protected void createLayout() {

      // EMPTY_PANEL belongs to this instance, so each panel's split has its own empty right side.
      EMPTY_PANEL.setMinimumSize(new Dimension(480, 200));
      EMPTY_PANEL.setPreferredSize(new Dimension(480, 200));
      // Puts the divider at 320 pixels. getProcessTreePanel also fills rootMo, hierarchyManager,
      // moTree and both button builders as side effects, so it must run before addListeners.
      mainSplit = GUISplitPanelBuilder.initHorizontal()
                                      .setLeft(getProcessTreePanel())
                                      .setRight(EMPTY_PANEL)
                                      .setDividerLocation(320)
                                      .getSplitPane();
      setLayout(new BorderLayout());
      add(mainSplit, BorderLayout.CENTER);
   }

   /**
    * Builds moSet in the user's locale from three sources: cached typology tables, the built-in
    * initial MOs of several internal typologies, and the workflow data returned by loadMainData.
    * Any previous set is replaced.
    */
   @Override
   protected void loadData() {

      moSet = MoSetBuilder.init(moAccess.getLocale())
                          .addAll(moAccess.getFromCache(TProcessExecStatusType.INSTANCE,
                                                        TProcessExecStatusLgType.INSTANCE,
                                                        TProcessTemplateTypeType.INSTANCE,
                                                        TProcessTemplateTypeLgType.INSTANCE,
                                                        TFrequencyType.INSTANCE,
                                                        TFrequencyLgType.INSTANCE,

                                                        TechModuleLangType.INSTANCE,
                                                        TLanguageType.INSTANCE,
                                                        TLanguageLgType.INSTANCE,

                                                        TEntityTypeType.INSTANCE,
                                                        TEntityTypeLgType.INSTANCE,
                                                        TPromptTypeType.INSTANCE,
                                                        TPromptTypeLgType.INSTANCE,
                                                        TTaskNoteTypeType.INSTANCE,
                                                        TTaskNoteTypeLgType.INSTANCE,
                                                        TStatusType.INSTANCE,
                                                        TPortfConfigType.INSTANCE,
                                                        TPortfConfigLgType.INSTANCE,
                                                        TTypogenTypeType.INSTANCE,
                                                        TTypogenTypeLgType.INSTANCE,
                                                        TTypogenValueType.INSTANCE,
                                                        TTypogenValueLgType.INSTANCE))
                          .addAll(TElementaryResultsSaveType.INSTANCE.getInitialMos())
                          .addAll(TProcessEntityAssociationTypeType.INSTANCE.getInitialMos())
                          .addAll(TGipsReturnTypeType.INSTANCE.getInitialMos())
                          .addAll(TMailDeliveryModeType.INSTANCE.getInitialMos())
                          .addAll(TTaskRetryLevelType.INSTANCE.getInitialMos())
                          .addAll(TMessageLevelType.INSTANCE.getInitialMos())
                          .addAll(loadMainData())
                          .getMoSet();
   }

   /**
    * Because && binds tighter than ||, this reads as (panel exists and is modified) or moSet has
    * changes; a missing template panel therefore only defers to moSet.
    */
   public boolean isModified() {

      return processTemplatePanel != null && processTemplatePanel.isModified() || moSet.containsChanges();
   }

   /**
    * Returns false without saving when checks report messages. The dialog is non-modal, so the
    * user can keep editing while it is open.
    */
   public boolean commit() {

      if (processTemplatePanel != null) {
         // Committed before the checks run so that the template panel's pending edits are in moSet
         // when they are validated.
         processTemplatePanel.commit();
      }

      moSetStatusHandler.refresh();
      if (moSetStatusHandler.hasMessages()) {
         JMoStatusTableDialog.init(moSet,
                                   moSetStatusHandler.getReportMessages(),
                                   moAccess.getDescriptionHandler(),
                                   this)
                             .withTitle(ATRResource.getString("workflow.process.check"))
                             .setModal(false)
                             .get()
                             .showDialog();
         return false;
      }

      // Result of the save is returned to the caller, with the default audit comment functor
      // supplying the audit comment.
      return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
   }

   /**
    * Package-private accessor to the tree built in getProcessTreePanel; it is null until
    * createLayout has run.
    */
   JMoTree getMoTree() {

      return moTree;
   }

   private void addListeners() {

      // Handles the root and template-type nodes, which have no edition panel. A null selection is
      // ignored, so the right side stays as it was.
      MoSingleSelectionListener selectionListener = mo -> {
         if (mo == null) {
            return;
         }
         createPopupMenu(mo);
         removeRightComponents();
         // Adding at JSplitPane.RIGHT replaces the current right component with the placeholder.
         mainSplit.add(EMPTY_PANEL, JSplitPane.RIGHT);
         mainSplit.updateUI();
         // Adding a template is offered at this level, while nothing is offered for deletion.
         updateTooltips(WFProcessTemplateType.INSTANCE, null);
      };
      selectionHandler.addListener(HierarchyRootType.INSTANCE,
                                   selectionListener);
      selectionHandler.addListener(TProcessTemplateTypeType.INSTANCE,
                                   selectionListener);
      // Template and process selections are deferred with invokeLater, so the panel swap runs on
      // the event thread after the current selection event has finished.
      selectionHandler.addListener(WFProcessTemplateType.INSTANCE,
                                   (MoSingleSelectionListener) processTemplateMo -> SwingUtilities.invokeLater(() -> displayProcessTemplateEditionPanel(processTemplateMo)));
      selectionHandler.addListener(WFProcessType.INSTANCE,
                                   (MoSingleSelectionListener) processMo -> SwingUtilities.invokeLater(() -> displayProcessEditionPanel(processMo)));

      // Template, template-language and process updates all just redraw the tree, so renamed or
      // changed nodes show their new labels.
      moSet.addUpdateChangeListener(WFProcessTemplateType.INSTANCE,
                                    new UpdateTreeListener());
      moSet.addUpdateChangeListener(WFProcessTemplateLgType.INSTANCE,
                                    new UpdateGlobalTreeListener());
      moSet.addUpdateChangeListener(WFProcessType.INSTANCE,
                                    new UpdateTreeListener());
      // Relies on deleteProcessButtonBuilder, which is created inside getProcessTreePanel.
      deleteProcessButtonBuilder.addDeletionChangeListeners();

   }

   private void displayProcessTemplateEditionPanel(ManagedObject processTemplateMo) {

      // Divider position is read before the swap and restored afterwards, so the user's split
      // survives the change of right-hand panel.
      int dividerLocation = mainSplit.getDividerLocation();
      if (processTemplateMo == null) {
         displayEmptyPanel(dividerLocation);
         return;
      }
      createPopupMenu(processTemplateMo);
      removeRightComponents();
      // Any open process panel is flushed too, even though a template panel is about to be shown.
      removeProcessEditionPanel();
      // Read-only when the user lacks write rights or the template is not active.
      processTemplatePanel = new ProcessTemplateEditionPanel(processTemplateMo,
                                                             moSet,
                                                             moAccess,
                                                             isRightReadOnly || !processTemplateMo.get(WFProcessTemplateType.IS_ACTIVE));
      mainSplit.add(processTemplatePanel, JSplitPane.RIGHT);
      mainSplit.revalidate();
      mainSplit.setDividerLocation(dividerLocation);
      // A process can now be added under this template, and the template's own type is offered for
      // deletion.
      updateTooltips(WFProcessType.INSTANCE, processTemplateMo.getObjectType());
   }

   private void removeRightComponents() {

      // Sub-components are closed before they are detached, so they can release resources. This
      // acts on whatever is currently on the right, including EMPTY_PANEL.
      PanelCloseableUtil.closeSubComponents((Container)mainSplit.getRightComponent());
      ((Container)mainSplit.getRightComponent()).removeAll();
   }

   /**
    * No-op when no process panel is open; otherwise the panel is flushed before the reference is
    * dropped.
    */
   private void removeProcessEditionPanel() {

      if (processEditionPanel != null) {
         processEditionPanel.flush();
         processEditionPanel = null;
      }
   }

   private void displayProcessEditionPanel(ManagedObject processMo) {

      int dividerLocation = mainSplit.getDividerLocation();
      // Marks the split invalid up front; revalidate below lays it out again once the new panel
      // has been added.
      mainSplit.invalidate();

      if (processMo == null) {
         displayEmptyPanel(dividerLocation);
         return;
      }
      createPopupMenu(processMo);
      removeRightComponents();
      removeProcessEditionPanel();

      // The template is looked up in moSet through the process's TEMPLATE_ID.
      ManagedObject templateMo = MoLinkUtils.findTargetMo(processMo,
                                                          WFProcessType.TEMPLATE_ID,
                                                          moSet);
      boolean isDeactivated = false;
      // A missing template is not treated as deactivated, so the process stays editable unless the
      // user lacks write rights.
      if (templateMo != null
          && !templateMo.get(WFProcessTemplateType.IS_ACTIVE)) {
         isDeactivated = true;
      }
      processEditionPanel = new ProcessEditionPanel(processMo,
                                                    templateMo,
                                                    moSet,
                                                    moAccess,
                                                    isRightReadOnly
                                                          || isDeactivated);
      mainSplit.add(processEditionPanel, JSplitPane.RIGHT);
      mainSplit.revalidate();
      mainSplit.setDividerLocation(dividerLocation);
      // Nothing is offered for adding under a process; only the process type is offered for
      // deletion.
      updateTooltips(null, processMo.getObjectType());
   }

   /**
    * Empties the current right component rather than putting EMPTY_PANEL back. The divider is
    * restored before revalidation.
    */
   private void displayEmptyPanel(int dividerLocation) {

      removeRightComponents();
      removeProcessEditionPanel();
      mainSplit.setDividerLocation(dividerLocation);
      mainSplit.revalidate();
   }

   /**
    * All queries are collected first and then run in a single runQueries call, whose returned MOs
    * go into moSet.
    */
   private List<ManagedObject> loadMainData() {

      List<MoQuery> queries = new ArrayList<>();
      for (ObjectType objectType : OBJECT_TYPE_TO_LOAD) {
         queries.add(moAccess.startQuery(objectType)
                             .selectAll());
      }
      // One process query is added per security-group constraint; if no constraint is returned, no
      // processes are loaded.
      for (Constraint constraint : SecurityGroupAdditionalConstraint.getConstraints(moAccess,
                                                                                    WFProcessType.INSTANCE,
                                                                                    WorkflowUserType.INSTANCE)) {
         queries.add(moAccess.startQuery(WFProcessType.INSTANCE, constraint)
                             .selectAll());
      }

      // Field-to-field constraint: loads the task parameters whose ID matches some task's
      // TASK_PARAM_ID.
      queries.add(moAccess.startQuery(WFTaskParamType.INSTANCE,
                                      Constraints.equal(WFTaskParamType.ID,
                                                        WFTaskType.TASK_PARAM_ID))
                          .selectAll());

      // Loads the prompts attached to those same task parameter IDs.
      queries.add(moAccess.startQuery(WFTaskPromptType.INSTANCE,
                                      Constraints.equal(WFTaskPromptType.TASK_PARAM_ID,
                                                        WFTaskType.TASK_PARAM_ID))
                          .selectAll());

      // Only individual users are loaded; group entries are excluded.
      queries.add(moAccess.startQuery(TechUserType.INSTANCE,
                                      Constraints.equal(TechUserType.IS_GROUP,
                                                        false))
                          .selectAll());
      // Only the ID, code and name of the asset allocation report settings are selected, not whole
      // rows.
      queries.add(moAccess.startQuery(AssetAllocationReportComponentSettingType.INSTANCE)
                          .select(AssetAllocationReportComponentSettingType.ID)
                          .select(AssetAllocationReportComponentSettingType.CODE)
                          .select(AssetAllocationReportComponentSettingType.NAME));
      return moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
   }

   private JPanel getProcessTreePanel() {

      // The synthetic root node is labelled with the description name of the template type.
      rootMo = HierarchyRootType.createRoot(descriptionHandler.getName(WFProcessTemplateType.INSTANCE),
                                            1);
      // reset replaces any existing HierarchyRootType MOs in moSet with this single root.
      moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE },
                  Collections.singletonList(rootMo));

      createAssociations();

      // Levels are declared as root to template type (via association MOs), template type to
      // template (TEMPLATE_TYPE_ID) and template to process (TEMPLATE_ID). Each sorter orders a
      // node's children by name with a collator.
      hierarchyManager = HierarchyManagerBuilder.init(moSet)
                                                .declareHierarchyAssocType(HierarchyRootType.ID,
                                                                           TProcessTemplateTypeType.ID)
                                                .declare(TProcessTemplateTypeType.ID,
                                                         WFProcessTemplateType.TEMPLATE_TYPE_ID)
                                                .declare(WFProcessTemplateType.ID,
                                                         WFProcessType.TEMPLATE_ID)
                                                .registerSorter(HierarchyRootType.INSTANCE,
                                                                new CollatorSorter(TProcessTemplateTypeType.EXT_NAME,
                                                                                   true))
                                                .registerSorter(TProcessTemplateTypeType.INSTANCE,
                                                                new CollatorSorter(WFProcessTemplateType.NAME,
                                                                                   true))
                                                .registerSorter(WFProcessTemplateType.INSTANCE,
                                                                new CollatorSorter(WFProcessType.NAME,
                                                                                   true))
                                                .registerSorter(WFProcessType.INSTANCE,
                                                                new CollatorSorter(WFProcessType.NAME,
                                                                                   true))
                                                .getReadWrite(rootMo);
      HierarchyManager.Node root = hierarchyManager.getRoot();
      // Children are sorted once here; later reordering is left to the hierarchy manager.
      root.sortChildren();

      DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
      ProcessRenderer processRenderer = new ProcessRenderer(moSet);

      JMoTreePanel treePanel = JMoTreeBuilder.init(defaultMoTreeModel,
                                                   moSet,
                                                   selectionHandler,
                                                   descriptionHandler,
                                                   isRightReadOnly)
                                             .useObjectTypeRenderer(HierarchyRootType.INSTANCE,
                                                                    processRenderer)
                                             .useObjectTypeRenderer(WFProcessTemplateType.INSTANCE,
                                                                    processRenderer)
                                             .useObjectTypeRenderer(WFProcessType.INSTANCE,
                                                                    processRenderer)
                                             .useObjectTypeRenderer(TProcessTemplateTypeType.INSTANCE,
                                                                    processRenderer)
                                             .getTreePanel();
      treePanel.setName("treePanel");
      moTree = treePanel.getTree();
      showActiveCheckBox = createShowActiveCheckBox();
      // While the checkbox is ticked, templates are shown only if IS_ACTIVE is set; the expression
      // reduces to "not ticked, or active". All other node types always pass.
      treePanel.setMoFilter(mo -> {
         if (WFProcessTemplateType.INSTANCE.equals(mo.getObjectType())) {
            return (!showActiveCheckBox.isSelected())
                   || showActiveCheckBox.isSelected()
                   && mo.get(WFProcessTemplateType.IS_ACTIVE);
         }
         return true;
      });

      MoPanelContext panelContext = MoPanelContextBuilder.createFullPanelContext(moAccess,
                                                                                 moSet,
                                                                                 selectionHandler,
                                                                                 descriptionHandler,
                                                                                 isRightReadOnly);
      deleteProcessButtonBuilder = new DeleteProcessButtonBuilder(panelContext,
                                                  hierarchyManager,
                                                  defaultMoTreeModel,
                                                  this);

      addProcessButtonBuilder = new AddProcessButtonBuilder(panelContext,
                                            hierarchyManager,
                                            defaultMoTreeModel,
                                            this);
      // Fires a full model refresh after the builders exist, so the tree reflects the hierarchy
      // built above.
      defaultMoTreeModel.allTreeChanged();

      treePanel.addButton(addProcessButtonBuilder.create());
      treePanel.addButton(deleteProcessButtonBuilder.create());
      // The release button gets the panel context and this panel, but no hierarchy or tree model.
      treePanel.addButton(new NewProcessReleaseButtonBuilder(panelContext, this).create());
      treePanel.addSeparator();
      // Search runs over the templates and processes in the hierarchy.
      treePanel.addSearchAction(treePanel.getTree(),
                                hierarchyManager,
                                moSet,
                                WFProcessTemplateType.INSTANCE,
                                WFProcessType.INSTANCE);
      treePanel.addButton(showActiveCheckBox, 8);
      return treePanel;
   }

   /**
    * Starts ticked, so only active templates are visible at first. Unticking only refreshes the
    * tree.
    */
   private JCheckBox createShowActiveCheckBox() {

      JCheckBox checkBox = new JCheckBox(ATRResource.getString("show.active.workflows"),
                                         true);
      checkBox.addActionListener(e -> {
         moTree.refreshHierarchy();
         if (checkBox.isSelected()) {
            // An inactive template that was selected is now hidden, so its selection is cleared in
            // both the handler and the tree, and the method stops there.
            ManagedObject selectedTemplateMo = selectionHandler.getLastSelectedMo(WFProcessTemplateType.INSTANCE);
            if (selectedTemplateMo != null
                && !selectedTemplateMo.get(WFProcessTemplateType.IS_ACTIVE)) {
               selectionHandler.clearSelection(WFProcessTemplateType.INSTANCE);
               moTree.clearSelection();
               return;
            }

            // Otherwise the last selected process is checked through its template. If that
            // template is inactive, the process selection is cleared as well.
            ManagedObject selectedProcessMo = selectionHandler.getLastSelectedMo(WFProcessType.INSTANCE);
            selectedTemplateMo = MoLinkUtils.findTargetMo(selectedProcessMo,
                                                          WFProcessType.TEMPLATE_ID,
                                                          moSet);
            if (selectedTemplateMo != null
                && !selectedTemplateMo.get(WFProcessTemplateType.IS_ACTIVE)) {
               selectionHandler.clearSelection(WFProcessType.INSTANCE);
               moTree.clearSelection();
            }
         }
      });
      checkBox.setToolTipText(ATRResource.getString("show.active.workflows"));
      checkBox.setName("showActiveCheckBox");
      return checkBox;
   }

   /**
    * Creates one association per template type to the synthetic root, skipping the type with id
    * -1. For example, types with ids -1, 2 and 5 give associations for 2 and 5 only; reset
    * replaces any earlier association MOs.
    */
   private void createAssociations() {

      List<ManagedObject> mosToAdd = new ArrayList<>();
      List<ManagedObject> rootTemplateTypeMos = moSet.getAll(TProcessTemplateTypeType.INSTANCE,
                                                             new TemplateTypeFilter());
      for (ManagedObject rootTemplateTypeMo : rootTemplateTypeMos) {
         Integer templateTypeId = rootTemplateTypeMo.get(TProcessTemplateTypeType.ID);
         mosToAdd.add(HierarchyAssocType.createAssociation(templateTypeId,
                                                           rootMo));
      }
      moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, mosToAdd);
   }

   /**
    * Builds a default name not yet used by the field's type. The base comes from the resource key
    * "workflow.new" followed by the type's name; on a clash, a counter is appended.
    */
   static String generateNewName(StringField nameField, MoSet moSet) {

      String newName = ATRResource.getString("workflow.new"
                                             + nameField.getObjectType()
                                                        .getName());
      String tempNewName = newName;
      boolean shouldContinue = true;
      int count = 1;
      // Trace with base B: B is taken, so B1 is tried with count 2; B1 is taken, so B2 is tried
      // with count 3; B2 is free and is returned. Suffixes start at 1 and go up by one.
      while (shouldContinue) {
         if (moSet.hasObjects(nameField.getObjectType(), nameField, tempNewName)) {
            tempNewName = newName + count;
         } else {
            shouldContinue = false;
         }
         count++;
      }
      return tempNewName;
   }

   /**
    * Only templates can report children here: true when any process in moSet references the
    * template's ID. A null MO or any other type gives false.
    */
   boolean hasChild(ManagedObject mo) {

      if (mo == null) {
         return false;
      }
      ObjectType objectType = mo.getObjectType();
      if (objectType.equals(WFProcessTemplateType.INSTANCE)) {
         return moSet.hasObjects(WFProcessType.INSTANCE,
                                 WFProcessType.TEMPLATE_ID,
                                 mo.get(WFProcessTemplateType.ID));
      }
      return false;
   }

   /**
    * Passes the type the add button would create and the type the delete button would remove;
    * either may be null.
    */
   private void updateTooltips(ObjectType newObjectType,
                               ObjectType deleteObjectType) {

      addProcessButtonBuilder.updateTooltips(newObjectType);
      deleteProcessButtonBuilder.updateTooltips(deleteObjectType);
   }

   /**
    * Rebuilt on every selection, so the actions always match the selected node. A null MO leaves
    * the existing menu in place.
    */
   private void createPopupMenu(ManagedObject mo) {

      if (mo == null) {
         return;
      }
      boolean hasChild = hasChild(mo);
      ObjectType objectType = mo.getObjectType();
      JMoPopupMenu popupMenu = new JMoPopupMenu();

      // Root and template-type nodes get only the add action.
      if (objectType.equals(HierarchyRootType.INSTANCE)
          || objectType.equals(TProcessTemplateTypeType.INSTANCE)) {

         addProcessButtonBuilder.addProcessAction(mo, popupMenu);

      } else if (objectType.equals(WFProcessTemplateType.INSTANCE)) {

         // A template gets an add action plus a delete action that knows whether processes still
         // reference it.
         addProcessButtonBuilder.addProcessTemplateAction(mo, popupMenu);
         deleteProcessButtonBuilder.addDeleteProcessTemplateAction(mo, hasChild, popupMenu);

      } else if (objectType.equals(WFProcessType.INSTANCE)) {

         // A process gets only the delete action; hasChild is always false for processes.
         deleteProcessButtonBuilder.addDeleteProcessAction(mo, hasChild, popupMenu);
      }

      // The default tree items and the search action are added for every node type.
      JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
      popupMenu.addSeparator();

      popupMenu.addAction(new SearchMoAction(new SearchMoAction.Context(moTree,
                                                                        hierarchyManager,
                                                                        moSet,
                                                                        descriptionHandler),
                                             this,
                                             WFProcessTemplateType.INSTANCE,
                                             WFProcessType.INSTANCE));
      moTree.setPopupMenu(popupMenu);
   }

   /**
    * Selects the node by key and scrolls to it. It then passes moSet's own instance for that key
    * to the selection handler, so listeners get the set's MO even if workflowMo came from
    * elsewhere.
    */
   void selectInitialMo(ManagedObject workflowMo) {

      moTree.select(workflowMo.getKey());
      moTree.ensureVisible(workflowMo.getKey());
      selectionHandler.forceSelect(moSet.findMo(workflowMo.getKey()));
   }

   /** Accepts every template type except the one with id -1. */
   static class TemplateTypeFilter implements MoFilter {

      /**
       * Uses Integer.valueOf(-1).equals, so a null ID is accepted rather than throwing.
       */
      @Override
      public boolean accept(ManagedObject mo) {

         Integer templateTypeId = mo.get(TProcessTemplateTypeType.ID);
         return !Integer.valueOf(-1)
                        .equals(templateTypeId);
      }
   }

   /**
    * Ignores which MO and field changed and redraws the whole tree. updateUI also refreshes the
    * cell renderers, so changed labels appear.
    */
   private class UpdateTreeListener implements MoUpdateListener {

      @Override
      public void moUpdated(ManagedObject mo, Field field, Object value) {

         moTree.revalidate();
         moTree.repaint();
         moTree.updateUI();
      }
   }

   /**
    * Same body as UpdateTreeListener; registered separately for template language MOs.
    */
   private class UpdateGlobalTreeListener implements MoUpdateListener {

      @Override
      public void moUpdated(ManagedObject mo, Field field, Object value) {

         moTree.revalidate();
         moTree.repaint();
         moTree.updateUI();
      }
   }

   /**
    * Tree action bound to one MO. It is enabled only when the user has full WORKFLOW_PROCESS_RUN
    * rights and the local disabled flag is not set.
    */
   static class ProcessMoAction extends MoAction {

      private final MoFunctor moFunctor;
      private final ManagedObject mo;
      private boolean disabled;

      ProcessMoAction(ManagedObject mo,
             MoSelectionHandler selectionHandler,
             MoFunctor moFunctor,
             Icon icon,
             MoAccess moAccess) {

         super(mo.getObjectType(),
               selectionHandler,
               AccessFactory.init(moAccess,
                                  moAccess.getLocale())
                            .full(TechUnitRightType.WORKFLOW_PROCESS_RUN));
         this.moFunctor = moFunctor;
         this.mo = mo;
         putValue(SMALL_ICON, icon);
      }

      /**
       * Runs the functor on the bound MO; a null functor makes the action a no-op.
       */
      public void actionPerformed() {

         if (moFunctor != null) {
            moFunctor.accept(mo);
         }
      }

      /**
       * Lets callers switch the action off without changing rights; it is read by
       * specificallyEnabled.
       */
      void setDisabled(boolean disabled) {

         this.disabled = disabled;
      }

      /**
       * Combined with the base class's rights-based enabling, so the action is usable only while
       * disabled is false.
       */
      protected boolean specificallyEnabled() {

         return !disabled;
      }
   }

   /**
    * Commit-time check run for each WFTaskType MO. It delegates validation to the task panel
    * provider that matches the task's treatment and its template's type.
    */
   private static class TasksCheck implements MoCheck {

      private final MoSet moSet;

      private TasksCheck(MoSet moSet) {

         this.moSet = moSet;
      }

      public ObjectType getTargetType() {

         return WFTaskType.INSTANCE;
      }

      /**
       * No extra types are required, since related MOs are looked up directly in the panel's
       * moSet.
       */
      public ObjectType[] getOtherExpectedTypes() {

         return new ObjectType[] {};
      }

      public void process(ManagedObject taskMoToCheck,
                          Date beginDate,
                          Date endDate,
                          ReadOnlyMoSet readOnlyMoSet,
                          QueryBuilderFactory queryBuilderFactory,
                          MoReport report) {

         // Walks task to phase via PHASE_ID, then phase to template via TEMPLATE_ID, both resolved
         // in moSet.
         ManagedObject phaseMo = MoLinkUtils.findTargetMo(taskMoToCheck,
                                                          WFTaskType.PHASE_ID,
                                                          moSet);
         ManagedObject templateMo = MoLinkUtils.findTargetMo(phaseMo,
                                                             WFPhaseType.TEMPLATE_ID,
                                                             moSet);
         TaskPanelProvider taskPanelProvider = getTaskPanelProvider(taskMoToCheck,
                                                                    templateMo,
                                                                    report);
         // A null provider means there is nothing to check, or an error has already been written
         // to the report.
         if (taskPanelProvider == null) {
            return;
         }

         taskPanelProvider.checkOnCommit(taskMoToCheck, templateMo, moSet, report);
      }

      /**
       * Holds no per-run state, so there is nothing to reset.
       */
      public void reset() {

      }

      /**
       * Resolves the provider in steps. No functor for the treatment and template type means no
       * check. A functor that needs parameters but whose task has no parameter MO yields an error
       * naming the template and task, and no provider. Otherwise the provider comes from the
       * functor's treatment type.
       */
      private TaskPanelProvider getTaskPanelProvider(ManagedObject taskMo,
                                                     ManagedObject processTemplateMo,
                                                     MoReport report) {

         Integer treatmentDefId = taskMo.get(WFTaskType.TREATMENT_ID);
         Integer templateTypeId = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);

         // Lookup is by the task's treatment definition ID and the template's TEMPLATE_TYPE_ID.
         TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId,
                                                                                        templateTypeId);
         if (taskFunctor == null) {
            return null;
         }

         if (taskFunctor.doesTaskRequestParameters()) {
            ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMo,
                                                             WFTaskType.TASK_PARAM_ID,
                                                             moSet);
            if (paramMo == null) {
               // Reported against the task's key with no field, using the template and task keys
               // to fill the name placeholders.
               report.addMessage(taskMo.getKey(),
                                 null,
                                 Message.error("workflow.param.task.not.set")
                                        .setLgEntity("TEMPLATE_NAME",
                                                     processTemplateMo.getKey())
                                        .setLgEntity("TASK_NAME",
                                                     taskMo.getKey()));
               return null;
            }
         }

         TaskPanelProvider panelProvider = WorkflowTaskPanelRespository.getPanelProvider(taskFunctor.getTreatmentType());
         if (panelProvider == null) {
            return null;
         }

         return panelProvider;
      }

   }
}
