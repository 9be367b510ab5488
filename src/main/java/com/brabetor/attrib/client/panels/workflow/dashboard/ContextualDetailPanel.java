/*
 * Builds a three-tab detail view (logs, information, dependencies) for one workflow task
 * execution. A TaskInformationProvider supplies the task execution, its optional treatment
 * execution, the acceptance links and the header executions. The nested implementation reads all
 * of these from an external MO set. The constructor first copies the data the tabs need into a
 * private MO set, then builds the tabs. Only after that does it force-select the treatment and
 * task executions on the selection handler that the information tab's labels share.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.SequenceFollowUpPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The panel is a BorderLayout whose centre is the tabbed pane; every field is set once in the
 * constructor and the tab builders only read them.
 */
class ContextualDetailPanel extends JPanel {

	/**
	 * Private set built by loadData; the information labels read from it rather than from the
	 * external set.
	 */
	private final MoSet localMoSet;
	/**
	 * Shared between the information tab's editor factory and the constructor's forced selections,
	 * so the labels follow what the constructor selects.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final TaskInformationProvider taskInformationProvider;

	ContextualDetailPanel(
			ReadOnlyMoSet externalMoSet,
			MoDescriptionHandler descriptionHandler,
			MoAccess moAccess,
			TaskInformationProvider taskInformationProvider) {
		// A BorderLayout lets the tabbed pane added at the end fill the whole panel.
		super(new BorderLayout());

		this.taskInformationProvider = taskInformationProvider;

		selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = descriptionHandler;
		this.moAccess = moAccess;

		// Must run before the tabs are built, because createInfosPanel binds its labels to
		// localMoSet.
		localMoSet = loadData(externalMoSet);

		final JTabbedPane panel = GuiTabbedPanelBuilder.initHorizontal()
				                          .add(ATRResource.getString("check.logs"), createLogsPanel())
				                          .add(ATRResource.getString("check.info"), createInfosPanel())
				                          .add(ATRResource.getString("check.dependencies"), createDependenciesPanel())
				                          .getPanel();
		add(panel, BorderLayout.CENTER);

		// The treatment execution is selected before the task execution and may be null when the
		// task has no last execution id, hence the guard.
		final ManagedObject treatmentExecMo = taskInformationProvider.getTreatmentExecMo();
		if (treatmentExecMo != null) {
			selectionHandler.forceSelect(treatmentExecMo);
		}
		selectionHandler.forceSelect(taskInformationProvider.getTaskExecMo());
	}

	/**
	 * Assembles the local set from at most one database query plus objects copied from the
	 * external set. With no treatment execution, the query array stays empty and only the external
	 * users, treatment definitions and their language rows and the task execution are added.
	 */
	private MoSet loadData(ReadOnlyMoSet externalMoSet) {
		final ManagedObject treatmentExecMo = taskInformationProvider.getTreatmentExecMo();
		MoQuery[] queries = new MoQuery[0];
		if (treatmentExecMo != null) {
			// Descriptions are loaded only for this one treatment execution id.
			final Long execId = treatmentExecMo.get(TreatmentExecType.ID);
			queries = new MoQuery[] {
					moAccess.startQuery(TreatmentExecDescriptionType.INSTANCE,
							Constraints.equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execId)).selectAll()};
		}

