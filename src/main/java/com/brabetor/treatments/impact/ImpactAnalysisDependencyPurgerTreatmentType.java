/*
 * Defines the parameterless treatment type that purges impact-analysis dependency entities. At
 * class initialisation it registers a functor that runs under the BY_TREATMENT exclusion policy,
 * category 2 and signature 376. Its functor is gated by the same technical right as the dependency
 * entity resolver treatment.
 */
package com.brabetor.treatments.impact;

import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

@Processes
public class ImpactAnalysisDependencyPurgerTreatmentType {
	
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ImpactAnalysisDependencyPurgerTreatmentType");
	
	public final static TreatmentType INSTANCE = builder.getTreatmentType();
	
	static {
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(TechUnitRightType.IA_DEPENDENCY_ENTITY_RESOLVER, TreatmentDefinitionInstances.MO_IA_DEPENDENCY_ENTITY_PURGER) {

			@Override
			public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(
					ManagedObject treatmentMo, Db db) {
				return MutualExclusionManager.BY_TREATMENT;
			}

		});
		
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IA_DEPENDENCY_ENTITY_PURGER, 2);
		
		TreatmentsUtils.registerNewSignature(376, INSTANCE);
	}
	
	/**
	 * Builds an MO that carries only signature id 376, since this treatment has no parameters. The
	 * id must stay equal to the one registered above.
	 */
	public static ManagedObject createTreatmentMo() {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 376)
				.getMo();
	}
}
