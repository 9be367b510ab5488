/*
 * Lets a treatment exempt some already-running executions from mutual exclusion before a new
 * execution is launched. `NULL` is the no-exemption default used by functors that need none.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;

public interface MutualExclusionByPass {

    MutualExclusionByPass NULL = new MutualExclusionByPass() {
        @Override
        public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
            // Returns the running list as given, so every running execution still counts as
            // conflicting.
            return runningExecMos;
        }

        @Override
        public String getDescription(TreatmentFunctor functor) {
            return "No exception";
        }
    };

    MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db);

    String getDescription(TreatmentFunctor functor);
}
