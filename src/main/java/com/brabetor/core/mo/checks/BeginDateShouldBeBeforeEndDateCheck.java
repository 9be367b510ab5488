/*
 * Flags an object whose begin date is after its end date, or equal to it when strict, reporting an
 * error on the end date field.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class BeginDateShouldBeBeforeEndDateCheck extends AbstractMoCheck {

    private final DateField beginDateField;
    private final DateField endDateField;
    /**
     * When true, equal begin and end dates also count as an error.
     */
    private final boolean strictly;

    public BeginDateShouldBeBeforeEndDateCheck(ObjectType objectType, DateField beginDateField, DateField endDateField, boolean strictly) {
        super(objectType);
        this.beginDateField = beginDateField;
        this.endDateField = endDateField;
        this.strictly = strictly;
    }

    public BeginDateShouldBeBeforeEndDateCheck(ObjectType objectType, DateField beginDateField, DateField endDateField) {
        // Defaults to non-strict, so identical begin and end dates pass.
        this(objectType, beginDateField, endDateField, false);
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        final Date moBeginDate = mo.get(beginDateField);
        final Date moEndDate = mo.get(endDateField);

        // If either date is missing nothing is checked, so open-ended periods always pass.
        if ((moBeginDate != null) && (moEndDate != null)) {
            // E.g. begin equal to end compares to zero: an error only when strictly is set; begin
            // after end errors in both modes.
            if ((DateUtils.compare(moBeginDate, moEndDate) > 0) || (this.strictly && (DateUtils.compare(moBeginDate, moEndDate) == 0))) {
                report.addMessage(mo.getKey(), endDateField, Message.error("msg.endDateMustBeAfterBeginDate"));
            }
        }
    }

}
