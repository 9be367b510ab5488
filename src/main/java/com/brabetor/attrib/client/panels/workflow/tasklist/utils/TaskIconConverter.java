/*
 * Gives a task row both an icon for its treatment type and a text showing the linked task. A
 * TaskInfosProvider covers the row's kind: it names the link field to the task and finds the
 * treatment definition id and the process template type id. toIcon passes those ids to the task
 * functor repository and then looks up the execution icon. The class is also the stringifier,
 * rendering the link field through the task type's stringifier.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.client.utils.icons.TreatmentIconsRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.interfaces.workflow.operations.tasklist.BlockedTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import javax.swing.ImageIcon;

public class TaskIconConverter extends MoLinkStringifier implements IconConverter {
	/**
	 * Abstracts how a row reaches its task and template, so one converter serves both user task
	 * rows and blocked task rows.
	 */
	public static interface TaskInfosProvider {
		public Integer getTreatmentDefId(ManagedObject mo, MoSet moSet);

		public Integer getTemplateTypeId(ManagedObject mo, MoSet moSet);

		public LinkField getIdField();
	}

	/**
	 * User task rows link directly to both the task and the process template.
	 */
	public static final TaskInfosProvider USER_TASK = new TaskInfosProvider() {
		public Integer getTreatmentDefId(ManagedObject mo, MoSet moSet) {
			ManagedObject taskMo = MoLinkUtils.findTargetMo(mo, UserTaskType.TASK_ID, moSet);
			return taskMo.get(WFTaskType.TREATMENT_ID);
		}

		public Integer getTemplateTypeId(ManagedObject mo, MoSet moSet) {
			ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(mo, UserTaskType.PROCESS_TEMPLATE_ID, moSet);
			return processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
		}

		public LinkField getIdField() {
			return UserTaskType.TASK_ID;
		}
	};

	public static final TaskInfosProvider BLOCKED_TASK = new TaskInfosProvider() {
		public Integer getTreatmentDefId(ManagedObject mo, MoSet moSet) {
			ManagedObject taskMo = MoLinkUtils.findTargetMo(mo, BlockedTaskType.TASK_ID, moSet);
			return taskMo.get(WFTaskType.TREATMENT_ID);
		}

		// Blocked task rows carry only the task link, so the template is reached through the task,
		// then the phase, then the template.
		public Integer getTemplateTypeId(ManagedObject mo, MoSet moSet) {
			ManagedObject taskMo = MoLinkUtils.findTargetMo(mo, BlockedTaskType.TASK_ID, moSet);
			ManagedObject phaseMo = MoLinkUtils.findTargetMo(taskMo, WFTaskType.PHASE_ID, moSet);
			ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(phaseMo, WFPhaseType.TEMPLATE_ID, moSet);
			return processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
		}

		public LinkField getIdField() {
			return BlockedTaskType.TASK_ID;
		}
	};

	private final MoSet moSet;
	private final TaskInfosProvider taskInfosProvider;

	public TaskIconConverter(MoSet moSet, TaskInfosProvider taskInfosProvider) {
		// The parent stringifier is built with the provider's link field, which is why
		// getStringifier can return this.
		super(taskInfosProvider.getIdField(), TypeStringifiers.getStringifier(WFTaskType.INSTANCE));
		this.moSet = moSet;
		this.taskInfosProvider = taskInfosProvider;
	}

	public ImageIcon toIcon(ManagedObject mo) {
		Integer treatmentDefId = taskInfosProvider.getTreatmentDefId(mo, moSet);
		Integer templateTypeId = taskInfosProvider.getTemplateTypeId(mo, moSet);

		TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);

		// If no treatment-compliant functor exists for this pair of ids, the row shows no icon.
		if (taskFunctor == null) {
			return null;
		}

		return TreatmentIconsRepository.getExecutionIcon(taskFunctor.getTreatmentType());
	}

	public MoStringifier getStringifier() {
		return this;
	}
}
