package com.brabetor.treatments.taskFunctor.checks.currency;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.currency.MissingCurrencyFxRatesTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for Check missing currency rates.
 */
public class MissingFxRatesTaskFunctor extends AbstractTaskFunctorWithPrompt {

    /**
     * Shared singleton; the constructor is private, so prompt registration runs once, when this
     * class is initialised.
     */
    public static final TaskFunctor INSTANCE = new MissingFxRatesTaskFunctor();

    /**
     * Currency lot prompt
     */
    public static final int PROMPT_CURRENCY_LOT = 1;
    /**
     * Calendar prompt
     */
    public static final int PROMPT_CALENDAR = 2;

    /**
     * Prompt ids are the keys that getCurrencyLotId and getCalendarId filter on, so changing a
     * constant changes which stored prompt value is read.
     */
    private MissingFxRatesTaskFunctor() {
        registerPrompt(PROMPT_CURRENCY_LOT, CurrencyLotType.INSTANCE);
        registerPrompt(PROMPT_CALENDAR, CalendarType.INSTANCE);
    }

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // Only generic workflows can run this check.
        return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
    }

    @Override
    public ObjectType getTreatmentType() {
        return MissingCurrencyFxRatesTreatmentType.INSTANCE;
    }

    /**
     * Get the currency lot id from the prompt list
     */
    public static int getCurrencyLotId(List<ManagedObject> promptMos) {
        // Reads the value stored under prompt 1.
        return getId(promptMos, PROMPT_CURRENCY_LOT);
    }

    /**
     * Get the calendar id from the prompt list
     */
    public static int getCalendarId(List<ManagedObject> promptMos) {
        // Reads the value stored under prompt 2.
        return getId(promptMos, PROMPT_CALENDAR);
    }

    /**
     * Get the id for a given prompt id, or -1 when the prompt is missing or its value does not
     * parse.
     */
    private static int getId(List<ManagedObject> promptMos, int prompt) {
        // Only the first prompt whose PROMPT_ID equals the requested id is read.
        Integer id = PromptMosUtils.getIntegerValue(promptMos, prompt);
        return id == null ? -1 : id;
    }
}
