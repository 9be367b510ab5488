/*
 * Common type for treatment parameter kinds. An implementation passes itself to the visitor method
 * for its own class.
 */
package com.brabetor.treatments.repository.utils;

public interface TreatmentParamTranslation {

    void visit(TreatmentParamTranslationVisitor visitor);

}
