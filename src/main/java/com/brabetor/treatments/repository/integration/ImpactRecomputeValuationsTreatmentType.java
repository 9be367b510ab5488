/*
 * Declares a treatment type that has no fields of its own and registers it in the treatment
 * registries when the class loads. The static block registers a functor under the
 * valuation-recompute right whose exclusion policy is always NO_EXCLUSION. It then maps signature
 * 380 to the type, files the definition under category 2, and installs a factory that builds an
 * ImpactRecomputeValuationsPreProcessor over the database. createTreatmentMo writes the same
 * literal 380 into the signature field, so the two occurrences must be changed together.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.ImpactRecomputeValuationsPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

@Processes
public class ImpactRecomputeValuationsTreatmentType {
    private static final TreatmentTypeBuilder builder =
            new TreatmentTypeBuilder("ImpactRecomputeValuationsTreatment");

    /**
     * Static initialisers run in textual order, so builder must stay declared above this line or
     * INSTANCE would be read from a null builder.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();


    /**
     * Only the signature id is set, because this type declares no parameter fields to fill.
     */
    public static ManagedObject createTreatmentMo() {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 380)
                .getMo();
    }

    static{
        DefaultTreatmentFunctor functor = new DefaultTreatmentFunctor(TechUnitRightType.LAUNCH_RECALCULATE_VALUATIONS, TreatmentDefinitionInstances.MO_IA_RECOMPUTE_VALUATIONS) {
            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                // Ignores both the treatment object and the database and returns the same policy
                // for every launch, overriding whatever DefaultTreatmentFunctor would choose.
                return MutualExclusionManager.NO_EXCLUSION;
            }
        };
        TreatmentsUtils.registerFunctor(INSTANCE, functor);

        TreatmentsUtils.registerNewSignature(380, INSTANCE);

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IA_RECOMPUTE_VALUATIONS, 2);

        SequencePreProcessorFactory factory = new SequencePreProcessorFactory() {
            @Override
            public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
                // Every argument except db is ignored, and each call builds a new pre-processor.
                return new ImpactRecomputeValuationsPreProcessor(db);
            }
        };
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, factory);
    }

}
