/*
 * Supplies the framework's per-treatment decisions for instrument integration. Access is granted
 * by the INFO_CENTRE right, and the entity id is the bucket's first instrument or the
 * all-instruments id. Mutual exclusion combines by-entity exclusion with the instrument
 * integration policy, and no bypass or incompatible types are declared.
 */
package com.brabetor.treatments.repository.integration.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.CompositeTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.DIInstrumentTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.MutualExclusionManager;

import java.util.Locale;

public class IntegrationInstrumentTreatmentFunctor implements TreatmentFunctor {

	@Override
	public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {
		return AccessFactory.init(profileManager, locale).accessible(TechUnitRightType.INFO_CENTRE);
	}

	@Override
	public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
		return TreatmentDefinitionInstances.MO_INSTRUMENT_INTEGRATION;
	}

	@Override
	public Integer getEntityType(ManagedObject treatmentMo) {
		// The same constant for every treatment object, whatever its signature.
		return 3;
	}

	@Override
	public Integer getEntityId(ManagedObject treatmentMo, Db db) {
		// Set by createBucketTreatmentMo, so bucket runs use the first instrument of their range
		// as entity. When it is null, the all-instruments id is returned.
		Integer firstBucketInstrumentId = treatmentMo.get(IntegrationInfoCentreTreatmentType.FIRST_BUCKET_INSTRUMENT_ID);

		if (firstBucketInstrumentId != null) {
			return firstBucketInstrumentId;
		}

		//Else treatment on the whole instrument
		return InstrumentType.ALL_INSTRUMENTS_ID;
	}

	@Override
	public String getJMSQueueFilter(ManagedObject treatmentMo) {
		// No queue filter is applied.
		return null;
	}

	/**
	 * Exclusion by entity, combined with the instrument integration policy.
	 */
	@Override
	public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
		// A new composite is built on each call. By-entity exclusion relies on the entity id from
		// getEntityId.
		return new CompositeTreatmentMutualExclusionPolicy(MutualExclusionManager.BY_ENTITY, new DIInstrumentTreatmentMutualExclusionPolicy());
	}

	@Override
	public ObjectType[] getIncompatibleTreatmentTypes() {
		// An empty array: no treatment types are declared incompatible.
		return new ObjectType[] {};
	}

	@Override
	public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
		return MutualExclusionByPass.NULL;
	}

	@Override
	public boolean shouldOptimizeSequence() {
		return true;
	}

	@Override
	public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
		// Hidden only when isBOneGips is true and the rights available to gips alone lack
		// INFO_CENTRE; otherwise it is always shown.
		if (isBOneGips) {
			return !TechModuleDefinition.getRightsForGipsAlone().contains(TechUnitRightType.INFO_CENTRE);
		}
		return false;
	}
}
