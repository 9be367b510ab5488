/*
 * Builds a collapsible Swing panel of task-list filter criteria and acts as a MoFilter that
 * accepts a user task only when every criterion accepts it. Each criterion is a TableFilter that
 * owns its widget, tests a user task, clears itself and reloads its choices; the create methods
 * add each one to a shared list. Most widgets record their choice in the shared
 * MoSelectionHandler, and the filters read the last selection back from it when testing a task.
 * Every change of a widget calls the refresh functor so the owner can re-run accept over its rows.
 * refresh() recomputes which templates, processes and phases appear in the set's user tasks, so
 * the linked combos list only those.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.panels.workflow.productionline.UserIconProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskExecStatusColorVisitor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.icon.ColorImageIcon;
import com.brabetor.gui.mo.IconProvider;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBoxBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellIconProvider;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.panel.ShowHidePanel;
import com.brabetor.interfaces.workflow.operations.tasklist.CategoryTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.TUserTaskExecStatusType;
import com.brabetor.interfaces.workflow.operations.tasklist.TaskStatusAnalyzer;
import com.brabetor.interfaces.workflow.operations.tasklist.TaskStatusVisitor;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class UserTaskFilterPanel extends JPanel implements MoFilter {
  /**
   * Callback supplied by the owner; every filter widget calls it after a change so the task table
   * can be filtered again.
   */
  public interface FilterRefreshFunctor {
    public void refresh();
  }

  /**
   * Source of the users the user combo may offer; shouldFilterBackups decides whether the
   * backup-user combo is shown and enabled.
   */
  public interface UserIdsContainer {
    boolean contains(Integer userId);

    boolean shouldFilterBackups();

    /**
     * Offers every user and never shows the backup combo.
     */
    UserIdsContainer ALL = new UserIdsContainer() {
      @Override
      public boolean contains(Integer userId) {
        return true;
      }

      @Override
      public boolean shouldFilterBackups() {
        return false;
      }
    };
  }

  private JMoComboBox processCombo;
  private JMoComboBox phaseCombo;
  private JMoCategoryComboBox taskCombo;

  /**
   * Ids seen in the set's user tasks; they start empty, so the template, process and phase combos
   * list nothing until refresh() fills them.
   */
  private Set<Integer> acceptedProcessTemplateIds = new HashSet<>();
  private Set<Integer> acceptedProcessIds = new HashSet<>();
  private Set<Integer> acceptedPhaseIds = new HashSet<>();

  /**
   * Set by the selection listeners and read by the process, phase and task combo filters to narrow
   * their choices.
   */
  private Integer selectedProcessTemplateId;
  private Integer selectedPhaseId;

  private final FilterRefreshFunctor refreshFunctor;
  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  private final boolean portfolioOnly;
  private final UserIconProvider userIconProvider;
  private final UserIdsContainer userIdsContainer;
  private final boolean isRightReadOnly;

  /**
   * Every criterion, in creation order: due-date status, execution status, template, process,
   * phase, user, backup, task, work-on text, work-on type (not in portfolio mode), production
   * date, priority.
   */
  private final List<TableFilter> filters = new ArrayList<>();
  private JMoFilterableCombo userCombo;
  private JComboBox backupCombo;

  /**
   * Collects the collaborators, then builds the widgets and the selection listeners.
   */
  public UserTaskFilterPanel(FilterRefreshFunctor refreshFunctor,
                             MoSet moSet,
                             MoSelectionHandler selectionHandler,
                             MoDescriptionHandler descriptionHandler,
                             UserIconProvider userIconProvider,
                             UserIdsContainer userIdsContainer,
                             boolean isRightReadOnly,
                             boolean isPortfolioOnly) {
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
    this.refreshFunctor = refreshFunctor;
    this.userIconProvider = userIconProvider;
    this.userIdsContainer = userIdsContainer;
    this.isRightReadOnly = isRightReadOnly;
    this.descriptionHandler = descriptionHandler;
    this.portfolioOnly = isPortfolioOnly;
    createPanel();
    // Called after createPanel so the process, phase, task and backup combos its listeners refresh
    // already exist.
    registerListeners();
  }

  /**
   * Logical AND over all criteria, stopping at the first one that rejects; with no filters every
   * task would pass. Example: a task passing all but the priority filter is rejected once
   * PriorityFilter is reached.
   */
  public boolean accept(ManagedObject userTaskMo) {
    for (TableFilter tableFilter : filters) {
      if (!tableFilter.acceptUserTaskMo(userTaskMo)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reloads the user combo, recomputes the id sets from all user tasks, then refreshes each
   * filter. The sets must be recomputed first because the process-template, process and phase
   * combos test against them when they reload. Example: if the user tasks reference processes 3
   * and 5 only, acceptedProcessIds becomes {3, 5} and the process combo lists just those two.
   */
  public void refresh() {
    userCombo.refresh();
    acceptedProcessTemplateIds = moSet.getAll(UserTaskType.INSTANCE).getUniqueValues(UserTaskType.PROCESS_TEMPLATE_ID);
    acceptedProcessIds = moSet.getAll(UserTaskType.INSTANCE).getUniqueValues(UserTaskType.PROCESS_ID);
    acceptedPhaseIds = moSet.getAll(UserTaskType.INSTANCE).getUniqueValues(UserTaskType.PHASE_ID);
    for (TableFilter<?> filter : filters) {
      filter.refresh();
    }
  }

  /**
   * The show/hide control wraps the criteria panel and is set to start with it hidden; the titled
   * border frames both.
   */
  private void createPanel() {

    JPanel criteriaPanel = createCriteriaPanel();

    ShowHidePanel showHidePanel = ShowHidePanel.Builder.init(criteriaPanel).showAtStart(false).get();
    setLayout(new BorderLayout());
    add(showHidePanel, BorderLayout.NORTH);
    add(criteriaPanel, BorderLayout.CENTER);
    setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
  }

  /**
   * Choices of the backup combo; each label comes from the resource bundle and toString returns
   * it, so the combo displays it directly.
   */
  enum Users {
    ALL(ATRResource.getString("ShowAll")),
    HIDE_BACKUP_USERS(ATRResource.getString("workflow.tasklist.hide.backup.users")),
    ONLY_BACKUP_USERS(ATRResource.getString("workflow.tasklist.only.backup.users"));

    private final String name;

    Users(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Creates every criterion and arranges them in two titled columns, execution on the left and
   * process definition on the right, above the Clear button. Each create call also registers its
   * filter, so the order of the calls here is the order in which accept tests them.
   */
  private JPanel createCriteriaPanel() {

    JComboBox taskStatusCombo = createTaskStatusCombo();
    taskStatusCombo.setName("taskStatusCombo");
    JMoMultiSelectionComboBox taskExecStatusCombo = createMultiComboBox(
      UserTaskType.TASK_EXEC_STATUS, new IconProvider() {
        @Override
        public Icon getIcon(ManagedObject mo) {
          Integer statusId = mo.get(TUserTaskExecStatusType.ID);
          return new ColorImageIcon(TaskExecStatusColorVisitor.getStatusColor(statusId));
        }
      }, descriptionHandler.getStringifier(TUserTaskExecStatusType.INSTANCE));
    // Starts with every execution status selected, because MoMultiComboBoxFilter rejects all tasks
    // while its selection is empty.
    taskExecStatusCombo.selectAll();

    JMoComboBox processTemplateCombo = createLinkedComboBox(UserTaskType.PROCESS_TEMPLATE_ID,
                                                            new ProcessTemplateFilter());
    processCombo = createLinkedComboBox(UserTaskType.PROCESS_ID, new ProcessFilter());
    phaseCombo = createLinkedComboBox(UserTaskType.PHASE_ID, new PhaseFilter());
    userCombo = createLinkedFilteredComboBox(UserTaskType.USER_ID,
      mo -> userIdsContainer.contains(mo.get(TechUserType.ID)));
    userCombo.setRenderer(new UserComboRenderer(moSet, userIconProvider, descriptionHandler));
    userCombo.setName("userCombo");
    backupCombo = new JComboBox<>(Users.values());
    backupCombo.getModel().setSelectedItem(Users.ALL);
    backupCombo.setName("backupCombo");
    // The backup combo is built here rather than through a create method, so its filter is
    // registered by hand.
    filters.add(new BackupFilter(backupCombo));
    taskCombo = createTaskCategoryComboBox();

    JPanel workOnPanel = createWorkOnFilter();

    JPanel productionDatePanel = createProductionDateFilter();

    //process
    JPanel workflowFilterPanel = GUIGridPanelBuilder
      .init()
      .add(descriptionHandler.getName(WFProcessTemplateType.INSTANCE), processTemplateCombo).newRow()
      .add(descriptionHandler.getName(WFProcessType.INSTANCE), processCombo).newRow()
      .add(descriptionHandler.getName(WFPhaseType.INSTANCE), phaseCombo).newRow()
      .add(descriptionHandler.getName(WFTaskType.INSTANCE), taskCombo).newRow()
      .resizeAllComponents()
      .getFilledPanel();
    taskCombo.resizeText(new Dimension(250, 20));
    workflowFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(
      "workflow.processDefinition")));
    //user
    JPanel userPanel = GUIGridPanelBuilder
      .init()
      .setMinSizeForComboBox(160)
      .add(userCombo, new Insets(0, 0, 0, 1))
      .add(backupCombo)
      .resizeAllComboBox()
      .getFilledPanel();

    // The backup combo is shown and enabled only when the container asks for backup filtering; the
    // user listener updates this again on each user selection.
    backupCombo.setEnabled(userIdsContainer.shouldFilterBackups());
    backupCombo.setVisible(userIdsContainer.shouldFilterBackups());

    JPanel executionFilterPanel = createExecutionFilterPanel(taskStatusCombo,
                                                             taskExecStatusCombo,
                                                             workOnPanel,
                                                             productionDatePanel,
                                                             userPanel);

    ((JMoMultiSelectionComboBox) taskStatusCombo).resize(400);
    JPanel filtersPanel = new JPanel(new GridLayout(1, 2));
    filtersPanel.add(executionFilterPanel);
    filtersPanel.add(workflowFilterPanel);

    return GUIGridPanelBuilder.init().add(filtersPanel).newRow().add(createClearButtonPanel()).getFilledPanel();
  }

  /**
   * Lays out work-on, user, priority, due-date status, execution status and production-date rows,
   * one label and widget per row, under a titled border.
   */
  @NotNull
  private JPanel createExecutionFilterPanel(JComboBox taskStatusCombo,
                                            JMoMultiSelectionComboBox taskExecStatusCombo,
                                            JPanel workOnPanel,
                                            JPanel productionDatePanel,
                                            JPanel userPanel) {

    JLabel productionDateLabel = new JLabel(descriptionHandler.getName(WFProcessExecType.PRODUCTION_DATE));
    productionDateLabel.setIcon(IconsResource.getImageIcon("item.calendar"));

    JPanel executionFilterPanel = GUIGridPanelBuilder
      .init()
      .add(new JLabel(ATRResource.getString("userTaskList.work.on"))).add(workOnPanel, new Insets(0, 5, 5, 5)).newRow()
      .add(new JLabel(descriptionHandler.getName(TechUserType.INSTANCE))).add(userPanel, new Insets(0, 5, 5, 5))
      .newRow()
      .add(descriptionHandler.getName(UserTaskType.PRIORITY), createPriorityFilter()).add(Box.createHorizontalBox())
      .newRow()
      .add(ATRResource.getString("due.date.status"), taskStatusCombo)
      .newRow()
      .add(ATRResource.getString("execution.status"), taskExecStatusCombo)
      .newRow()
      .add(productionDateLabel)
      .add(productionDatePanel, new Insets(0, 5, 0, 5))
      .newRow().getFilledPanel();
    executionFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("workflow.execution")));
    return executionFilterPanel;
  }

  /**
   * Keeps the combos consistent with one another: choosing a template, phase or process stores its
   * id and reloads the combos whose model filters read that id. Picking a user resets the backup
   * choice.
   */
  private void registerListeners() {
    selectionHandler.addListener(WFProcessTemplateType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject processTemplateMo) {
        // Deselecting the template clears the stored id, so process, phase and task choices are no
        // longer narrowed by template.
        if (processTemplateMo == null) {
          selectedProcessTemplateId = null;
        }
        else {
          selectedProcessTemplateId = processTemplateMo.get(WFProcessTemplateType.ID);
        }
        processCombo.refresh();
        phaseCombo.refresh();
        taskCombo.refresh();
      }
    });
    selectionHandler.addListener(WFPhaseType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject phaseMo) {
        if (phaseMo == null) {
          selectedPhaseId = null;
        }
        else {
          selectedPhaseId = phaseMo.get(WFPhaseType.ID);
        }
        taskCombo.refresh();
      }
    });
    // A selected process sets the template id to that process's template so phases and tasks
    // narrow to it; deselecting a process leaves the stored template id as it was.
    selectionHandler.addListener(WFProcessType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject processMo) {
        if (processMo != null) {
          selectedProcessTemplateId = processMo.get(WFProcessType.TEMPLATE_ID);
        }
        phaseCombo.refresh();
        taskCombo.refresh();
      }
    });
    selectionHandler.addListener(TechUserType.INSTANCE, new MoSingleSelectionListener() {
      public void moSelected(ManagedObject userMo) {
        // Any user selection resets the backup choice to ALL; the combo stays available only while
        // no single user is chosen and backup filtering is asked for.
        backupCombo.getModel().setSelectedItem(Users.ALL);
        backupCombo.setEnabled(userMo == null && userIdsContainer.shouldFilterBackups());
        backupCombo.setVisible(userMo == null && userIdsContainer.shouldFilterBackups());
      }
    });
  }

  /**
   * Builds the text field first, then, unless in portfolio-only mode, a combo of process template
   * types placed before it; both register their own filters.
   */
  private JPanel createWorkOnFilter() {
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
    JTextField workOnTextField = createWorkOnTextField();
    if (!portfolioOnly) {
      JMoComboBox workOnCombo = createCombo(TProcessTemplateTypeType.ID, new WorkOnMoFilter(),
                                            new NoDefaultMoFilter(TProcessTemplateTypeType.ID));
      workOnCombo.setRenderer(new WorkOnRenderer(moSet, descriptionHandler));
      builder.add(workOnCombo, new Insets(0, 0, 0, 1));
    }
    return builder.add(workOnTextField, new Insets(0, 1, 0, 0)).getFilledPanel();
  }

  /**
   * Registers a PriorityFilter and returns its slider.
   */
  private JSlider createPriorityFilter() {
    TableFilter<JSlider> tableFilter = new PriorityFilter();
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  private JPanel createProductionDateFilter() {
    TableFilter<JPanel> tableFilter = new ProductionDateFilter();
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  /**
   * Registers a filter that links a user-task field to the combo of its target type; the model
   * filter limits which targets the combo lists.
   */
  private JMoComboBox createLinkedComboBox(LinkField userTaskField, MoFilter comboBoxModelFilter) {
    TableFilter<JMoComboBox> tableFilter = new MoLinkComboBoxFilter(userTaskField, comboBoxModelFilter);
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  /**
   * Like createLinkedComboBox but with a searchable combo, used for the user field.
   */
  private JMoFilterableCombo createLinkedFilteredComboBox(LinkField userTaskField, MoFilter comboBoxModelFilter) {
    TableFilter<JMoFilterableCombo> tableFilter = new MoLinkFilteredComboBoxFilter(userTaskField, comboBoxModelFilter);
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  /**
   * Registers a multi-selection filter on the link field's target type, showing the given icons
   * and labels.
   */
  private JMoMultiSelectionComboBox createMultiComboBox(LinkField userTaskField, IconProvider iconProvider,
                                                        MoStringifier moStringifier) {
    TableFilter<JMoMultiSelectionComboBox> tableFilter = new MoMultiComboBoxFilter(userTaskField, iconProvider,
                                                                                   moStringifier);
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  private JMoCategoryComboBox createTaskCategoryComboBox() {
    TableFilter<JMoCategoryComboBox> tableFilter = new TaskCategoryComboBoxFilter();
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  /**
   * Unlike the link filters, the combo's model filter (comboFilter) and the task test
   * (userTaskMoFilter) are separate here.
   */
  private JMoComboBox createCombo(IntegerField targetField, MoFilter userTaskMoFilter, MoFilter comboFilter) {
    TableFilter<JMoComboBox> tableFilter = new MoComboBoxFilter(targetField, userTaskMoFilter, comboFilter);
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  /**
   * Registers the due-date status filter; its widget is a multi-selection combo returned as a
   * JComboBox.
   */
  private JComboBox createTaskStatusCombo() {
    TableFilter<JComboBox> tableFilter = new TaskStatusComboBoxFilter();
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  private JTextField createWorkOnTextField() {
    TableFilter<JTextField> tableFilter = new WorkOnTextFieldFilter();
    filters.add(tableFilter);
    return tableFilter.getComponent();
  }

  /**
   * Clear resets each registered filter in turn; the repaint redraws the panel afterwards.
   */
  private JPanel createClearButtonPanel() {
    JButton clearButton = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
    clearButton.setName("clearFilter");
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        for (TableFilter tableFilter : filters) {
          tableFilter.clear();
        }
        repaint();
      }
    });
    return GUIGridPanelBuilder.initAnchorRight().add(clearButton).getFilledPanel();
  }

  /**
   * Lists only templates that some user task references, per acceptedProcessTemplateIds.
   */
  private class ProcessTemplateFilter implements MoFilter {
    public boolean accept(ManagedObject processTemplateMo) {
      return acceptedProcessTemplateIds.contains(processTemplateMo.get(WFProcessTemplateType.ID));
    }
  }

  /**
   * Lists a process only if some user task references it and, when a template is selected, it
   * belongs to that template.
   */
  private class ProcessFilter implements MoFilter {
    public boolean accept(ManagedObject processMo) {
      return
        acceptedProcessIds.contains(
          processMo.get(WFProcessType.ID))
        && (selectedProcessTemplateId == null ||
            selectedProcessTemplateId.equals(processMo.get(WFProcessType.TEMPLATE_ID)));
    }
  }

  /**
   * Same rule as ProcessFilter, applied to phases by their template id.
   */
  private class PhaseFilter implements MoFilter {
    public boolean accept(ManagedObject phaseMo) {
      return acceptedPhaseIds.contains(phaseMo.get(WFPhaseType.ID)) &&
             (selectedProcessTemplateId == null ||
              selectedProcessTemplateId.equals(phaseMo.get(WFPhaseType.TEMPLATE_ID)));
    }
  }

  /**
   * Narrows the task category combo to tasks of the selected phase; if no phase is selected, to
   * tasks of any phase of the selected template; with neither selected, every task. Example:
   * template 4 with phases 10 and 11 and no phase chosen admits tasks whose PHASE_ID is 10 or 11.
   */
  private class TaskFilter implements MoFilter {
    public boolean accept(ManagedObject categoryTaskMo) {
      if (selectedPhaseId == null) {
        if (selectedProcessTemplateId != null) {
          Set<Integer> taskIds = getTaskIdsForSelectedTemplate();
          return taskIds.contains(categoryTaskMo.get(CategoryTaskType.TASK_ID));
        }
        else {
          return true;
        }
      }
      else {
        Set<Integer> taskIds = getTaskIdsForSelectedPhase();
        if (selectedProcessTemplateId != null) {
          return taskIds.contains(categoryTaskMo.get(CategoryTaskType.TASK_ID));
        }
        return taskIds.contains(categoryTaskMo.get(CategoryTaskType.TASK_ID));
      }
    }

    /**
     * Ids of all WFTask objects whose PHASE_ID equals the selected phase.
     */
    private Set<Integer> getTaskIdsForSelectedPhase() {
      return MoUtils.getUniqueValues(moSet.getAll(WFTaskType.INSTANCE,
                                                  new MoFieldFilter(WFTaskType.PHASE_ID, selectedPhaseId)),
                                     WFTaskType.ID);
    }

    /**
     * Two-step lookup: phases of the selected template, then tasks whose PHASE_ID is among those
     * phases' ids. Recomputed on every accept call.
     */
    private Set<Integer> getTaskIdsForSelectedTemplate() {

      MoList phaseMos = moSet.getAll(WFPhaseType.INSTANCE,
                                     new MoFieldFilter(WFPhaseType.TEMPLATE_ID, selectedProcessTemplateId));
      List<Integer> phaseIds = MoUtils.getValues(phaseMos, WFPhaseType.ID);
      MoList taskMos = moSet.getAll(WFTaskType.INSTANCE, new InMoFilter(WFTaskType.PHASE_ID, phaseIds));
      return MoUtils.getUniqueValues(taskMos, WFTaskType.ID);
    }
  }

  /**
   * Multi-selection criterion: a task passes if its link field equals the id of any selected
   * target object.
   */
  private class MoMultiComboBoxFilter implements TableFilter<JMoMultiSelectionComboBox> {

    private final JMoMultiSelectionComboBox comboBox;
    private final LinkField userTaskField;
    private final IconProvider iconProvider;
    private final MoStringifier moStringifier;
    private final IntegerField targetIdField;
    private final ObjectType targetObjectType;

    MoMultiComboBoxFilter(LinkField userTaskField, IconProvider iconProvider, MoStringifier moStringifier) {
      this.userTaskField = userTaskField;
      this.iconProvider = iconProvider;
      this.moStringifier = moStringifier;
      targetObjectType = userTaskField.getTargetType();
      targetIdField = (IntegerField) targetObjectType.getIdField();
      comboBox = createMoCombo();
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      // A null or empty selection rejects every task, which is why the combo starts and clears
      // with everything selected.
      ManagedObject[] selectedMos = selectionHandler.getLastSelectedMos(targetObjectType);
      if (selectedMos == null || selectedMos.length == 0) {
        return false;
      }
      for (ManagedObject selectedMo : selectedMos) {
        if (Utils.equals(selectedMo.get(targetIdField), userTaskMo.get(userTaskField))) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void clear() {
      comboBox.selectAll();
    }

    /**
     * Nothing to reload; the combo shows all objects of the target type in the set.
     */
    @Override
    public void refresh() {
    }

    @Override
    public JMoMultiSelectionComboBox getComponent() {
      return comboBox;
    }

    /**
     * Builds the combo sorted and labelled by the given stringifier, 300 wide. A listener on the
     * target type calls the refresh functor on any selection change, single or multiple.
     */
    private JMoMultiSelectionComboBox createMoCombo() {
      final JMoMultiSelectionComboBox combo = JMoMultiSelectionComboBoxBuilder
        .init(targetObjectType, moSet, selectionHandler, descriptionHandler)
        .setIconProvider(iconProvider)
        .setMoComparableProvider(descriptionHandler.getComparableProvider(moStringifier))
        .setMoStringifier(moStringifier)
        .get();
      combo.resize(300);
      selectionHandler.addListener(targetObjectType, new MoSelectionListener() {
        public void moSelected(ManagedObject mo) {
          mosSelected(new ManagedObject[] {mo});
        }

        public void mosSelected(ManagedObject[] mos) {
          refreshFunctor.refresh();
        }
      });
      return combo;
    }
  }

  /**
   * Combo criterion with a separate task test: the combo only records a selection, and
   * userTaskMoFilter decides acceptance, reading that selection itself.
   */
  private class MoComboBoxFilter implements TableFilter<JMoComboBox> {

    private final JMoComboBox moComboBox;
    private final MoFilter userTaskMoFilter;

    private MoComboBoxFilter(IntegerField targetField, MoFilter userTaskMoFilter, MoFilter comboFilter) {
      moComboBox = createMoCombo(targetField, comboFilter);
      this.userTaskMoFilter = userTaskMoFilter;
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      return userTaskMoFilter.accept(userTaskMo);
    }

    @Override
    public void clear() {
      moComboBox.setSelectedItem(null);
    }

    @Override
    public void refresh() {
      moComboBox.refresh();
    }

    @Override
    public JMoComboBox getComponent() {
      return moComboBox;
    }

    /**
     * The model lists objects of the field's type that pass the filter; its selection change
     * publishes the choice and then refreshes the table.
     */
    private JMoComboBox createMoCombo(final Field field, MoFilter filter) {
      JMoEditorFactory editorFactory = new JMoEditorFactory(
        moSet, selectionHandler, descriptionHandler, isRightReadOnly);
      AbstractMoComboModel model = new
        MoSelectionComboModel(field.getObjectType(), moSet,
                              filter, descriptionHandler,
                              new TableFilterSelectionChange(selectionHandler, refreshFunctor, field), true);
      JMoComboBox combo = editorFactory.getJMoComboBox(field, model);
      combo.resize();
      return combo;
    }
  }

  /**
   * Keeps the default selection publishing, then asks the owner to filter the table again.
   */
  private static class TableFilterSelectionChange extends SelectionChange.Default {
    private final FilterRefreshFunctor refreshFunctor;

    private TableFilterSelectionChange(MoSelectionHandler selectionHandler, FilterRefreshFunctor refreshFunctor,
                                       Field field) {
      super(field.getObjectType(), selectionHandler);
      this.refreshFunctor = refreshFunctor;
    }

    @Override
    public void selected(ManagedObject mo) {
      // The super call first stores the selection, so a filter reading it during the refresh sees
      // the new choice.
      super.selected(mo);
      refreshFunctor.refresh();
    }
  }

  /**
   * Single-selection link criterion: with nothing selected every task passes, otherwise only tasks
   * whose link field equals the selected object's id. Example: process 7 selected accepts tasks
   * with PROCESS_ID 7.
   */
  private class MoLinkComboBoxFilter implements TableFilter<JMoComboBox> {
    private final JMoComboBox comboBox;
    private final LinkField userTaskField;
    private final IntegerField targetIdField;
    private final ObjectType targetObjectType;

    MoLinkComboBoxFilter(LinkField userTaskField, MoFilter comboMoFilter) {
      this.userTaskField = userTaskField;
      targetObjectType = userTaskField.getTargetType();
      targetIdField = (IntegerField) targetObjectType.getIdField();
      comboBox = createMoCombo(comboMoFilter);
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      ManagedObject selectedMo = selectionHandler.getLastSelectedMo(targetObjectType);
      return selectedMo == null ||
             Utils.equals(selectedMo.get(targetIdField), userTaskMo.get(userTaskField));
    }

    @Override
    public void clear() {
      comboBox.setSelectedItem(null);
    }

    @Override
    public void refresh() {
      comboBox.refresh();
    }

    @Override
    public JMoComboBox getComponent() {
      return comboBox;
    }

    /**
     * The combo edits the target id field; its model lists target objects that pass comboMoFilter.
     */
    private JMoComboBox createMoCombo(MoFilter comboMoFilter) {
      JMoEditorFactory editorFactory = new JMoEditorFactory(
        moSet, selectionHandler, descriptionHandler, isRightReadOnly);
      AbstractMoComboModel model = new
        MoSelectionComboModel(targetObjectType, moSet, comboMoFilter, descriptionHandler,
                              new TableFilterSelectionChange(selectionHandler, refreshFunctor, targetIdField), true);
      JMoComboBox combo = editorFactory.getJMoComboBox(targetIdField, model);
      combo.resize();
      return combo;
    }
  }

  /**
   * Same acceptance rule as MoLinkComboBoxFilter, but with a searchable combo that shows user
   * icons and a null entry.
   */
  private class MoLinkFilteredComboBoxFilter implements TableFilter<JMoFilterableCombo> {
    private final JMoFilterableCombo comboBox;
    private final LinkField userTaskField;
    private final IntegerField targetIdField;
    private final ObjectType targetObjectType;

    MoLinkFilteredComboBoxFilter(LinkField userTaskField, MoFilter comboMoFilter) {
      this.userTaskField = userTaskField;
      targetObjectType = userTaskField.getTargetType();
      targetIdField = (IntegerField) targetObjectType.getIdField();
      comboBox = createMoCombo(comboMoFilter);
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      ManagedObject selectedMo = selectionHandler.getLastSelectedMo(targetObjectType);
      return selectedMo == null ||
             Utils.equals(selectedMo.get(targetIdField), userTaskMo.get(userTaskField));
    }

    @Override
    public void clear() {
      comboBox.setSelectedItem(null);
    }

    @Override
    public void refresh() {
      comboBox.refresh();
    }

    @Override
    public JMoFilterableCombo getComponent() {
      return comboBox;
    }

    private JMoFilterableCombo createMoCombo(MoFilter comboMoFilter) {
      JMoEditorFactory editorFactory = new JMoEditorFactory(
        moSet, selectionHandler, descriptionHandler, isRightReadOnly);
      // allow to remove user filter
      JMoFilterableCombo combo =
        editorFactory
          .getFilterableComboBox(JMoFilterableComboBuilder.initWith(targetIdField, moSet, selectionHandler,
                                                                    descriptionHandler)
                                   .withMoFilter(new OrFilter(comboMoFilter, new IsNullFilter(targetIdField)))
                                   .withIconProvider(new JMoFilterableComboCellIconProvider() {
                                     @Override
                                     public Icon getIcon(ManagedObject userMo) {
                                       // The null row has no user, so it gets the empty icon
                                       // instead of a user icon.
                                       if (userMo == null)
                                         return IconRepository.EMPTY_ICON;
                                       return userIconProvider.getUserIcon(userMo.get(TechUserType.ID));
                                     }
                                   })
                                   .allowNull()
                                   .withSelectionChange(
                                     new TableFilterSelectionChange(selectionHandler, refreshFunctor, targetIdField)));
      combo.resize();
      return combo;
    }
  }

  /**
   * Task test for the work-on type combo: with no type selected every task passes, otherwise the
   * task's process template must have that template type.
   */
  private class WorkOnMoFilter implements MoFilter {

    @Override
    public boolean accept(ManagedObject userTaskMo) {
      ManagedObject processTemplateTypeMo = selectionHandler.getLastSelectedMo(TProcessTemplateTypeType.INSTANCE);
      if (processTemplateTypeMo == null) {
        return true;
      }
      Integer processTemplateTypeId = processTemplateTypeMo.get(TProcessTemplateTypeType.ID);
      // Looks up the task's process template through PROCESS_TEMPLATE_ID to read its template
      // type.
      ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(userTaskMo,
                                                                 UserTaskType.PROCESS_TEMPLATE_ID, moSet);
      return Utils.equals(processTemplateTypeId, processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID));
    }
  }

  /**
   * Task criterion built on a category tree combo whose choices are narrowed by TaskFilter; the
   * chosen task id is kept here rather than read back from the selection handler.
   */
  private class TaskCategoryComboBoxFilter implements TableFilter<JMoCategoryComboBox> {
    private final JMoCategoryComboBox comboBox;
    private Integer currentTaskId;

    TaskCategoryComboBoxFilter() {
      comboBox = JMoCategoryComboBoxBuilder
        .init(CategoryTaskType.CATEGORY_ID, moSet, selectionHandler, descriptionHandler, isRightReadOnly, true)
        .withFilter(new TaskFilter())
        .withSelectionChange(new SelectionChange() {
          public void selected(ManagedObject categoryTaskMo) {
            // Stores the chosen task id before refreshing so accept tests against the new choice.
            currentTaskId = categoryTaskMo.get(CategoryTaskType.TASK_ID);
            refreshFunctor.refresh();
          }
        }).get();
      comboBox.resize();
      comboBox.setName("categoryCombo");
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      // No task chosen accepts all; otherwise only tasks whose TASK_ID equals it.
      return currentTaskId == null || currentTaskId.equals(userTaskMo.get(UserTaskType.TASK_ID));
    }

    @Override
    public void clear() {
      comboBox.clearSelection();
    }

    @Override
    public void refresh() {
      comboBox.refresh();
    }

    @Override
    public JMoCategoryComboBox getComponent() {
      return comboBox;
    }
  }

  /**
   * Due-date status criterion: the choices are TaskStatus objects built from TaskStatusEnum, held
   * in their own MoSet, and a task passes if its computed status matches any selected one.
   */
  private class TaskStatusComboBoxFilter implements TableFilter<JComboBox> {
    private final JMoMultiSelectionComboBox comboBox;

    private TaskStatusComboBoxFilter() {
      MoSet externalMoSet = MoSetBuilder
        .init(moSet.getCurrentLocale())
        .addAll(TaskStatusType.getAllMos())
        .getMoSet();
      comboBox =
        JMoMultiSelectionComboBoxBuilder
          .init(TaskStatusType.INSTANCE, externalMoSet, selectionHandler, descriptionHandler)
          .setIconProvider(new IconProvider() {
            @Override
            public Icon getIcon(ManagedObject mo) {
              // Statuses are created with their ordinal as ID, so indexing values() with the ID
              // returns the matching constant.
              TaskStatusEnum taskStatusEnum = TaskStatusEnum.values()[mo.get(TaskStatusType.ID)];
              return taskStatusEnum.getIcon();
            }
          })
          .setMoComparableProvider(descriptionHandler.getComparableProvider(TaskStatusType.ID))
          .setMoStringifier(descriptionHandler.getStringifier(TaskStatusType.INSTANCE))
          .get();
      selectionHandler.addListener(TaskStatusType.INSTANCE, new MoSelectionListener() {
        public void moSelected(ManagedObject mo) {
          mosSelected(new ManagedObject[] {mo});
        }

        public void mosSelected(ManagedObject[] mos) {
          refreshFunctor.refresh();
        }
      });
      // Everything is selected at start because an empty selection rejects all tasks.
      comboBox.selectAll();
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      // A null selection rejects all tasks, and an empty one leaves the loop without a match,
      // which also rejects.
      ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(TaskStatusType.INSTANCE);
      if (lastSelectedMos == null) {
        return false;
      }
      for (ManagedObject lastSelectedMo : lastSelectedMos) {
        // One visitor per selected status: the analyser classifies the task, and the task passes
        // on the first status that matches.
        TaskStatusEnum taskStatusEnum = TaskStatusEnum.values()[lastSelectedMo.get(TaskStatusType.ID)];
        TaskStatusFilterVisitor statusFilterVisitor = new TaskStatusFilterVisitor(taskStatusEnum);
        TaskStatusAnalyzer.analyse(userTaskMo, statusFilterVisitor);
        if (statusFilterVisitor.isAccepted()) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void clear() {
      comboBox.selectAll();
    }

    /**
     * Nothing to reload; the status list is fixed.
     */
    @Override
    public void refresh() {
    }

    @Override
    public JComboBox getComponent() {
      return comboBox;
    }
  }

  /**
   * Maps the analyser's callback to a TaskStatusEnum and compares it with one selected status. Due
   * today and not finished yet both map to ON_TRACK, so selecting ON_TRACK accepts either.
   */
  private static class TaskStatusFilterVisitor implements TaskStatusVisitor {
    private TaskStatusEnum taskStatusEnum;
    private final TaskStatusEnum selectedTaskStatus;

    private TaskStatusFilterVisitor(TaskStatusEnum taskStatusEnum) {
      selectedTaskStatus = taskStatusEnum;
    }

    public void visitUndefined() {
      taskStatusEnum = TaskStatusEnum.UNDEFINED;
    }

    public void visitNotFinishedButOnTime(int offset) {
      taskStatusEnum = TaskStatusEnum.ON_TRACK;
    }

    public void visitToBeFinishedToday(int offset) {
      taskStatusEnum = TaskStatusEnum.ON_TRACK;
    }

    public void visitNotFinishedAndLate(int offset) {
      taskStatusEnum = TaskStatusEnum.LATE;
    }

    public void visitFinishedOnTime(int offset) {
      taskStatusEnum = TaskStatusEnum.FINISHED_ON_TIME;
    }

    public void visitFinishedLate(int offset) {
      taskStatusEnum = TaskStatusEnum.FINISHED_LATE;
    }

    boolean isAccepted() {
      // A null selected status accepts any task.
      if (selectedTaskStatus == null) {
        return true;
      }
      return taskStatusEnum == selectedTaskStatus;
    }
  }

  /**
   * Uses the backup combo's choice: ALL accepts every task, ONLY_BACKUP_USERS only tasks whose
   * IS_BACKUP is TRUE, and the hide choice only tasks whose IS_BACKUP is FALSE. A null IS_BACKUP
   * passes only under ALL.
   */
  private class BackupFilter implements TableFilter<JComboBox> {
    private final JComboBox comboBox;

    BackupFilter(JComboBox comboBox) {
      this.comboBox = comboBox;
      // Every action on the combo, including a programmatic reset to ALL, refreshes the table.
      this.comboBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          refreshFunctor.refresh();
        }
      });
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      Users selectedItem = (Users) comboBox.getModel().getSelectedItem();
      if (Users.ALL == selectedItem)
        return true;
      if (Users.ONLY_BACKUP_USERS == selectedItem)
        return Boolean.TRUE.equals(userTaskMo.get(UserTaskType.IS_BACKUP));
      return Boolean.FALSE.equals(userTaskMo.get(UserTaskType.IS_BACKUP));
    }

    @Override
    public void clear() {
      comboBox.setSelectedItem(Users.ALL);
    }

    @Override
    public void refresh() {
    }

    @Override
    public JComboBox getComponent() {
      return comboBox;
    }
  }

  /**
   * Free-text criterion on the name of the entity the task works on, matched as a case-insensitive
   * substring.
   */
  private class WorkOnTextFieldFilter implements TableFilter<JTextField> {
    private final JTextField workOnTextField = new JTextField();

    WorkOnTextFieldFilter() {
      workOnTextField.setName("workOnTextField");
      // The caret moves on each edit, so the table refreshes as the user types.
      workOnTextField.addCaretListener(new CaretListener() {
        @Override
        public void caretUpdate(CaretEvent e) {
          refreshFunctor.refresh();
        }
      });
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {

      // Resolves the entity type id to an object type, finds the entity by type and id, and
      // renders its name with that type's stringifier.
      Integer entityTypeId = userTaskMo.get(UserTaskType.ENTITY_TYPE_ID);
      Integer entityId = userTaskMo.get(UserTaskType.ENTITY_ID);
      ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
      MoStringifier entityStringifier = descriptionHandler.getStringifier(entityObjectType);
      ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(entityObjectType, entityId));
      String entityName = entityStringifier.toString(entityMo, moSet);
      String text = workOnTextField.getText();
      // Both sides are lower-cased, so "rea" matches "Bread"; empty text is contained in every
      // name and accepts all.
      return entityName.toLowerCase().contains(text.toLowerCase());
    }

    @Override
    public void clear() {
      workOnTextField.setText("");
    }

    @Override
    public void refresh() {
    }

    @Override
    public JTextField getComponent() {
      return workOnTextField;
    }
  }

  /**
   * Minimum-priority criterion: a task passes when its priority is at least the slider value.
   * Example: slider at 3 accepts priority 5, rejects 2, and always accepts a task with no
   * priority.
   */
  private class PriorityFilter implements TableFilter<JSlider> {

    private final JSlider prioritySlider = new PrioritySlider(0, false);

    PriorityFilter() {
      prioritySlider.setName("priorityFilter");
      prioritySlider.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          // Refreshes only when the drag ends, not on each step, and shows the final value as the
          // tooltip.
          if (!prioritySlider.getValueIsAdjusting()) {
            prioritySlider.setToolTipText(Integer.toString(prioritySlider.getValue()));
            refreshFunctor.refresh();
          }
        }
      });
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      Integer priority = userTaskMo.get(UserTaskType.PRIORITY);
      return priority == null || priority >= prioritySlider.getValue();
    }

    @Override
    public void clear() {
      // 0 is the slider's cleared value; any task whose priority is 0 or more passes.
      prioritySlider.setValue(0);
    }

    @Override
    public void refresh() {
    }

    @Override
    public JSlider getComponent() {
      return prioritySlider;
    }
  }

  /**
   * Production-date operators; the label from toString also names the card of the date editors
   * shown for that operator.
   */
  enum Operand {
    ALL(""),
    AT_DATE(ATRResource.getString("At")),
    AFTER(ATRResource.getString("After")),
    BEFORE(ATRResource.getString("Before")),
    BETWEEN(ATRResource.getString("Between")),
    ;

    private final String name;

    Operand(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Production-date criterion: an operator combo picks which card of date combos is shown, and
   * acceptance compares the task's process execution date with the dates of that card only.
   */
  private class ProductionDateFilter implements TableFilter<JPanel> {
    private final JPanel productionDatePanel;
    private final GUIDateComboBox atDateCombo;
    private final GUIDateComboBox afterDateCombo;
    private final GUIDateComboBox beforeDateCombo;
    private final GUIDateComboBox dateInfCombo;
    private final GUIDateComboBox dateSupCombo;
    private final JComboBox operatorCombo = new JComboBox<>(Operand.values());

    private ProductionDateFilter() {
      operatorCombo.setName("operatorCombo");
      CardLayout cardLayout = new CardLayout();
      JPanel datesPanel = new JPanel(cardLayout);
      atDateCombo = createDateComboBox("atDateCombo");
      afterDateCombo = createDateComboBox("afterDateCombo");
      beforeDateCombo = createDateComboBox("beforeDateCombo");
      dateInfCombo = createDateComboBox("dateInfCombo");
      dateSupCombo = createDateComboBox("dateSupCombo");
      // Cards are keyed by the operators' labels, so the item listener can show a card from the
      // selected item's toString.
      datesPanel.add(new JPanel(), Operand.ALL.toString());
      datesPanel.add(GUIGridPanelBuilder.init().add(atDateCombo).getFilledPanel(), Operand.AT_DATE.toString());
      datesPanel.add(GUIGridPanelBuilder.init().add(afterDateCombo).getFilledPanel(), Operand.AFTER.toString());
      datesPanel.add(GUIGridPanelBuilder.init().add(beforeDateCombo).getFilledPanel(), Operand.BEFORE.toString());
      datesPanel.add(GUIGridPanelBuilder
                       .init()
                       .add(dateInfCombo)
                       .add(new JLabel(ATRResource.getString("And")), new Insets(0, 0, 0, 0))
                       .add(dateSupCombo)
                       .getFilledPanel(), Operand.BETWEEN.toString());
      productionDatePanel =
        GUIGridPanelBuilder.init()
          .add(operatorCombo, new Insets(0, 0, 0, 0))
          .add(datesPanel)
          .getFilledPanel();
      productionDatePanel.setName("productionDatePanel");
      Dimension dateDimension = new Dimension(100, 20);
      JComponentUtils.resizeComponent(atDateCombo, dateDimension);
      JComponentUtils.resizeComponent(afterDateCombo, dateDimension);
      JComponentUtils.resizeComponent(beforeDateCombo, dateDimension);
      JComponentUtils.resizeComponent(dateInfCombo, dateDimension);
      JComponentUtils.resizeComponent(dateSupCombo, dateDimension);
      JComboUtils.resize(operatorCombo);
      // Item events also fire on deselection; the null guard skips the moment no item is selected,
      // then the matching card is shown and the table refreshed.
      operatorCombo.addItemListener(e -> {
        if (operatorCombo.getSelectedItem() == null) {
          return;
        }
        cardLayout.show(datesPanel, operatorCombo.getSelectedItem().toString());
        refreshFunctor.refresh();
      });
    }

    /**
     * Each date combo refreshes the table on Enter and on its action events.
     */
    private GUIDateComboBox createDateComboBox(String name) {
      GUIDateComboBox dateComboBox = new GUIDateComboBox();
      dateComboBox.setName(name);
      dateComboBox.addKeyListener(new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
          if (e.getKeyChar() == '\n') {
            refreshFunctor.refresh();
          }
        }
      });
      dateComboBox.addActionListener(e -> refreshFunctor.refresh());
      return dateComboBox;
    }

    @Override
    public boolean acceptUserTaskMo(ManagedObject userTaskMo) {
      // The production date comes from the task's process execution, reached through
      // PROCESS_EXEC_ID.
      ManagedObject processExecMo = MoLinkUtils.findTargetMo(userTaskMo,
                                                             UserTaskType.PROCESS_EXEC_ID, moSet);
      Date productionDate = processExecMo.get(WFProcessExecType.PRODUCTION_DATE);

      if (operatorCombo.getSelectedItem() == null) {
        return true;
      }

      switch ((Operand) operatorCombo.getSelectedItem()) {
        case ALL:
          return true;
        // An empty at-date accepts all; otherwise the dates must be equal by DateUtils.
        case AT_DATE: {
          Date atDate = atDateCombo.getDate();
          if (atDate == null) {
            return true;
          }
          return DateUtils.equals(productionDate, atDate);
        }
        case AFTER:
          return DateUtils.isAfter(productionDate, afterDateCombo.getDate());
        case BEFORE:
          return DateUtils.isBefore(productionDate, beforeDateCombo.getDate());
        case BETWEEN: {
          Date beginDate = dateInfCombo.getDate();
          Date endDate = dateSupCombo.getDate();
          // With both bounds empty all tasks pass; with only an end date, tasks before it pass;
          // otherwise the check goes to isBetween.
          if (beginDate == null && endDate == null) {
            return true;
          }
          if (beginDate == null) {
            return DateUtils.isBefore(productionDate, endDate);
          }
          return DateUtils.isBetween(productionDate, beginDate, endDate);
        }
        default:
          return true;
      }
    }

    /**
     * Resets the dates only; the selected operator and visible card are left as they are.
     */
    @Override
    public void clear() {
      atDateCombo.setDate(null);
      afterDateCombo.setDate(null);
      beforeDateCombo.setDate(null);
      dateInfCombo.setDate(null);
      dateSupCombo.setDate(null);
    }

    @Override
    public void refresh() {
    }

    @Override
    public JPanel getComponent() {
      return productionDatePanel;
    }
  }

  /**
   * Contract of one criterion: its widget, a test on a user task, a reset to the accept-everything
   * state, and a reload of its choices.
   */
  private interface TableFilter<T extends JComponent> {
    boolean acceptUserTaskMo(ManagedObject userTaskMo);

    void clear();

    void refresh();

    T getComponent();
  }

  /**
   * In-memory object type, kept out of the database, that lets TaskStatusEnum values be shown in
   * the generic multi-selection combo; ID is the enum ordinal and NAME is the naming field.
   */
  private static class TaskStatusType {
    private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TaskStatus").setNotInDatabase();

    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static IntegerField ID = FieldFactory.init(builder, "id", "ID")
      .setNullAllowed(false).asInteger();

    public final static StringField NAME = FieldFactory.init(builder, "name", "NAME")
      .setNullAllowed(false).asString();

    static {
      builder.addKey(ID);
      TypeStringifiers.setNamingField(builder, NAME);
    }

    /**
     * One object per enum constant, in ordinal order, with ID set to the ordinal and NAME to the
     * constant's toString.
     */
    private static MoList getAllMos() {
      MoList moList = new MoList();
      for (TaskStatusEnum statusEnum : TaskStatusEnum.values()) {
        moList.add(ManagedObjectBuilder.init(INSTANCE)
                     .set(ID, statusEnum.ordinal())
                     .set(NAME, statusEnum.toString())
                     .getMo());
      }
      return moList;
    }
  }
}
