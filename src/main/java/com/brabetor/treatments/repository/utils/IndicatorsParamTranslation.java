/*
 * Indicator ids as a parameter kind for the visitor. They are stored as text and converted through
 * the TreatmentsUtils array format and parse helpers.
 */
package com.brabetor.treatments.repository.utils;

public class IndicatorsParamTranslation implements TreatmentParamTranslation {

    public static IndicatorsParamTranslation initialise() {
        return new IndicatorsParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitIndicator(this);
    }

    public int[] readIndicatorIds(String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }

    public String writeIndicatorIds(final int[] ids) {
        return TreatmentsUtils.getFormatedArray(ids);
    }
}
