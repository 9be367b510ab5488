/*
 * Builds a Swing panel that lists the workflow user tasks due for one user, lets that user edit,
 * validate, enforce or clear them, and opens related results, reviews, entities and dependencies.
 * The constructor first loads reference data into one MoSet, which the table, the filter panel and
 * all actions share. It then builds the layout, registers selection listeners, selects the current
 * user and refreshes. Each refresh runs a UserTaskListContext operation for the selected user and
 * date range and resets the task rows in that set. Edits change the set in place and are saved at
 * once through commit, which can trigger another refresh.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.panels.batch.OpenResultButton;
import com.brabetor.attrib.client.panels.workflow.HelpPanel;
import com.brabetor.attrib.client.panels.workflow.ProductionDateRange;
import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.attrib.client.panels.workflow.productionline.UserIconProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskEditionPanel.DurationEditionProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskEditionPanel.FreeNoteEditionProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskEditionPanel.NoteEditionProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskEditionPanel.PriorityEditionProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskEditionPanel.UserEditionProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskEditionPanel.UserTaskEditionProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskFilterPanel.FilterRefreshFunctor;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskFilterPanel.UserIdsContainer;
import com.brabetor.attrib.client.panels.workflow.tasklist.ViewDependenciesAction.SelectedUserTaskProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.actions.AutoRelaunch;
import com.brabetor.attrib.client.panels.workflow.tasklist.actions.KPIAction;
import com.brabetor.attrib.client.panels.workflow.tasklist.actions.ToolbarActionsFactory;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.EntityIconConverter;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.ExecutionStatusConverter;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.PriorityIconConverter;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.StatusComparableProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskIconConverter;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskStatusIconConverter;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.followup.review.OpenReviewButton;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLongLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.AccessProvider;
import com.brabetor.gui.mo.utils.JAccessButton;
import com.brabetor.gui.mo.utils.TooltipsUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.workflow.operations.tasklist.BlockedTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.CategoryTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.TUserTaskExecStatusType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext.EntityType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCacheImpl;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.TTaskExecStatusLgType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeLgType;
import com.brabetor.metamodel.workflow.TTaskNoteTypeType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * User could find and manage all his user tasks in the panel.
 */
class UserTaskListPanel extends AbstractJMoPanel {
	/**
	 * Supplies the "now" date for each refresh and for the border title; the same provider is
	 * handed to the dependency view and to the toolbar task actions.
	 */
	private final CurrentDateProvider dateProvider;
	/**
	 * Used only to seed the initial values of the from and to date pickers; later refreshes read
	 * the pickers, not this range.
	 */
	private final ProductionDateRange productionDateRange;
	/**
	 * Kept apart from the table's selection handler and holds the user whose tasks are listed;
	 * refresh reads its last selected user and does nothing when none is selected.
	 */
	private final MoSelectionHandler informationSelectionHandler;

	/**
	 * Decides the icon and team membership of a user id from userIds; it is shared with the filter
	 * panel and the user edition provider.
	 */
	private final UserIconProvider userIconProvider;
	/**
	 * User ids returned by WorkflowUtils.getUserHierarchy for the loaded data. They are computed
	 * once in the constructor and never changed, so later refreshes do not widen the hierarchy.
	 */
	private final Set<Integer> userIds;
	/**
	 * Rebuilt on every refresh and kept disjoint from userIds. The filter panel accepts the union
	 * of both sets.
	 */
	private final Set<Integer> otherUserIds; // contains the users of the
												// displayed user tasks user ids

	private JMoTable userTaskTable;

	/**
	 * Created inside createTaskListPanel rather than in the constructor, so createLayout must
	 * build the task list before it adds this panel to the north.
	 */
	private UserTaskFilterPanel userTaskFilterPanel;

	private OpenResultButton openResultButton;
	private OpenReviewButton openReviewButton;
	private EditionAction editUserAction;
	private EditionAction editDurationAction;
	private EditionAction editPriorityAction;
	private EditionAction editNoteAction;
	private EditionAction editFreeNoteAction;
	private JButton viewDependenciesButton;
	/**
	 * One border shared with the task panel, whose title is rewritten with the refresh time at the
	 * end of each refresh.
	 */
	private final TitledBorder titledBorder;
	private OpenEntityAction openEntityAction;

	private JButton openEntityButton;
	private AlertLabel warningLabel;
	private GUIDateComboBox from;
	private GUIDateComboBox to;
	private JCheckBox autoRelaunch;
	/**
	 * Process executions the last operation did not return because a limit was hit. The next
	 * button passes them back to fetch the following batch, and the refresh button empties them to
	 * start over.
	 */
	private Set<Integer> remainingProcessExecIds;
	/**
	 * Shown and enabled only while the last refresh reported that its result was limited.
	 */
	private JButton nextButton;
	private final SecurityGroupCache securityGroupCache;
	/**
	 * Wraps the shared MoSet, the table's selection handler, the description handler and the
	 * read-only flag used by every column and action.
	 */
	private final MoPanelContext moPanelContext;

