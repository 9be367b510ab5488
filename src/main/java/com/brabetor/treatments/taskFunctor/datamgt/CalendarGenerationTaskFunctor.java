/*
 * Configures the calendar-generation task for generic workflows and gives typed access to its five
 * prompt values. Only the calendar prompt is registered with an object type; the two flags and two
 * dates are read by id from the prompt list passed in. The readers are static and hold no state,
 * so callers supply the prompts for one task run.
 */
package com.brabetor.treatments.taskFunctor.datamgt;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.datamgt.CalendarGenerationTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarGenerationTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new CalendarGenerationTaskFunctor();
    public static final int PROMPT_CALENDAR_ID = 1;
    public static final int PROMPT_REMAKE_CALCULATION_ID = 2;
    public static final int PROMPT_ACCEPT_GAP_ID = 3;
    public static final int PROMPT_BEGIN_DATE_ID = 4;
    public static final int PROMPT_END_DATE_ID = 5;

    /**
     * Only the calendar prompt resolves to an object type, here the calendar type.
     */
    private CalendarGenerationTaskFunctor() {
        registerPrompt(PROMPT_CALENDAR_ID, CalendarType.INSTANCE);
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
    }

    @Override
    public ObjectType getTreatmentType() {
        return CalendarGenerationTreatmentType.INSTANCE;
    }

    @Override
    public boolean doesTaskRequestParameters() {
        return true;
    }

    public static boolean isRemakeCalculation(List<ManagedObject> promptMos) {
        // Both flags pass true to the prompt helper, unlike the redo flag of the
        // assets-under-management task, which falls back to false.
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_REMAKE_CALCULATION_ID, true);
    }

    public static boolean isAcceptGap(List<ManagedObject> promptMos) {
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_ACCEPT_GAP_ID, true);
    }

    public static Integer getCalendarId(List<ManagedObject> promptMos) {
        // Reads the calendar prompt as an Integer, meant as the chosen calendar's id.
        return PromptMosUtils.getIntegerValue(promptMos, PROMPT_CALENDAR_ID);
    }

    public static Date getBeginDate(List<ManagedObject> promptMos) {
        // The begin and end dates are read independently; nothing here checks that begin comes
        // before end.
        return PromptMosUtils.getDateValue(promptMos, PROMPT_BEGIN_DATE_ID);
    }

    public static Date getEndDate(List<ManagedObject> promptMos) {
        return PromptMosUtils.getDateValue(promptMos, PROMPT_END_DATE_ID);
    }
}
