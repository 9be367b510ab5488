/*
 * Yield curve type ids as a parameter kind for the visitor. Lists of ids go to and from text
 * through TreatmentsUtils, and a separate method writes a single id.
 */
package com.brabetor.treatments.repository.utils;

import com.brabetor.core.util.IntegerUtils;

public class YieldCurveTypeParamTranslation implements TreatmentParamTranslation {

    public static YieldCurveTypeParamTranslation initialise() {
        return new YieldCurveTypeParamTranslation();
    }

    @Override
    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitYieldCurveType(this);
    }

    public int[] readYieldCurveTypeIds(String stream) {
        return TreatmentsUtils.getIntegerArray(stream);
    }

    public String writeYieldCurveTypeIds(final int[] ids) {
        return TreatmentsUtils.getFormatedArray(ids);
    }

    /**
     * A single Integer is converted with IntegerUtils.get instead of the TreatmentsUtils array
     * format.
     */
    public String writeYieldCurveTypeId(Integer id) {
        return IntegerUtils.get(id);
    }
}
