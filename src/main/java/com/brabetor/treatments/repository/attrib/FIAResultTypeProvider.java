/*
 * Returns a fresh array holding 4 then 3 for every treatment, ignoring the managed object passed
 * in.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.mo.ManagedObject;

class FIAResultTypeProvider implements SegmentableResultCursorUpdater.ResultTypeProvider {

    @Override
    public int[] getResultType(ManagedObject treatmentMo) {
        return new int[] {4, 3};
    }
}
