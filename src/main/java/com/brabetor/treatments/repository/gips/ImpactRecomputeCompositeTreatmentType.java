/*
 * Defines the composite impact-recompute treatment type: its four fields, signature 282, and a
 * static block that registers a functor, a sequence pre-processor factory, a category and a cursor
 * updater with TreatmentsUtils when the class is initialised. createTreatmentMo builds treatment
 * objects that carry signature 282 and the given field values. When a treatment has no composite
 * id, the registered factory hands back a pre-processor built on the database, and when the id is
 * set it hands back null.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class ImpactRecomputeCompositeTreatmentType {

    /**
     * The builder is only used during static initialisation, to obtain INSTANCE and to declare the
     * fields below on it.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ImpactRecomputeCompositeTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * The static block reads these constants, and Java runs static initialisers in textual order,
     * so the field declarations must stay above that block or it would see nulls.
     */
    public static final LinkField GIPS_COMPOSITE_ID = FieldFactory.init(builder, "gipsCompositeId", "GIPS_COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LongField IMPACT_ANALYSIS_ID = FieldFactory.init(builder, "impactAnalysisId", "IMPACT_ANALYSIS_ID").asLong();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor is given the composite link field, the LAUNCH_GIPS_CALCULATION right and the
        // MO_IMPACT_COMPOSITE_RESULT definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(GIPS_COMPOSITE_ID, TechUnitRightType.LAUNCH_GIPS_CALCULATION, TreatmentDefinitionInstances.MO_IMPACT_COMPOSITE_RESULT));

        // Signature 282 maps only the composite and impact-analysis fields to treatment
        // parameters; the dates are not registered here. createTreatmentMo writes the same 282
        // into the signature id field, so both numbers must change together.
        TreatmentsUtils.registerNewSignature(282, INSTANCE)
                .registerParam(GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(IMPACT_ANALYSIS_ID, TreatmentParameterInstances.IMPACT_ANALYSIS_ID_MO);

        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new ImpactRecomputeCompositeSequencePreProcessorFactory());

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IMPACT_COMPOSITE_RESULT, 2);

        // The cursor updater gets the composite link field so that it can read the composite id
        // from each treatment object it is handed.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new ComputeResultsCursorUpdater(GIPS_COMPOSITE_ID));
    }

    /**
     * Every argument may be null. A null compositeId is what makes the factory below return a
     * pre-processor instead of null.
     */
    public static ManagedObject createTreatmentMo(Integer compositeId, Long impactAnalysisId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 282)
                .set(GIPS_COMPOSITE_ID, compositeId)
                .set(IMPACT_ANALYSIS_ID, impactAnalysisId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Leaves both the composite and the impact analysis id null, which is the shape for which the
     * registered factory supplies a pre-processor.
     */
    public static ManagedObject createTreatmentMo(Date beginDate, Date endDate) {
        return createTreatmentMo(null, null, beginDate, endDate);
    }

    private static class ImpactRecomputeCompositeSequencePreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo,
                                           ServicesRepository servicesRepository,
                                           Db db,
                                           TaskFunctorRepository provider,
                                           TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                                           MessageCollector messageCollector) {
            // Only a treatment with no composite gets a pre-processor; the database handle is the
            // only input it receives.
            if (treatmentMo.get(GIPS_COMPOSITE_ID) == null) {
                return new ImpactRecomputeCompositeSequencePreProcessor(db);
            }
            // Returning null supplies no pre-processor for a treatment already bound to one
            // composite.
            return null;
        }
    }
}
