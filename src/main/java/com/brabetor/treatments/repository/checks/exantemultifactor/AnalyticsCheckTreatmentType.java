/*
 * Defines the "analyticsCheckTreatment" check, which runs on a portfolio or a portfolio lot with a
 * configuration, dates and a percentage threshold. Four signatures are registered. Signature 245
 * covers a portfolio with a date range and 246 a lot with a date range. Signatures 249 and 250 are
 * the same pair with an end date only. createTreatmentMo picks one of the four from the lot flag,
 * the ad hoc flag and whether a begin date is given. At sequence time the pre-processor factory
 * sends objects with no lot, or the default lot, to an all-portfolio pre-processor. Other lot
 * objects go to a lot pre-processor that resolves the lot over the object's period and maps the
 * lot signature to its portfolio twin, 246 to 245 and 250 to 249.
 */
package com.brabetor.treatments.repository.checks.exantemultifactor;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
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
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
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

@Processes
public class AnalyticsCheckTreatmentType {
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("analyticsCheckTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(
			PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
			.asLink(PortfolioLotType.INSTANCE);
	/**
	 * CONFIGURATION_ID is the only field here marked as nullable, so the builders may store a null
	 * configId.
	 */
	public static final LinkField CONFIGURATION_ID = FieldFactory.init(builder, "configurationId", "CONFIGURATION_ID")
			.setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	/**
	 * Stored as a double shown in percent format; all four signatures take it as the threshold
	 * parameter.
	 */
	public static final DoubleField THRESHOLD = FieldFactory.init(builder, "threshold", "THRESHOLD").asDouble(DoubleFormat.PERCENT);
	/**
	 * Defaults to FALSE and is not a parameter of any signature; the builders set it directly on
	 * the object.
	 */
	public static final BooleanField IS_AD_HOC_PERIOD = FieldFactory.init(builder, "isAdHoc", "IS_AD_HOC").setDefaultValue(Boolean.FALSE).asBoolean();

	static {
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID,
				TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK, TreatmentDefinitionInstances.MO_CHECK_ANALYTICS));

