/*
 * Decides whether a period object is accepted. The visitor is run on the period kind: fixed
 * lengths from one month up, quarter-to-date, begin-of-year and since-creation set the flag, while
 * unrecognised kinds are judged from the object's own month and day counts. The flag starts false
 * and is read with isAccepted after the visit.
 */
package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TFrequencyType;

/**
 * Accepte ou non une periode.
 **/
public class GipsFilterPeriodVisitor extends AbstractEmptyPeriodVisitor {

    /** La periode mo. **/
    private final ManagedObject periodMo;

    /** est accepte. **/
    private boolean isAccepted = false;

    /**
     * Constructeur.
     *
     * @param periodMo le mo de la periode
     */
    public GipsFilterPeriodVisitor(ManagedObject periodMo) {
        // The object is read only by visitUnknown.
        this.periodMo = periodMo;
    }

    @Override
    public void visitFromCreation() {
        isAccepted = true;
    }

    @Override
    public void visitOneMonth() {
        isAccepted = true;
    }

    @Override
    public void visitTwoMonths() {
        isAccepted = true;
    }

    @Override
    public void visitThreeMonths() {
        isAccepted = true;
    }

    @Override
    public void visitSixMonths() {
        isAccepted = true;
    }

    @Override
    public void visitNineMonths() {
        isAccepted = true;
    }

    @Override
    public void visitBeginOfYear() {
        isAccepted = true;
    }

    @Override
    public void visitQuarterToDate() {
        isAccepted = true;
    }

    @Override
    public void visitOneYear() {
        isAccepted = true;
    }

    @Override
    public void visitTwoYears() {
        isAccepted = true;
    }

    @Override
    public void visitThreeYears() {
        isAccepted = true;
    }

    @Override
    public void visitFourYears() {
        isAccepted = true;
    }

    @Override
    public void visitFiveYears() {
        isAccepted = true;
    }

    @Override
    public void visitSevenYears() {
        isAccepted = true;
    }

    @Override
    public void visitTenYears() {
        isAccepted = true;
    }

    @Override
    public void visitFifteenYears() {
        isAccepted = true;
    }

    @Override
    public void visitTwentyYears() {
        isAccepted = true;
    }

    /**
     * A positive month count accepts at once; otherwise at least 30 days are needed. For example,
     * 0 months with 45 days is accepted, while no months with 29 days, or no counts at all, is
     * rejected. A negative month count falls through to the day test.
     */
    @Override
    public void visitUnknown(int periodId) {
        Integer monthsNumber = periodMo.get(TFrequencyType.MONTHS_NUMBER);
        if (monthsNumber != null && monthsNumber > 0) {
            isAccepted = true;
        } else {
            Integer daysNumber = periodMo.get(TFrequencyType.DAYS_NUMBER);
            isAccepted = daysNumber != null && daysNumber >= 30;
        }
    }

    public boolean isAccepted() {
        return isAccepted;
    }

}
