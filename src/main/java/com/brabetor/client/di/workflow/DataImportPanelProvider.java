/*
 * Connects the data-import treatment type to the workflow task panel mechanism. For the editor it
 * hands back the panel from DataImportPanelBuilder, and on commit it reports an error when the
 * task's parameter object has no format chosen.
 */
package com.brabetor.client.di.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;

import javax.swing.JPanel;

public class DataImportPanelProvider implements TaskPanelProvider {
	/**
	 * A single shared instance; the class holds no state.
	 */
	public static final TaskPanelProvider INSTANCE = new DataImportPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return DataImportTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(
			ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
			MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// Each call builds a new panel, which runs the builder's queries again.
		return DataImportPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	@Override
	public void checkOnCommit(
			ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
		// Follows the task's TASK_PARAM_ID link, the same field the builder uses to find the
		// parameter object.
		ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
		Integer formatId = paramMo.get(WFTaskParamType.FORMAT_ID);
		// A null FORMAT_ID adds one error to the report, keyed on the task and naming both the
		// process template and the task; a task with a format set adds nothing.
		if (formatId == null) {
			report.addMessage(taskMoToCheck.getKey(), null,
					Message.error("workflow.data.import.task.not.set")
							.setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
							.setLgEntity("TASK_NAME", taskMoToCheck.getKey())
			);
		}
	}
}
