/*
 * Defines the treatment that computes GIPS composite results and registers everything the
 * treatment framework needs for it when the class is loaded. The static fields are created through
 * one shared builder, and the static block then registers a functor, three launch signatures, a
 * category, a sequence pre-processor factory and a cursor updater against INSTANCE.
 * createTreatmentMo builds a launch object for one of the three signatures, chosen by the
 * LaunchOption, and GipsTreatmentFunctor later reads back whichever link field that launch filled
 * in. The three link fields are alternatives: each signature fills exactly one of them.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.SubCompositeSequencePreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class ComputeCompositeResultsTreatmentType {
    /**
     * Every field below is created through this builder, so static initialisation order matters:
     * the builder and INSTANCE must exist before any FieldFactory.init call runs.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ComputeCompositeResultsTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Only one of these three links is set on a given treatment object; which one is set decides
     * the signature and what GipsTreatmentFunctor reports as the entity.
     */
    public static final LinkField GIPS_COMPOSITE_ID = FieldFactory.init(builder, "gipsCompositeId", "GIPS_COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField GIPS_COMPOSITE_LOT_ID = FieldFactory.init(builder, "gipsCompositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField GIPS_FIRM_ID = FieldFactory.init(builder, "gipsFirmId", "GIPS_FIRM_ID").asLink(GipsFirmType.INSTANCE);

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final BooleanField REMAKE_CALCULATION = FieldFactory.init(builder, "remakeCalculation", "REMAKE_CALCULATION").asBoolean();
    /**
     * Written by createTreatmentMo, but none of the three signatures registered below includes it
     * as a parameter.
     */
    public static final BooleanField WITH_CHILDREN = FieldFactory.init(builder, "withChildren", "WITH_CHILDREN").asBoolean();

    static {
        // The functor gives the framework the entity id and entity type of a launch; see
        // GipsTreatmentFunctor below.
        TreatmentsUtils.registerFunctor(INSTANCE,
                new GipsTreatmentFunctor());

        // Signature 202 is the composite launch. Signature 201 is the firm launch and 239 is the
        // composite-lot launch. Each pairs its own link field with the same END_DATE, BEGIN_DATE
        // and REMAKE_CALCULATION parameters.
        TreatmentsUtils.registerNewSignature(202, INSTANCE)
                .registerParam(GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

        TreatmentsUtils.registerNewSignature(201, INSTANCE)
                .registerParam(GIPS_FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

        TreatmentsUtils.registerNewSignature(239, INSTANCE)
                .registerParam(GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_COMPOSITE_COMPUTE_RESULTS, 0);

        // A new SubCompositeSequencePreProcessor is built on each call, from only the CALCULATION
        // setting and the Db; the treatment object, services, repositories and message collector
        // passed in are ignored.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new SequencePreProcessorFactory() {

            @Override
            public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository services, Db db,
                                               TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFactoryRepository, MessageCollector messageCollector) {
                return new SubCompositeSequencePreProcessor(CompositeResultsTreatments.CALCULATION, db);
            }
        });

        // The updater reads only GIPS_COMPOSITE_ID, which createTreatmentMo fills only for the 202
        // signature; firm and lot launches reach it with that field unset.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new ComputeResultsCursorUpdater(GIPS_COMPOSITE_ID));

    }


    /**
     * The option picks the signature: COMPOSITE gives 202 with entityId stored as the composite
     * link, COMPOSITE_GROUP gives 239 with entityId stored as the lot link. Any other value,
     * including null, falls through to the firm signature. For example, option COMPOSITE_GROUP
     * with entityId 12 yields signature 239 and gipsCompositeLotId 12.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, LaunchOption option,
                                                  boolean remakeCalculation, boolean withChildren) {
        if (LaunchOption.COMPOSITE == option) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 202)
                    .set(GIPS_COMPOSITE_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(REMAKE_CALCULATION, remakeCalculation)
                    .set(WITH_CHILDREN, withChildren)
                    .getMo();
        } else if (LaunchOption.COMPOSITE_GROUP == option) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 239)
                    .set(GIPS_COMPOSITE_LOT_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(REMAKE_CALCULATION, remakeCalculation)
                    .set(WITH_CHILDREN, withChildren)
                    .getMo();
        }
        // Firm launch (signature 201): the withChildren argument is ignored here and WITH_CHILDREN
        // is always stored as false.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 201)
                .set(GIPS_FIRM_ID, entityId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .set(REMAKE_CALCULATION, remakeCalculation)
                .set(WITH_CHILDREN, false)
                .getMo();

    }


    /**
     * Launch right and treatment definition are fixed here; the two overrides derive entity id and
     * type from whichever link field is filled.
     */
    public static class GipsTreatmentFunctor extends DefaultTreatmentFunctor {

        public GipsTreatmentFunctor() {
            super(TechUnitRightType.LAUNCH_GIPS_CALCULATION, TreatmentDefinitionInstances.MO_COMPOSITE_COMPUTE_RESULTS);

        }

        /**
         * Checks composite first, then composite lot, then firm, returning the first non-null id;
         * if none is set the result is null.
         */
        @Override
        public Integer getEntityId(ManagedObject treatmentMo, Db db) {
            if (treatmentMo.get(GIPS_COMPOSITE_ID) != null) {
                return treatmentMo.get(GIPS_COMPOSITE_ID);
            }
            if (treatmentMo.get(GIPS_COMPOSITE_LOT_ID) != null) {
                return treatmentMo.get(GIPS_COMPOSITE_LOT_ID);
            }
            return treatmentMo.get(GIPS_FIRM_ID);
        }

        /**
         * Uses the same order of checks as getEntityId so the returned type code matches the
         * returned id; both methods must change together. Returns 58 whenever neither composite
         * nor lot is set, even if the firm link is also null.
         */
        @Override
        public Integer getEntityType(ManagedObject treatmentMo) {
            if (treatmentMo.get(GIPS_COMPOSITE_ID) != null) {
                return 60;
            }
            if (treatmentMo.get(GIPS_COMPOSITE_LOT_ID) != null) {
                return 73;
            }
            return 58;
        }
    }


}
