/*
 * Binds the dependency entity resolver treatment to generic workflows and exposes one boolean
 * prompt, id 1, which withResolver reads from a task's prompt managed objects.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.impact.ImpactAnalysisDependencyEntityResolverTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithStaticPromptIdParameters;

import java.util.Collections;
import java.util.List;

public class ImpactAnalysisDependencyEntityResolverTaskFunctor implements TaskFunctorWithStaticPromptIdParameters {
	public final static TaskFunctor INSTANCE = new ImpactAnalysisDependencyEntityResolverTaskFunctor();
	
	public final static int PROMPT_RESOLVE_ID = 1;
	
	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return ImpactAnalysisDependencyEntityResolverTreatmentType.INSTANCE;
	}
	
	/**
	 * Returns true only when a prompt with id 1 exists and its value equals "true" in any letter
	 * case, as Boolean.parseBoolean requires. "TRUE" gives true, while "yes", an empty value or a
	 * missing prompt all give false. Only the first matching prompt is checked.
	 */
	public static boolean withResolver(List<ManagedObject> promptMos){
	    MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_RESOLVE_ID);
	    ManagedObject promptMo = mos.getFirstOrNull();
	    return promptMo!=null && Boolean.parseBoolean(promptMo.get(WFTaskPromptType.VALUE));
	}

}
