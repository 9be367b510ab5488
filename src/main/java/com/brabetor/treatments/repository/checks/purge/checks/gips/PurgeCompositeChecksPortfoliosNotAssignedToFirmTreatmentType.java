/*
 * Defines a treatment type whose runs take either one portfolio or one portfolio lot, together
 * with a start and end date. Static field initializers create the type and its four fields from a
 * single builder. The static block then registers a functor, two parameter signatures and a
 * sequence pre-processor factory against that type. createTreatmentMo builds a treatment object by
 * picking the signature and link field that match an entity type. At run time the factory reads
 * the lot back from that object and either resolves the lot's portfolios for the dates or takes
 * all portfolios.
 */
package com.brabetor.treatments.repository.checks.purge.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeCompositeChecksPortfoliosNotAssignedToFirmTreatmentType {

	/**
	 * Every field below registers into this builder, so it must stay declared before INSTANCE and
	 * the fields, because static initializers run in textual order.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeCompositeChecksPortfoliosNotAssignedToFirm");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
			.asLink(PortfolioType.INSTANCE);

	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
			.asLink(PortfolioLotType.INSTANCE);

	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// Binds the default functor to this type with both link fields, the launch right and the
		// treatment definition.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID,
				TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, true));

		// Signature 438 takes a single portfolio with the date range; createTreatmentMo uses this
		// id for the portfolio entity type, and the pre-processor factory passes it to the lot
		// pre-processor.
		TreatmentsUtils.registerNewSignature(438, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Signature 439 takes a portfolio lot instead; both signatures share the same start and
		// end date fields.
		TreatmentsUtils.registerNewSignature(439, INSTANCE).registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Registered after INSTANCE and all fields exist, since the factory reads
		// PORTFOLIO_LOT_ID, START_DATE and END_DATE from the treatment object.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * Argument order is type first, then id. For example, entityTypeId equal to
	 * TEntityTypeType.PORTFOLIO_GROUP and entityId 12 yields an object with signature 439 and
	 * PORTFOLIO_LOT_ID 12. Any type other than portfolio or portfolio group throws
	 * InvalidCodeException, naming the object type in the message.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
		// 13: portfolio lot entity type, 1: portfolio entity type
		if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 439)
					.set(PORTFOLIO_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 438)
					.set(PORTFOLIO_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		} else {
			throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId)
					+ " in createTreatmentMo() method.");
		}
	}

	/**
	 * Chooses the pre-processor anew for each treatment run, based on the lot carried by that
	 * run's treatment object.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
		                                   TaskFunctorRepository taskFunctorRepository,
		                                   TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

			// When the object carries no lot id, this is null and the all-portfolios branch below
			// is taken.
			Integer portfLotId = (PORTFOLIO_LOT_ID != null) ? (Integer) treatmentMo.get(PORTFOLIO_LOT_ID) : null;

			// Apply the portfolio lot resolve only if the lot isn't 'All Portfolios'
			if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				// Resolution is deferred: the lambda captures the lot id and the object's dates,
				// and asks the composition service for the lot's portfolios over that period only
				// when invoked with a service and a user id.
				PortfolioLotResolverStrategy resolverStrategy = (portfolioLotCompositionService, userId) -> portfolioLotCompositionService.resolveForPeriod(portfLotId,
						treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);

				// Passes both link fields and the single-portfolio signature id 438 along with the
				// strategy.
				return PortfolioLotPreProcessor.createForGips(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 438, resolverStrategy, servicesRepository, db);
			}

			// All Portfolios
			return AllPortfolioPreProcessor.createForGips(PORTFOLIO_ID, db);
		}

	}

}
