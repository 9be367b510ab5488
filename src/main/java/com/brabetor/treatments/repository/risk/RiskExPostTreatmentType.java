/*
 * Declares the metadata for the ex-post risk treatment in the same pattern as the ex-ante one, but
 * over a date range with a calculation step and a frequency. The field constants come from one
 * shared builder, and the static block registers the functor, the category, the pre-processor,
 * signature 38 for a single portfolio, signature 39 for a portfolio lot, and a cursor updater. The
 * factory methods build a ManagedObject under one of those signatures. When the treatment runs,
 * the pre-processor either resolves the lot at END_DATE or falls back to processing all
 * portfolios.
 */
package com.brabetor.treatments.repository.risk;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCategory;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerSequencePreProcessor;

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
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.attrib.SegmentableResultCursorUpdater;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class RiskExPostTreatmentType {

	/**
	 * Must be declared before INSTANCE and the fields, because static initializers run top to
	 * bottom and each of them reads this builder.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("riskExPostTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField PORTFOLIO_LOT_ID = init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * The constant is named PERIOD_ID, but it is stored under the name frequencyId and is bound to
	 * FREQUENCY_MO.
	 */
	public static final LinkField PERIOD_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();
	/**
	 * Links to the same frequency type as PERIOD_ID, so both the step and the period are frequency
	 * references.
	 */
	public static final LinkField CALCULATION_STEP_ID = init(builder, "calculationStepId", "CALCULATION_STEP_ID").asLink(TFrequencyType.INSTANCE);
	
	// functor
	static {
        registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_RISK_EX_POST, TreatmentDefinitionInstances.MO_RISK_EX_POST));
		// The field constants are already initialized when this block runs, so the registrations
		// below can use them.
		registerCategory(TreatmentDefinitionInstances.MO_RISK_EX_POST, 0);

		// Service + signatures 38
		registerSequencePreProcessor(INSTANCE, new RiskExPostPreProcessorFactory());
		// Signatures 38 and 39 differ only in the entity link, PORTFOLIO_ID versus
		// PORTFOLIO_LOT_ID, and the factory methods must stamp the matching id.
		registerNewSignature(38, INSTANCE)
	        .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
	        .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
	        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
	        .registerParam(CALCULATION_STEP_ID, TreatmentParameterInstances.CALCULATION_STEP_ID_MO)
	        .registerParam(PERIOD_ID, TreatmentParameterInstances.FREQUENCY_MO);
		//	signature 39
		registerNewSignature(39, INSTANCE)
	        .registerParam(PORTFOLIO_LOT_ID , TreatmentParameterInstances.PTF_LOT_MO)
	        .registerParam(BEGIN_DATE       , TreatmentParameterInstances.BEGIN_DATE_MO)
	        .registerParam(END_DATE         , TreatmentParameterInstances.END_DATE_MO)
	        .registerParam(CALCULATION_STEP_ID      , TreatmentParameterInstances.CALCULATION_STEP_ID_MO)
	        .registerParam(PERIOD_ID        , TreatmentParameterInstances.FREQUENCY_MO);

		// cursor updaters
		TreatmentsUtils.registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, 7).byConfigWithAllConfigs(null));
	}

	/**
	 * Unlike the ex-ante variant, the isLot flag comes last here. entityId is read as a lot id
	 * when the flag is true and as a portfolio id otherwise.
	 */
	public static ManagedObject createTreatmentMo(int entityId,
												  int calculationFrequencyStepId, int periodId, Date beginDate, Date endDate, boolean isLot) {
		if (isLot){
			return createTreatmentLotMo(entityId, calculationFrequencyStepId, periodId, beginDate, endDate);
		} else {
			return createTreatmentMo(entityId, calculationFrequencyStepId, periodId, beginDate, endDate);
		}
	}

	/**
	 * calculationFrequencyStepId goes into CALCULATION_STEP_ID and periodId into the frequency
	 * field, under signature 38.
	 */
	public static ManagedObject createTreatmentMo(int ptfId, int calculationFrequencyStepId, int periodId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 38)
			.set(RiskExPostTreatmentType.PORTFOLIO_ID, ptfId)
			.set(RiskExPostTreatmentType.CALCULATION_STEP_ID, calculationFrequencyStepId)
			.set(RiskExPostTreatmentType.PERIOD_ID, periodId)
			.set(RiskExPostTreatmentType.BEGIN_DATE, beginDate)
			.set(RiskExPostTreatmentType.END_DATE, endDate)
			.getMo();
	}

	/**
	 * Stamps signature 39 and sets only the lot link. PORTFOLIO_ID is not touched here.
	 */
	private static ManagedObject createTreatmentLotMo(int ptfLotID, int calculationFrequencyStepId, int periodId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).
			set(INSTANCE.getSignatureIdField(), 39).
			set(RiskExPostTreatmentType.PORTFOLIO_LOT_ID, ptfLotID).
			set(RiskExPostTreatmentType.CALCULATION_STEP_ID, calculationFrequencyStepId).
			set(RiskExPostTreatmentType.PERIOD_ID, periodId).
			set(RiskExPostTreatmentType.BEGIN_DATE, beginDate).
			set(RiskExPostTreatmentType.END_DATE, endDate).
			getMo();
	}
	/**
	 * Builds the pre-processor for each run from the lot field of the treatment object.
	 */
	private static class RiskExPostPreProcessorFactory implements com.brabetor.treatments.SequencePreProcessorFactory {
		@Override
		public com.brabetor.treatments.SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, com.brabetor.treatments.taskFunctor.TaskFunctorRepository provider, com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			// Both a null lot id and PortfolioLotType.DEFAULT_ID lead to the all-portfolio branch.
			if ((portfLotId != null) && (!PortfolioLotType.DEFAULT_ID.equals(portfLotId))){
				// Resolution uses END_DATE, which the lambda reads from the treatment object only
				// at call time, so lot membership reflects the end of the range.
				PortfolioLotResolverStrategy resolverStrategy =
					(service, userId) -> service.resolveAtDate(portfLotId, treatmentMo.get(END_DATE), userId);
				// Hands over signature 38, the portfolio signature, so each portfolio resolved
				// from the lot is processed under the single-portfolio parameter set.
				return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 38, resolverStrategy, servicesRepository, db);
			} else {
				// Covers treatments that have no lot or that carry the default lot.
				return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
			}
		}
	}
}
