/*
 * Defines the "purgeTotalReturnTreatment" treatment type, whose parameters are an entity, a begin
 * and end date, and three purge flags. The static block registers its functor, pre-processor
 * factory, signature 277, a cursor updater created with true, purge status and an ENTITY_ID
 * stringifier. createTreatmentMo builds a treatment object already carrying signature 277 and all
 * seven parameters. The nested factory picks a lot pre-processor by entity type and passes it the
 * signature id read back from that object.
 */
package com.brabetor.treatments.repository.perf;

import static com.brabetor.core.mo.MoLinkUtils.findTargetMo;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.getStringifier;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.*;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.processor.EntityBenchmarkLotPreProcessor;
import com.brabetor.treatments.repository.processor.EntityIndexLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.EntityPortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeTotalReturnTreatmentType {
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeTotalReturnTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
	public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	/**
	 * Unlike the KIID type's begin date, neither date here sets nullAllowed. The portfolio
	 * resolver below needs both of them.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	public static final BooleanField PURGE_TOTAL_RETURN = FieldFactory.init(builder, "purgeTotalReturn", "PURGE_TOTAL_RETURN").asBoolean();
	public static final BooleanField PURGE_STATISTICS = FieldFactory.init(builder, "purgeStatistics", "PURGE_STATISTICS").asBoolean();
	public static final BooleanField PURGE_KIID = FieldFactory.init(builder, "purgeKiid", "PURGE_KIID").asBoolean();

	static {
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE,
				TechUnitRightType.PURGE_TOTAL_RETURN, TreatmentDefinitionInstances.MO_PURGE_TOTAL_RETURN, MutualExclusionManager.BY_ENTITY));

		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
		TreatmentsUtils.registerNewSignature(277, INSTANCE)
				.registerParam(ENTITY_ID, ENTITY_MO)
				.registerParam(ENTITY_TYPE, ENTITY_TYPE_MO)
				.registerParam(BEGIN_DATE, BEGIN_DATE_MO)
				.registerParam(END_DATE, END_DATE_MO)
				.registerParam(PURGE_TOTAL_RETURN, PURGE_TOTAL_RETURN_MO)
				.registerParam(PURGE_STATISTICS, PURGE_STATISTICS_MO)
				.registerParam(PURGE_KIID, PURGE_KIID_MO);
		TreatmentsUtils.registerCursorUpdater(INSTANCE, new TotalReturnCursorUpdater(ENTITY_ID, ENTITY_TYPE, true));
		// Marks this type as a purge in TreatmentsUtils. The KIID type makes no such call.
		TreatmentsUtils.registerAsPurge(INSTANCE);
		// Same fallback as the KIID stringifier: the target entity's own text when found in moSet,
		// else the raw ENTITY_ID value.
		FieldStringifiers.registerStringifier(ENTITY_ID, (treatmentMo, moSet) -> {
			ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
			ManagedObject targetMo = findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
			if (targetMo == null) {
				return treatmentMo.get(ENTITY_ID).toString();
			}
			return getStringifier(entityObjectType).toString(targetMo, moSet);
		});
	}

	/**
	 * The signature id is set to 277 to match registerNewSignature, and the pre-processor factory
	 * reads it back from the object. For example, createTreatmentMo(13, 42, b, e, true, false,
	 * false) yields ENTITY_TYPE 13, which the factory routes to the portfolio branch with
	 * signature 277.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate,
			boolean purgeTotalReturn, boolean purgeStatistics, boolean purgeKiid) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 277)
				.set(ENTITY_ID, entityId)
				.set(ENTITY_TYPE, entityTypeId)
				.set(PURGE_TOTAL_RETURN, purgeTotalReturn)
				.set(PURGE_STATISTICS, purgeStatistics)
				.set(PURGE_KIID, purgeKiid)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate)
				.getMo();
	}

	/**
	 * Unlike the KIID factory, this one has no multi-dates fallback: only entity types 13, 15 and
	 * 52 get a pre-processor.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository treatmentTaskFunctorProvider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				MessageCollector callback) {
			// entity types: 13 portfolio, 15 benchmark, 52 index
			if (13 == treatmentMo.get(ENTITY_TYPE)) {
				// Always resolves over BEGIN_DATE to END_DATE. There is no single-date case,
				// because a purge always carries both dates.
				PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> service.resolveForPeriod(treatmentMo.get(ENTITY_ID),
						treatmentMo.get(BEGIN_DATE), treatmentMo.get(END_DATE), userId);

				// The signature id is taken from the treatment object rather than written as 277.
				// An object built by createTreatmentMo therefore passes 277.
				return EntityPortfolioLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, treatmentMo.get(INSTANCE.getSignatureIdField()),
						resolverStrategy, servicesRepository, db);
			} else if (15 == treatmentMo.get(ENTITY_TYPE)) {
				return EntityBenchmarkLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, treatmentMo.get(INSTANCE.getSignatureIdField()),
						servicesRepository, db);
			} else if(52 == treatmentMo.get(ENTITY_TYPE)){
				return EntityIndexLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, treatmentMo.get(INSTANCE.getSignatureIdField()),
						servicesRepository, db);
			}
			// For any entity type other than 13, 15 or 52, no pre-processor is created.
			return null;
		}
	}
}
