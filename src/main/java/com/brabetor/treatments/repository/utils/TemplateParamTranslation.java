/*
 * Template ids as a parameter kind for the visitor. Ids are parsed from text with
 * TreatmentsUtils.getIntegerArray, and this class offers a read method only.
 */
package com.brabetor.treatments.repository.utils;

public class TemplateParamTranslation implements TreatmentParamTranslation {

    public static TemplateParamTranslation initialise() {
        return new TemplateParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitTemplate(this);
    }

    public int[] readTemplateIds(String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }

}
