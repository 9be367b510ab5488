/*
 * Static helpers for workflow task executions. They read task execution, process and header
 * records to find a rep audit id, decide whether a task must still wait out its start delay, and
 * compute due and end dates in business hours. They also judge whether a finished task meets the
 * acceptance levels linked from its header. The nested open-day calendar is loaded once from the
 * database and passed to the business-hour arithmetic.
 */
package com.brabetor.metamodel.workflow.utils;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BusinessDaysUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CalendarDaysType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkflowUtils {

    /**
     * Takes the id stored on the task execution when it is set. Otherwise it reads the description
     * row of the last treatment execution for parameter 513, taking the first if several match,
     * and converts that row's value to an integer. It returns null when there is no last execution
     * or no such row.
     */
    public static Integer findRepAuditId(Db engine, ManagedObject generationTaskExecMo) {
        Integer repAuditId = generationTaskExecMo.get(WFTaskExecType.REP_AUDIT_ID);
        if (repAuditId != null) {
            return repAuditId;
        }

        Long generationTreatmentExecId = generationTaskExecMo.get(WFTaskExecType.LAST_EXEC_ID);
        if (generationTreatmentExecId == null) {
            return null;
        }

        Key key = KeyBuilder.init(TreatmentExecDescriptionType.INSTANCE)
                            .set(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, generationTreatmentExecId)
                            .set(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, 513)// 513: treatment parameter holding the rep audit id
                            .getKey();
        ManagedObject treatmentExecDescMo = engine.getQueryBuilder(TreatmentExecDescriptionType.INSTANCE, Constraints.getConstraintFromKey(key)).selectAll().getQuery().executeAsMoList().getFirstOrNull();
        if (treatmentExecDescMo == null) {
            return null;
        }
        return IntegerUtils.getInteger(treatmentExecDescMo.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE));
    }

    /**
     * True only when the task has status 1, a start delay and a process execution date, and adding
     * the delay as business hours to that date still lands after the current date. Any missing
     * input gives false, so the task is not held.
     */
    public static boolean shouldNotBeStarted(ManagedObject taskExecMo, Date processExecutionDate, Date currentDate, BusinessDaysUtils.CalendarDays calendarDays) {
        if (taskExecMo == null) {
            return false;
        }
        if (processExecutionDate == null) {
            return false;
        }

        Integer statusId = taskExecMo.get(WFTaskExecType.STATUS_ID);
        if (statusId == null) {
            return false;
        }
        if (1 != statusId.intValue()) {
            return false;
        }

        Integer startDelay = taskExecMo.get(WFTaskExecType.START_DELAY);
        if (startDelay == null) {
            return false;
        }
        Date embargoDate = BusinessDaysUtils.addBusinessHours(processExecutionDate, startDelay, calendarDays);
        return DateUtils.isAfter(embargoDate, currentDate);
    }

    /**
     * Calendar of open days read once in the constructor from the calendar named by the workflow
     * calendar parameter. When that parameter has no row, its value converts to null, or any step
     * throws, useCalendar is false.
     */
    public static class OpenDays implements BusinessDaysUtils.CalendarDays {

        private final Set<Date>  openDays = new HashSet<>();
        private       boolean useCalendar;

        public OpenDays(Db engine) {
            try {
                List<ManagedObject> params = engine.getQueryBuilder(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_WF_CALENDAR.getParamName()))
                                                   .selectAll()
                                                   .getQuery()
                                                   .executeAsMoList();
                if (params.isEmpty()) {
                    useCalendar = false;
                    return;
                }

                Integer calendarId = IntegerUtils.getInteger(params.get(0).get(ATTRParamType.ATTR_VALUE));
                if (calendarId == null) {
                    useCalendar = false;
                    return;
                }
                MoList moList = engine.getQueryBuilder(CalendarDaysType.INSTANCE, Constraints.equal(CalendarDaysType.CALENDAR_ID, calendarId))
                                      .select(CalendarDaysType.DATE)
                                      .getQuery()
                                      .executeAsMoList();
                openDays.addAll(moList.getValues(CalendarDaysType.DATE));
                useCalendar = true;
            } catch (Exception ex) {
                useCalendar = false;
            }
        }

        public boolean useCalendar() {
            return useCalendar;
        }

        /**
         * The time of day is dropped before the lookup, so a date matches a stored day whatever
         * its hour.
         */
        public boolean isOpenDay(Date day) {
            return openDays.contains(DateUtils.removeTimeFromDate(day));
        }
    }

    /**
     * Hides the end date while a manual validation task has status 4 or 5, returning null as if it
     * had not ended. Otherwise it returns the stored end date, which may itself be null.
     */
    public static Date getExecutionEndDate(ManagedObject taskExecMo, Integer treatmentId) {
        Integer statusId = taskExecMo.get(WFTaskExecType.STATUS_ID);
        if (isWaitingForValidation(treatmentId, statusId)) {
            return null;
        }
        return taskExecMo.get(WFTaskExecType.LAST_EXEC_END_DATE);
    }

    public static boolean isWaitingForValidation(Integer treatmentId, Integer statusId) {
        // A null status never counts as waiting, even when the treatment is manual
        // validation.
        return isManualValidation(treatmentId) && (Integer.valueOf(5).equals(statusId) || Integer.valueOf(4).equals(statusId));
    }

    /**
     * Adds the default execution duration as business hours over the open-day calendar; null when
     * no duration is set.
     */
    public static Date computeDueDate(ManagedObject taskExecMo, Date executionDate, OpenDays openDays) {
        Integer execDuration = taskExecMo.get(WFTaskExecType.DEFAULT_EXEC_DURATION);
        if (execDuration == null) {
            return null;
        }
        return BusinessDaysUtils.addBusinessHours(executionDate, execDuration, openDays);
    }

    // 2104 is the manual validation treatment
    private static boolean isManualValidation(Integer treatmentId) {
        return Utils.equals(Integer.valueOf(2104), treatmentId);
    }

    /**
     * A task ends correctly only when it has an end date and its status is accepted by every
     * distinct level linked from its header execution. With no acceptance links the loop never
     * runs and the answer is true. For example, status 4 passes levels {1, 11} but fails levels
     * {1, 0}.
     */
    public static boolean isCorrectlyFinished(Date endExecutionDate, ManagedObject taskExecMo, MoSet moSet) {
        if (endExecutionDate == null) {
            return false;
        }
        Integer statusId = taskExecMo.get(WFTaskExecType.STATUS_ID);

        ManagedObject headerExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.HEADER_ID, moSet);
        MoList acceptanceLinkMos = moSet.getAll(WFTaskExecAcceptanceLinkType.INSTANCE,
                                                new MoFieldFilter(WFTaskExecAcceptanceLinkType.FROM_ID, headerExecMo.get(WFHeaderExecType.ID)));

        Set<Integer> acceptableLevels = acceptanceLinkMos.getUniqueValues(WFTaskExecAcceptanceLinkType.LEVEL_ID);

        for (Integer acceptableLevel : acceptableLevels) {
            if (!statusIsCompliantWithLevel(acceptableLevel, statusId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Level -1 accepts any status, 11 accepts statuses 3 to 6, 1 accepts 3, 4 and 6, and every
     * other level only 3 or 6.
     */
    private static boolean statusIsCompliantWithLevel(Integer acceptableLevel, Integer statusId) {
        if (Integer.valueOf(-1).equals(acceptableLevel)) {
            return true;
        } else if (Integer.valueOf(11).equals(acceptableLevel)) {
            return isWarning(statusId) || isSucceed(statusId) || isError(statusId);
        } else if (Integer.valueOf(1).equals(acceptableLevel)) {
            return isWarning(statusId) || isSucceed(statusId);
        }

        return isSucceed(statusId);
    }

    /**
     * Status 3 matches this check and both checks below, so it satisfies every level.
     */
    static boolean isWarning(Integer status) {
        return Integer.valueOf(4).equals(status) ||
               Integer.valueOf(3).equals(status);
    }

    static boolean isSucceed(Integer status) {
        return Integer.valueOf(6).equals(status) ||
               Integer.valueOf(3).equals(status);
    }

    static boolean isError(Integer status) {
        return Integer.valueOf(5).equals(status) ||
               Integer.valueOf(3).equals(status);
    }

    /**
     * True only when the flag is Boolean TRUE; a null value counts as false.
     */
    public static boolean shouldReplayQueryAtRetry(ManagedObject processMo) {
        return Boolean.TRUE.equals(processMo.get(WFProcessType.REPLAY_QUERY));
    }
}
