/*
 * Defines the treatment that purges chaining results and registers how it runs. Its fields are
 * declared on one shared builder, and the static block then attaches a functor, a pre-processor
 * factory, two parameter signatures and a cursor updater to the treatment type. createTreatmentMo
 * builds a treatment object for one of the two signatures. The signatures differ only in whether
 * the entity is stored as a portfolio link or a portfolio lot link. Java runs static initializers
 * in textual order, so the builder, then INSTANCE, then the fields must all exist before the
 * static block uses them.
 */
package com.brabetor.treatments.repository.attrib.factset;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.attrib.SegmentableResultCursorUpdater;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_PURGE_CHAINING_RESULTS;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.CONFIG_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.DELETE_ALL_RESULTS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.END_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.MONTH_END_INCLUDED_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PERIODS_LOT_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PERIODS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PTF_LOT_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PTF_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.YEAR_END_INCLUDED_MO;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCursorUpdater;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerSequencePreProcessor;

/**
 * TreatmentRegistration signature 457 :
 * entityField = PORTFOLIO_ID
 * TreatmentRegistration signature 458 :
 * entityField = PORTFOLIO_LOT_ID
 */
@Processes
public class PurgeChainingTreatmentType {
	/**
	 * This is declared first because every field initializer below passes it to init. If it were
	 * moved below them, those calls would receive null.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeChainingTreatment");

	/**
	 * The handle comes from the same builder that the field declarations below register against.
	 * The static block and createTreatmentMo refer to the treatment through it.
	 */
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * Each treatment object sets only one of the two entity links. Signature 457 uses PORTFOLIO_ID
	 * and signature 458 uses PORTFOLIO_LOT_ID, as chosen in createTreatmentMo.
	 */
	public static final LinkField PORTFOLIO_ID 		= init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTFOLIO_LOT_ID 	= init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
	public static final DateField BEGIN_DATE 		= init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE 			= init(builder, "endDate", "END_DATE").asDate();
	/**
	 * This holds the period ids as one string, which
	 * CalcOptionPeriodsParamTranslation.writePeriods produces from an int array.
	 */
	public static final StringField PERIODS 		= init(builder, "periods", "PERIODS").asString();
	/**
	 * This is the only field here marked null-allowed, which matches the nullable Integer
	 * periodLotId that createTreatmentMo stores in it.
	 */
	public static final LinkField PERIODS_GROUP 	= init(builder, "periodsGroup", "PERIODS_GROUP").setNullAllowed(true).asLink(PeriodLotType.INSTANCE);
	public static final LinkField CONFIG_ID			= init(builder, "configId", "CONFIG_ID").asLink(TPortfConfigType.INSTANCE);

	/**
	 * These three flags are filled from primitive booleans in createTreatmentMo, so the builder
	 * never receives null for them.
	 */
	public static final BooleanField MONTH_END_INCLUDED = init(builder, "monthEndIncluded", "MONTH_END_INCLUDED").asBoolean();
	public static final BooleanField YEAR_END_INCLUDED 	= init(builder, "yearEndIncluded", "YEAR_END_INCLUDED").asBoolean();
	public static final BooleanField DELETE_ALL			= init(builder, "deleteAll", "DELETE_ALL").asBoolean();