		// Portfolio with a begin and end date; 246 below is the lot twin that getSignature maps
		// back to 245.
		TreatmentsUtils.registerNewSignature(245, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
		.registerParam(THRESHOLD, TreatmentParameterInstances.THRESHOLD_MO);

		TreatmentsUtils.registerNewSignature(246, INSTANCE).registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
		.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
		.registerParam(THRESHOLD, TreatmentParameterInstances.THRESHOLD_MO);
		
		// Portfolio with no START_DATE parameter, used when no begin date is given and the period
		// is not ad hoc.
		TreatmentsUtils.registerNewSignature(249, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
		.registerParam(THRESHOLD, TreatmentParameterInstances.THRESHOLD_MO);
		
		
		// Lot twin of 249, mapped back to 249 by getSignature.
		TreatmentsUtils.registerNewSignature(250, INSTANCE).registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
		.registerParam(THRESHOLD, TreatmentParameterInstances.THRESHOLD_MO);
		
		// Category 3, the same value MissingCurrencyFxRatesTreatmentType registers for its
		// definition.
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_ANALYTICS, 3);

		/** Indicate which process is the ex-ante multifactor analytics check */
		TreatmentsUtils.registerAsExanteMultifactorCheck(INSTANCE, AnalyticsCheckTreatmentType.class, ControlPhase.RISK_MULTI_FACTORS);

		/** Indicate that we need to execute the sequence preprocessor to resolve lots */
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * The ad hoc flag forces a ranged signature even with a null beginDate, which is then stored
	 * as a null START_DATE. Without the flag, a null beginDate selects the end-date-only
	 * signature. For example, isLot=true, isAdhocPeriod=false with beginDate set gives signature
	 * 246 with IS_AD_HOC_PERIOD false. isLot=false, isAdhocPeriod=false with beginDate null gives
	 * 249 with only END_DATE dated.
	 */
	public static ManagedObject createTreatmentMo(final Integer entityId, final Integer configId, final Date beginDate,
			final Date endDate, final boolean isLot, boolean isAdhocPeriod, final Double overridedThreshold) {
		if (isLot) {
			if (isAdhocPeriod) {
				return createPortfolioWithAdhocPeriodByLotTreatmentMo(entityId, configId, beginDate, endDate, overridedThreshold, true);				
			} else {
				// A non-null beginDate without the ad hoc flag still yields a ranged signature;
				// only the stored IS_AD_HOC_PERIOD value differs.
				if (beginDate == null) {
					return createPortfolioByLotTreatmentMo(entityId, configId, endDate, overridedThreshold);
				} else {
					return createPortfolioWithAdhocPeriodByLotTreatmentMo(entityId, configId, beginDate, endDate, overridedThreshold, false);
				}
			}
		} else {
			if (isAdhocPeriod) {
				return createPortfolioWithAdhocPeriodTreatmentMo(entityId, configId, beginDate, endDate, overridedThreshold, true);				
			} else {
				if (beginDate == null) {
					return createPortfolioTreatmentMo(entityId, configId, endDate, overridedThreshold);
				} else {
					return createPortfolioWithAdhocPeriodTreatmentMo(entityId, configId, beginDate, endDate, overridedThreshold, false);
				}
			}
		}
	}

	private static ManagedObject createPortfolioWithAdhocPeriodTreatmentMo(final Integer ptfId, final Integer configId,
			final Date beginDate, final Date endDate, final Double overridedThreshold, boolean isAdhocPeriod) {
		// The isAdhocPeriod argument records which branch of createTreatmentMo led here, not
		// whether beginDate is null.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 245).set(PORTFOLIO_ID, ptfId)
				.set(CONFIGURATION_ID, configId).set(START_DATE, beginDate).set(END_DATE, endDate).set(THRESHOLD,
						overridedThreshold).set(IS_AD_HOC_PERIOD, isAdhocPeriod).getMo();
	}

	private static ManagedObject createPortfolioWithAdhocPeriodByLotTreatmentMo(final Integer ptfLotId, final Integer configId,
			final Date beginDate, final Date endDate, final Double overridedThreshold, boolean isAdhocPeriod) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 246).set(PORTFOLIO_LOT_ID, ptfLotId)
		.set(CONFIGURATION_ID, configId).set(START_DATE, beginDate).set(END_DATE, endDate).set(THRESHOLD,
		overridedThreshold).set(IS_AD_HOC_PERIOD, isAdhocPeriod).getMo();
	}

	private static ManagedObject createPortfolioTreatmentMo(final Integer ptfId, final Integer configId,
			final Date untilDate, final Double overridedThreshold) {
		// START_DATE is never set here; untilDate becomes END_DATE.
		return ManagedObjectBuilder.init(INSTANCE)
		.set(INSTANCE.getSignatureIdField(), 249)
		.set(PORTFOLIO_ID, ptfId)
		.set(CONFIGURATION_ID, configId)
		.set(END_DATE, untilDate)
		.set(THRESHOLD, overridedThreshold).set(IS_AD_HOC_PERIOD, Boolean.FALSE).getMo();
	}
	
	private static ManagedObject createPortfolioByLotTreatmentMo(final Integer ptfLotId, final Integer configId,
			final Date untilDate, final Double overridedThreshold) {
		// Same as createPortfolioTreatmentMo but keyed on the lot field with signature 250, so
		// START_DATE stays unset.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 250)
		.set(PORTFOLIO_LOT_ID, ptfLotId).set(CONFIGURATION_ID, configId).set(END_DATE, untilDate).set(THRESHOLD,overridedThreshold).set(IS_AD_HOC_PERIOD, Boolean.FALSE).getMo();
	}

	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(final ManagedObject treatmentMo,
		        final ServicesRepository servicesRepository, final Db db, final TaskFunctorRepository provider,
                final TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                final MessageCollector messageCollector) {
			final Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			// Objects built for 245 or 249 never set PORTFOLIO_LOT_ID, so they always take this
			// branch, as do lot objects holding the default lot id.
			if (portfLotId == null || PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
			}
			// Needed only to pick the portfolio signature the lot resolves into.
			final Integer signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
			// The lambda captures treatmentMo and reads both dates only when the pre-processor
			// invokes it with its service and user id. For signature 250 objects, START_DATE was
			// never set by createPortfolioByLotTreatmentMo.
			final PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> service.resolveForPeriod(
					portfLotId, treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);
			// Built with the lot field, the portfolio field and the mapped per-portfolio
			// signature.
			return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID,
					getSignature(signatureId), resolverStrategy, servicesRepository, db);
		}

		/**
		 * Maps each lot signature to its portfolio twin: 246 to 245 and 250 to 249. Any other id
		 * throws InvalidCodeException, and a null id would fail with a NullPointerException when
		 * the switch unboxes it.
		 */
		private int getSignature(final Integer signatureId) {
			switch (signatureId) {
			case 246:
				return 245;
			case 250:
				return 249;
			default:
				throw new InvalidCodeException("Should not be there");
			}
		}
	}
}
