/*
 * Defines the GIPS check for portfolios not assigned to a firm, run either for one portfolio or
 * for a portfolio lot over a date range. The static block binds the fields to two signatures and
 * registers the functor, the category, the GIPS portfolio-check role and the nested pre-processor
 * factory. When a sequence runs, that factory chooses between a pre-processor over all portfolios
 * and one over the members of the chosen lot, resolved for the treatment's period.
 * createTreatmentMo builds the treatment object for either scope.
 */
package com.brabetor.treatments.repository.checks.gips;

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
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * Holds only static members and a nested factory; its registrations run once, when the class is
 * first initialized.
 */
@Processes
public class GipsPortfoliosNotAssignedToFirmTreatmentType {
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsPortfoliosNotAssignedToFirm");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// The functor is keyed on PORTFOLIO_ID, with PORTFOLIO_LOT_ID as its second link, and is
		// gated by the GIPS check right.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, true));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, 3);

		// Signature 424 is scoped to a single portfolio and 425 to a lot; both bind the start and
		// end dates.
		TreatmentsUtils.registerNewSignature(424, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		TreatmentsUtils.registerNewSignature(425, INSTANCE).registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());

		TreatmentsUtils.registerAsGipsPortfolioCheck(INSTANCE, GipsPortfoliosNotAssignedToFirmTreatmentType.class, ControlPhase.GIPS_CHECK);
		// 1: portfolio entity type
		TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 1);
	}

	/**
	 * Stateless, so the single instance registered above serves every treatment of this type and
	 * reads all of its inputs from the treatment object passed to create.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			Integer portfLotId = treatmentMo.get(GipsPortfoliosNotAssignedToFirmTreatmentType.PORTFOLIO_LOT_ID);
			// A missing lot and the default lot both lead to the all-portfolios pre-processor.
			// createTreatmentMo's portfolio branch sets no lot id. The null test comes first, and
			// equals is called on the constant.
			if (portfLotId == null || PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				return AllPortfolioPreProcessor.createForGips(GipsPortfoliosNotAssignedToFirmTreatmentType.PORTFOLIO_ID, db);
			}

			// The lambda captures the treatment object and reads the start and end dates only when
			// the resolver runs, so lot membership is resolved for that period. portfLotId can be
			// captured because it is never reassigned.
			PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> service.resolveForPeriod(portfLotId, treatmentMo.get(GipsPortfoliosNotAssignedToFirmTreatmentType.START_DATE),
					treatmentMo.get(GipsPortfoliosNotAssignedToFirmTreatmentType.END_DATE), userId);
			// Passes both links and signature 424, the single-portfolio signature of this check.
			return PortfolioLotPreProcessor.createForGips(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 424, resolverStrategy, servicesRepository, db);
		}
	}

	/**
	 * Example: PORTFOLIO with id 42 gives signature 424 and PORTFOLIO_ID 42, while PORTFOLIO_GROUP
	 * gives 425 with the lot id set. A firm or any other type throws InvalidCodeException, since
	 * this check has no firm signature.
	 */
	public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
		// portfolio lot entity type
		if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO_GROUP, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 425).set(PORTFOLIO_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		}
		// portfolio entity type
		if (IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId)) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 424).set(PORTFOLIO_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
		}
		throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
	}

}
