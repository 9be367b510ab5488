/*
 * Declares the purge-checks treatment, signature 198, which targets one entity, the all-entities
 * id of one entity type, or every supported entity type at once. A private functor fixes its
 * access right, treatment definition and by-entity mutual exclusion, and reads the entity type and
 * id straight from the treatment fields. A private pre-processor factory chooses how to expand the
 * treatment. For ALL_ENTITY_TYPE_ID it chains one pre-processor per entity type, each paired with
 * a child treatment that copies the parent's definition and dates. For a single type it returns
 * that type's pre-processor, currency gets a processor that returns null, and any other type is
 * rejected.
 */
package com.brabetor.treatments.repository.checks.purge.checks;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.ChainedSequencePreProcessorBuilder;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.AllBenchmarksPreProcessor;
import com.brabetor.treatments.repository.processor.AllGipsFirmPreProcessor;
import com.brabetor.treatments.repository.processor.AllIndexesPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllCompositePreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

import java.util.Date;
import java.util.Locale;

/**
 * Defines the TreatmentType PurgeChecksTreatmentType, signature ID : 198
 * 
 */
@Processes
public class PurgeChecksTreatmentType {

	/**
	 * Marker entity type meaning every supported type; when the pre-processor factory sees it, it
	 * builds the chained expansion.
	 */
	public final static int ALL_ENTITY_TYPE_ID = -1;

	/**
	 * Must precede INSTANCE and the fields, because static initialisers run top to bottom and each
	 * of them reads this builder.
	 */
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeChecksTreatment");

	/** The Constant INSTANCE. */
	public final static TreatmentType INSTANCE = builder.getTreatmentType();

	/** The Constant TREATMENT_DEF_ID. */
	public final static LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_DEF_ID").asLink(TreatmentDefinitionType.INSTANCE);

	/** The Constant ENTITY_TYPE_ID. */
	public final static LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

	/** The Constant ENTITY_ID. */
	public final static IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

	/** The Constant BEGIN_DATE. */
	public final static DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

