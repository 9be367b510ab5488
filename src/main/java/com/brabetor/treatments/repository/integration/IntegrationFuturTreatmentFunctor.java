/*
 * Functor for the derivative adjustment integration treatment. It binds the futur treatment type's
 * portfolio and lot links, the launch-derivatives right and the derivative adjustment definition.
 * It chooses the mutual exclusion policy from a legacy end date read from the attribute parameter
 * table.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

public class IntegrationFuturTreatmentFunctor extends DefaultTreatmentFunctor {
	
	public IntegrationFuturTreatmentFunctor() {
		super(IntegrationFuturTreatmentType.PORTFOLIO_ID, IntegrationFuturTreatmentType.PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_DERIVATIVES,TreatmentDefinitionInstances.MO_DERIVATIVE_ADJUSTMENT);
	}
	

	@Override
	public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
		// Exclusion by treatment and entity applies while the configured legacy end date is still in the future
		Date legacyEndDate = null;
		// With no database, or with no matching row holding a non-empty value, legacyEndDate stays
		// null; the outcome then depends on how DateUtils.isAfter treats null.
		if (db != null) {
			// Selects rows whose attribute name equals the name of the legacy end date parameter
			// and keeps only the last one returned.
			ManagedObject legacyEndDateAttrParamMo = db.getQueryBuilder(ATTRParamType.INSTANCE,
					Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_DERIVATIVE_ADJUSTEMENT_LEGACY_END_DATE.get(ATTRParamType.ATTR_NAME)))
					.select(ATTRParamType.ATTR_VALUE).getQuery().executeAsMoList().getLastOrNull();
			if (legacyEndDateAttrParamMo != null && !StringUtils.isEmptyString(legacyEndDateAttrParamMo.get(ATTRParamType.ATTR_VALUE))) {
				legacyEndDate = DateUtils.parse(legacyEndDateAttrParamMo.get(ATTRParamType.ATTR_VALUE));
			}
		}
		// The date is read and compared with the current time on every call, so the policy
		// switches as soon as that moment passes.
		if (DateUtils.isAfter(legacyEndDate, new Date())) {
			return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
		} else {
			return MutualExclusionManager.BY_TREATMENT;
		}
		
	}
	
}
