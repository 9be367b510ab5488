/*
 * Supplies the spread-of-return dispersion treatment type; all other task behaviour comes from
 * AbstractGipsCheckDispersionTaskFunctor.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.treatments.repository.checks.gips.GipsSpreadOfReturnDispersionTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

public class GipsSpreadOfReturnDispersionTaskFunctor extends AbstractGipsCheckDispersionTaskFunctor {
	public static final TaskFunctor INSTANCE = new GipsSpreadOfReturnDispersionTaskFunctor();

	@Override
	public ObjectType getTreatmentType() {
		return GipsSpreadOfReturnDispersionTreatmentType.INSTANCE;
	}

}
