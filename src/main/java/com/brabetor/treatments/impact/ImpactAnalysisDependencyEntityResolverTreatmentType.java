/*
 * Defines the treatment type that resolves impact-analysis dependency entities. When the class is
 * initialised, it registers the type's functor, category and call signature with TreatmentsUtils.
 * Treatments of this type are serialised per treatment through the BY_TREATMENT exclusion policy
 * and carry one boolean parameter, launchResultResolver. createTreatmentMo builds the managed
 * object that runs under signature 375.
 */
package com.brabetor.treatments.impact;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

@Processes
public class ImpactAnalysisDependencyEntityResolverTreatmentType {
	
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ImpactAnalysisDependencyEntityResolverTreatment");
	
	public final static TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final BooleanField LAUNCH_RESULT_RESOLVER =
			FieldFactory.init(builder, "launchResultResolver", "LAUNCH_RESULT_RESOLVER").asBoolean();
	
	static {
		// Apart from the technical right and treatment definition it is built with, the functor
		// overrides only the exclusion policy. It ignores the treatment MO and db it is given.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(TechUnitRightType.IA_DEPENDENCY_ENTITY_RESOLVER, TreatmentDefinitionInstances.MO_IA_DEPENDENCY_ENTITY_RESOLVER) {

			@Override
			public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(
					ManagedObject treatmentMo, Db db) {
				return MutualExclusionManager.BY_TREATMENT;
			}

		});
		
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IA_DEPENDENCY_ENTITY_RESOLVER, 2);
		
		// createTreatmentMo writes the id 375 into every MO it builds, so the two must be changed
		// together. The boolean field maps to the LAUNCH_RESULT_RESOLVER_MO treatment parameter.
		TreatmentsUtils.registerNewSignature(375, INSTANCE)
			.registerParam(LAUNCH_RESULT_RESOLVER, TreatmentParameterInstances.LAUNCH_RESULT_RESOLVER_MO);
	}
	
	public static ManagedObject createTreatmentMo(boolean launchResultResolver) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 375)
				.set(LAUNCH_RESULT_RESOLVER, launchResultResolver)
				.getMo();
	}
}
