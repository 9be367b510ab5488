/*
 * Supplies the workflow task panel for AdditionalTreatmentsTreatmentType: it reports that type,
 * hands panel building to AdditionalTreatmentPanelBuilder, and at commit records an error when the
 * task's linked parameter object has no additional id set.
 */
package com.brabetor.client.tech.workflow;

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
import com.brabetor.treatments.repository.AdditionalTreatmentsTreatmentType;

import javax.swing.JPanel;

public class AdditionalTreatmentPanelProvider implements TaskPanelProvider
{
	/**
	 * The class holds no fields, so one shared instance can serve every caller.
	 */
	public static final TaskPanelProvider INSTANCE = new AdditionalTreatmentPanelProvider();
	
	@Override
	public ObjectType getTreatmentType()
	{
		return AdditionalTreatmentsTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler parentSelectionHandler, boolean readOnly)
    {
		// The parent selection handler is not passed on; only the task, set, access and read-only
		// flag reach the builder.
		return AdditionalTreatmentPanelBuilder.create(taskMo, moSet, moAccess, readOnly);
    }

	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report)
	{
		// Resolves the parameter object that the task links to through TASK_PARAM_ID within the
		// given set.
		ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
		Integer udpId = paramMo.get(WFTaskParamType.ADDITIONAL_ID);
		// A missing id adds one error keyed to the task, naming both template and task; the method
		// itself never throws for it.
		if (udpId == null)
		{
			report.addMessage(taskMoToCheck.getKey(), null, Message.error("workflow.udp.task.not.set")
			        .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey()).setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
		}
	}
	
}
