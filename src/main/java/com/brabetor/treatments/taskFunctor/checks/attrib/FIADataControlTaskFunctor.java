/*
 * Defines a portfolio-data control task with one prompt, a portfolio configuration, and maps it to
 * the FIA data control treatment type. The constructor registers prompt id 1 against
 * TPortfConfigType, and getPortfConfigId later reads that same id back from a task's prompt
 * objects.
 */
package com.brabetor.treatments.taskFunctor.checks.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.datacontrol.FIADataControlTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;

import java.util.Collections;
import java.util.List;

public class FIADataControlTaskFunctor extends AbstractTaskFunctorWithPrompt {
	
	public static final FIADataControlTaskFunctor INSTANCE = new FIADataControlTaskFunctor();
	
	public static final int PROMPT_CONFIG_ID = 1;
	
	/**
	 * Private, so INSTANCE is the only object, and the configuration prompt is registered once.
	 */
	private FIADataControlTaskFunctor() {
		this.registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
	}

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return FIADataControlTreatmentType.INSTANCE;
	}

	/**
	 * Falls back to -1 when no prompt has PROMPT_CONFIG_ID or its VALUE does not convert to an
	 * Integer, so the shown paths never return null; callers must treat -1 as no configuration.
	 */
	public static Integer getPortfConfigId(final List<ManagedObject> promptMos) {
		final MoList configMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_CONFIG_ID);
		final ManagedObject configMo = configMos.getFirstOrNull();
		if (configMo == null) return -1;
		final Integer configId = IntegerUtils.getInteger(configMo.get(WFTaskPromptType.VALUE));
		if (configId == null) return -1;
		return configId;
	}

}
