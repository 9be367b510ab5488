/*
 * Builds a date-overlap constraint on portfolio composition rows for a requested period, with
 * either bound optional.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.util.Date;

public class GipsCompositeMembershipConstraint {
    public static Constraint getCompositeMembershipConstraint(Date beginDate, Date endDate) {
        if (beginDate != null || endDate != null) {
            // Search each composite membership overlapping the range [beginDate,endDate], open ends allowed.
            Constraint endDateConstraint = Constraints.or(Constraints.strictlyGreaterThan(PortfolioCompositionType.END_DATE, beginDate),
                Constraints.isNull(PortfolioCompositionType.END_DATE));
            // Both comparisons are strict, and a null column counts as unbounded. For a range of
            // days 10 to 20, a membership ending on day 10 or starting on day 20 is left out,
            // while one with no end date is kept.
            Constraint beginDateConstraint = Constraints.or(Constraints.strictlyLesserThan(PortfolioCompositionType.BEGIN_DATE, endDate),
                Constraints.isNull(PortfolioCompositionType.BEGIN_DATE));

            if (beginDate == null) {
                return beginDateConstraint ;
            }else if (endDate == null) {
                return endDateConstraint;
            }else {
                return Constraints.and(endDateConstraint, beginDateConstraint);
            }
        } else{
            return Constraint.NULL_CONSTRAINT;
        }
      
    }
 
}