	/**
	 * The order of steps matters. Data is loaded before the context that wraps it. The user
	 * hierarchy is read from that data, and the icon provider is built before createLayout, which
	 * uses it. The current user is selected before the first refresh, or that refresh would return
	 * without loading anything.
	 */
	UserTaskListPanel(MoAccess moAccess, boolean isRightReadOnly, CurrentDateProvider dateProvider, ProductionDateRange productionDateRange) {
		this.titledBorder = BorderFactory.createTitledBorder("");
		this.informationSelectionHandler = new MoSelectionHandler();
		this.remainingProcessExecIds = new HashSet<Integer>();
		this.dateProvider = dateProvider;
		this.productionDateRange = productionDateRange;
		final MoSet moSet = loadData(moAccess);

		// This context gets its own selection handler for task rows, separate from
		// informationSelectionHandler, so selecting a task never changes whose tasks are listed.
		moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
				.withReadOnly(isRightReadOnly)
				.withMoSelectionHandler(new MoSelectionHandler())
				.getPanelContext();

		this.securityGroupCache = SecurityGroupCacheImpl.initWithMoAccess(moAccess);

		this.userIds = WorkflowUtils.getUserHierarchy(moAccess, moSet);
		this.otherUserIds = new HashSet<Integer>();
		// MANAGER is tested before team membership. A user id that is both a manager and in
		// userIds therefore shows MANAGER, an id only in userIds shows PERSONAL, any other id
		// shows USER, and null shows an empty icon.
		this.userIconProvider = new UserIconProvider() {
			@Override
			public ImageIcon getUserIcon(Integer userId) {
				if (userId == null) {
					return IconRepository.EMPTY_ICON;
				}
				if (WorkflowUtils.isManager(userId, userIds, moAccess)) {
					return MANAGER;
				} else if (userIds.contains(userId)) {
					return PERSONAL;
				} else {
					return USER;
				}
			}

			@Override
			public boolean isInTeam(Integer userId) {
				return userIds.contains(userId);
			}
		};

		// Builds the table, toolbar, date pickers, filter panel and info panel; refresh depends on
		// the pickers, the warning label and the next button created here.
		createLayout();

		// Looks up the logged-in user among the loaded users, which the loadData query limits to
		// rows that are not groups.
		ManagedObject currentUserMo = moSet.findMo(KeyBuilder.createSingle(TechUserType.INSTANCE, moAccess.getUserId()));
		// Columns are sized here, before refresh has put any user task rows into the set.
		userTaskTable.resizeAllColumns();
		registerListeners();

		// The user is selected with forceSelect, and refresh then reads it back as the last
		// selected user.
		informationSelectionHandler.forceSelect(currentUserMo);
		refresh();
	}

	/**
	 * Refreshes first so the wanted task is present in the reset set. It then selects the first
	 * user task whose TASK_EXEC_ID matches and scrolls it into view; when nothing matches, the
	 * selection is left as it is.
	 */
	void selectUserTask(Long taskExecId) {
		refresh();
		MoList userTaskMos = moPanelContext.getMoSet().find(UserTaskType.INSTANCE, UserTaskType.TASK_EXEC_ID, taskExecId);
		if (userTaskMos.isNotEmpty()) {
			moPanelContext.getSelectionHandler().select(userTaskMos.get(0));
			userTaskTable.ensureSelectedRowIsVisible();
		}
	}

