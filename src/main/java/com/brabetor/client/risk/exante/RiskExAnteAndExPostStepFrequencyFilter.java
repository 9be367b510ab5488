/*
 * Accepts only non-null managed objects whose frequency-type ID is one of the step IDs held in the
 * filter; the null check comes first, so get is never called on null.
 */
package com.brabetor.client.risk.exante;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TFrequencyType;

public class RiskExAnteAndExPostStepFrequencyFilter implements MoFilter
{
    private final int[] calculationStepIds = {1, 2, 3};

    public boolean accept(ManagedObject stepMo)
    {
        return (stepMo != null && isCalculationStep(stepMo
                .get(TFrequencyType.ID)));
    }

    /**
     * Linear scan over the three allowed IDs; any other value, including zero or negatives,
     * returns false.
     */
    private boolean isCalculationStep(int calculationStepId)
    {
        for (int number : calculationStepIds)
            if (number == calculationStepId)
                return true;

        return false;
    }
}
