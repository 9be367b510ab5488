/*
 * Defines the asset-breakdown treatment that runs for one portfolio or for a portfolio lot at a
 * calculation date. The static block registers its functor, category, pre-processor factory, two
 * parameter signatures and the portfolio cursor updater with TreatmentsUtils. createTreatmentMo
 * builds treatment objects whose signature id selects one of those signatures. At run time, the
 * nested factory chooses between a lot pre-processor and a whole-portfolio pre-processor from the
 * lot id stored on the object.
 */
package com.brabetor.treatments.repository.reporting;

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
public class AssetBreakdownPortfolioTreatmentType {

	/**
	 * Static initializers run in textual order, so builder must stay above INSTANCE and the field
	 * definitions that read it.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("assetBreakdownPortfolioTreatment");
	
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	
	static {
		
		// The functor is given both the portfolio field and the lot field, together with the
		// asset-breakdown launch right and treatment definition.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_ASSET_BREAKDOWN, TreatmentDefinitionInstances.MO_ASSET_BREAKDOWN));
		
	    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_ASSET_BREAKDOWN, 0);
		
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new AssetBreakdownPreProcessorFactory());
		
		// lot
		TreatmentsUtils.registerNewSignature(1, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
				
		// portfolio
		TreatmentsUtils.registerNewSignature(0, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);

		// The updater reads only PORTFOLIO_ID from the treatment object, through the field passed
		// here.
		TreatmentsUtils.registerCursorUpdater(INSTANCE, new AssetBreakdownPortfolioCursorUpdater(PORTFOLIO_ID));
	}

	
	/**
	 * Dispatches on isLot. entityId is read as a lot id when isLot is true and as a portfolio id
	 * otherwise.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date calculDate, boolean isLot) {
		
		if (isLot) {
			return createPortfolioLotTreatmentMo(entityId, calculDate);
		}
		else {
			return createPortfolioTreatmentMo(entityId, calculDate);
		}
	}
	
	/**
	 * Signature id 0 matches the portfolio signature registered above. PORTFOLIO_LOT_ID is set to
	 * null explicitly, which sends the pre-processor factory down its whole-portfolio branch.
	 */
	private static ManagedObject createPortfolioTreatmentMo(int ptfID, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE)
						.set(INSTANCE.getSignatureIdField(), 0)
						.set(PORTFOLIO_ID, ptfID)
						.set(PORTFOLIO_LOT_ID, (Integer) null)
						.set(CALCUL_DATE, calculDate)
						.getMo();
	}
	
	/**
	 * Signature id 1 matches the lot signature. PORTFOLIO_LOT_ID carries the id and PORTFOLIO_ID
	 * is left null.
	 */
	private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotID, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE)
						.set(INSTANCE.getSignatureIdField(), 1)
						.set(PORTFOLIO_LOT_ID, ptfLotID)
						.set(PORTFOLIO_ID, (Integer) null)
						.set(CALCUL_DATE, calculDate)
						.getMo();
	}
	
	
	// preprocessor factory
	private static class AssetBreakdownPreProcessorFactory implements SequencePreProcessorFactory {

		/**
		 * Builds the pre-processor for one run, choosing it from the lot id stored on the
		 * treatment object.
		 */
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				MessageCollector messageCollector) {
			
			Integer portfLotId = treatmentMo.get(AssetBreakdownPortfolioTreatmentType.PORTFOLIO_LOT_ID);
			// A null lot id and the default lot both fall through to the else branch. Only a lot
			// whose id differs from PortfolioLotType.DEFAULT_ID goes through lot resolution.
			if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				//in this case build portfolioLotPreProcessor
				
				PortfolioLotResolverStrategy resolverStrategy = (service, userId) -> {
					// The lambda reads the lot id and CALCUL_DATE from the treatment object each
					// time the strategy is invoked. It resolves the lot as of that date for the
					// given user.
					return service.resolveAtDate(treatmentMo.get(PORTFOLIO_LOT_ID), treatmentMo.get(CALCUL_DATE), userId);
				};
				
				return PortfolioLotPreProcessor.create(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 0, resolverStrategy, servicesRepository, db);
				
			}
			else {
				//in this case build AllPortfolioPreProcessor
				return AllPortfolioPreProcessor.createWithoutAggregated(AssetBreakdownPortfolioTreatmentType.PORTFOLIO_ID, db);
			}
		}
		 
	}
}
