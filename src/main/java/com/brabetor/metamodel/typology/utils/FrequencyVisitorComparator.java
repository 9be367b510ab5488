package com.brabetor.metamodel.typology.utils;

import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Permet d'ordonner les frequences.
 **/
public class FrequencyVisitorComparator implements TFrequencyType.FrequencyVisitor {
    /** Nombre de jours d'un mois. **/
    private static final int DAYS_IN_MONTH = 30;

    /** represente la valeur comparee. **/
    private int value = 0;

    /** Le nombre de jours de la frequence. **/
    private Integer dayCount;

    /** Le nombre de mois de la frequence. **/
    private Integer monthCount;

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
        value = 1;
    }

    @Override
    public void visitDaily() {
        value = 2;
    }

    @Override
    public void visitWeekly() {
        value = 7;
    }

    @Override
    public void visitTwiceAMonth() {
        value = 15;
    }

    @Override
    public void visitMonthly() {
        value = DAYS_IN_MONTH;
    }

    @Override
    public void visitBiMonthly() {
        value = 2 * DAYS_IN_MONTH;
    }

    @Override
    public void visitQuarterly() {
        value = 3 * DAYS_IN_MONTH;
    }

    @Override
    public void visitHalfYearly() {
        value = 6 * DAYS_IN_MONTH;
    }

    @Override
    public void visitAnnually() {
        value = 12 * DAYS_IN_MONTH;
    }

    @Override
    public void visitInFine() {
        // In-fine sorts after every other frequency.
        value = Integer.MAX_VALUE;
    }

    @Override
    public void visitMonthEnds() {
        // The "+1" places month-end just after monthly; for example 31 against 30.
        value = DAYS_IN_MONTH + 1;
    }

    @Override
    public void visitQuarterEnds() {
        value = 3 * DAYS_IN_MONTH + 1;
    }

    @Override
    public void visitYearEnds() {
        // Year-end is 366, which sorts after annual (360).
        value = 12 * DAYS_IN_MONTH + 6;
    }

    @Override
    public void visitUnknown(int frequencyId) {
        // The month count wins over the day count. For example, 2 months gives 60 whatever the day
        // count is. abs() treats negative counts as their length.
        if (this.monthCount != null) {
            value = Math.abs(monthCount) * DAYS_IN_MONTH;
        } else if (this.dayCount != null) {
            value = Math.abs(dayCount);
        } else {
            value = 0;
        }
    }
}
