/*
 * Builds date constraints on gips firm association rows in three forms: active on one date,
 * overlapping a period, or the overlap test of forDoubleCounting. Each method is static and only
 * returns a Constraint. Null begin and end columns count as open ends throughout.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsFirmAssocType;

import java.util.Date;

public class GipsFirmAssocConstraint{

    /**
     * A null date raises InvalidCodeException rather than matching everything; the end bound is
     * strict while the begin bound uses lesserThan instead of the strict form.
     */
    public static Constraint getFirmAssocConstraints(Date currentDate) {
        if (currentDate == null) {
            throw new InvalidCodeException("Missing mandatory date");
        } else {
            return Constraints.and(
                Constraints.or(Constraints.strictlyGreaterThan(GipsFirmAssocType.END_DATE, currentDate), Constraints.isNull(GipsFirmAssocType.END_DATE)),
                Constraints.or(Constraints.lesserThan(GipsFirmAssocType.BEGIN_DATE, currentDate), Constraints.isNull(GipsFirmAssocType.BEGIN_DATE)));
        }
    }
    
    /**
     * Same overlap rule as the composite membership constraint: when one date is missing, only the
     * constraint built from the non-null bound is returned, and with no dates at all
     * NULL_CONSTRAINT is returned.
     */
    public static Constraint getFirmAssocConstraints(Date beginDate, Date endDate) {
        if (beginDate != null || endDate != null) {
            // Search each gipsFirm association overlapping the range [beginDate,endDate], open ends allowed.
            Constraint endDateConstraint = Constraints.or(Constraints.strictlyGreaterThan(GipsFirmAssocType.END_DATE, beginDate),
                Constraints.isNull(GipsFirmAssocType.END_DATE));
            Constraint beginDateConstraint = Constraints.or(Constraints.strictlyLesserThan(GipsFirmAssocType.BEGIN_DATE, endDate),
                Constraints.isNull(GipsFirmAssocType.BEGIN_DATE));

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

    /**
     * Unlike the overlap method, both dates are mandatory here, and the bounds use greaterThan and
     * lesserThan instead of the strict comparisons.
     */
    public static Constraint forDoubleCounting(Date beginDate, Date endDate) {
        if (beginDate == null || endDate == null) {
            throw new InvalidCodeException("Missing mandatory dates");
        } else {
            return Constraints.and(
                Constraints.or(Constraints.lesserThan(GipsFirmAssocType.BEGIN_DATE, endDate), Constraints.isNull(GipsFirmAssocType.BEGIN_DATE)),
                Constraints.or(Constraints.greaterThan(GipsFirmAssocType.END_DATE, beginDate), Constraints.isNull(GipsFirmAssocType.END_DATE)));
                
        }
    }
}