	/**
	 * Listens to task selection on the table's handler to drive the buttons that depend on a
	 * single task: open entity, view dependencies, open result and open review.
	 */
	private void registerListeners() {
		moPanelContext.getSelectionHandler().addListener(UserTaskType.INSTANCE, new MoSelectionListener() {
			@Override
			public void moSelected(ManagedObject userTaskMo) {
				MoSet moSet = moPanelContext.getMoSet();
				// The open entity button is visible only for a single selected task; multiple
				// selection hides it in mosSelected.
				openEntityButton.setVisible(userTaskMo != null);
				if (userTaskMo == null) {
					clear();
					openEntityAction.setEnabled(false);
					return;
				}

				openEntityAction.updateState(userTaskMo, userTaskMo.get(UserTaskType.ENTITY_TYPE_ID));
				// The dependency view is enabled only for a task whose execution status is
				// BLOCKED, but the clear call below can disable it again when no last execution is
				// found.
				viewDependenciesButton.setEnabled(TUserTaskExecStatusType.BLOCKED == userTaskMo.get(UserTaskType.TASK_EXEC_STATUS));

				// Follows the links user task, then task execution, then its LAST_EXEC_ID. Without
				// that last execution there is nothing to open, so the result, review and
				// dependency buttons are all reset.
				ManagedObject taskExecMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_EXEC_ID, moSet);
				ManagedObject treatmentExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.LAST_EXEC_ID, moSet);
				if (treatmentExecMo == null) {
					clear();
					return;
				}
				// The process template's type id is passed so the result button can tell which
				// kind of result to open.
				ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.PROCESS_TEMPLATE_ID, moSet);
				openResultButton.updateState(treatmentExecMo, processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID));
				openReviewButton.updateState(treatmentExecMo);
			}

			@Override
			public void mosSelected(ManagedObject[] userTaskMos) {
				openEntityAction.setEnabled(false);
				openEntityButton.setVisible(false);
				clear();
			}
		});
	}

	/**
	 * Resets the result and review buttons to no execution and disables the dependency view. It
	 * does not touch the edition actions, which have their own listeners.
	 */
	private void clear() {
		openResultButton.updateState(null, null);
		openReviewButton.updateState(null);
		viewDependenciesButton.setEnabled(false);
	}

	/**
	 * Collects the reference data the columns and stringifiers need: cached type tables with their
	 * language rows, queried main tables, and the static category and status rows. User tasks are
	 * not loaded here; they arrive with each refresh.
	 */
	protected MoSet loadData(MoAccess moAccess) {
		return MoSetBuilder.init(moAccess.getLocale())
				// getFromCache
				.addAll(moAccess.getFromCache(TTaskExecStatusType.INSTANCE,
						TTaskExecStatusLgType.INSTANCE,
						TEntityTypeType.INSTANCE,
						TEntityTypeLgType.INSTANCE,
						TProcessTemplateTypeType.INSTANCE,
						TProcessTemplateTypeLgType.INSTANCE,
						TTaskNoteTypeType.INSTANCE,
						TTaskNoteTypeLgType.INSTANCE))
				// getFromDBMainTables
				.addAll(moAccess.runQueries(
						moAccess.startQuery(TechUserType.INSTANCE, Constraints.and(
								Constraints.notEqual(TechUserType.IS_GROUP, true))).selectAll(),

						moAccess.startQuery(WFTaskType.INSTANCE).selectAll(),
						moAccess.startQuery(WFTaskLgType.INSTANCE).selectAll(),
						moAccess.startQuery(WFPhaseType.INSTANCE).selectAll(),
						moAccess.startQuery(WFPhaseLgType.INSTANCE).selectAll(),
						moAccess.startQuery(WFProcessType.INSTANCE).selectAll(),
						moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll(),
						moAccess.startQuery(WFProcessTemplateLgType.INSTANCE).selectAll(),
						moAccess.startQuery(TreatmentParameterType.INSTANCE).selectAll()))
				// getStaticData
				.addAll(TTaskCategoryType.INSTANCE.getInitialMos())
				.addAll(TUserTaskExecStatusType.INSTANCE.getInitialMos())
				.getMoSet();
	}

	/**
	 * createTaskListPanel must run first because it creates userTaskFilterPanel, which is added
	 * just after.
	 */
	@Override
	protected void createLayout() {
		JPanel tasksPanel = createTaskListPanel();
		setLayout(new BorderLayout());
		add(userTaskFilterPanel, BorderLayout.NORTH);
		add(tasksPanel, BorderLayout.CENTER);
		add(createInfoPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Builds the strip that warns when the task count was limited; its next button stays hidden
	 * until refresh reports a limited result.
	 */
	private JComponent createInfoPanel() {
		warningLabel = new AlertLabel();
		JPanel jPanel = new JPanel(new FlowLayout());
		jPanel.add(warningLabel);

		nextButton = new JButton(IconsResource.getImageIcon("dual.add"));
		jPanel.add(nextButton);
		nextButton.setVisible(false);
		nextButton.setEnabled(false);
		// Unlike the refresh button, this listener keeps remainingProcessExecIds, so the operation
		// continues with the process executions left over from the previous call.
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		return jPanel;
	}

	/**
	 * Builds the task table and its toolbar and popup, then the filter panel that filters the
	 * table. The edit actions are created later by createToolBar, so every editable column reaches
	 * its action through an EditionActionProvider that reads the field only when a double-click
	 * happens.
	 */
	private JPanel createTaskListPanel() {
		JPanel taskPanel = new JPanel(new BorderLayout());
		MoSet moSet = moPanelContext.getMoSet();
		EntityIconConverter entityIconConverter = new EntityIconConverter(moSet);
		AllowEditionRendererParameters allowEditionRendererParameters = new AllowEditionRendererParameters();
		MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
		MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
		boolean isRightReadOnly = moPanelContext.isReadOnly();

		// The due date status column shares the duration edit with the due date column below: a
		// double-click on either opens the duration edition.
		userTaskTable = JMoTableBuilder.init(UserTaskType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.addIconColumn(ATRResource.getString("due.date.status"), new TaskStatusIconConverter(), true)
				.setCurrentColumnComparableProvider(new StatusComparableProvider(entityIconConverter.getStringifier()))
				.addCurrentColumnMouseListener(new UserTaskColumnMouseListener(new EditionActionProvider() {
					@Override
					public EditionAction get() {
						return editDurationAction;
					}
				}))
				.addIconColumn(ATRResource.getString("execution.status"), new ExecutionStatusConverter(descriptionHandler, UserTaskType.TASK_EXEC_STATUS), true)
				.addIconColumn(descriptionHandler.getName(UserTaskType.PRIORITY), new PriorityIconConverter(descriptionHandler), false)
				.addCurrentColumnMouseListener(new UserTaskColumnMouseListener(new EditionActionProvider() {
					@Override
					public EditionAction get() {
						return editPriorityAction;
					}
				}))
				.addColumn(UserTaskType.PROCESS_ID)
				.addColumn(UserTaskType.PROCESS_EXEC_ID).setCurrentColumnAlign(SwingConstants.RIGHT)
				.addIconColumn(descriptionHandler.getName(WFTaskType.INSTANCE), new TaskIconConverter(moSet, TaskIconConverter.USER_TASK), true)
				.addIconColumn(ATRResource.getString("userTaskList.work.on"), entityIconConverter, true)
				.addColorColumn(UserTaskType.DUE_DATE, allowEditionRendererParameters)
				.setCurrentColumnToolTip(new AllowEditionMoStringifier(UserTaskType.DUE_DATE))
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(UserTaskType.DUE_DATE))
				.setCurrentColumnAlign(SwingConstants.RIGHT)
				.addCurrentColumnMouseListener(new UserTaskColumnMouseListener(new EditionActionProvider() {
					@Override
					public EditionAction get() {
						return editDurationAction;
					}
				}))
				.addIconColumn(descriptionHandler.getName(TechUserType.INSTANCE), new UserIconConverter(), true, allowEditionRendererParameters)
				.setCurrentColumnToolTip(new AllowEditionMoStringifier(UserTaskType.USER_ID))
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(UserTaskType.USER_ID))
				.addCurrentColumnMouseListener(new UserTaskColumnMouseListener(new EditionActionProvider() {
					@Override
					public EditionAction get() {
						return editUserAction;
					}
				}))
				.addColumn(UserTaskType.NOTE_TYPE_ID)
				.addCurrentColumnMouseListener(new UserTaskColumnMouseListener(new EditionActionProvider() {
					@Override
					public EditionAction get() {
						return editNoteAction;
					}
				}))
				.addColumn(descriptionHandler.getName(WFTaskExecType.FREE_NOTE), new MoLongLinkStringifier(UserTaskType.TASK_EXEC_ID,
						descriptionHandler.getStringifier(WFTaskExecType.FREE_NOTE)))
				.addCurrentColumnMouseListener(new UserTaskColumnMouseListener(new EditionActionProvider() {
					@Override
					public EditionAction get() {
						return editFreeNoteAction;
					}
				}))
				.setSelectionMultiple(true).getTable();

		userTaskTable.setName("userTaskTable");
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(userTaskTable);

		JToolBar toolBar = createToolBar(popupMenu);
		ExcelSupportBuilder.addExcelSupportToJMo(userTaskTable, popupMenu, moSet);
		userTaskTable.setPopupMenu(popupMenu);

		// Filter changes only redraw the table from the current set; they never run the operation
		// again.
		FilterRefreshFunctor refreshFunctor = () -> userTaskTable.refresh();
		// The filter admits a user when the id is in the fixed hierarchy or among the other users
		// found by the last refresh; shouldFilterBackups always returns true.
		userTaskFilterPanel = new UserTaskFilterPanel(refreshFunctor, moSet, selectionHandler, descriptionHandler, userIconProvider, new UserIdsContainer() {
			@Override
			public boolean contains(Integer userId) {
				return userIds.contains(userId) || otherUserIds.contains(userId);
			}

			@Override
			public boolean shouldFilterBackups() {
				return true;
			}
		}, isRightReadOnly, false);

		taskPanel.add(toolBar, BorderLayout.NORTH);
		taskPanel.add(new JScrollPane(userTaskTable), BorderLayout.CENTER);

		userTaskTable.setFilter(userTaskFilterPanel);
		taskPanel.setBorder(titledBorder);
		taskPanel.setName("taskPanel");
		return taskPanel;

	}

	/**
	 * The order of calls is needed. The auto relaunch checkbox is created first so it can be added
	 * after the task actions. Building the edit buttons creates the five edition actions that
	 * addEditActionsToPopup then adds. disableActions runs last because it touches
	 * openEntityAction, which is created just before it.
	 */
	private JToolBar createToolBar(JMoPopupMenu popupMenu) {
		// add the edition buttons to the toolbar and their actions to the popup menu
		createAutoRelaunchCheckbox();
		JToolBar toolBar = new JToolBar();
		toolBar.add(createRefreshButton());
		createFromToFilter(toolBar);
		MoAccess moAccess = moPanelContext.getMoAccess();
		openResultButton = new OpenResultButton(moAccess, moPanelContext.isReadOnly());
		openReviewButton = new OpenReviewButton(moAccess, moPanelContext.isReadOnly());

		toolBar.add(openResultButton);
		toolBar.add(openReviewButton);
		toolBar.add(createViewDependenciesButton()).setName("viewDependenciesButton");
		toolBar.addSeparator();
		addEditButtonsToToolbar(toolBar);
		addEditActionsToPopup(popupMenu);

		// The factory gets a callback that commits with refresh, and this panel as the parent
		// component.
		ToolbarActionsFactory toolbarActionsFactory = ToolbarActionsFactory.init(moPanelContext, dateProvider, securityGroupCache, () -> commit(), this);
		// Each task action gets its own AutoRelaunchImpl, which reads the checkbox when the action
		// runs rather than when it is created.
		addAction(popupMenu, toolBar, toolbarActionsFactory.createValidationTaskAction(new AutoRelaunchImpl()), "validateButton");
		addAction(popupMenu, toolBar, toolbarActionsFactory.createEnforcedTaskAction(new AutoRelaunchImpl()), "enforceButton");
		addAction(popupMenu, toolBar, toolbarActionsFactory.createClearTaskAction(new AutoRelaunchImpl()), "clearButton");
		toolBar.add(autoRelaunch);

		toolBar.addSeparator();
		popupMenu.addSeparator();
		addAction(popupMenu, toolBar, new KPIAction(moPanelContext.getSelectionHandler(), moPanelContext.getMoAccess()), "kpiButton");
		toolBar.addSeparator();
		popupMenu.addSeparator();

		createOpenEntityButtonAndAction(popupMenu, toolBar, moAccess);

		toolBar.addSeparator();
		toolBar.add(createHelpButton());
		popupMenu.addSeparator();

		disableActions();

		disabledButtons();
		return toolBar;
	}

	/**
	 * Must run after addEditButtonsToToolbar, because the actions it adds are created by the
	 * create*Button methods.
	 */
	private void addEditActionsToPopup(JMoPopupMenu popupMenu) {
		popupMenu.add(editUserAction);
		popupMenu.add(editDurationAction);
		popupMenu.add(editPriorityAction);
		popupMenu.add(editNoteAction);
		popupMenu.add(editFreeNoteAction);
		popupMenu.addSeparator();
	}

	private void addEditButtonsToToolbar(JToolBar toolBar) {
		// note: the action must be defined/created or updated before linking the
		// button to the action.
		addButtonToToolbar(toolBar, createEditUserButton(), editUserAction, "editUserButton");
		addButtonToToolbar(toolBar, createEditDurationButton(), editDurationAction, "editDurationButton");
		addButtonToToolbar(toolBar, createEditPriorityButton(), editPriorityAction, "editPriorityButton");
		addButtonToToolbar(toolBar, createEditNoteButton(), editNoteAction, "editNoteButton");
		addButtonToToolbar(toolBar, createEditFreeNoteButton(), editFreeNoteAction, "editFreeNoteButton");
		toolBar.addSeparator();
	}

	private void createOpenEntityButtonAndAction(JMoPopupMenu popupMenu, JToolBar toolBar, MoAccess moAccess) {
		// The callback passed to the action hides the open entity button.
		openEntityAction = new OpenEntityAction(new EntityAccessProvider(moAccess), moAccess, moPanelContext.getMoSet(), UserTaskType.ENTITY_ID, this, () -> openEntityButton.setVisible(false));
		openEntityButton = addAction(popupMenu, toolBar, openEntityAction, "openEntityButton");
		openEntityButton.setVisible(false);
	}

	/**
	 * Starts every edition action and the open entity action disabled; the selection listeners
	 * enable them later.
	 */
	private void disableActions() {
		editUserAction.setEnabled(false);
		editDurationAction.setEnabled(false);
		editPriorityAction.setEnabled(false);
		editNoteAction.setEnabled(false);
		editFreeNoteAction.setEnabled(false);
		openEntityAction.setEnabled(false);
	}

	private void disabledButtons() {
		openResultButton.setEnabled(false);
		openReviewButton.setEnabled(false);
	}

	/**
	 * The checkbox is both checked and enabled only when the user has full access to
	 * WORKFLOW_PROCESS_RUN. Without that right it stays unchecked and disabled, and its tooltip
	 * names the missing right. The tooltip colours also depend on this right.
	 */
	private void createAutoRelaunchCheckbox() {
		boolean hasLaunchRights = moPanelContext.getMoAccess().isFullAccess(TechUnitRightType.WORKFLOW_PROCESS_RUN);
		autoRelaunch = new JCheckBox(ATRResource.getString("automatic.relaunch.workflow")) {
			@Override
			public JToolTip createToolTip() {
				JToolTip toolTip = super.createToolTip();
				TooltipsUtils.updateColors(toolTip, hasLaunchRights);
				return toolTip;
			}
		};
		autoRelaunch.setName("autoRelaunch");
		autoRelaunch.setSelected(hasLaunchRights);
		autoRelaunch.setEnabled(hasLaunchRights);
		if (!hasLaunchRights) {
			MoStringifier stringifier = TypeStringifiers.getStringifier(TechUnitRightType.INSTANCE);
			// The right's display name is built from an empty MoSet, so it relies only on the
			// type's own stringifier.
			String name = stringifier.toString(TechUnitRightType.WORKFLOW_PROCESS_RUN,
					MoSetBuilder.init().getMoSet());
			Message message = Message.error("msg.not.readonly").set("RIGHT", name);
			autoRelaunch.setToolTipText(message.toString());
		}
	}
	/**
	 * The two pickers are fixed at 80 by 20 pixels and seeded from the production date range; each
	 * refresh reads their current dates.
	 */
	private void createFromToFilter(JToolBar toolBar) {
		from = new GUIDateComboBox();
		from.setName("from");
		from.setPreferredSize(new Dimension(80, 20));
		from.setMaximumSize(new Dimension(80, 20));
		from.setDate(productionDateRange.getFromDate());
		from.setToolTipText(ATRResource.getString("From"));

		to = new GUIDateComboBox();
		to.setPreferredSize(new Dimension(80, 20));
		to.setMaximumSize(new Dimension(80, 20));
		to.setDate(productionDateRange.getToDate());
		to.setName("to");
		to.setToolTipText(ATRResource.getString("To"));
		toolBar.addSeparator();
		toolBar.add(from);
		toolBar.addSeparator();
		toolBar.add(to);
		toolBar.addSeparator();
	}

	/**
	 * Opens the help panel in a modal option-pane dialog owned by this panel.
	 */
	private JButton createHelpButton() {
		JButton helpButton = new JButton(IconsResource.getImageIcon("help.icon"));
		helpButton.setName("helpButton");
		helpButton.setToolTipText(ATRResource.getString("Help") + "...");
		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel helpPanel = new HelpPanel(false);
				final JOptionPane optionPane = new JOptionPane(helpPanel);
				final JDialog dialog = optionPane.createDialog(UserTaskListPanel.this,
						ATRResource.getString("Help"));
				dialog.pack();
				dialog.setVisible(true);
			}
		});
		return helpButton;
	}

	/**
	 * Puts the same Action on a toolbar button and in the popup, so enabling the action later
	 * updates both; both start disabled.
	 */
	private JButton addAction(JMoPopupMenu popupMenu, JToolBar toolBar, Action action, String name) {
		JButton button = toolBar.add(action);
		button.setName(name);
		popupMenu.add(action);
		button.setEnabled(false);
		action.setEnabled(false);
		return button;
	}

	/**
	 * The button already carries its action from the create*Button methods; here both are only
	 * named and disabled.
	 */
	private void addButtonToToolbar(JToolBar toolBar, JButton button, Action action, String name) {
		toolBar.add(button);
		button.setName(name);
		button.setEnabled(false);
		action.setEnabled(false);
	}

	/**
	 * The access button, which checks the USER_TASK_LIST_WORKFLOW_EDITION right, also serves as
	 * the action's AccessProvider. The text is cleared after setAction because Swing copies the
	 * action's NAME into the button text, leaving only the icon.
	 */
	private JAccessButton createEditUserButton() {
		JAccessButton editButton = new JAccessButton("", moPanelContext.getMoAccess(), TechUnitRightType.USER_TASK_LIST_WORKFLOW_EDITION);
		editUserAction = new EditionAction(new UserEditionProvider(userIconProvider), editButton);
		editButton.setAction(editUserAction);
		editButton.setText("");
		return editButton;
	}

	private JAccessButton createEditDurationButton() {
		JAccessButton editButton = new JAccessButton("", moPanelContext.getMoAccess(), TechUnitRightType.USER_TASK_LIST_WORKFLOW_EDITION);
		editDurationAction = new EditionAction(new DurationEditionProvider(), editButton);
		editButton.setAction(editDurationAction);
		editButton.setText("");
		return editButton;
	}

	private JAccessButton createEditPriorityButton() {
		JAccessButton editButton = new JAccessButton("", moPanelContext.getMoAccess(), TechUnitRightType.USER_TASK_LIST_WORKFLOW_EDITION);
		editPriorityAction = new EditionAction(new PriorityEditionProvider(), editButton);
		editButton.setAction(editPriorityAction);
		editButton.setText("");
		return editButton;
	}

	private JAccessButton createEditNoteButton() {
		JAccessButton editButton = new JAccessButton("", moPanelContext.getMoAccess(), TechUnitRightType.USER_TASK_LIST_WORKFLOW_EDITION);
		// Notes are committed without a refresh afterwards, unlike the user, duration and priority
		// edits.
		editNoteAction = new EditionAction(new NoteEditionProvider(), editButton, false);
		editButton.setAction(editNoteAction);
		editButton.setText("");
		return editButton;
	}

	private JAccessButton createEditFreeNoteButton() {
		JAccessButton editButton = new JAccessButton("", moPanelContext.getMoAccess(), TechUnitRightType.USER_TASK_LIST_WORKFLOW_EDITION);
		editFreeNoteAction = new EditionAction(new FreeNoteEditionProvider(moPanelContext.getMoSet()), editButton, false);
		editButton.setAction(editFreeNoteAction);
		editButton.setText("");
		return editButton;
	}

	private JButton createViewDependenciesButton() {
		// The provider reads the last selected task when the action runs, not when the button is
		// built.
		SelectedUserTaskProvider selectedUserTaskProvider = () -> moPanelContext.getSelectionHandler().getLastSelectedMo(UserTaskType.INSTANCE);
		ViewDependenciesAction viewDependenciesAction = new ViewDependenciesAction(selectedUserTaskProvider, dateProvider, this, moPanelContext);
		viewDependenciesAction.setEnabled(false);
		viewDependenciesButton = new JButton(viewDependenciesAction);
		viewDependenciesButton.setName("viewDependenciesButton");
		return viewDependenciesButton;
	}

	/**
	 * The initial value in the edition panel is the one common to all selected tasks, as returned
	 * by the provider's getCommonFieldValue.
	 */
	private UserTaskEditionPanel createEditionPanel(MoList selectedUserTaskMos, UserTaskEditionProvider userTaskEditionProvider) {
		Object commonFieldValue = userTaskEditionProvider.getCommonFieldValue(selectedUserTaskMos);

		return new UserTaskEditionPanel(commonFieldValue, userTaskEditionProvider, userIds, moPanelContext);
	}

	/**
	 * Creates the refresh data button.
	 *
	 * @return The button.
	 */
	private JButton createRefreshButton() {
		final JButton refreshButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
		refreshButton.setToolTipText(ATRResource.getString("button.refresh"));
		refreshButton.setName("refreshButton");
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remainingProcessExecIds.clear();
				refresh();
			}
		});
		return refreshButton;
	}

	/**
	 * Runs the task list operation for the selected user, replaces the task rows in the shared
	 * set, and recomputes the other users and the category rows. It then refreshes the filter and
	 * the table, and shows or hides the limit warning and the next button.
	 */
	private void refresh() {
		MoSet moSet = moPanelContext.getMoSet();

		ManagedObject userMo = informationSelectionHandler.getLastSelectedMo(TechUserType.INSTANCE);
		if (userMo == null) {
			return;
		}
		Date date = dateProvider.get();
		// The operation receives the user id, the current date, every entity type, the picker
		// range, the pending process execution ids and a dialog that reports operation errors.
		UserTaskListContext context = new UserTaskListContext(userMo.get(TechUserType.ID),
				date, EntityType.ALL,
				from.getDate(), to.getDate(), remainingProcessExecIds, new MoOperationErrorCallbackDialog(this));

		moPanelContext.getMoAccess().runOperation(context);

		MoList resultMos = context.getResultMos();
		// keep the already loaded tasks and phases
		resultMos.addAll(moSet.getAll(WFTaskType.INSTANCE));
		resultMos.addAll(moSet.getAll(WFPhaseType.INSTANCE));
		// Only the object types named by the context are replaced. Tasks and phases are added back
		// to the result list above so the reset does not drop them.
		moSet.reset(context.getObjectTypesToReset(), resultMos);

		// compute the users contained in the user tasks (to create the filters)
		MoList taskMos = MoUtils.filter(resultMos, UserTaskType.INSTANCE);
		// For example, tasks held by users 3, 5 and 7 with userIds {3, 4} leave otherUserIds as
		// {5, 7}.
		otherUserIds.clear();
		otherUserIds.addAll(taskMos.getValues(UserTaskType.USER_ID));
		otherUserIds.removeAll(userIds);
		// Category rows are rebuilt from the freshly reset user tasks before the filter panel and
		// the table are refreshed.
		createCategoryTaskMos();
		userTaskFilterPanel.refresh();
		userTaskTable.refresh();

		boolean hasBeenLimited = context.hasBeenLimited();
		// Replaced rather than merged, so the next button always continues from the latest call's
		// leftovers.
		remainingProcessExecIds = context.getRemainingProcessExecIds();
		int processNumber = context.getProcessNumber();
		int processLimit = context.getProcessLimit();
		// For a limited result the warning shows the process count and the limit reported by the
		// context, for example 200 of a 200 limit, and offers the next button.
		if (hasBeenLimited) {
			warningLabel.warning(Message.warning("msg.tasks.limit.reached").set("NB", processNumber).set("LIMIT", processLimit).toString(), IconsResource.getImageIcon("icon.warning"));
			nextButton.setVisible(true);
			nextButton.setEnabled(true);
		} else {
			warningLabel.clear();
			nextButton.setVisible(false);
			nextButton.setEnabled(false);
		}
		// The title shows the time of the date used for this refresh.
		titledBorder.setTitle(ATRResource.getString("tasks.to.do.at") + " " + DateUtils.formatTime(date));
	}

	/**
	 * Creates one category row per distinct TASK_ID; the first user task seen for a task supplies
	 * the user task id, name and category. Keys count up from 0. For example, user tasks with
	 * TASK_ID 10, 10 and 12 give two rows: key 0 for task 10 and key 1 for task 12.
	 */
	private void createCategoryTaskMos() {
		MoSet moSet = moPanelContext.getMoSet();
		MoList userTaskMos = moSet.getAll(UserTaskType.INSTANCE);
		List<ManagedObject> categoryTaskMos = new ArrayList<ManagedObject>();
		int i = 0;
		Set<Integer> categoryTaskMoByTaskId = new HashSet<Integer>();
		for (ManagedObject userTaskMo : userTaskMos) {
			Integer taskId = userTaskMo.get(UserTaskType.TASK_ID);
			if (!categoryTaskMoByTaskId.contains(taskId)) {
				categoryTaskMos.add(ManagedObjectBuilder.init(CategoryTaskType.INSTANCE, KeyBuilder.createSingle(CategoryTaskType.INSTANCE, i++))
						.set(CategoryTaskType.TASK_ID, taskId)
						.set(CategoryTaskType.USER_TASK_ID, userTaskMo.get(UserTaskType.ID))
						.set(CategoryTaskType.NAME, getCategoryName(userTaskMo))
						.set(CategoryTaskType.CATEGORY_ID, userTaskMo.get(UserTaskType.CATEGORY_ID))
						.getMo());
				categoryTaskMoByTaskId.add(taskId);
			}
		}

		moSet.reset(new ObjectType[] { CategoryTaskType.INSTANCE }, categoryTaskMos);
	}

	/**
	 * Returns the linked task's NAME, or an empty string when the task is not in the set.
	 */
	private String getCategoryName(ManagedObject userTaskMo) {
		ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, moPanelContext.getMoSet());
		if (taskMo == null) {
			return "";
		}
		return taskMo.get(WFTaskType.NAME);
	}

	/**
	 * Always false, because every edit is committed as soon as its dialog is confirmed.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Saves changes of the user task and blocked task types from the shared set. The callback
	 * refreshes only when withRefresh is true, and the result of applyChanges is returned.
	 */
	public boolean commit(final boolean withRefresh) {
		return moPanelContext.getMoAccess().applyChanges(moPanelContext.getMoSet(), () -> {
			if (withRefresh) {
				refresh();
			}
		}, UserTaskType.INSTANCE, BlockedTaskType.INSTANCE);
	}

	@Override
	public boolean commit() {
		return commit(true);
	}

	/**
	 * Reports the checkbox state each time a task action asks whether to relaunch.
	 */
	private class AutoRelaunchImpl implements AutoRelaunch {
		@Override
		public boolean autoRelaunch() {
			return autoRelaunch.isSelected();
		}
	}

	/**
	 * The icons are chosen in order: a backup task shows the "user" icon, a task held by the
	 * logged-in user shows "manager", and any other task shows "personal". The tooltip text comes
	 * from the USER_ID stringifier.
	 */
	private class UserIconConverter implements IconConverter {
		@Override
		public ImageIcon toIcon(ManagedObject userTaskMo) {
			Integer userTaskId = userTaskMo.get(UserTaskType.USER_ID);
			Boolean isBackUp = userTaskMo.get(UserTaskType.IS_BACKUP);
			if (Boolean.TRUE.equals(isBackUp)) {
				return IconsResource.getImageIcon("user");
			}
			if (IntegerUtils.equals(Integer.valueOf(moPanelContext.getMoAccess().getUserId()), userTaskId)) {
				return IconsResource.getImageIcon("manager");
			}
			return IconsResource.getImageIcon("personal");
		}

		@Override
		public MoStringifier getStringifier() {
			return moPanelContext.getDescriptionHandler().getStringifier(UserTaskType.USER_ID);
		}
	}

	/**
	 * One edit on one field of the selected tasks. It becomes enabled when a selection exists, the
	 * panel is not read-only, the access right is granted and the deadline-update rule passes.
	 * When confirmed, it writes the new value to each permitted task and commits once.
	 */
	private class EditionAction extends CustomAbstractAction {
		private final UserTaskEditionProvider userTaskEditionProvider;
		private final AccessProvider accessProvider;
		private final boolean withRefresh;

		private EditionAction(UserTaskEditionProvider userTaskEditionProvider, AccessProvider accessProvider) {
			this(userTaskEditionProvider, accessProvider, true);
		}

		private EditionAction(UserTaskEditionProvider userTaskEditionProvider, AccessProvider accessProvider, boolean withRefresh) {
			this.userTaskEditionProvider = userTaskEditionProvider;
			this.accessProvider = accessProvider;
			this.withRefresh = withRefresh;
			// The name and tooltip use the singular text; selection of several tasks switches the
			// tooltip to the plural text.
			this.putValue(Action.NAME, userTaskEditionProvider.getSingularToolTip() + "...");
			this.putValue(Action.SHORT_DESCRIPTION, userTaskEditionProvider.getSingularToolTip() + "...");
			this.putValue(Action.SMALL_ICON, userTaskEditionProvider.getIcon());

			this.setEnabled(false);
			// Each action registers its own listener on the table's selection handler, so all five
			// actions recompute their state on every selection change.
			moPanelContext.getSelectionHandler().addListener(UserTaskType.INSTANCE, new MoSelectionListener() {
				@Override
				public void moSelected(ManagedObject userTaskMo) {
					putValue(Action.SHORT_DESCRIPTION, userTaskEditionProvider.getSingularToolTip() + "...");

					if (userTaskMo == null) {
						setEnabled(false);
						return;
					}
					setEnabled(!moPanelContext.isReadOnly() && accessProvider.getAccess().isAllowed() && allowUserDeadlineUpdate(userTaskMo));
				}

				@Override
				public void mosSelected(ManagedObject[] userTaskMos) {
					// With several tasks selected the action is enabled when at least one of them
					// passes allowUserDeadlineUpdate; actionPerformed later skips the others.
					setEnabled(userTaskMos.length > 0 && !moPanelContext.isReadOnly() && accessProvider.getAccess().isAllowed() && allowUserDeadlineUpdate(userTaskMos));
					putValue(Action.SHORT_DESCRIPTION, userTaskEditionProvider.getPlurialToolTip() + "...");
				}
			});
		}

		/**
		 * The access right is checked on every call, so a disabled access state overrides the
		 * stored enabled flag.
		 */
		@Override
		public boolean isEnabled() {
			return super.isEnabled() && accessProvider.getAccess().isAllowed();
		}

		@Override
		public void actionPerformed() {
			// use a list to prevent from the change of value when we iterate on
			// it, see later
			MoList selectedUserTaskMos = new MoList(moPanelContext.getSelectionHandler().getLastSelectedMos(UserTaskType.INSTANCE));
			final UserTaskEditionPanel editionPanel = createEditionPanel(selectedUserTaskMos, userTaskEditionProvider);
			final JOptionPane optionPane = new JOptionPane(editionPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			final JDialog dialog = optionPane.createDialog(UserTaskListPanel.this, userTaskEditionProvider.getSingularToolTip());
			// The layered pane takes the edition panel's preferred size before pack, so the dialog
			// fits the panel.
			dialog.getLayeredPane().setPreferredSize(editionPanel.getPreferredSize());
			optionPane.setLocale(moPanelContext.getMoAccess().getLocale());
			dialog.setLocale(moPanelContext.getMoAccess().getLocale());
			dialog.pack();
			Object newFieldValue = null;
			Object value = 0;
			// A JOptionPane value of 0 is OK_OPTION. Pressing OK with no value entered shows the
			// dialog again, while Cancel or closing the dialog ends the loop with another value
			// and nothing is changed.
			while (Integer.valueOf(0).equals(value) && newFieldValue == null) {
				// show an modal dialog box
				dialog.setVisible(true);
				newFieldValue = editionPanel.getFieldValue();
				value = optionPane.getValue();
			}
			// we apply the update for all the selected values
			if (Integer.valueOf(0).equals(value)) {
				// Each task is checked again, so in a mixed selection only the tasks that allow
				// the update are changed.
				for (ManagedObject selectedUserTaskMo : selectedUserTaskMos) {
					if (!allowUserDeadlineUpdate(selectedUserTaskMo)) {
						continue;
					}
					// The user task field is optional for a provider, but the linked task
					// execution is always updated with the same value.
					if (userTaskEditionProvider.getUserTaskField() != null) {
						moPanelContext.getMoSet().update(selectedUserTaskMo.getKey(), userTaskEditionProvider.getUserTaskField(), newFieldValue);
					}
					ManagedObject taskExecMo = MoLinkUtils.findTargetMo(selectedUserTaskMo, UserTaskType.TASK_EXEC_ID, moPanelContext.getMoSet());
					moPanelContext.getMoSet().update(taskExecMo.getKey(), userTaskEditionProvider.getTaskExecField(), newFieldValue);
				}
				// Commits once for all updated tasks; note edits pass false and skip the refresh.
				commit(withRefresh);
			}
		}

		/**
		 * When the provider does not require the check, any selection is allowed. Otherwise at
		 * least one task must have ALLOW_USER_DEADLINE_UPDATE equal to TRUE, so a null or false
		 * flag denies the edit, and so does an empty argument list.
		 */
		private boolean allowUserDeadlineUpdate(ManagedObject... userTaskMos) {
			if (!userTaskEditionProvider.checkEditionIsAllowed()) {
				return true;
			}
			for (ManagedObject userTaskMo : userTaskMos) {
				if (Boolean.TRUE.equals(userTaskMo.get(UserTaskType.ALLOW_USER_DEADLINE_UPDATE))) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Renders the due date and user cells in italic when ALLOW_USER_DEADLINE_UPDATE is not TRUE
	 * and plain otherwise. It returns null for every colour and for the border, so only the font
	 * style is set here.
	 */
	private static class AllowEditionRendererParameters implements RendererParameters {
		@Override
		public Style getStyle(final ManagedObject usertTaskMo) {
			return new Style() {

				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}

				@Override
				public Border getCellSelectionBorder() {
					return null;
				}

				@Override
				public Color getForegroundColor(boolean isSelected) {
					return null;
				}

				@Override
				public Color getBackgroundColor() {
					return null;
				}

				@Override
				public int getFontStyle() {
					if (!Boolean.TRUE.equals(usertTaskMo.get(UserTaskType.ALLOW_USER_DEADLINE_UPDATE))) {
						return Font.ITALIC;
					}
					return Font.PLAIN;
				}

				@Override
				public boolean isFullyFilled() {
					return true;
				}
			};

		}
	}

	/**
	 * Tooltip text for an editable column: the field's normal text, followed by the "edition not
	 * allowed" string when the task's ALLOW_USER_DEADLINE_UPDATE is not TRUE; a null task gives an
	 * empty string.
	 */
	private class AllowEditionMoStringifier implements MoStringifier {
		private final Field field;

		AllowEditionMoStringifier(Field field) {
			this.field = field;
		}

		@Override
		public String toString(ManagedObject usertTaskMo, ReadOnlyMoSet moSet) {
			if (usertTaskMo == null) {
				return "";
			}
			MoStringifier stringifier = moPanelContext.getDescriptionHandler().getStringifier(field);
			String text = stringifier.toString(usertTaskMo, moSet);
			if (!Boolean.TRUE.equals(usertTaskMo.get(UserTaskType.ALLOW_USER_DEADLINE_UPDATE))) {
				text += " " + ATRResource.getString("edition.not.allowed");
			}
			return text;
		}
	}

	/**
	 * Defers the choice of action until it is needed, because the columns are built before
	 * createToolBar assigns the edition action fields.
	 */
	private interface EditionActionProvider {
		EditionAction get();
	}

	/**
	 * Runs the column's edition action on double-click without consulting the action's enabled
	 * state; the per-task deadline check inside actionPerformed still applies.
	 */
	private class UserTaskColumnMouseListener extends ColumnMouseListenerAdapter {
		private final EditionActionProvider provider;

		private UserTaskColumnMouseListener(EditionActionProvider provider) {
			this.provider = provider;
		}

		@Override
		public void doubleClicked(ManagedObject managedObject) {
			// A double-click does nothing on a read-only panel or without the edition right.
			// Otherwise it runs the column's edit action directly.
			EditionAction action = provider.get();
			if (moPanelContext.isReadOnly() || !action.accessProvider.getAccess().isAllowed()) {
				return;
			}
			action.actionPerformed();
		}
	}
}
