package com.brabetor.treatments.exclusion;

/**
 * Applies the inherited running-execution wait rule to treatment definition 44.
 */
public class DIAllTreatmentMutualExclusionPolicy extends AbstractTreatmentMutualExclusionPolicy {
    @Override
    public int getTreatmentDefId() {
        return 44;
    }
}
