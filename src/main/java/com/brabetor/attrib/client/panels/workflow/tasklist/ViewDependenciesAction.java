/*
 * Builds a Swing action that shows a dialog for the user task returned by a
 * SelectedUserTaskProvider. The dialog lists the BlockedTaskType rows whose blocked task execution
 * is that task. createDetailsPanel first copies the workflow, treatment, status and user MOs from
 * the panel's shared set into a fresh local set. It then runs a UserTaskListContext operation for
 * the task and adds the results to that set. On that local set it builds a header of labels above
 * a filtered icon table. The action starts disabled, and nothing in this class enables it.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.panels.workflow.tasklist.utils.ExecutionStatusConverter;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskIconConverter;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.workflow.operations.tasklist.BlockedTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.TUserTaskExecStatusType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.TTaskExecStatusLgType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewDependenciesAction extends CustomAbstractAction {
	/**
	 * Lets the owner supply the current user task on demand; it is read once when the panel is
	 * built and again by the table filter on every row check.
	 */
	public interface SelectedUserTaskProvider {
		ManagedObject getSelectedUserTask();
	}

	/**
	 * The panel's shared set; here it is only read, to seed the local set of each dialog.
	 */
	private final MoSet externalMoSet;
	private final SelectedUserTaskProvider selectionHandler;
	private final CurrentDateProvider currentDateProvider;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final Component parentComponent;
	/**
	 * Read once at construction, so later changes to the panel's read-only flag never reach the
	 * dialogs built by this action.
	 */
	private final boolean isRightReadOnly;

	public ViewDependenciesAction(SelectedUserTaskProvider selectionHandler, CurrentDateProvider currentDateProvider, Component parentComponent, MoPanelContext moPanelContext) {
		this.externalMoSet = moPanelContext.getMoSet();
		this.selectionHandler = selectionHandler;
		this.currentDateProvider = currentDateProvider;
		this.descriptionHandler = moPanelContext.getDescriptionHandler();
		this.moAccess = moPanelContext.getMoAccess();
		this.parentComponent = parentComponent;
		this.isRightReadOnly = moPanelContext.isReadOnly();
		putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.dependencies"));
		putValue(SMALL_ICON, IconsResource.getImageIcon("preview.icon"));
		// Disabled until the owner calls setEnabled, typically once a user task is selected.
		setEnabled(false);
	}

	public void actionPerformed() {
		// The panel is rebuilt on every invocation, so each dialog reflects the selection and
		// operation results at that moment.
		JOptionPane optionPane = new JOptionPane(createDetailsPanel());
		JDialog dialog = optionPane.createDialog(parentComponent, ATRResource.getString("dependencies"));
		dialog.setResizable(true);
		// createDialog returns a modal dialog, so setVisible blocks until the user closes it and
		// dispose then releases it; the preferred size is set before pack so the dialog opens at
		// 650 by 400.
		dialog.setPreferredSize(new Dimension(650, 400));
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
	}

	private JPanel createDetailsPanel() {
		ManagedObject userTaskMo = selectionHandler.getSelectedUserTask();
		// The local set uses the panel's locale and holds the initial status MOs of
		// TUserTaskExecStatusType plus every MO of the listed types from the shared set; the
		// converters and labels below receive this local set, not the shared one.
		MoSetBuilder moSetBuilder = MoSetBuilder.init(externalMoSet.getCurrentLocale())
												.addAll(TUserTaskExecStatusType.INSTANCE.getInitialMos())
												.addAll(externalMoSet.getAll(TTaskExecStatusType.INSTANCE))
												.addAll(externalMoSet.getAll(UserTaskType.INSTANCE))
												.addAll(externalMoSet.getAll(TTaskExecStatusLgType.INSTANCE))
												.addAll(externalMoSet.getAll(TreatmentDefinitionType.INSTANCE))
												.addAll(externalMoSet.getAll(TreatmentDefinitionLgType.INSTANCE))
												.addAll(externalMoSet.getAll(WFProcessTemplateType.INSTANCE))
												.addAll(externalMoSet.getAll(WFProcessTemplateLgType.INSTANCE))
												.addAll(externalMoSet.getAll(WFProcessType.INSTANCE))
												.addAll(externalMoSet.getAll(WFPhaseLgType.INSTANCE))
												.addAll(externalMoSet.getAll(WFTaskType.INSTANCE))
												.addAll(externalMoSet.getAll(WFTaskLgType.INSTANCE))
												.addAll(externalMoSet.getAll(WFPhaseType.INSTANCE))
												.addAll(externalMoSet.getAll(WFPhaseLgType.INSTANCE))
												.addAll(externalMoSet.getAll(TechUserType.INSTANCE));
		// With no selected task no operation runs; the filter then rejects every row, so the table
		// stays empty and the header labels get no selection.
		if (userTaskMo != null) {
			// The operation is keyed by the selected task's execution id and its process execution
			// id, dated by currentDateProvider, and reports errors in a dialog over
			// parentComponent.
			UserTaskListContext context = new UserTaskListContext(
					userTaskMo.get(UserTaskType.TASK_EXEC_ID),
					userTaskMo.get(UserTaskType.PROCESS_EXEC_ID),
					currentDateProvider.get(),
					new MoOperationErrorCallbackDialog(parentComponent));
			// The context's result MOs are read after the operation and added to the local set,
			// where the blocked-task table finds its rows.
			moAccess.runOperation(context);
			MoList resultMos = context.getResultMos();
			moSetBuilder.addAll(resultMos);
		}
		MoSet localMoSet = moSetBuilder.getMoSet();
		// Drives only the header labels; the table below gets a different handler, so selecting a
		// table row does not change the labels.
		MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, isRightReadOnly);
		// This local shadows the selectionHandler field within this method; DetailUserTaskFilter
		// is an inner class and still reads the field, that is, the task provider.
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		// Every column converter works on the local set; the execution status column reads
		// BlockedTaskType.STATUS_ID, and the owner column also receives moAccess.
		JMoTable blockedMoTable = JMoTableBuilder.init(BlockedTaskType.INSTANCE, localMoSet,
									selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
											.addIconColumn(descriptionHandler.getName(WFTaskType.INSTANCE),
													new TaskIconConverter(localMoSet, TaskIconConverter.BLOCKED_TASK), true)
									.addIconColumn(descriptionHandler.getName(TEntityTypeType.INSTANCE),
													new BlockedTaskEntityIconConverter(localMoSet), true)
											.addIconColumn(ATRResource.getString("execution.status"),
													new ExecutionStatusConverter(descriptionHandler, BlockedTaskType.STATUS_ID), true)
											.addIconColumn(ATRResource.getString("reporting.Owner"),
													new BlockedTaskUserIconConverter(localMoSet, moAccess, descriptionHandler), true)
											.setFilter(new DetailUserTaskFilter())
										.getTable();
		JMoLabel templateLabel = editorFactory.getJMoLabel(UserTaskType.PROCESS_TEMPLATE_ID);
		JMoLabel workflowLabel = editorFactory.getJMoLabel(UserTaskType.PROCESS_ID);
		JMoLabel productionDateLabel = editorFactory.getJMoLabel(UserTaskType.PRODUCTION_DATE);
		JPanel northInfosPanel = GUIGridPanelBuilder.init()
						.add(descriptionHandler.getName(UserTaskType.PROCESS_TEMPLATE_ID), templateLabel)
						.newRow()
							.add(descriptionHandler.getName(UserTaskType.PROCESS_ID), workflowLabel)
									.add(descriptionHandler.getName(UserTaskType.PRODUCTION_DATE), productionDateLabel)
						.getFilledPanel();
		JComponentUtils.resizeComponent(templateLabel, new Dimension(250, 20));
		JComponentUtils.resizeComponent(workflowLabel, new Dimension(250, 20));
		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.add(northInfosPanel, BorderLayout.NORTH);
		detailsPanel.add(new JScrollPane(blockedMoTable), BorderLayout.CENTER);
		// The user task is pushed into the labels' handler only after the labels exist, which lets
		// them show its template, workflow and production date.
		if(userTaskMo != null) {
			localSelectionHandler.forceSelect(userTaskMo);
		}
		return detailsPanel;
	}

	/**
	 * Row filter for the blocked-task table; it compares each row with whatever the provider
	 * returns at that moment.
	 */
	private class DetailUserTaskFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject blockedUserTaskMo) {
			// Null rows are rejected before any field is read.
			if(blockedUserTaskMo == null) {
				return false;
			}
			ManagedObject selectedUserTaskMo = selectionHandler.getSelectedUserTask();
			// Example: a selected TASK_EXEC_ID of 42 keeps only rows whose BLOCKED_TASK_EXEC_ID is
			// 42; if the provider returns null, every row is rejected.
			return selectedUserTaskMo != null && selectedUserTaskMo.get(UserTaskType.TASK_EXEC_ID).equals(blockedUserTaskMo.get(BlockedTaskType.BLOCKED_TASK_EXEC_ID));
		}
	}
}