		MoSetBuilder moSetBuilder =
				MoSetBuilder.init(externalMoSet.getCurrentLocale())
						.addAll(moAccess.runQueries(queries))
						.addAll(externalMoSet.getAll(TechUserType.INSTANCE))
						.addAll(externalMoSet.getAll(TreatmentDefinitionType.INSTANCE))
						.addAll(externalMoSet.getAll(TreatmentDefinitionLgType.INSTANCE))
						.add(taskInformationProvider.getTaskExecMo());
		// Added on its own because it may be null, unlike the task execution added above.
		if (treatmentExecMo != null) {
			moSetBuilder.add(treatmentExecMo);
		}
		return moSetBuilder.getMoSet();
	}

	/**
	 * Writes one line per acceptance link. For example, a link whose source header task is named
	 * Load gives "Load - <level label> <level text>" followed by a newline.
	 */
	private JScrollPane createDependenciesPanel() {
		final JTextArea dependencies = new JTextArea();
		dependencies.setEditable(false);
		// The minimum and preferred sizes are both fixed at 300x200 for the text area inside the
		// scroll pane.
		dependencies.setMinimumSize(new Dimension(300, 200));
		dependencies.setPreferredSize(new Dimension(300, 200));
		final MoList execAcceptanceLinkMos = taskInformationProvider.getExecAcceptanceLinkMos();
		final StringBuilder stringBuffer = new StringBuilder();
		for (final ManagedObject execAcceptanceLinkMo : execAcceptanceLinkMos) {
			final ManagedObject fromHeaderId = taskInformationProvider.getHeaderExecMo(execAcceptanceLinkMo.get(WFTaskExecAcceptanceLinkType.FROM_ID));
			// Links whose FROM_ID does not resolve to a header execution in the external set are
			// left out of the text without any message.
			if (fromHeaderId == null) {
				continue;
			}
			stringBuffer.append(fromHeaderId.get(WFHeaderExecType.TASK_NAME))
					.append(" - ")
					.append(ATRResource.getString("check.dependencies.level")).append(" ")
					.append(taskInformationProvider.stringifyAcceptanceLinkMo(execAcceptanceLinkMo)).append("\n");
		}
		dependencies.setText(stringBuffer.toString());
		return new JScrollPane(dependencies);
	}

	/**
	 * Every label comes from one editor factory bound to localMoSet and selectionHandler, so it
	 * shows the field of the object selected later in the constructor. The rows mix task execution
	 * fields (begin and calculation dates) with treatment execution fields.
	 */
	private JPanel createInfosPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, true);
		final JMoLabel treatmentDefNameLabel = editorFactory.getJMoLabel(TreatmentExecType.TREATMENT_DEF_ID);
		JPanel infosPanel = GUIGridPanelBuilder.init()
				                    .add(descriptionHandler.getName(TreatmentExecType.TREATMENT_DEF_ID), treatmentDefNameLabel).newRow()
				                    .insertSeparator(ATRResource.getString("workflow.task.parameters"))
				                    .add(descriptionHandler.getName(WFTaskExecType.BEGIN_DATE), editorFactory.getJMoLabel(WFTaskExecType.BEGIN_DATE)).newRow()
				                    .add(descriptionHandler.getName(WFTaskExecType.CALCUL_DATE), editorFactory.getJMoLabel(WFTaskExecType.CALCUL_DATE)).newRow()
				                    .insertSeparator(ATRResource.getString("Treatment"))
				                    .add(descriptionHandler.getName(TreatmentExecType.EXEC_START_DATE), editorFactory.getJMoLabel(TreatmentExecType.EXEC_START_DATE)).newRow()
				                    .add(descriptionHandler.getName(TreatmentExecType.EXEC_END_DATE), editorFactory.getJMoLabel(TreatmentExecType.EXEC_END_DATE)).newRow()
				                    .add(descriptionHandler.getName(TreatmentExecType.BRABETOR_USER_ID), editorFactory.getJMoLabel(TreatmentExecType.BRABETOR_USER_ID)).newRow()
				                    .add(descriptionHandler.getName(TreatmentExecType.ID), editorFactory.getJMoLabel(TreatmentExecType.ID)).newRow()
				                    .getFilledPanel();
		JPanel toReturn = new JPanel(new GridBagLayout());
		toReturn.add(infosPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Resized after the grid is filled, giving the treatment definition label a 250x20 size.
		JComponentUtils.resizeComponent(treatmentDefNameLabel, new Dimension(250, 20));
		toReturn.setName("Infos");
		return toReturn;
	}

	/**
	 * Embeds a follow-up panel for the task's last execution id, loading entities with the
	 * restrictive policy; it fills the single grid cell with 5-pixel insets.
	 */
	private JPanel createLogsPanel() {
		JPanel logsPanel = new JPanel(new GridBagLayout());
		ManagedObject taskExecMo = taskInformationProvider.getTaskExecMo();
		SequenceFollowUpPanel sequenceFollowUpPanel =
				new SequenceFollowUpPanel(taskExecMo.get(WFTaskExecType.LAST_EXEC_ID)
						, moAccess
						, FollowUpPanel.EntitiesLoadingPolicy.RESTRICTIVE);
		logsPanel.add(sequenceFollowUpPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		logsPanel.revalidate();
		logsPanel.repaint();
		return logsPanel;
	}

	/**
	 * The panel reads all task-related data through this interface: the task execution, its
	 * treatment execution, its links, the header lookup and the link level text.
	 */
	interface TaskInformationProvider {
		ManagedObject getTaskExecMo();

		ManagedObject getTreatmentExecMo();

		MoList getExecAcceptanceLinkMos();

		ManagedObject getHeaderExecMo(Integer headerExecId);

		String stringifyAcceptanceLinkMo(ManagedObject acceptanceLinkMo);
	}

	/**
	 * Answers every request from the task execution and the external MO set given at construction.
	 */
	static class TaskInformationProviderImpl implements TaskInformationProvider {
		private final ManagedObject taskExecMo;
		private final ReadOnlyMoSet externalMoSet;
		private final MoDescriptionHandler descriptionHandler;

		TaskInformationProviderImpl(
				final ManagedObject taskExecMo,
				final ReadOnlyMoSet externalMoSet,
				final MoDescriptionHandler descriptionHandler) {
			this.taskExecMo = taskExecMo;
			this.externalMoSet = externalMoSet;
			this.descriptionHandler = descriptionHandler;
		}

		@Override
		public ManagedObject getTaskExecMo() {
			return taskExecMo;
		}

		@Override
		public ManagedObject getTreatmentExecMo() {
			// With no last execution id there is no treatment execution, so null is returned
			// without a lookup.
			final Long execId = taskExecMo.get(WFTaskExecType.LAST_EXEC_ID);
			if (execId == null) {
				return null;
			}
			final Key key = KeyBuilder.createSingle(TreatmentExecType.INSTANCE, execId);
			return externalMoSet.findMo(key);
		}

		@Override
		public MoList getExecAcceptanceLinkMos() {
			// The task execution's HEADER_ID is matched against the links' TASK_ID field.
			final Integer headerId = taskExecMo.get(WFTaskExecType.HEADER_ID);
			return externalMoSet.find(WFTaskExecAcceptanceLinkType.INSTANCE, WFTaskExecAcceptanceLinkType.TASK_ID, headerId);
		}

		@Override
		public ManagedObject getHeaderExecMo(final Integer headerExecId) {
			return externalMoSet.findMo(KeyBuilder.createSingle(WFHeaderExecType.INSTANCE, headerExecId));
		}

		@Override
		public String stringifyAcceptanceLinkMo(final ManagedObject acceptanceLinkMo) {
			// Uses the description handler's stringifier for the LEVEL_ID field, resolved against
			// the external set.
			return descriptionHandler.getStringifier(WFTaskExecAcceptanceLinkType.LEVEL_ID).toString(acceptanceLinkMo, externalMoSet);
		}
	}
}
