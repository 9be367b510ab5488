/*
 * Decides which running executions a new execution may ignore in the mutual exclusion check, using
 * a fixed table of compatible treatment definition ids, and turns the same table into readable
 * text. removeCompatibleProcess and getDescription both go through getCompatibleTreatmentDef, so
 * the running executions it drops and the names it lists come from the same id set.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AttribMutualExclusionByPass implements MutualExclusionByPass {

	@Override
	public MoList removeCompatibleProcess(ManagedObject execMoToBeLaunched, MoList runningExecMos, Db db) {
		Integer treatmentDefId = execMoToBeLaunched.get(TreatmentExecType.TREATMENT_DEF_ID);
		MoFilter compatibleTreatmentDef = getCompatibleTreatmentDef(treatmentDefId);
		// Keeps only running executions whose definition is not in the compatible set; launching
		// definition 3, for example, drops running executions of 29, 2102, 487 and 488 and keeps
		// all others. For ids outside the table the filter is MoFilter.ALL.
		return runningExecMos.filter(compatibleTreatmentDef);
	}

	@Override
	public String getDescription(TreatmentFunctor functor) {
		TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
		MoFilter compatibleTreatmentDefMoFilter = getCompatibleTreatmentDef(treatmentDef.getId());
		StringBuilder description;
		// Only getCompatibleTreatmentDef builds these filters, so any result other than
		// MoFilter.ALL is a CompatibleTreatmentFilter and the cast holds.
		if (!MoFilter.ALL.equals(compatibleTreatmentDefMoFilter)) {
			CompatibleTreatmentFilter compatibleTreatmentDef = (CompatibleTreatmentFilter) compatibleTreatmentDefMoFilter;
			Set<Integer> treatementDefIds = compatibleTreatmentDef.treatementDefs;
			MoList treatmentDefMos = TreatmentDefinitionType.INSTANCE.getInitialMos()
					.filter(new InMoFilter(TreatmentDefinitionType.ID, treatementDefIds));
			description = new StringBuilder("This process can be executed at the same time as the following processes using the same entity: ");
			// Starting at 1 puts "; " before every name but the first, e.g. "A; B; C".
			int count = 1;
			for (ManagedObject treatmentDefMo : treatmentDefMos) {
				if (count > 1)
					description.append("; ");
				description.append(treatmentDefMo.get(TreatmentDefinitionType.NAME));
				count++;
			}
		} else {
			description = new StringBuilder("No exception");
		}
		return description.toString();
	}

	/**
	 * The Integer is unboxed for each == test; only ids 3, 29 and 487 have an entry, and every
	 * other id falls through to MoFilter.ALL.
	 */
	private MoFilter getCompatibleTreatmentDef(Integer treatmentDefId) {
		// définitions de traitement pouvant tourner en même temps que le traitement donné
		if (treatmentDefId == 3) {
			return new CompatibleTreatmentFilter(29, 2102, 487, 488);
		} else if (treatmentDefId == 29) {
			return new CompatibleTreatmentFilter(3, 2100, 487, 488);
		} else if (treatmentDefId == 487) {
			return new CompatibleTreatmentFilter(29, 2102, 3, 2100);
		}
		return MoFilter.ALL;
	}

	/**
	 * Rejects every execution whose definition id is in the set, so filtering with it removes
	 * exactly the compatible running executions.
	 */
	private static class CompatibleTreatmentFilter implements MoFilter {

		/**
		 * The field initializer runs before this body, so the set already exists when the ids are
		 * added even though it is declared below.
		 */
		private CompatibleTreatmentFilter(Integer... compatibleTreatmentDefs) {
			Collections.addAll(treatementDefs, compatibleTreatmentDefs);
		}

		private final Set<Integer> treatementDefs = new HashSet<>();

		@Override
		public boolean accept(ManagedObject mo) {
			return !treatementDefs.contains(mo.get(TreatmentExecType.TREATMENT_DEF_ID));
		}
	}
}
