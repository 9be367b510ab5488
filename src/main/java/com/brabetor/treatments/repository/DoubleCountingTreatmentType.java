/*
 * Declares a treatment type aimed at an entity of any kind, named by an integer id plus an entity
 * type link, over a date range. At class initialization it registers a functor with per-entity
 * mutual exclusion, category 1, a sequence pre-processor factory and signature 385. It also
 * registers a display stringifier for the entity id. createTreatmentMo fills all four fields under
 * signature 385. Each run of the registered factory yields an AllCompositePreProcessor driven by
 * ENTITY_ID.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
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
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllCompositePreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class DoubleCountingTreatmentType {
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("DoubleCountingTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * A plain integer rather than a link, because the kind of object it points to is only known
	 * from ENTITY_TYPE on each treatment object. The stringifier below resolves it that way.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
	public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	
	static {
		// The functor needs both ENTITY_ID and ENTITY_TYPE to identify the target, and BY_ENTITY
		// makes exclusion depend on that entity.
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.LAUNCH_PTF_DOUBLE_COUNTING, 
				TreatmentDefinitionInstances.MO_DOUBLE_COUNTING, MutualExclusionManager.BY_ENTITY));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_DOUBLE_COUNTING, 1);
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new DoubleCountingPreProcessFactory());
		// All four fields are bound under signature 385, which createTreatmentMo must repeat.
		TreatmentsUtils.registerNewSignature(385, INSTANCE)
		.registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
		.registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
		.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		// Renders ENTITY_ID for display. The entity type value is turned into an object type, and
		// the matching object is then looked up in moSet. For example, if ENTITY_TYPE names a type
		// whose object with id 42 is in moSet, the text comes from that type's own stringifier. If
		// it is absent, the result is "42".
		FieldStringifiers.registerStringifier(ENTITY_ID, (treatmentMo, moSet) -> {
			ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
			ManagedObject targetMo = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
			// When the target object is not in the supplied set, the raw id is shown instead of a
			// description.
			if (targetMo == null) return treatmentMo.get(ENTITY_ID).toString();
			else return TypeStringifiers.getStringifier(entityObjectType).toString(targetMo, moSet);
		});
	}
	
	/**
	 * The entity type comes before the entity id here, while the builder sets them in the opposite
	 * order, so swapped arguments would still compile.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 385)
				.set(ENTITY_ID, entityId).set(ENTITY_TYPE, entityTypeId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate)
				.getMo();
	}
	
	/**
	 * Uses only ENTITY_ID and db. The services, task functor repositories and message collector it
	 * receives play no part.
	 */
	private static class DoubleCountingPreProcessFactory implements SequencePreProcessorFactory {
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			return new AllCompositePreProcessor(ENTITY_ID, db);
		}
	}
}
