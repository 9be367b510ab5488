/*
 * Index class ids as a parameter kind for the visitor. Ids become text through
 * TreatmentsUtils.getFormatedArray and are parsed back with TreatmentsUtils.getIntegerArray.
 */
package com.brabetor.treatments.repository.utils;

public class IndexClassesParamTranslation implements TreatmentParamTranslation {

    public static IndexClassesParamTranslation initialise() {
        return new IndexClassesParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitIndexClasses(this);
    }

    public int[] readIndexClassIds(String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }

    public String writeIndexClassIds(final int[] ids) {
        return TreatmentsUtils.getFormatedArray(ids);
    }
}
