/*
 * Declares the backfill treatment type and registers everything the treatment framework needs for
 * it, all in the static initializer that runs when the class loads. That covers two parameters (an
 * entity id and an entity-type link), the launch right, the mutual exclusion policy, the category,
 * a sequence pre-processor factory, a cursor updater, signature 580 and a display stringifier.
 * createTreatmentMo builds a treatment object under that same signature. When a sequence is
 * prepared, the factory expands portfolio groups through lot resolution and expands the
 * all-portfolios sentinel to every portfolio. getShareMos separately loads the share classes of a
 * portfolio or of a single share.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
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

import java.util.List;

@Processes
public class BackfillTreatmentType {

    /**
     * Static initializers run in textual order, so this builder must be declared before INSTANCE
     * and before the fields it creates. It is used only while the class loads.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("BackfillTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
    public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);

    static {
        // The static block runs after the field initializers above, so ENTITY_ID and ENTITY_TYPE
        // are already set when they are handed to the functor and to the signature.
        TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.LAUNCH_BACKFILL,
                TreatmentDefinitionInstances.MO_BACKFILL, MutualExclusionManager.BY_ENTITY) {
            // This override ignores both of its arguments. It returns the optimized
            // per-treatment-and-entity policy for every backfill treatment object.
            @Override
            public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
                return MutualExclusionManager.BY_TREATMENT_AND_ENTITY_OPTIMIZED;
            }
        });
        // Registers the backfill definition under category 1, the same value the benchmark
        // valorization definition uses.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_BACKFILL, 1);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new BackfillPreProcessorFactory());
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new BackfillCursorUpdater());
        // Signature 580 binds ENTITY_ID and ENTITY_TYPE to their parameter definitions.
        // createTreatmentMo writes the same 580, so the two numbers must change together.
        TreatmentsUtils.registerNewSignature(580, INSTANCE)
                .registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
                .registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO);
        // Displays ENTITY_ID as the linked entity's own text instead of a bare number. The entity
        // type stored in the treatment selects both the object type used for the lookup in moSet
        // and the stringifier used for display.
        FieldStringifiers.registerStringifier(ENTITY_ID, (treatmentMo, moSet) -> {
            ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
            ManagedObject targetMo = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);

            // When the target is not in moSet, the raw id is shown instead, for example "42".
            if (targetMo == null) {
                return treatmentMo.get(ENTITY_ID).toString();
            }
            return TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, moSet);
        });
    }

    /**
     * entityTypeId is stored as is in the ENTITY_TYPE link and is not checked here. The factory
     * and getShareMos later branch on it.
     */
    public static ManagedObject createTreatmentMo(int entityId, int entityTypeId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 580)
                .set(ENTITY_ID, entityId)
                .set(ENTITY_TYPE, entityTypeId)
                .getMo();
    }

    private static class BackfillPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            // For a portfolio group, the pre-processor resolves the group's lot for the requesting
            // user with no date, using the group id held in ENTITY_ID.
            if (TEntityTypeType.PORTFOLIO_GROUP == treatmentMo.get(ENTITY_TYPE)) {
                PortfolioLotResolverStrategy resolverStrategy = (service, userId) ->
                        service.resolveNoDate(treatmentMo.get(ENTITY_ID), userId);
                return EntityPortfolioLotPreProcessor.create(ENTITY_ID,ENTITY_TYPE, treatmentMo.get(INSTANCE.getSignatureIdField()), resolverStrategy,
                        servicesRepository, db);
            } else if (TEntityTypeType.PORTFOLIO == treatmentMo.get(ENTITY_TYPE)
                    && PortfolioType.ALL_PORTFOLIOS_ID.equals(treatmentMo.get(ENTITY_ID))) {
                // A PORTFOLIO entity whose id equals the ALL_PORTFOLIOS_ID sentinel is expanded
                // over every portfolio. The entity type is carried along so that each generated
                // item keeps it.
                return AllPortfolioPreProcessor.createWithEntityType(ENTITY_ID, ENTITY_TYPE, db);
            } else {
                // Any other entity, such as one real portfolio, gets no pre-processor.
                return null;
            }
        }
    }

    /**
     * Builds the entity filter first and then combines it with the share-type filter. For example,
     * entity type PORTFOLIO with id 12 returns the share classes of portfolio 12 whose share type
     * is not PORTFOLIO_SHARE.
     */
    public static List<ManagedObject> getShareMos(int entityTypeId, int entityId, Db db) {
        Constraint sharesConstraint;
        if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
            sharesConstraint = Constraints.equal(PortfolioShareClassType.PORTF_ID, entityId);
        } else if (IntegerUtils.equals(TEntityTypeType.PORTF_SHARE, entityTypeId)) {
            sharesConstraint = Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, entityId);
        } else {
            // Only PORTFOLIO and PORTF_SHARE are accepted. Any other entity type throws before any
            // query runs.
            throw new InvalidCodeException(INSTANCE.getName() + " called for a unhandled entity type: " + entityTypeId);
        }
        // The explicit isNull branch is needed because, in SQL, a not-equal test on a null column
        // does not match. Without it, share classes with no share type would be dropped.
        return db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.and(
                // Share classes whose share type is absent or other than PORTFOLIO_SHARE
                Constraints.or(Constraints.isNull(PortfolioShareClassType.P_SHARE_TYPE_ID), Constraints.notEqual(PortfolioShareClassType.P_SHARE_TYPE_ID, TPShareType.PORTFOLIO_SHARE)),
                sharesConstraint
                )).selectAll().getQuery().executeAsMoList();
    }
}
