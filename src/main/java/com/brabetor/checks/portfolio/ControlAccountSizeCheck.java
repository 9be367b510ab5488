/*
 * Checks a portfolio's GIPS account size settings in two independent tests. It raises one error
 * when the maximum size is below the minimum size, and another when the maximum size period is
 * below the minimum period. Both messages attach to the minimum field. The check keeps no state
 * and reads only the portfolio's own fields, so reset is empty and no other types are needed.
 */
package com.brabetor.checks.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

/**
 * 
 * Checks that the maximum size of the control account is not lower than the minimum size,
 * and likewise for the size periods
 * 
 */

public class ControlAccountSizeCheck implements MoCheck {
    private static final DoubleField MINIMUM_SIZE_FIELD = PortfolioType.GIPS_MINIMUM_ACCOUNT_SIZE;
    private static final DoubleField MAXIMUM_SIZE_FIELD = PortfolioType.GIPS_MAXIMUM_ACCOUNT_SIZE;

    private static final IntegerField MINIMUM_SIZE_PERIOD_FIELD = PortfolioType.GIPS_MIN_ACCOUNT_SIZE_PERIOD;
    private static final IntegerField MAXIMUM_SIZE_PERIOD_FIELD = PortfolioType.GIPS_MAX_ACCOUNT_SIZE_PERIOD;

    public ObjectType getTargetType() {
        return PortfolioType.INSTANCE;
    }

    public ObjectType[] getOtherExpectedTypes() {
        // No related MOs are read, because only fields of the target portfolio are compared.
        return new ObjectType[0];
    }

    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet,
                        QueryBuilderFactory queryBuilderFactory, MoReport report) {
        Double minimumSize = mo.get(MINIMUM_SIZE_FIELD);
        Double maximumSize = mo.get(MAXIMUM_SIZE_FIELD);
        Integer minimumSizePeriod = mo.get(MINIMUM_SIZE_PERIOD_FIELD);
        Integer maximumSizePeriod = mo.get(MAXIMUM_SIZE_PERIOD_FIELD);

        // The sizes are compared with DoubleUtils.isLesserThan, and the test is skipped if either
        // bound is null. For example, min 100 and max 50 is reported, while min 100 and max 100
        // passes.
        if (minimumSize != null && maximumSize != null && DoubleUtils.isLesserThan(maximumSize, minimumSize)) {
            report.addMessage(mo.getKey(), MINIMUM_SIZE_FIELD, Message.error("msg.gips.check.accountSize"));
        }

        // The periods are compared as plain integers. For example, min 3 and max 3 passes, while
        // min 3 and max 2 is reported.
        if (minimumSizePeriod != null && maximumSizePeriod != null && maximumSizePeriod < minimumSizePeriod) {
            report.addMessage(mo.getKey(), MINIMUM_SIZE_PERIOD_FIELD, Message.error("msg.gips.check.accountSizePeriod"));
        }
    }

    public void reset() {
        // nothing
    }
}
