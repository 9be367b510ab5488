/*
 * Reports an error on a configured integer field of an MO when its value is zero or negative. The
 * object type and the field both come from the constructor, so one class can check this threshold
 * on several types.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;

import java.util.Date;

public class BToAThresholdMoCheck extends AbstractMoCheck {

    private final IntegerField bToAThreshold;

    public BToAThresholdMoCheck(ObjectType objectType, IntegerField bToAThreshold) {
        super(objectType);
        this.bToAThreshold = bToAThreshold;
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet, QueryBuilderFactory queryBuilderFactory,
                        MoReport report) {

        Integer threshold = mo.get(this.bToAThreshold);
        // An unset (null) threshold passes. For example, 1 passes, while 0 and -3 are reported.
        if (threshold != null && threshold <= 0) {
            report.addMessage(mo.getKey(), this.bToAThreshold, Message.error("msg.portfolio.b2aThreshold"));
        }
    }
}
