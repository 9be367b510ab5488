/*
 * Declares a holdings simulation treatment that runs on either a single portfolio or a portfolio
 * lot at a calculation date. Two signatures share one type: 453 uses PORTFOLIO_ID and 454 uses
 * PORTFOLIO_LOT_ID, and the builders set the unused id to null. At sequence time the registered
 * factory reads these fields to choose a pre-processor. An aggregated portfolio, a plain portfolio
 * and a real lot each get their own. The functor overrides mutual exclusion with a nested
 * composite of three policies.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.CompositeTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.DIAllTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.exclusion.PortfolioAdjustmentTreatmentMutualExclusionPolicy;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AggregatedPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class HoldingsSimulationTreatmentType {
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("HoldingsSimulationTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	/**
	 * Both id fields live on every treatment object. Which one is set tells the pre-processor
	 * factory whether it is handling a lot or a portfolio.
	 */
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	
	static {
		// This functor is given both the portfolio and the lot field, unlike the single-key
		// functors used elsewhere.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_HOLDINGS_SIMULATION, TreatmentDefinitionInstances.MO_HOLDINGS_SIMULATION) {
			@Override
			public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
				// Combines the portfolio adjustment policy with an inner composite of BY_TREATMENT
				// and the DI policy, so all three feed the decision.
				return new CompositeTreatmentMutualExclusionPolicy(new PortfolioAdjustmentTreatmentMutualExclusionPolicy(),
						new CompositeTreatmentMutualExclusionPolicy(MutualExclusionManager.BY_TREATMENT, new DIAllTreatmentMutualExclusionPolicy()));
			}
			
		});
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_HOLDINGS_SIMULATION, 1);
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new HoldingsSimulationPreProcessorFactory());
		// 454 is the lot signature and 453 the portfolio signature. The builders below must use
		// the same ids.
		TreatmentsUtils.registerNewSignature(454, INSTANCE)
		.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
		TreatmentsUtils.registerNewSignature(453, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
	}
	
	/**
	 * Dispatches on isLot. For example, (5, d, true) builds a 454 object with lot 5, and (5, d,
	 * false) builds a 453 object with portfolio 5.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date calculDate, boolean isLot) {
		if (isLot) return createTreatmentLotMo(entityId, calculDate);
		return createTreatmentMo(entityId, calculDate);
	}
	
	public static ManagedObject createTreatmentMo(int portfId, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 453)
				.set(PORTFOLIO_ID, portfId).set(PORTFOLIO_LOT_ID, (Integer)null).set(CALCUL_DATE, calculDate)
				.getMo();
	}
	
	private static ManagedObject createTreatmentLotMo(int lotId, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 454)
				.set(PORTFOLIO_LOT_ID, lotId).set(PORTFOLIO_ID, (Integer)null).set(CALCUL_DATE, calculDate)
				.getMo();
	}
	
	private static class HoldingsSimulationPreProcessorFactory implements SequencePreProcessorFactory {
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			// The lot id decides the branch. Null or the default lot id means the portfolio path,
			// and any other value means the lot path.
			Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			if (portfLotId == null || PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				Integer portfId = treatmentMo.get(PORTFOLIO_ID);
				// Selects only the portfolio type column for the portfolio with id portfId, which
				// is all isAggregated needs.
				ManagedObject portfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId)).select(PortfolioType.PORTFOLIO_TYPE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
				if (TPortfolioTypeType.isAggregated(portfMo)) {
					// Aggregated portfolios get a processor that also receives CALCUL_DATE. Other
					// portfolios fall through to the attribute-used processor without aggregated
					// ones.
					return AggregatedPortfolioPreProcessor.create(PORTFOLIO_ID, CALCUL_DATE, db);
				}
				return AllPortfolioPreProcessor.createForAttribUsedWithoutAggregated(PORTFOLIO_ID, db);
			}
			// The calculation date is read each time the strategy runs, not when the factory is
			// called. If CALCUL_DATE is null, the current time at that moment is used.
			PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> {
				Date calculDate = (treatmentMo.get(CALCUL_DATE) != null) ? treatmentMo.get(CALCUL_DATE) : new Date();
				return service.resolveAtDate(portfLotId, calculDate, userId);
			};
			// The portfolio signature id 453 is passed together with both fields to the lot
			// processor, which receives the resolver strategy built above.
			return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 453, resolverStrategy, servicesRepository, db);
		}
	}
}