	/** The Constant END_DATE. */
	public final static DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// The dedicated functor reads the entity type from ENTITY_TYPE_ID, so each treatment
		// object can target a different kind of entity.
		TreatmentsUtils.registerFunctor(INSTANCE, new PurgeChecksTreatmentFunctor());
		// 198 matches the signature written in createTreatmentMo. ENTITY_ID is a plain integer
		// field, not a link, since the kind of entity it names is given by ENTITY_TYPE_ID.
		TreatmentsUtils.registerNewSignature(198, INSTANCE)
				.registerParam(TREATMENT_DEF_ID, TreatmentParameterInstances.TREATEMENT_DEFINITION_MO)
				.registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
				.registerParam(ENTITY_TYPE_ID, TreatmentParameterInstances.ENTITY_TYPE_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * The parameter order is entityId, entityTypeId, treatmentDefId, which differs from
	 * createTreatmentMoFromParent's entityTypeId, entityId; the compiler cannot catch two swapped
	 * Integer ids, so callers must watch the order.
	 */
	public static ManagedObject createTreatmentMo(Integer entityId, Integer entityTypeId, Integer treatmentDefId, Date beginDate, Date endDate) {

		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 198)
				.set(TREATMENT_DEF_ID, treatmentDefId)
				.set(ENTITY_ID, entityId)
				.set(ENTITY_TYPE_ID, entityTypeId)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate)
				.getMo();
	}

	/**
	 * Builds a child treatment for one entity type: the definition id and date range are copied
	 * from the parent, and only the type and id are replaced. For example, a parent with
	 * definition 5 and a January range, given PORTFOLIO and the all-portfolios id, yields a child
	 * with signature 198, definition 5, the same range and that type and id.
	 */
	private static ManagedObject createTreatmentMoFromParent(ManagedObject treatmentParentMo, Integer entityTypeId, Integer entityId) {

		Integer treatmentDefId = treatmentParentMo.get(TREATMENT_DEF_ID);
		Date beginDate = treatmentParentMo.get(BEGIN_DATE);
		Date endDate = treatmentParentMo.get(END_DATE);
		// The arguments are reordered here to fit createTreatmentMo's signature.
		return createTreatmentMo(entityId, entityTypeId, treatmentDefId, beginDate, endDate);
	}

	/**
	 * The Class PurgeChecksTreatmentFunctor.
	 */
	private static class PurgeChecksTreatmentFunctor implements TreatmentFunctor {

		/**
		 * Access depends only on whether the profile holds LAUNCH_PURGE_CHECKS_RESULTS, resolved
		 * with the given locale; the treatment, user id, db and security groups are not consulted.
		 */
		@Override
		public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {
			AccessFactory accessFactory = AccessFactory.init(profileManager, locale);
			return accessFactory.accessible(TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS);
		}

		/**
		 * Returns the TreatmentDefinition Managed object of this TreatmentFunctor.
		 * 
		 * @return the treatmentDef
		 */
		@Override
		public TreatmentDefinitionInstances.MoTreatmentDefinitionType getTreatmentDef() {
			return TreatmentDefinitionInstances.MO_PURGE_CHECKS_RESULTS;
		}

		@Override
		public Integer getEntityType(ManagedObject patametersMo) {
			// Reads straight from the parameters object with no lookup, so a chained child reports
			// its own type, not the parent's marker.
			return patametersMo.get(ENTITY_TYPE_ID);
		}

		@Override
		public Integer getEntityId(ManagedObject treatmentMo, Db db) {
			
			// The db handle is not used; the stored id is returned as is, which for a chained
			// child is that type's all-entities id.
			return  treatmentMo.get(ENTITY_ID);
		}

		@Override
		public String getJMSQueueFilter(ManagedObject profileMo) {
			// No queue filter is given for any profile.
			return null;
		}

		@Override
		public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject profileMo, Db db) {
			// Fixed to by-entity exclusion whatever the profile or db.
			return MutualExclusionManager.BY_ENTITY;
		}

		@Override
		public ObjectType[] getIncompatibleTreatmentTypes() {
			// A new empty array on each call, so no treatment type is declared incompatible.
			return new ObjectType[0];
		}

		@Override
		public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
			// The same NULL bypass constant is returned for every treatment.
			return MutualExclusionByPass.NULL;
		}

		@Override
		public boolean shouldOptimizeSequence() {
			return true;
		}

		@Override
		public boolean shouldBeHiddenForBOneGips(boolean isBOneGips) {
			// The argument is ignored; the type is hidden exactly when the GIPS-alone rights do
			// not include LAUNCH_PURGE_CHECKS_RESULTS.
			return !TechModuleDefinition.getRightsForGipsAlone().contains(TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS);
		}

	}

	/**
	 * The Class PreProcessorFactory.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

			// Held as an int, so each == test below compares numbers rather than boxed references;
			// if the stored value were null, unboxing would throw NullPointerException before any
			// branch is chosen.
			int entityTypeId = treatmentMo.get(ENTITY_TYPE_ID);

			// The marker expands into a chain named allChecksPurge with five steps, added in this
			// order: portfolio, index, composite, firm and benchmark. Each step pairs that type's
			// pre-processor over ENTITY_ID with a child treatment set to that type's all-entities
			// id. Currency is not part of the chain.
			if (PurgeChecksTreatmentType.ALL_ENTITY_TYPE_ID == entityTypeId) {
				return ChainedSequencePreProcessorBuilder.init("allChecksPurge")
						.addProcessor(AllPortfolioPreProcessor.create(ENTITY_ID, db), createTreatmentMoFromParent(treatmentMo, TEntityTypeType.PORTFOLIO, PortfolioType.ALL_PORTFOLIOS_ID))
						.addProcessor(new AllIndexesPreProcessor(ENTITY_ID, db), createTreatmentMoFromParent(treatmentMo, TEntityTypeType.INDEX, CompositeIndexType.ALL_INDICES_ID_5))
						.addProcessor(new AllCompositePreProcessor(ENTITY_ID, db), createTreatmentMoFromParent(treatmentMo, TEntityTypeType.COMPOSITE, GipsCompositeType.ALL_COMPOSITES))
						.addProcessor(new AllGipsFirmPreProcessor(ENTITY_ID, db), createTreatmentMoFromParent(treatmentMo, TEntityTypeType.FIRM, GipsFirmType.ALL_FIRMS))
						.addProcessor(new AllBenchmarksPreProcessor(ENTITY_ID, db), createTreatmentMoFromParent(treatmentMo, TEntityTypeType.BENCHMARK, BenchmarkType.ALL_BENCHMARKS_ID))
						.build();

			}
			else if (TEntityTypeType.PORTFOLIO == entityTypeId) {
				// The ids here must stay in step with those passed to
				// createTreatmentMoFromParent in the chain above.
				return AllPortfolioPreProcessor.create(ENTITY_ID, db);
			}
			else if (TEntityTypeType.INDEX == entityTypeId) {
				// Each single-type branch returns the same pre-processor class that the chain uses
				// for that type; portfolios alone go through a factory method.
				return new AllIndexesPreProcessor(ENTITY_ID, db);
			}
			else if (TEntityTypeType.COMPOSITE == entityTypeId) {
				return new AllCompositePreProcessor(ENTITY_ID, db);
			}
			else if (TEntityTypeType.FIRM == entityTypeId) {
				return new AllGipsFirmPreProcessor(ENTITY_ID, db);
			}
			else if (TEntityTypeType.BENCHMARK == entityTypeId) {
				return new AllBenchmarksPreProcessor(ENTITY_ID, db);
			}
			else if (TEntityTypeType.CURRENCY == entityTypeId) {
				// nothing to expand for this entity type
				return (treatmentParentMo, taskExecId, userId) -> {
					// Ignores the parent treatment, task execution id and user id, and returns
					// null on every call.
					return null;
				};

			}
			else {
				// Any other code stops pre-processing with an InvalidCodeException that carries
				// the rejected id.
				throw new InvalidCodeException("Bad entity type id:" + entityTypeId);
			}
		}
	}
}
