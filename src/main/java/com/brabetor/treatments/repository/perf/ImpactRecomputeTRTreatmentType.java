/*
 * Declares the ImpactRecomputeTRTreatment treatment type as seven typed parameter fields on one
 * shared builder, then in a static block registers its runtime behaviour with TreatmentsUtils: an
 * entity-scoped functor, a category, signature 278 with its parameter mapping, a display
 * stringifier for the entity id, a sequence pre-processor factory and a cursor updater. The
 * createTreatmentMo overloads build treatment objects stamped with that same signature id, so they
 * match the registered parameter mapping. The static block uses every field, so it must stay below
 * their declarations, because Java runs static initializers in textual order.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class ImpactRecomputeTRTreatmentType {

    /**
     * Every field below is created through this one builder, which ties each of them to the
     * treatment type that INSTANCE exposes.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ImpactRecomputeTRTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder,
            "entityId",
            "ENTITY_ID").asInteger();

    public static final LinkField ENTITY_TYPE = FieldFactory.init(builder,
            "entityType",
            "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);

    public static final LongField IMPACT_ANALYSIS_ID = FieldFactory.init(
            builder,
            "impactAnalysisId",
            "IMPACT_ANALYSIS_ID"
    ).asLong();

    public static final BooleanField LAUNCH_TOTAL_RETURN = FieldFactory.init(
            builder,
            "launchTotalReturn",
            "LAUNCH_TOTAL_RETURN").asBoolean();

    public static final BooleanField LAUNCH_STATISTICS = FieldFactory.init(
            builder,
            "launchStatistics",
            "LAUNCH_STATISTICS"
    ).asBoolean();

    public static final DateField BEGIN_DATE = FieldFactory.init(builder,
            "beginDate",
            "BEGIN_DATE"
    ).asDate();

    public static final DateField END_DATE = FieldFactory.init(builder,
            "endDate",
            "END_DATE"
    ).asDate();

    static {
        // The functor is scoped by ENTITY_ID and ENTITY_TYPE and linked to the launch-total-return
        // right. Both overrides ignore the treatment and the database, so every treatment of this
        // type uses by-entity exclusion plus its own bypass filter.
        TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.LAUNCH_TOTAL_RETURN, TreatmentDefinitionInstances.MO_IMPACT_TOTAL_RETURN, MutualExclusionManager.BY_ENTITY) {

            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                return MutualExclusionManager.BY_ENTITY;
            }

            @Override
            public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
                // A fresh bypass filter is returned on each call, so no state is shared between
                // treatments.
                return new ImpactRecomputeTRMutualExclusionByPass();
            }
        });
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IMPACT_TOTAL_RETURN, 2);
        // The id 278 must stay equal to the one createTreatmentMo writes into the signature field.
        // Each registerParam call pairs a field with its treatment parameter definition, so adding
        // a field without registering it leaves it out of the signature.
        TreatmentsUtils.registerNewSignature(278, INSTANCE)
                .registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
                .registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
                .registerParam(IMPACT_ANALYSIS_ID, TreatmentParameterInstances.IMPACT_ANALYSIS_ID_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(LAUNCH_TOTAL_RETURN, TreatmentParameterInstances.LAUNCH_TOTAL_RETURN_MO)
                .registerParam(LAUNCH_STATISTICS, TreatmentParameterInstances.LAUNCH_STATISTICS_MO);

        FieldStringifiers.registerStringifier(ENTITY_ID, new MoStringifier() {
            @Override
            public String toString(ManagedObject treatmentMo, ReadOnlyMoSet moSet) {
                // ENTITY_TYPE holds an integer code, which is mapped to an object type before the
                // entity can be looked up.
                Integer type = treatmentMo.get(ENTITY_TYPE);
                ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(type);
                // The target is searched only in the given moSet, so an entity absent from that
                // set falls back to the raw id below.
                ManagedObject target = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityType, moSet);
                if (target == null) {
                    // A treatment built without an entity id prints its null id as text.
                    return String.valueOf(treatmentMo.get(ENTITY_ID));
                }
                // The entity is rendered by its own type's stringifier, so a treatment displays as
                // its target entity rather than as a number.
                return TypeStringifiers.getStringifier(entityType).toString(target, moSet);
            }
        });

        // The factory below decides, per treatment, whether an extra sequence pre-processing step
        // runs.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new TRRecomputeSequencePreProcessorFactory());

        // The cursor updater receives both launch flags alongside the entity fields, so it can
        // react to which computations were requested.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new TotalReturnCursorUpdater(ENTITY_ID, ENTITY_TYPE, LAUNCH_TOTAL_RETURN, LAUNCH_STATISTICS));
    }

    /**
     * Every argument is boxed and is set as given, including null. The other overloads delegate
     * here with defaults.
     */
    public static ManagedObject createTreatmentMo(Integer entityTypeId,
                                                  Integer entityId,
                                                  Date beginDate,
                                                  Date endDate,
                                                  Long impactAnalysisId,
                                                  Boolean launchTotalReturn,
                                                  Boolean launchStatistics) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 278)
                .set(ENTITY_ID, entityId)
                .set(ENTITY_TYPE, entityTypeId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate).set(IMPACT_ANALYSIS_ID, impactAnalysisId)
                .set(LAUNCH_TOTAL_RETURN, launchTotalReturn)
                .set(LAUNCH_STATISTICS, launchStatistics)
                .getMo();
    }

    public static ManagedObject createTreatmentMo(Integer entityTypeId,
                                                  Integer entityId,
                                                  Date beginDate,
                                                  Date endDate) {
        // Defaults: no impact analysis, and both the total-return and statistics launches switched
        // on.
        return createTreatmentMo(entityTypeId, entityId, beginDate, endDate, null, true, true);
    }

    public static ManagedObject createTreatmentMo(Date beginDate,
                                                  Date endDate) {
        // Builds a treatment with no entity, leaving ENTITY_ID and ENTITY_TYPE null, so the
        // entity-id stringifier prints the null id.
        return createTreatmentMo(null, null, beginDate, endDate, null, true, true);
    }

    private static class TRRecomputeSequencePreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            Integer entityType = treatmentMo.get(ENTITY_TYPE);
            // Only portfolio shares, benchmarks and indexes are excluded. For example, ENTITY_TYPE
            // equal to TEntityTypeType.INDEX returns null, meaning no pre-processor, while any
            // other code gets a pre-processor bound to this db.
            if (!IntegerUtils.equals(entityType, Integer.valueOf(TEntityTypeType.PORTF_SHARE)) &&
                    !IntegerUtils.equals(entityType, Integer.valueOf(TEntityTypeType.BENCHMARK)) &&
                    !IntegerUtils.equals(entityType, Integer.valueOf(TEntityTypeType.INDEX))) {
                return new EntitiesToRecomputeForTRSSequencePreProcessor(db);
            } else {
                return null;
            }
        }
    }
}
