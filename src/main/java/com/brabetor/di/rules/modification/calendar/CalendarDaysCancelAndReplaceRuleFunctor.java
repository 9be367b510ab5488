/*
 * Before a calendar-day record is loaded, reads optional begin and end dates from the current
 * input line and deletes existing calendar-day rows of the new object's calendar id that lie after
 * the begin date and, when an end date is given, also before it. Two deleters with bound value
 * operands are built on the first run and reused for later rows by setting the operand values
 * before each delete. The commit functor closes both deleters and clears them, so the next run
 * builds them again. A date that cannot be parsed is reported as an error and no rows are deleted
 * for that line.
 */
package com.brabetor.di.rules.modification.calendar;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.beforeload.BeforeLoadFunctor;
import com.brabetor.metamodel.misc.CalendarDaysType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class CalendarDaysCancelAndReplaceRuleFunctor implements BeforeLoadFunctor {

    /**
     * Names of the stream fields looked up in the current input line's stream; either may be
     * absent from a given stream.
     */
    private static final String BEGIN_DATE_PARAMETER = "RULE_BEGIN_DATE";
    private static final String END_DATE_PARAMETER = "RULE_END_DATE";

    /**
     * A null deleter means it has not been built yet or was closed at commit; run() rebuilds it in
     * that case.
     */
    private Deleter deleterWithBeginDateOnly;
    private Deleter deleterWithBeginDateAndEndDate;

    /**
     * Bound into the constraint of deleterWithBeginDateOnly: values set here before delete()
     * choose which rows it removes.
     */
    private ValueOperand beginDateOnlyCalendarIdOperand;
    private ValueOperand beginDateOnlyOperand;
    /**
     * Separate operands for the two-date deleter, so setting values for one deleter never changes
     * the other's constraint.
     */
    private ValueOperand calendarIdOperand;
    private ValueOperand beginDateOperand;
    private ValueOperand endDateOperand;

    @Override
    public void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext, CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {

        Db db = rulesContext.getDb();

        // The deleters and operands stay on the instance between calls, so only the first row
        // after creation or after a commit pays for building them.
        if (deleterWithBeginDateOnly == null) {

            beginDateOnlyCalendarIdOperand = new ValueOperand(CalendarDaysType.CALENDAR_ID);
            beginDateOnlyOperand = new ValueOperand(CalendarDaysType.DATE);
            deleterWithBeginDateOnly = db.getDeleteBuilder(
                CalendarDaysType.INSTANCE,
                Constraints.and(
                    Constraints.equal(beginDateOnlyCalendarIdOperand),
                    Constraints.greaterThan(beginDateOnlyOperand)
                )
            ).getNotAutoCloseDeleter();
        }

        if (deleterWithBeginDateAndEndDate == null) {

            calendarIdOperand = new ValueOperand(CalendarDaysType.CALENDAR_ID);
            beginDateOperand = new ValueOperand(CalendarDaysType.DATE);
            endDateOperand = new ValueOperand(CalendarDaysType.DATE);
            deleterWithBeginDateAndEndDate = db.getDeleteBuilder(
                CalendarDaysType.INSTANCE,
                Constraints.and(
                    Constraints.equal(calendarIdOperand),
                    Constraints.greaterThan(beginDateOperand),
                    Constraints.lesserThan(endDateOperand)
                )
            ).getNotAutoCloseDeleter();
        }

        Date beginDate;
        Date endDate;
        // Both dates are read before anything is deleted; each is null when the stream has no such
        // field or the line holds no value for it.
        try {
            beginDate = getFieldDateValue(rulesContext, BEGIN_DATE_PARAMETER);
            endDate =   getFieldDateValue(rulesContext, END_DATE_PARAMETER);
        } catch (ParseException e) {
            // The error goes to the followup handler with a null first argument, and the method
            // returns without deleting anything.
            rulesContext.getFollowupHandler().addMessage(
                null,
                Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()),
                e);
            return;
        }

        // Without a begin date nothing is deleted, even when an end date is present.
        if (beginDate != null) {

            // The calendar id comes from the new object, not from previousMo.
            Integer calendarId = newMo.get(CalendarDaysType.CALENDAR_ID);

            // With both dates set, only rows between them are removed; with only a begin date,
            // every row of that calendar after it is removed.
            if (endDate != null) {

                calendarIdOperand.setValue(calendarId);
                beginDateOperand.setValue(beginDate);
                endDateOperand.setValue(endDate);

                deleterWithBeginDateAndEndDate.delete();
            } else {

                beginDateOnlyCalendarIdOperand.setValue(calendarId);
                beginDateOnlyOperand.setValue(beginDate);

                deleterWithBeginDateOnly.delete();
            }
        }
    }

    /**
     * Returns null when the stream lacks the field or the line value is null; otherwise the value,
     * cast to String, is parsed with the date format from the run parameters, which may throw
     * ParseException.
     */
    private Date getFieldDateValue(RulesManager.RulesContext rulesContext, String dateFieldName) throws ParseException {
        Date fieldDateValue = null;
        Dictionary.StreamField streamField = getStreamField(rulesContext, dateFieldName);
        if (streamField != null) {
            SimpleDateFormat dateFormat = rulesContext.getParametersProvider().getParameters().getDateFormat();
            String dateValue = (String) rulesContext.getCurrentDISLine().getValue(streamField.getFormattedDataField());
            if (dateValue != null) {
                fieldDateValue = dateFormat.parse(dateValue);
            }
        }
        return fieldDateValue;
    }

    private Dictionary.StreamField getStreamField(RulesManager.RulesContext rulesContext, String dateFieldName) {
        // Returns whatever the stream gives for the name; getFieldDateValue treats null as an
        // absent field.
        return rulesContext.getCurrentDISLine().getStream().getField(dateFieldName);
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // Closes the deleters and resets them to null, so rows after the commit get fresh deleters
        // from the Db of their own run.
        return followupHandler -> {

            if (deleterWithBeginDateOnly != null) {
                deleterWithBeginDateOnly.close();
                deleterWithBeginDateOnly = null;
            }

            if (deleterWithBeginDateAndEndDate != null) {
                deleterWithBeginDateAndEndDate.close();
                deleterWithBeginDateAndEndDate = null;
            }
        };
    }

    /**
     * Nothing is released here; the deleters are closed only by the commit functor.
     */
    @Override
    public void close(Db db) {
        // no-op
    }
}
