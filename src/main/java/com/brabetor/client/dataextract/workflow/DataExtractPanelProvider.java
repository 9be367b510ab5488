/*
 * Supplies the workflow task panel for data-extract treatments. It reports the treatment type it
 * handles, hands panel building to DataExtractPanelBuilder, and checks a task before commit. The
 * check follows the task's parameter link, builds a prompt key from the parameter id, and records
 * an error naming the template and the task when that prompt is absent or its value is empty.
 */
package com.brabetor.client.dataextract.workflow;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.dataextract.DataExtractTreatmentType;

import javax.swing.JPanel;

public class DataExtractPanelProvider implements TaskPanelProvider{

	/**
	 * The class holds no fields, so this one instance can serve every registration.
	 */
	public static final TaskPanelProvider INSTANCE= new DataExtractPanelProvider();
	
	
	public ObjectType getTreatmentType() {
		return DataExtractTreatmentType.INSTANCE;		
	}
	
	public JPanel getSpecializedPanel(ManagedObject taskMo,MoSet moSet,MoAccess moAccess,MoSelectionHandler selectionHandler,boolean rightReadOnly){
		return DataExtractPanelBuilder.create(taskMo, moSet, selectionHandler,moAccess,rightReadOnly);
	}
	
	public void checkOnCommit(ManagedObject taskMoToCheck,ManagedObject processTemplateMo, MoSet moSet, MoReport report){
		ManagedObject paramMo=MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
		// paramMo is used without a null check, so the task must already link to a parameter
		// object held in moSet.
		Integer taskParamId = paramMo.get(WFTaskParamType.ID);
		Key formatPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 2, moSet);
		ManagedObject promptMo= moSet.findMo(formatPromptKey);
		// An absent prompt and an empty value both fail; the error goes into the report rather
		// than being thrown, so the commit caller decides what to do.
		if (promptMo == null || StringUtils.isEmptyString(promptMo.get(WFTaskPromptType.VALUE))) {
			report.addMessage(taskMoToCheck.getKey(), null, Message.error("workflow.data.extract.task.not.set").
					setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey()).
					setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
		}
	}
}
