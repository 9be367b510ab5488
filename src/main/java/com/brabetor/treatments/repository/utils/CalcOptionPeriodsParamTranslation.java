/*
 * Calculation-option periods as a parameter kind. Period numbers go to and from text through the
 * TreatmentsUtils array helpers, and a static helper maps each period to the id of its associated
 * period.
 */
package com.brabetor.treatments.repository.utils;

import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.CalcOption;

public class CalcOptionPeriodsParamTranslation implements TreatmentParamTranslation {

    public static CalcOptionPeriodsParamTranslation initialise() {
        return new CalcOptionPeriodsParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitPeriods(this);
    }

    public int[] readPeriods(final String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }

    public String writePeriods(final int[] periods) {
        return TreatmentsUtils.getFormatedArray(periods);
    }

    /**
     * Replaces each period by the id of its associated period.
     * @param periods periods to translate
     * @return associated periods
     */
    public static int[] translatePeriodsToDatabaseIds(final int[] periods) {
        // The result has the same length and order as the input, and an empty input gives an empty
        // array. Element i becomes getPeriodId() of the descriptor that
        // CalcOption.getAssociatedPeriodId returns for periods[i].
        final int[] associatedPeriods = new int[periods.length];
        for (int i = 0; i < periods.length; i++) {
            final int period = periods[i];
            final TFrequencyType.PeriodDescriptor associatedPeriodId = CalcOption.getAssociatedPeriodId(period);
            associatedPeriods[i] = associatedPeriodId.getPeriodId();
        }
        return associatedPeriods;
    }
}
