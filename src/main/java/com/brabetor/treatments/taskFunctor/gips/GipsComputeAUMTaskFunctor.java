/*
 * Binds the compute-AUM treatment to firm workflows and reads its single prompt, the
 * redo-calculation flag. The flag is found by prompt id among the prompts the data provider
 * returns, and it is false unless a value reading as true is present.
 */
package com.brabetor.treatments.taskFunctor.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.gips.ComputeAUMTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;

import java.util.Collections;
import java.util.List;

public class GipsComputeAUMTaskFunctor implements TaskFunctor.TaskFunctorWithStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new GipsComputeAUMTaskFunctor();

    /**
     * The only prompt id this task uses.
     */
    public static final int PROMPT_REDO_CALCULATION_ID = 1;

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return ComputeAUMTreatmentType.INSTANCE;
    }

    public static boolean redoCalculations(final TaskFunctorTreatmentMoFactory.DataProvider dataProvider) {
        // Keeps only the prompts with id 1; if there are several, only the first is used.
        MoList promptMos = dataProvider.getPromptMos().filter(WFTaskPromptType.PROMPT_ID, PROMPT_REDO_CALCULATION_ID);
        ManagedObject promptMo = promptMos.getFirstOrNull();
        // No redo prompt saved means no recalculation.
        if (promptMo == null) {
            return false;
        }
        Boolean redoCalculations = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
        // A value that cannot be read as a boolean also counts as false, which keeps the unboxing
        // on the next line from failing.
        if (redoCalculations == null) {
            return false;
        }
        return redoCalculations;
    }
}
