/*
 * Defines the futur integration treatment type with lot and portfolio links and begin and end
 * dates. It registers its functor, the derivative adjustment category, a sequence pre-processor
 * and two signatures: 73 for a lot with dates and 55 for a portfolio with dates. createTreatmentMo
 * builds a treatment object on one of these signatures. When the treatment is sequenced, the
 * nested factory picks the pre-processor. A specific lot is resolved over the treatment period
 * through PortfolioLotPreProcessor; otherwise AllPortfolioPreProcessor runs on the portfolio link.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.builders.FieldFactory;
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

import java.util.Date;

@Processes
public class IntegrationFuturTreatmentType {
	
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("IntegrationFuturTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField	PORTFOLIO_LOT_ID			= FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final LinkField	PORTFOLIO_ID				= FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	
	
	public static final DateField	BEGIN_DATE	= FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.asDate();
	public static final DateField	END_DATE  = FieldFactory.init(builder, "endDate", "END_DATE")
			.asDate();
	
	static {
		// The functor is built here, after the link fields above are set, because its constructor
		// reads them from this class.
		TreatmentsUtils.registerFunctor(INSTANCE,
				new IntegrationFuturTreatmentFunctor());
		
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_DERIVATIVE_ADJUSTMENT, 1);
		
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
				new DerivativeAdjustmentPreProcessorFactory());
		
		TreatmentsUtils.registerNewSignature(73, INSTANCE)
		.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
		.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		
		TreatmentsUtils.registerNewSignature(55, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
		.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
		      
	}
	
	/**
	 * When isLot is false this calls the private three-argument overload below. Overload
	 * resolution by arity means it is not a recursive call.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot){
		if(isLot){
			return createTreatmentLotMo(entityId, beginDate, endDate);
		}else{
			return createTreatmentMo(entityId, beginDate, endDate);
		}
	}
	
	private static ManagedObject createTreatmentMo(int portfId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 55).set(PORTFOLIO_ID, portfId)
				.set(PORTFOLIO_LOT_ID, (Integer) null)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}
	
	private static ManagedObject createTreatmentLotMo(int lotId, Date beginDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 73)
				.set(PORTFOLIO_LOT_ID, lotId)
				.set(PORTFOLIO_ID, (Integer) null)
				.set(BEGIN_DATE, beginDate)
				.set(END_DATE, endDate).getMo();
	}
	
	private static class DerivativeAdjustmentPreProcessorFactory implements SequencePreProcessorFactory {
		
		@Override
		public SequencePreProcessor create(final ManagedObject treatmentMo, final ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			// The lot id is read once when the pre-processor is created; the resolver lambda
			// captures it together with treatmentMo.
			final Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
			// A null lot id or the default lot id skips lot resolution and falls through to the
			// all-portfolio pre-processor. That includes every treatment built on signature 55,
			// whose lot link is null.
			if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				PortfolioLotResolverStrategy resolverStrategy =(service,userId)->{
					// A treatment with no end date is resolved up to the current time at the
					// moment the resolver runs. Example: a set begin date and a null end resolve
					// the lot from begin to now.
					Date endDate = treatmentMo.get(END_DATE) != null
							? treatmentMo.get(END_DATE)
							: new Date();
					return service.resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE),
							endDate, userId);
				};
				// Signature 55, the portfolio signature, goes to the lot pre-processor together
				// with both links, the resolver, the services repository and the database.
				return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 55, resolverStrategy,
						servicesRepository, db);
			}
			// Only the portfolio link and the database are passed here; the treatment's dates are
			// not used on this path.
			return AllPortfolioPreProcessor.createForAttribUsedWithoutAggregated(PORTFOLIO_ID, db);
		}
	}
}
