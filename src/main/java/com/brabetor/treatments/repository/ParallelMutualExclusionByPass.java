/*
 * Lets a treatment skip mutual exclusion when its workflow process execution allows parallel runs.
 * It reads the process execution id from the treatment object given at construction and loads that
 * row. If the row's parallel flag is true, it reports no conflicting running executions; otherwise
 * the running list comes back unchanged.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

class ParallelMutualExclusionByPass implements MutualExclusionByPass {

	private final ManagedObject treatmentMo;

	ParallelMutualExclusionByPass(ManagedObject treatmentMo) {
		this.treatmentMo = treatmentMo;
	}

	@Override
	public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
		// The id comes from the treatment object held since construction, not from
		// execMoToBeLaunched, which this method never reads.
		final Integer processExecId = treatmentMo.get(WorkflowTreatmentType.PROCESS_EXEC_ID);
		final ManagedObject processExecMo = db.getQueryBuilder(WFProcessExecType.INSTANCE,
						Constraints.equal(WFProcessExecType.ID, processExecId))
				.selectAll().getQuery().executeAsMoList().getFirstOrNull();
		// With no matching process execution row there is nothing to grant a bypass, so every
		// running execution still counts.
		if (processExecMo == null) {
			return runningExecMos;
		}
		final Boolean parallelAllowed = processExecMo.get(WFProcessExecType.PARALLEL_ALLOWED);
		// Boolean.TRUE.equals makes a null flag behave like false.
		if (Boolean.TRUE.equals(parallelAllowed)) {
			return MoList.empty(); // No running process is left to conflict with
		}
		return runningExecMos;
	}

	@Override
	public String getDescription(TreatmentFunctor functor) {
		return "This process can be executed at the same time as any other process when it is running in parallel";
	}
}
