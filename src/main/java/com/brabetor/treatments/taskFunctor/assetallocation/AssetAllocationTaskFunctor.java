/*
 * Binds the asset allocation treatment to portfolio-data workflows and reads its task prompts. The
 * private constructor registers typed prompts for the configuration and multi-dates frequency ids
 * on the one shared INSTANCE. The static readers then look up a prompt value by its id in a list
 * of prompt managed objects, and PromptMosUtils does the parsing.
 */
package com.brabetor.treatments.taskFunctor.assetallocation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.assetallocation.AssetAllocationTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class AssetAllocationTaskFunctor extends AbstractTaskFunctorWithPrompt {
	
    public final static int PROMPT_CONFIG_ID = 2;
    /**
     * isRemakeCalculation reads this id as a boolean, but unlike ids 2 and 4 it is not registered
     * with a type in the constructor.
     */
    public final static int PROMPT_REMAKE_CALCULATION_ID = 3;
    public final static int PROMPT_MD_FREQUENCY_ID = 4;
    
	private AssetAllocationTaskFunctor(){
		registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
		registerPrompt(PROMPT_MD_FREQUENCY_ID, TFrequencyType.INSTANCE);
	}
	
	/**
	 * The ids above are compile-time constants, so the constructor sees their values whatever
	 * order the fields are declared in.
	 */
	public static final TaskFunctor INSTANCE = new AssetAllocationTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return AssetAllocationTreatmentType.INSTANCE;
	}
	
    public static Integer getMultiDatesFrequency(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getIntegerValue(promptMos,PROMPT_MD_FREQUENCY_ID);
    }
    
    /**
     * Passes false as the third argument to getBooleanPromptValue. It returns a boxed Boolean,
     * unlike the primitive boolean readers of the attribution functors.
     */
    public static Boolean isRemakeCalculation(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_REMAKE_CALCULATION_ID, false);
    }
}
