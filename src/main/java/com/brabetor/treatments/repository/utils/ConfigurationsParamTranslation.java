/*
 * Configuration ids as a parameter kind for the visitor. writeConfigurationIds formats an int
 * array as text through TreatmentsUtils, and readConfigurationIds parses that text back into ids.
 */
package com.brabetor.treatments.repository.utils;

public class ConfigurationsParamTranslation implements TreatmentParamTranslation {

    public static ConfigurationsParamTranslation initialise() {
        return new ConfigurationsParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitConfiguration(this);
    }

    public String writeConfigurationIds(final int[] ids) {
        return TreatmentsUtils.getFormatedArray(ids);
    }

    public int[] readConfigurationIds(String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }
}
