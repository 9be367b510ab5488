package com.brabetor.treatments.exclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;

/**
 * Chains two policies in order. The second is asked only when the first allows running, and the
 * description joins both.
 */
public class CompositeTreatmentMutualExclusionPolicy implements TreatmentMutualExclusionPolicy {

    private final TreatmentMutualExclusionPolicy policy1;
    private final TreatmentMutualExclusionPolicy policy2;

    public CompositeTreatmentMutualExclusionPolicy(TreatmentMutualExclusionPolicy policy1, TreatmentMutualExclusionPolicy policy2) {
        this.policy1 = policy1;
        this.policy2 = policy2;
    }

    @Override
    public ExclusionStatus check(final ManagedObject execMo, final TreatmentFunctor functor, final Db db, final ManagedObject treatmentMo) {
        ExclusionStatus status = policy1.check(execMo, functor, db, treatmentMo);
        // Any non-run status from policy1 is returned unchanged, so policy2 is skipped and its
        // query never runs.
        if (status != ExclusionStatus.STATUS_RUN) {
            return status;
        }
        return policy2.check(execMo, functor, db, treatmentMo);
    }

    @Override
    public String getDescription() {
        return policy1.getDescription() + " AND " + policy2.getDescription();
    }
}
