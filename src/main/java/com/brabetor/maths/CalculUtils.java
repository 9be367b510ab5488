package com.brabetor.maths;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;

public final class CalculUtils {


    /**
     * The number of days for 1 year for a bond.
     * It is used for calculation of maturity.
     */
    public static final double BOND_DAYS_COUNT_IN_A_YEAR = 365;

    /**
     * Number day of year 360
     */
    public static final double DAYS_COUNT_IN_A_YEAR_360 = 360;

    public static final double BOND_NOTIONAL_AMOUNT = 100;

    public static final double ZERO_VALUE = 0.0d;

    /**
     * Computes the maturity in years between the two dates, or null when they are equal or reversed.
     */
    public static Double computeMaturity(Date observationDate, Date maturityDate) {
        // Zero days (equal dates) is caught by the zero check and returns null, like a reversed
        // range. DoubleUtils.isNaNOrNullOrZero is what rejects it, so it must run before the
        // division.
        Double lDays = (double) DateUtils.daysBetween(observationDate, maturityDate);
        if (DoubleUtils.isNaNOrNullOrZero(lDays)) {
            return null;
        }
        if (lDays < 0) {
            return null;
        } else if (lDays <= BOND_DAYS_COUNT_IN_A_YEAR) {
            return lDays / BOND_DAYS_COUNT_IN_A_YEAR;
        } else {
            return lDays / 365.25;
        }
    }

    /**
     * Straight line through (xa, ya) and (xb, yb) evaluated at x, which may lie outside the
     * segment. Example: x=2, xa=1, ya=10, xb=3, yb=30 gives 20. Equal xa and xb divide by zero.
     */
    public static double linearInterpolation(double x, double xa, double ya, double xb, double yb) {
        //yb - ya ------> xb - xa
        //  ?   <------  x - xa
        double deltaMat = (x - xa) / (xb - xa);
        return (ya + deltaMat * (yb - ya));
    }

}
