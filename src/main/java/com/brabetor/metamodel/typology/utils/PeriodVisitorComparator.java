/*
 * Ranks period kinds by a rough length in days, counting a month as 30 days, so the value read
 * with getValue after a visit can order periods. Fixed lengths run from 1 up to 45000 for the
 * lifetime period; since-a-date kinds get 50000 and the following integers, placing them after
 * every fixed length in a set order. The day and month counts matter only for unrecognised ids and
 * stay set until replaced, so callers set both before each visit.
 */
package com.brabetor.metamodel.typology.utils;

import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Permet d'ordonner les periodes.
 *
 */
public class PeriodVisitorComparator implements TFrequencyType.PeriodVisitor {

    /** represente le nombre de jours dans un mois. **/
    private static final int DAYS_IN_MONTH = 30;

    /** represente la valeur comparee. **/
    private int value = 0;

    /** Le nombre de mois de la periode. **/
    private Integer monthCount;

    /** Le nombre de jours de la frequence. **/
    private Integer dayCount;

    /**
     * Defini le nombre de mois de la frequence.
     *
     * @param montCount le nombre de mois
     */
    public void setMonthCount(Integer montCount) {
        this.monthCount = montCount;
    }

    /**
     * Defini le nombre de jours de la frequence.
     *
     * @param dayCount le nombre de jours
     */
    public void setDayCount(Integer dayCount) {
        this.dayCount = dayCount;
    }

    /**
     * Retourne la valeur comparee.
     *
     * @return la valeur de la comparaison.
     */
    public int getValue() {
        return value;
    }

    @Override
    public void visitElementary() {
        // Elementary ranks 1, just below one day at 2.
        value = 1;
    }

    @Override
    public void visitOneDay() {
        value = 2;
    }

    @Override
    public void visitAdHoc() {
        // Ad hoc ranks 3, between one day and one week.
        value = 3;
    }

    @Override
    public void visitOneWeek() {
        value = 7;
    }

    @Override
    public void visitTwoWeeks() {
        value = 14;
    }

    @Override
    public void visitHalfMonth() {
        value = 15;
    }

    @Override
    public void visitBeginOfMonth() {
        // Begin of month ranks 20, between half a month (15) and one month (30).
        value = 20;
    }

    @Override
    public void visitOneMonth() {
        value = DAYS_IN_MONTH;
    }

    @Override
    public void visitTwoMonths() {
        value = 2 * DAYS_IN_MONTH;
    }

    @Override
    public void visitThreeMonths() {
        value = 3 * DAYS_IN_MONTH;
    }

    @Override
    public void visitQuarterToDate() {
        // 90 + 10 = 100, just after three months (90) and before six months (180).
        value = 3 * DAYS_IN_MONTH + 10;
    }

    @Override
    public void visitSixMonths() {
        value = 6 * DAYS_IN_MONTH;
    }

    @Override
    public void visitNineMonths() {
        value = 9 * DAYS_IN_MONTH;
    }

    @Override
    public void visitBeginOfYear() {
        // 300, between nine months (270) and one year (360).
        value = 10 * DAYS_IN_MONTH;
    }

    @Override
    public void visitOneYear() {
        value = 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitTwoYears() {
        value = 2 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitThreeYears() {
        value = 3 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitFourYears() {
        value = 4 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitFiveYears() {
        value = 5 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitSevenYears() {
        value = 7 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitTenYears() {
        value = 10 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitFifteenYears() {
        value = 15 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitTwentyYears() {
        value = 20 * 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitLifePeriod() {
        // 125 × 12 × 30 = 45000, the largest of the fixed lengths.
        value = 125 * 12 * DAYS_IN_MONTH; // 125 ans
    }

    @Override
    public void visitFromCreation() {
        // 50000 sits above the lifetime value of 45000, so since-creation sorts after all fixed
        // lengths.
        value = 50000;
    }

    @Override
    public void visitFromReferenceDate() {
        value = 50001;
    }

    @Override
    public void visitFromFreeDate1() {
        value = 50002;
    }

    @Override
    public void visitFromFreeDate2() {
        value = 50003;
    }

    @Override
    public void visitFromFreeDate3() {
        value = 50004;
    }

    @Override
    public void visitFromFreeDate4() {
        value = 50005;
    }

    @Override
    public void visitFromFreeDate5() {
        value = 50006;
    }

    @Override
    public void visitUnknown(int periodId) {
        // The month count wins over the day count; abs maps -3 months to 90 and 10 days to 10, and
        // having no counts gives 0.
        if (this.monthCount != null) {
            value = Math.abs(monthCount) * DAYS_IN_MONTH;
        } else if (this.dayCount != null) {
            value = Math.abs(dayCount);
        } else {
            value = 0;
        }
    }

}
