/*
 * Declares the metadata for the ex-ante risk treatment and gives callers a way to build instances
 * of it. The static fields create the treatment's parameter fields on one shared builder. The
 * static block then registers the functor, the category, a sequence pre-processor, two parameter
 * signatures and a cursor updater. Signature 56 targets a single portfolio and signature 5600
 * targets a portfolio lot. The factory methods fill a ManagedObject for one of these signatures,
 * and at run time the pre-processor reads the lot field to decide between lot resolution and
 * processing all portfolios.
 */
package com.brabetor.treatments.repository.risk;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCategory;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCursorUpdater;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerSequencePreProcessor;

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
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.attrib.SegmentableResultCursorUpdater;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class RiskExAnteTreatmentType {

	/**
	 * Must stay the first static initializer, because INSTANCE and every field below are built
	 * from this builder in textual order.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("riskExAnteTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	/**
	 * The configuration link may not be null and starts at -1 when the caller does not set it.
	 */
	public static final LinkField PORTF_CONFIG = init(builder, "portfConfig", "PORTF_CONFIG").setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").asDate();
	/**
	 * Defaults to FALSE, so a treatment built without this parameter runs with what-if turned off.
	 */
	public static final BooleanField WHAT_IF_ENABLED = init(builder, "whatIfEnabled", "WHAT_IF_ENABLED").setDefaultValue(Boolean.FALSE).asBoolean();

    static {
        // functor
        registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_RISK_EX_ANTE, TreatmentDefinitionInstances.MO_RISK_EX_ANTE));
        // Everything registered in this block refers to the field constants above, which Java has
        // already initialized because they appear earlier in the class.
        registerCategory(TreatmentDefinitionInstances.MO_RISK_EX_ANTE, 0);
        // Service + signature 56
		registerSequencePreProcessor(INSTANCE, new RiskExAntePreProcessorFactory());
		// The portfolio signature binds PORTFOLIO_ID, while 5600 binds PORTFOLIO_LOT_ID with the
		// same four remaining parameters, so the factory methods must use the matching id.
		registerNewSignature(56, INSTANCE)
	        .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
	        .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
			.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
	        .registerParam(PORTF_CONFIG, TreatmentParameterInstances.CONFIG_MO)
			.registerParam(WHAT_IF_ENABLED, TreatmentParameterInstances.WHAT_IF_ENABLED_MO);
		// signature 5600
		registerNewSignature(5600, INSTANCE)
	        .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
	        .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
			.registerParam(BEGIN_DATE   , TreatmentParameterInstances.BEGIN_DATE_MO)
	        .registerParam(PORTF_CONFIG , TreatmentParameterInstances.CONFIG_MO)
			.registerParam(WHAT_IF_ENABLED , TreatmentParameterInstances.WHAT_IF_ENABLED_MO);

		// cursor updaters
		registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, 6).byConfigWithAllConfigs(PORTF_CONFIG));
	}

	/**
	 * Dispatches on isLot, so entityId is a lot id when isLot is true and a portfolio id
	 * otherwise.
	 */
	public static ManagedObject createTreatmentMo(int entityId, boolean isLot,
												  int portfConfigId, Date calculDate, Date beginDate, boolean whatIfEnabled) {
		if (isLot){
			return createPortfolioLotTreatmentMo(entityId, portfConfigId, calculDate, beginDate, whatIfEnabled);
		} else {
			return createTreatmentMo(entityId, portfConfigId, calculDate, beginDate, whatIfEnabled);
		}
	}

	  /**
	   * Builds a signature-56 object; PORTFOLIO_LOT_ID is left unset, so the pre-processor takes
	   * its all-portfolio branch.
	   */
	  public static ManagedObject createTreatmentMo(int ptfId,
													int configId, Date calculDate, Date beginDate, boolean whatIfEnabled) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 56)
				.set(RiskExAnteTreatmentType.PORTFOLIO_ID, ptfId)
				.set(RiskExAnteTreatmentType.PORTF_CONFIG, configId)
				.set(RiskExAnteTreatmentType.CALCUL_DATE, calculDate)
				.set(RiskExAnteTreatmentType.BEGIN_DATE, beginDate)
				.set(RiskExAnteTreatmentType.WHAT_IF_ENABLED, whatIfEnabled)
				.getMo();
	}

	/**
	 * Builds a signature-5600 object and explicitly stores null in PORTFOLIO_ID, because the
	 * pre-processor fills the portfolio ids from the lot.
	 */
	private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotID, int portfConfigId, Date calculDate,
			Date beginDate, boolean whatIfEnabled) {
		return ManagedObjectBuilder.init(INSTANCE).
				set(INSTANCE.getSignatureIdField(), 5600).
				set(RiskExAnteTreatmentType.PORTFOLIO_LOT_ID, ptfLotID).
				set(RiskExAnteTreatmentType.PORTFOLIO_ID, (Integer) null).
				set(RiskExAnteTreatmentType.CALCUL_DATE, calculDate).
				set(RiskExAnteTreatmentType.BEGIN_DATE, beginDate).
				set(RiskExAnteTreatmentType.PORTF_CONFIG, portfConfigId).
				set(RiskExAnteTreatmentType.WHAT_IF_ENABLED, whatIfEnabled).
				getMo();
	}

	/**
	 * Chooses the pre-processor from the content of each treatment object when that treatment
	 * runs.
	 */
	private static class RiskExAntePreProcessorFactory implements com.brabetor.treatments.SequencePreProcessorFactory {
		@Override
		public com.brabetor.treatments.SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, com.brabetor.treatments.taskFunctor.TaskFunctorRepository provider, com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			// A lot id equal to PortfolioLotType.DEFAULT_ID is handled the same way as a missing
			// one. For example, a null id or the default id selects the else branch.
			if ((portfLotId != null) && (!PortfolioLotType.DEFAULT_ID.equals(portfLotId))){
				// The lambda captures the lot id and reads CALCUL_DATE from the treatment object
				// only when it is invoked, so the lot composition is resolved at the calculation
				// date.
				PortfolioLotResolverStrategy resolverStrategy =
					(service, userId) -> service.resolveAtDate(portfLotId, treatmentMo.get(CALCUL_DATE), userId);
				// Passes the portfolio signature id 56 together with both link fields, so lot
				// members are handled under the single-portfolio signature.
				return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 56, resolverStrategy, servicesRepository, db);
			} else {
				return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
			}
		}
	}
}