	static {

		// The functor gets both entity fields, so it can locate the entity under either signature.
		// It also gets the right and the treatment definition tied to purging chaining results.
		registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID,
				TechUnitRightType.PURGE_CHAINING_RESULTS, MO_PURGE_CHAINING_RESULTS));

		// The factory is registered here, and each run then asks it for a pre-processor for the
		// sequence.
		registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());

		// This signature binds every field except PORTFOLIO_LOT_ID to its treatment parameter.
		// PORTFOLIO_ID maps to PTF_MO.
		registerNewSignature(457, INSTANCE)
				.registerParam(PORTFOLIO_ID, PTF_MO)
				.registerParam(BEGIN_DATE, BEGIN_DATE_MO)
				.registerParam(END_DATE, END_DATE_MO)
				.registerParam(PERIODS, PERIODS_MO)
				.registerParam(PERIODS_GROUP, PERIODS_LOT_MO)
				.registerParam(CONFIG_ID, CONFIG_MO)
				.registerParam(MONTH_END_INCLUDED, MONTH_END_INCLUDED_MO)
				.registerParam(YEAR_END_INCLUDED, YEAR_END_INCLUDED_MO)
				.registerParam(DELETE_ALL, DELETE_ALL_RESULTS_MO);

		// This parameter list is the same as for 457, except that PORTFOLIO_LOT_ID mapped to
		// PTF_LOT_MO takes the place of the portfolio link. Both registrations must be kept in
		// step when a parameter is added.
		registerNewSignature(458, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, PTF_LOT_MO)
				.registerParam(BEGIN_DATE, BEGIN_DATE_MO)
				.registerParam(END_DATE, END_DATE_MO)
				.registerParam(PERIODS, PERIODS_MO)
				.registerParam(PERIODS_GROUP, PERIODS_LOT_MO)
				.registerParam(CONFIG_ID, CONFIG_MO)
				.registerParam(MONTH_END_INCLUDED, MONTH_END_INCLUDED_MO)
				.registerParam(YEAR_END_INCLUDED, YEAR_END_INCLUDED_MO)
				.registerParam(DELETE_ALL, DELETE_ALL_RESULTS_MO);

		// The cursor updater is keyed on PORTFOLIO_ID and extended by config through CONFIG_ID via
		// byConfigWithAllConfigs.
		registerCursorUpdater(INSTANCE, new SegmentableResultCursorUpdater(PORTFOLIO_ID, 0).byConfigWithAllConfigs(CONFIG_ID));
	}

	/**
	 * The signature is chosen by an exact equality test on entityTypeId. If it equals
	 * TEntityTypeType.PORTFOLIO, the result is signature 457 with PORTFOLIO_ID set to entityId.
	 * Any other value, including an unrecognised type id, gives signature 458 with entityId stored
	 * as a portfolio lot. The period array is serialised to a string before it is stored.
	 */
	public static ManagedObject createTreatmentMo(int entityId, int entityTypeId, Date beginDate, Date endDate, int[] periodIDs, Integer periodLotId, boolean deleteAll, Integer configId, boolean monthEndIncluded, boolean yearEndIncluded) {
		// entity type 1 is a single portfolio, anything else a portfolio lot
		if(entityTypeId == TEntityTypeType.PORTFOLIO) {
			// The signature id is set first, so the object records which parameter mapping
			// applies.
			return ManagedObjectBuilder.init(INSTANCE)
					.set(INSTANCE.getSignatureIdField(), 457)
					.set(PORTFOLIO_ID, entityId)
					.set(BEGIN_DATE, beginDate)
					.set(END_DATE, endDate)
					.set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periodIDs))
					.set(PERIODS_GROUP, periodLotId)
					.set(CONFIG_ID, configId)
					.set(MONTH_END_INCLUDED, monthEndIncluded)
					.set(YEAR_END_INCLUDED, yearEndIncluded)
					.set(DELETE_ALL, deleteAll)
					.getMo();
		} else {
			// This branch mirrors the portfolio branch field for field, apart from the signature
			// id and the entity link.
			return ManagedObjectBuilder.init(INSTANCE)
					.set(INSTANCE.getSignatureIdField(), 458)
					.set(PORTFOLIO_LOT_ID, entityId)
					.set(BEGIN_DATE, beginDate)
					.set(END_DATE, endDate)
					.set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periodIDs))
					.set(PERIODS_GROUP, periodLotId)
					.set(CONFIG_ID, configId)
					.set(MONTH_END_INCLUDED, monthEndIncluded)
					.set(YEAR_END_INCLUDED, yearEndIncluded)
					.set(DELETE_ALL, deleteAll)
					.getMo();
		}
	}

    /**
     * The factory builds a pre-processor for each run and is registered in the static block above.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
										   TaskFunctorRepository provider,
										   TaskFunctorFactoryRepository taskFunctorFactoryRepository,
										   MessageCollector messageCollector) {
			// The pre-processor is built from PORTFOLIO_ID and the database alone. None of the
			// treatment object's parameter values reach it here.
			return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
		}
	}

}
