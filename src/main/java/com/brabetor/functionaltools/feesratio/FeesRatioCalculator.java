package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Turns a dated series of yearly fee ratios into one fee rate over the period beginDate to
 * endDate.
 */
public class FeesRatioCalculator {
    private final List<FeesRatio> feesRatios;
    private final Date beginDate;
    private final Date endDate;
    /**
     * The growth factor builds up from 1. Each capitalise call multiplies into it and compute
     * subtracts 1 at the end.
     */
    private double result = 1;
    
    
    private FeesRatioCalculator(List<FeesRatio> feesRatios, Date beginDate, Date endDate) {
        this.feesRatios = feesRatios;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }



    public static FeesRatioCalculator init(List<FeesRatio> feesRatios, Date beginDate, Date endDate) {
        return new FeesRatioCalculator(feesRatios, beginDate, endDate);
    }
    
    /**
     * Simple interest on each segment. For example, rate 0.02 over 73 days gives 73/365 = 0.2, so
     * the factor is 1 + 0.2 * 0.02 = 1.004.
     */
    public double computeProportional() {
        return compute((beginDate, endDate, currentRatio) -> {
            double nbDays = DateUtils.daysBetween(beginDate, endDate) / 365.0;
            return result * (1 + nbDays * currentRatio);
        });
    }
    
    /**
     * Compound interest on each segment. For example, rate 0.02 over 73 days gives a factor of
     * 1.02^0.2.
     */
    public double computeEquivalent() {
        return compute((beginDate, endDate, currentRatio) -> {
            double nbDays = DateUtils.daysBetween(beginDate, endDate) / 365.0;
            return result * Math.pow(1 + currentRatio, nbDays);
        });
    }
    
    /**
     * Expects feesRatios sorted by date. With an empty list the rate stays 0, the factor stays 1
     * and the result is 0.
     */
    public double compute(Capitalisor capitalisor) {
        //compute through feesRatios of periodicity's group
        result = 1;
        double currentRatio = 0;
        //initialise currentDate with beginDate of Period
        Date currentDate = beginDate;
        for (FeesRatio feesRatio : feesRatios) {
            //compute next chronologic current ratio
            Date ratioDate = feesRatio.getDate();
            // Ratios dated before the period only set the starting rate. Sorted input leaves the
            // latest one in force.
            if (ratioDate.before(beginDate)) {
                currentRatio = feesRatio.getFeesRatio();
                continue;
            }
            
            // A ratio dated after endDate is clamped to endDate, so no segment runs past the
            // period.
            Date minDate = DateUtils.minDate(ratioDate, endDate);
            
            //capitalise with current ratio on period currentDate->minDate
            result = capitalisor.capitalise(currentDate, minDate, currentRatio);
            //set currentDate date for next iteration
            currentDate = minDate;
            //save the next ratio
            currentRatio = feesRatio.getFeesRatio();
            //if the minimum date is endDate then the capitalisation of the last period has been done
            if (minDate.equals(endDate)) {
                // Ratios after this point lie outside the period and are skipped.
                break;
            }
        }
        //capitalise with current ratio on period currentDate->endDate
        if (currentDate.before(endDate)) {
            // Covers the tail after the last ratio date, using the last rate seen.
            result = capitalisor.capitalise(currentDate, endDate, currentRatio);
        }
        
        return result - 1;
    }
    
    private interface Capitalisor {
        double capitalise(Date beginDate, Date endDate, double currentRatio);
    }
}
