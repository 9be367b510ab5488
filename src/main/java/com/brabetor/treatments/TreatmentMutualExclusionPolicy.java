package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;

public interface TreatmentMutualExclusionPolicy {
    /**
     * @param treatmentMo the treatment to check
     * @param treatmentFunctor the functor of the treatment
     * @param db
     * @param excludeTreatment the treatment to check against
     */
    ExclusionStatus check(ManagedObject treatmentMo, TreatmentFunctor treatmentFunctor, Db db, ManagedObject excludeTreatment);

    String getDescription();

}
