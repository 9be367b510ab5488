/*
 * Chains two bypass rules so that a running execution is ignored if either rule removes it, and
 * joins both descriptions with " AND ".
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

public class CompositeExclusionByPass implements MutualExclusionByPass {

	private final MutualExclusionByPass byPass1;

	private final MutualExclusionByPass byPass2;

	public CompositeExclusionByPass(MutualExclusionByPass byPass1, MutualExclusionByPass byPass2) {
		this.byPass1 = byPass1;
		this.byPass2 = byPass2;
	}

	@Override
	public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
		// byPass2 only sees what byPass1 left, so a rule that returns its input unchanged leaves
		// the decision to the other.
		MoList mos = byPass1.removeCompatibleProcess(execMoToBeLaunched, runningExecMos, db);
		return byPass2.removeCompatibleProcess(execMoToBeLaunched, mos, db);
	}

	@Override
	public String getDescription(TreatmentFunctor functor) {
		return byPass1.getDescription(functor) + " AND " + byPass2.getDescription(functor);
	}
}
