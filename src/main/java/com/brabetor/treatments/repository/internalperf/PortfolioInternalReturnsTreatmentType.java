/*
 * Defines a treatment type whose fields are a portfolio link, a portfolio-lot link, calculation
 * and begin dates, a remake flag and a workflow flag, and registers it when the class loads. The
 * static block attaches a functor, a pre-processor factory, category 0 and two signatures, 461
 * keyed on the portfolio and 462 keyed on the lot, which share the date and remake parameters.
 * createTreatmentMo builds a treatment object for one signature or the other and leaves the unused
 * link null. At launch, the factory reads that object and returns a lot or all-portfolios
 * pre-processor, or none.
 */
package com.brabetor.treatments.repository.internalperf;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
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
public class PortfolioInternalReturnsTreatmentType {

	/**
	 * Declared before every field because each field passes it to FieldFactory.init, and Java runs
	 * static initializers in textual order; moving it below a field would hand that field a null
	 * builder.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("portfolioInternalReturnsTreatment");
	public static final TreatmentType INSTANCE = builder
			.getTreatmentType();

	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder,
			"portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder,
			"portfolioLotId", "PORTFOLIO_LOT_ID").asLink(
					PortfolioLotType.INSTANCE);

	public static final DateField CALCUL_DATE = FieldFactory.init(builder,
			"calculDate", "CALCUL_DATE").asDate();

	public static final DateField BEGIN_DATE = FieldFactory.init(builder,
			"beginDate", "BEGIN_DATE").asDate();

	public static final BooleanField REMAKE_CALCULATION = FieldFactory.init(builder,
			"remakeCalculation", "REMAKE_CALCULATION").asBoolean();

	/**
	 * Defaults to false and is filled by the builder methods below, but neither signature
	 * registers it as a parameter.
	 */
	public static final BooleanField FROM_WORKFLOW = FieldFactory.init(builder,
			"fromWorkflow", "FROM_WORKFLOW").setDefaultValue(Boolean.valueOf(false)).asBoolean();

	static {

		// The functor is given both link fields, so whichever one a treatment object fills is
		// available to it.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
				PORTFOLIO_ID, PORTFOLIO_LOT_ID,
				TechUnitRightType.LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE,
				TreatmentDefinitionInstances.MO_PORTFOLIO_DECOMPOSED_PERFORMANCE
		) {
		});

		// The static block runs after all field initializers, so the factory and signatures below
		// see fully built fields.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PortfolioInternaleturnsPreProcessorFactory());
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PORTFOLIO_DECOMPOSED_PERFORMANCE, 0);

		// signature 461: single portfolio
		TreatmentsUtils.registerNewSignature(461, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

		// signature 462: portfolio lot
		TreatmentsUtils.registerNewSignature(462, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
				.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

	}

	/**
	 * The isLot flag alone chooses the signature: with true, entityId goes into PORTFOLIO_LOT_ID
	 * under 462, and with false it goes into PORTFOLIO_ID under 461.
	 */
	public static ManagedObject createTreatmentMo(boolean isLot, 
			int entityId, Date calculDate, Date beginDate, boolean remakeCalculation, boolean fromWorkflow) {
	    
		if (isLot) {
			return createPortfolioLotTreatmentMo(entityId, calculDate, beginDate, remakeCalculation, fromWorkflow);
		} else {
			return createPortfolioTreatmentMo(entityId, calculDate, beginDate, remakeCalculation, fromWorkflow);
		}
	}

	private static ManagedObject createPortfolioTreatmentMo(
			int ptfID, Date calculDate, Date beginDate, boolean remakeCalculation, boolean fromWorkflow) {
	    
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 461)
				.set(PORTFOLIO_ID, ptfID)
				.set(PORTFOLIO_LOT_ID, (Integer) null)
				.set(CALCUL_DATE, calculDate)
				.set(BEGIN_DATE, beginDate)
				.set(REMAKE_CALCULATION, remakeCalculation)
				.set(FROM_WORKFLOW, fromWorkflow)
				.getMo();
	}

	private static ManagedObject createPortfolioLotTreatmentMo(
			int ptfLotID, Date calculDate, Date beginDate, boolean remakeCalculation, boolean fromWorkflow) {
	    
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 462)
				.set(PORTFOLIO_LOT_ID, ptfLotID)
				.set(PORTFOLIO_ID, (Integer) null)
				.set(CALCUL_DATE, calculDate)
				.set(BEGIN_DATE, beginDate)
				.set(REMAKE_CALCULATION, remakeCalculation)
				.set(FROM_WORKFLOW, fromWorkflow)
				.getMo();
	}

	private static class PortfolioInternaleturnsPreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(
				ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

			final Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			final Integer portfolioId = treatmentMo.get(PORTFOLIO_ID);

			// A lot branch needs a non-null lot that is not the default lot; an object from
			// createPortfolioTreatmentMo has a null lot, so it drops to the portfolio test.
			if(portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				// The lambda captures the lot id and the treatment object and reads CALCUL_DATE
				// only when the strategy is invoked, resolving the lot's contents as of the
				// calculation date for the given user.
				PortfolioLotResolverStrategy resolverStrategy = ((service, userId) ->
						service.resolveAtDate(portfLotId, treatmentMo.get(CALCUL_DATE), userId));
				return PortfolioLotPreProcessor.create(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 462, resolverStrategy, servicesRepository, db);
			} else if(PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioId)) {
				// Reached when no usable lot is set and the portfolio id equals the all-portfolios
				// id.
				return AllPortfolioPreProcessor.createWithoutAggregated(PORTFOLIO_ID, db);
			} else {
				// A single specific portfolio, or the default lot without the all-portfolios id,
				// gets no pre-processor.
				return null;
			}
		}
	}
}
