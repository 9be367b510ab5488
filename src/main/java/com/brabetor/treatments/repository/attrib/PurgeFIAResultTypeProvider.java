/*
 * Converts a purge treatment's RESULT_TYPE name into result-type codes for the segmentable cursor
 * updater. Key-rates effects map to {4} and performance effects map to {3}. Any other value, null
 * included since equals(null) is false, gives an empty array.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

class PurgeFIAResultTypeProvider implements SegmentableResultCursorUpdater.ResultTypeProvider {

    @Override
    public int[] getResultType(ManagedObject treatmentMo) {
        String resultType = treatmentMo.get(PurgeFIATreatmentType.RESULT_TYPE);
        if (AttxKeyRatesEffectsType.INSTANCE.getName().equals(resultType)) {
            return new int[] { 4 };
        } else if (AttxPerfEffectsType.INSTANCE.getName().equals(resultType)) {
            return new int[] { 3 };
        } else {
            return new int[0];
        }
    }

}
