/*
 * Declares the treatment type that purges inspection results on portfolios, and registers how it
 * is authorised, parameterised and expanded. The static fields are built in declaration order from
 * one TreatmentTypeBuilder. The static block then registers a DefaultTreatmentFunctor, signature
 * 26 with its four parameters, and a pre-processor factory. createTreatmentMo fills a treatment
 * managed object with that same signature id, the portfolio, the inspection type and the date
 * range. When a sequence is prepared, the factory supplies an AllPortfolioPreProcessor built on
 * the portfolio field.
 */
package com.brabetor.treatments.repository.checks.purge;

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
import com.brabetor.metamodel.typology.TInspectionTypeType;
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

/**
 * Defines the TreatmentType PurgeInspectionOnPortfolioTreatmentType, signature ID : 26<br>
 * 
 */
@Processes
public class PurgeInspectionOnPortfolioTreatmentType {

	/**
	 * Declared before every other static field because Java runs static initialisers from top to
	 * bottom; INSTANCE and each FieldFactory.init call read this builder, and they would see null
	 * if it were moved below them.
	 */
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeInspectionOnPortfolioTreatment");

	/** The Constant INSTANCE. */
	public final static TreatmentType INSTANCE = builder.getTreatmentType();
	
	/** The Constant PORTFOLIO_ID. */
	public final static LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	
	/** The Constant INSPECTION_TYPE_ID. */
	public final static LinkField INSPECTION_TYPE_ID = FieldFactory.init(builder, "inspectionTypeId", "INSPECTION_TYPE_ID").asLink(TInspectionTypeType.INSTANCE);

	/** The Constant START_DATE. */
	public final static DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

	/** The Constant END_DATE. */
	public final static DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// The functor receives PORTFOLIO_ID, the launch right for inspection purges and the
		// purge-inspection definition; the yield-curve purge reuses the same right and definition
		// and differs only in the link field.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS, TreatmentDefinitionInstances.MO_PURGE_INSPECTION_RESULTS));
		// Maps each field to its treatment parameter; 26 is the same value that createTreatmentMo
		// writes into the signature field, so the two must change together.
		TreatmentsUtils.registerNewSignature(26, INSTANCE)
			.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
			.registerParam(INSPECTION_TYPE_ID, TreatmentParameterInstances.INSPECTION_TYPE_MO)
			.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
			.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Registered after the fields are initialised, because the factory hands PORTFOLIO_ID to
		// the pre-processor it creates.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * Creates the treatment mo.
	 *
	 * @param portfolioId
	 *            the portfolio id
	 * @param inspectionTypeId
	 *            the inspection type id
	 * @param startDate
	 *            the start date
	 * @param endDate
	 *            the end date
	 * @return the managed object
	 */
	public static ManagedObject createTreatmentMo(int portfolioId, int inspectionTypeId, Date startDate, Date endDate) {

		// Builds a fresh object of this type. For example, portfolioId 12, inspectionTypeId 3 and
		// a one-month range give an object with signature 26 and those four values set.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 26)
				.set(PORTFOLIO_ID, portfolioId)
				.set(INSPECTION_TYPE_ID, inspectionTypeId)
				.set(START_DATE, startDate)
				.set(END_DATE, endDate)
				.getMo();

	}

	/**
	 * The Class PreProcessorFactory.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		/**
		 * Of its arguments, only db is used; the pre-processor receives the PORTFOLIO_ID field
		 * itself, not the value held in treatmentMo.
		 */
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			return AllPortfolioPreProcessor.create(PORTFOLIO_ID, db);
		}
	}

}
