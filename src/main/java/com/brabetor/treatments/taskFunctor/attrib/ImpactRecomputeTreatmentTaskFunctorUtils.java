/*
 * Static readers for three prompt ids that no functor instance owns: two date bounds read through
 * PromptMosUtils.getDateValue, and a workflow-dates flag parsed here. The class keeps no state of
 * its own.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;

import java.util.Date;
import java.util.List;

public class ImpactRecomputeTreatmentTaskFunctorUtils {
	
    /**
     * The minimum date uses id 1 and the maximum uses id 2, although the getters below are
     * declared in the reverse order.
     */
    public final static int PROMPT_MINIMUM_CALCULATION_DATE_ID = 1;
    public final static int PROMPT_MAXIMUM_CALCULATION_DATE_ID = 2;
    public final static int PROMPT_USE_WORKFLOW_DATES_ID = 3;
    
    public static Date getMaximumCalculationDate(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getDateValue(promptMos,PROMPT_MAXIMUM_CALCULATION_DATE_ID);
    }
    
    public static Date getMinimumCalculationDate(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getDateValue(promptMos,PROMPT_MINIMUM_CALCULATION_DATE_ID);
    }
    
    /**
     * True only when a prompt with id 3 exists and the value of the first match equals "true"
     * ignoring case. A missing prompt, or a value such as "1", gives false.
     */
    public static boolean useWorkflowDates(List<ManagedObject> promptMos){
    	MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_USE_WORKFLOW_DATES_ID);
    	ManagedObject promptMo = mos.getFirstOrNull();
    	return promptMo!=null && Boolean.parseBoolean(promptMo.get(WFTaskPromptType.VALUE));
    }
	
}
