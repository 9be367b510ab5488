/*
 * Builds a query constraint that matches audit rows of a yield-curve point by its curve id, curve
 * date and a maturity within a small tolerance.
 */
package com.brabetor.client.datamgt.curves.admin;

import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.rate.AuditYieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class YieldCurveAuditUtils {

    /**
     * Half-width of the maturity window: a point of maturity 2.0 matches audit maturities strictly
     * between 1.99726 and 2.00274.
     */
    static final double EPSILON = 0.00274;

    static Constraint getMappingConstraint(Key key) {
        List<Constraint> constraints = new ArrayList<>();
        double maturityValue = key.getValue(YieldCurvePointType.MATURITY);
        constraints.add(Constraints.equal(AuditYieldCurvePointType.CURVE_ID, key.getValue(YieldCurvePointType.CURVE_ID)));
        constraints.add(Constraints.equal(AuditYieldCurvePointType.CURVE_DATE, key.getValue(YieldCurvePointType.DATE)));
        // Both bounds are strict, so an audit maturity exactly EPSILON away from the point's value
        // is not matched.
        constraints.add(Constraints.greaterThan(AuditYieldCurvePointType.MATURITY, maturityValue - EPSILON));
        constraints.add(Constraints.lesserThan(AuditYieldCurvePointType.MATURITY, maturityValue + EPSILON));
        return Constraints.and(constraints);
    }

}
