/*
 * Converts performance figures between net and gross of a fees ratio, in a geometric (compounded)
 * form and an arithmetic (additive) form, and derives a performance from two NAV values. Each
 * method is a standalone static formula. The Double variants return null when the net performance
 * is null and leave the arithmetic to DoubleUtils.
 */
package com.brabetor.maths;

import com.brabetor.core.util.DoubleUtils;

public final class MathUtils {

    public static double computeGeometricGrossPerfWithFeesRatio(double netPerf, double feesRatio) {

        // Example: a net 0.05 with fees 0.01 gives 1.05 * 1.01 - 1 = 0.0605.
        return (1 + netPerf) * (1 + feesRatio) - 1;
    }


    public static Double computeGeometricGrossPerfWithFeesRatioIfNeccessary(Double netPerf, Double feesRatio) {
        // Same formula as the primitive version, built from DoubleUtils calls; only a null netPerf
        // is checked here, so a null feesRatio is handled by DoubleUtils.sum.
        return netPerf == null ? null : DoubleUtils.substract(DoubleUtils.multiply(DoubleUtils.sum(1.0, netPerf),
                DoubleUtils.sum(1.0, feesRatio)), 1.0);
    }


    public static double computeArithmeticGrossPerfWithFeesRatio(double netPerf, double feesRatio) {

        return netPerf + feesRatio;
    }

    public static Double computeArithmeticGrossPerfWithFeesRatioIfNeccessary(Double netPerf, Double feesRatio) {

        return netPerf == null ? null : DoubleUtils.sum(netPerf, feesRatio);
    }

    public static double computeGeometricNetPerfWithFeesRatio(double grossPerf, double feesRatio) {

        // Inverse of the geometric gross formula: a gross 0.0605 with fees 0.01 gives 1.0605 /
        // 1.01 - 1 = 0.05.
        return (1 + grossPerf) / (1 + feesRatio) - 1;
    }

    public static double computeArithmeticNetPerfWithFeesRatio(double grossPerf, double feesRatio) {

        return grossPerf - feesRatio;
    }

    public static double computePerf(double beginNav, double endNav) {
        // Example: NAV going from 100 to 110 gives 0.10; a zero beginNav yields an infinite or NaN
        // double rather than an exception.
        return endNav / beginNav - 1;
    }
}
