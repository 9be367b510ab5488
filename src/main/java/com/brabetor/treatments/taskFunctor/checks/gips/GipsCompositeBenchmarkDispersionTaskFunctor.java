/*
 * Binds the composite-benchmark dispersion treatment to the shared dispersion base, which provides
 * the return-setting prompt, the composite and firm workflows and getReturnSettingId; this
 * subclass adds only its treatment type.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeBenchmarkDispersionTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

public class GipsCompositeBenchmarkDispersionTaskFunctor extends AbstractGipsCheckDispersionTaskFunctor {

    public static final TaskFunctor INSTANCE = new GipsCompositeBenchmarkDispersionTaskFunctor();

    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositeBenchmarkDispersionTreatmentType.INSTANCE;
    }
}
