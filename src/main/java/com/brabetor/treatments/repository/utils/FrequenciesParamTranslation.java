/*
 * Frequency ids as a parameter kind for the visitor. The write and read methods convert an int
 * array to text and back through the shared TreatmentsUtils helpers.
 */
package com.brabetor.treatments.repository.utils;

public class FrequenciesParamTranslation implements TreatmentParamTranslation {

    public static FrequenciesParamTranslation initialise() {
        return new FrequenciesParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitFrequency(this);
    }

    public String writeFrequencyIds(final int[] ids) {
        return TreatmentsUtils.getFormatedArray(ids);
    }

    public int[] readFrequencyIds(final String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }

}
