/*
 * Ties the instrument-check treatment type to the generic workflow type and declares one prompt,
 * id 1, backed by instrument check templates. The static reader pulls that same id out of a list
 * of prompt managed objects as an int array, so the prompt registered in the constructor and the
 * value read back stay paired.
 */
package com.brabetor.treatments.taskFunctor.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;

import java.util.Collections;
import java.util.List;

public class InstrumentCheckTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final InstrumentCheckTaskFunctor INSTANCE = new InstrumentCheckTaskFunctor();

    /**
     * Private, so INSTANCE is the only object of this class. PROMPT_TEMPLATES_ID is a compile-time
     * constant, so it already holds 1 here even though it is declared below INSTANCE.
     */
    private InstrumentCheckTaskFunctor() {
        registerPrompt(PROMPT_TEMPLATES_ID, InstrumentCheckTemplateType.INSTANCE);
    }

    @Override
    public ObjectType getTreatmentType() {
        return InstrumentCheckTreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
    }

    public static final int PROMPT_TEMPLATES_ID = 1;

    public static int[] getInstrumentDataChecksTemplate(List<ManagedObject> promptMos) {
        return PromptMosUtils.getIntegerArray(promptMos, PROMPT_TEMPLATES_ID);
    }

}
