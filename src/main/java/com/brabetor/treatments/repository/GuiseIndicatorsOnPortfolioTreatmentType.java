/*
 * Declares the treatment type that computes guise indicators for a portfolio on a calculation
 * date. At class initialization it registers a functor under the LAUNCH_GUISE right, category 0, a
 * sequence pre-processor factory and signature 13. createTreatmentMo builds treatment objects
 * carrying that signature, a portfolio id and a date. When the sequence runs, the factory hands
 * back a portfolio pre-processor that leaves out aggregated portfolios.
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
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class GuiseIndicatorsOnPortfolioTreatmentType {
	/**
	 * The name is kept in a constant and passed to the builder as the treatment type's identifier.
	 */
	private static final String TREATMENT_NAME = "guiseOnPtfTreatment";
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(TREATMENT_NAME);
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	
	static {
		// The functor is keyed on PORTFOLIO_ID. The share-group variant of this treatment reuses
		// the same right and definition with a different key field.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.LAUNCH_GUISE, TreatmentDefinitionInstances.MO_GUISE_INDICATOR));
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_GUISE_INDICATOR, 0);
		// Only this portfolio variant registers a pre-processor, so its runs go through
		// AllPortfolioPreProcessor.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
		// Signature 13 binds the portfolio and calculation date parameters. createTreatmentMo
		// below writes the same id.
		TreatmentsUtils.registerNewSignature(13, INSTANCE)
		.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
		.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
	}
	
	public static ManagedObject createTreatmentMo(int ptfId, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 13)
				.set(PORTFOLIO_ID, ptfId).set(CALCUL_DATE, calculDate)
				.getMo();
	}
	
	/**
	 * The factory ignores the treatment object and services passed in and builds its processor
	 * from PORTFOLIO_ID and db alone.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {
		
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
				TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			// createWithoutAggregated is chosen here, while the holdings simulation type picks its
			// processor by portfolio kind.
			return AllPortfolioPreProcessor.createWithoutAggregated(PORTFOLIO_ID, db);
		}
	}

}
