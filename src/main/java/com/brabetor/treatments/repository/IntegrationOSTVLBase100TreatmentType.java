/*
 * Defines a treatment type that carries an entity id, an entity type link and a begin/end date
 * range. At class load it registers the type's functor, category, sequence pre-processor,
 * signature 58, an entity-id stringifier and a cursor updater. The static fields are built from
 * the shared builder before the static block runs, because Java initialises statics in textual
 * order, so every registration sees finished fields. createTreatmentMo builds an object for
 * signature 58. When a run is sequenced, the pre-processor factory reads that object's entity type
 * and id to choose how the run is expanded into portfolio lots.
 */
package com.brabetor.treatments.repository;

import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_OST_AND_NAV100;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.END_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_TYPE_MO;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.EntityPortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class IntegrationOSTVLBase100TreatmentType {

    /**
     * Every FieldFactory.init call below adds its field to this one builder, so all four fields
     * belong to INSTANCE.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("IntegrationOSTVLBase100Treatment"); //$NON-NLS-1$
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * A plain integer rather than a link, because the kind of object it refers to is given by
     * ENTITY_TYPE and is resolved at display time by the stringifier registered below.
     */
    public static final IntegerField ENTITY_ID =
            FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

    public static final LinkField ENTITY_TYPE =
            FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);

    public static final DateField BEGIN_DATE =
            FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE =
            FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {

/////////////////////////////////////////////////////////////////////////////////////
// Register functor for this type
/////////////////////////////////////////////////////////////////////////////////////

                TreatmentsUtils.registerFunctor(INSTANCE,
                        new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE,
                                TechUnitRightType.LAUNCH_VALO_ADJUST, MO_OST_AND_NAV100, MutualExclusionManager.BY_ENTITY) {

                            // Overrides the policy passed to the constructor: the functor is built
                            // with BY_ENTITY, but this method returns
                            // BY_TREATMENT_AND_ENTITY_OPTIMIZED for every treatment object and db,
                            // without reading either argument.
                            @Override
                            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(final ManagedObject treatmentMo,
                                    final Db db) {
                                return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
                            }

                        });
                        TreatmentsUtils.registerCategory(MO_OST_AND_NAV100, 1);

/////////////////////////////////////////////////////////////////////////////////////
// Register pre-processor for the sequence
/////////////////////////////////////////////////////////////////////////////////////

                TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IntegrationOSTVLBase100PreProcessorFactory());

                /////////////////////////////////////////////////////////////////////////////////////
                // Signatures
                /////////////////////////////////////////////////////////////////////////////////////

                TreatmentsUtils.registerNewSignature(58, INSTANCE)
                        .registerParam(ENTITY_ID, ENTITY_MO)
                        .registerParam(ENTITY_TYPE, ENTITY_TYPE_MO)
                        .registerParam(BEGIN_DATE, BEGIN_DATE_MO)
                        .registerParam(END_DATE, END_DATE_MO)
        ;

        // Turns the raw entity id into a readable label by first mapping the ENTITY_TYPE value to
        // an object type, then finding the linked object in the supplied set, then applying that
        // type's own stringifier.
        FieldStringifiers.registerStringifier(ENTITY_ID, (ManagedObject treatmentMo,ReadOnlyMoSet moSet)-> {
                ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
                ManagedObject targetMo = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
                // Fallback when the target is not in moSet: an id of 42 is then shown as the text
                // "42".
                if(targetMo == null) {
                        return treatmentMo.get(ENTITY_ID).toString();
                }
                return TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, moSet);
        });

        // The cursor updater is given the same two entity fields, so it reads the treated entity
        // the same way as the functor.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new PortfolioAdjustmentCursorUpdater(ENTITY_ID, ENTITY_TYPE));
    }

    /**
     * Fixes the signature id to 58 and fills exactly the four fields registered as that
     * signature's parameters.
     */
    public static ManagedObject createTreatmentMo(Integer entityId, int entityTypeId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 58)
                .set(ENTITY_ID, entityId)
                .set(ENTITY_TYPE, entityTypeId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();

    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Pre processor factory for this treatment
    /////////////////////////////////////////////////////////////////////////////////////

    private static class IntegrationOSTVLBase100PreProcessorFactory implements SequencePreProcessorFactory {

        /**
         * Returns a pre-processor for only two shapes of input, a portfolio group or the
         * all-portfolios portfolio; anything else falls through to null.
         */
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
                TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.PORTFOLIO_GROUP), treatmentMo.get(ENTITY_TYPE))) {
                // For a portfolio group, the lots are resolved over the treatment's own date range
                // rather than at a single date.
                PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> {
                    // The end date is read each time the strategy runs, not when create runs. A
                    // null END_DATE makes the range open-ended up to the moment of resolution.
                    Date endDate = (treatmentMo.get(END_DATE) != null)
                            ? treatmentMo.get(END_DATE)
                            : new Date();
                    return service.resolveForPeriod(treatmentMo.get(ENTITY_ID), treatmentMo.get(BEGIN_DATE), endDate, userId);
                };

                // Passes along the signature id read from the treatment object, not the constant
                // 58.
                return EntityPortfolioLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, treatmentMo.get(INSTANCE.getSignatureIdField()),
                        resolverStrategy, servicesRepository, db);
            } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.PORTFOLIO), treatmentMo.get(ENTITY_TYPE))
                    && IntegerUtils.equals(PortfolioType.ALL_PORTFOLIOS_ID, treatmentMo.get(ENTITY_ID))) {
                // Matches only when the type is PORTFOLIO and the id equals ALL_PORTFOLIOS_ID; any
                // other single portfolio id skips this branch.
                return AllPortfolioPreProcessor.createWithEntityType(ENTITY_ID, ENTITY_TYPE, db);
            }
            // For example, a portfolio whose id is not ALL_PORTFOLIOS_ID, or any other entity
            // type, reaches this line.
            return null;
        }
    }

}
