/*
 * Defines the "chainingTreatment" treatment type: its fields describe a chaining launch on a
 * portfolio or a portfolio lot, and the static block registers them at class load with a functor,
 * parameter signature 455, a sequence pre-processor and a category. createTreatmentMo builds a
 * managed object of this type and picks the PORTFOLIO or PORTFOLIO_GROUP entity type from isLot.
 * At launch, ChainingPreProcessorFactory reads the stored entity type, entity id, config and
 * frequency to choose a pre-processor: expand a lot, expand all portfolios, delegate to
 * TreatmentsService, or none. ChainingAttribTreatmentType exposes the same fields through the
 * AttribTreatment interface.
 */
package com.brabetor.treatments.repository.attrib.factset;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.utils.DbUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.attrib.AttribTreatment;
import com.brabetor.treatments.repository.attrib.DifferentConfigurationsOrMultiDate;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.EntityPortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

/**
 * Parameter of manage objects for chaining treatments
 */
@Processes
public class ChainingTreatmentType {

	public static final int VAULT_CHAIN_LINKING_TYPE_ID = 0;


	/**
	 * Every field below is declared through FieldFactory.init on this builder. Java runs static
	 * initializers in textual order, so the static block further down runs only after every field
	 * exists.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("chainingTreatment");

	/**
	 * This is the type of every managed object built here and the key for each registration in the
	 * static block. It is taken from the builder before the fields are declared.
	 */
	public final static TreatmentType
    INSTANCE = builder.getTreatmentType();

	/**
	 * Entity for which we perform the link
	 * 
	 * inline-field: int
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

	/**
	 * Type of the entity for which we perform the link
	 */
	public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);

	/**
	 * inline-field: java.util.Date
	 */
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();

	/**
	 * inline-field: java.util.Date
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate","BEGIN_DATE").asDate();

	/**
	 * Field field for configuration
	 * 
	 * spec-default: -1
	 */
	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId","CONFIG_ID").setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);

	/**
	 * Periods action of this computation chaining
	 */
	public static final StringField PERIODS = FieldFactory.init(builder, "periods", "PERIODS").asString();

	/**
	 * use periods setting
	 */
	public static final BooleanField USE_PERIODS_SETTING = FieldFactory.init(builder, "usePeriodsSetting", "USE_PERIODS_SETTING").asBoolean();


	/**
	 * Field field for periods
	 */
	public static final LinkField PERIODS_SETTING = FieldFactory.init(builder, "periodsSetting", "PERIODS_SETTING").setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);

	/**
	 * Link from a lot of period to periods for selection of the periods in the lot
	 */
	public static final LinkField PERIODS_GROUP = FieldFactory.init(builder, "periodsGroup", "PERIODS_GROUP").setNullAllowed(true).asLink(PeriodLotType.INSTANCE);


	/**
	 * For client, links to treatment frequency
	 */
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);

	/**
	 * inline-field: boolean
	 * spec-default: false
	 */
	public static final BooleanField FOR_MULTI_DATES = FieldFactory.init(builder, "forMultiDates","FOR_MULTI_DATES").setDefaultValue(false).asBoolean();
	
	/**
	 * Indicates if the the place is a simulation place or a vault place
	 * inline-field: boolean
	 * spec-default: false 
	 */
	public static final BooleanField IS_SIMULATION = FieldFactory.init(builder, "isSimulation", "IS_SIMULATION").setDefaultValue(false).asBoolean();

	/**
	 * Indicates if treatment will generate securities session
	 * inline-field: boolean
	 */
	public static final BooleanField VIEW_SECURITIES = FieldFactory.init(builder, "viewSecurities", "VIEW_SECURITIES").setDefaultValue(true).asBoolean();

	/**
	 * Indicates if the results are annualised or not
	 * inline-field: boolean
	 */
	public static final BooleanField ANNUALISED_RESULTS = FieldFactory.init(builder, "annualisedResults", "ANNUALISED_RESULTS").setDefaultValue(true).asBoolean();


	/**
	 * Type of the link chaining
	 */
	public static final IntegerField TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").setNullAllowed(false).asInteger();

	static{
		
		// The functor takes the entity from ENTITY_ID and ENTITY_TYPE, checks the LAUNCH_CHAINING
		// right, and applies mutual exclusion per entity.
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.LAUNCH_CHAINING, 
                TreatmentDefinitionInstances.MO_LAUNCH_CHAINING, MutualExclusionManager.BY_ENTITY) {
			
			@Override
			public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
				// Only optimizable databases get a DifferentConfigurationsOrMultiDate bypass
				// filter; every other database gets MutualExclusionByPass.NULL.
				if (DbUtils.isOptimizableDatabase(db)) {
					return new DifferentConfigurationsOrMultiDate();
				}else {
					return MutualExclusionByPass.NULL;
				}
			}
		});
		
		// Binds each field to its treatment parameter under signature 455. Both builder methods
		// write the same 455 into the signature field, and the pre-processor passes 455 to
		// TreatmentsService.create, so all these places must stay in step.
		TreatmentsUtils.registerNewSignature(455,INSTANCE)
						.registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_MO)
						.registerParam(ENTITY_TYPE, TreatmentParameterInstances.ENTITY_TYPE_MO)
						.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
						.registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
						.registerParam(CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
						.registerParam(PERIODS, TreatmentParameterInstances.PERIODS_MO)
						.registerParam(USE_PERIODS_SETTING, TreatmentParameterInstances.USE_PERIODS_SETTING_MO)
						.registerParam(PERIODS_SETTING, TreatmentParameterInstances.PERIODS_SETTING_MO)
						.registerParam(PERIODS_GROUP, TreatmentParameterInstances.PERIODS_LOT_MO)
						.registerParam(FREQUENCY_ID, TreatmentParameterInstances.FREQUENCY_MO)
						.registerParam(FOR_MULTI_DATES, TreatmentParameterInstances.MULTI_DATES_MO)
						.registerParam(IS_SIMULATION, TreatmentParameterInstances.IS_SIMULATION_MO)
						.registerParam(VIEW_SECURITIES, TreatmentParameterInstances.VIEW_SECURITIES_MO)
						.registerParam(ANNUALISED_RESULTS, TreatmentParameterInstances.ANNUALISED_RESULTS_MO)
						.registerParam(TYPE_ID, TreatmentParameterInstances.TYPE_ID_MO)
						;
		
		// After this registration, the factory below is asked for a pre-processor for each managed
		// object of this type.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new ChainingPreProcessorFactory());
		
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_LAUNCH_CHAINING, 5);
		
	}


	/**
	 * With isLot true, entityId is read as a portfolio lot id; otherwise it is a portfolio id.
	 * Both branches set the same fields and differ only in ENTITY_TYPE.
	 */
	public static ManagedObject createTreatmentMo(boolean isLot, int entityId, int configId, Date calculDate, Date beginDate, Integer multiDatesFrequencyId, int[] periodIds, 
	        boolean usePeriodsSetting, Integer periodsSettingId, Integer periodsGroupId, Boolean isMultiDate, boolean isSimulation, boolean viewSecurities, boolean annualisedResults,
		int typeId) {

		if (isLot)
			return createEntityLotTreatmentMo(entityId, configId, calculDate, beginDate, multiDatesFrequencyId, periodIds, usePeriodsSetting, 
			        periodsSettingId, periodsGroupId, isMultiDate, isSimulation, viewSecurities, annualisedResults, typeId);

		return createEntityTreatmentMo(entityId, configId, calculDate, beginDate, multiDatesFrequencyId, periodIds, usePeriodsSetting, periodsSettingId, 
		        periodsGroupId, isMultiDate, isSimulation, viewSecurities, annualisedResults, typeId);

	}

	/**
	 * Create a new managed object for repository treatments
	 * @param portfId
	 * @param configId
	 * @param calculDate
	 * @param beginDate
	 * @param isMultiDate
	 * @param isSimulation
	 * @param viewSecurities
	 * @param typeId
	 */
	private static ManagedObject createEntityTreatmentMo(int portfId, int configId, Date calculDate, Date beginDate, Integer multiDatesFrequencyId, int[] periodIds, 
	        boolean usePeriodsSetting, Integer periodsSettingId, Integer periodGroupId, Boolean isMultiDate, boolean isSimulation, boolean viewSecurities, boolean annualisedResults,
	        int typeId) {

		// The periodIds array is serialized into the PERIODS string by
		// CalcOptionPeriodsParamTranslation. ENTITY_TYPE PORTFOLIO makes the pre-processor read
		// ENTITY_ID as a portfolio id, which can be PortfolioType.ALL_PORTFOLIOS_ID to expand
		// every portfolio.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 455).set(ENTITY_ID, portfId)
				.set(ENTITY_TYPE, TEntityTypeType.PORTFOLIO).set(CALCUL_DATE, calculDate)
				.set(BEGIN_DATE, beginDate).set(FREQUENCY_ID, multiDatesFrequencyId)
				.set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periodIds))
				.set(CONFIG_ID, configId).set(USE_PERIODS_SETTING, usePeriodsSetting).set(PERIODS_SETTING, periodsSettingId).set(PERIODS_GROUP, periodGroupId)
				.set(FOR_MULTI_DATES, isMultiDate)
				.set(IS_SIMULATION, isSimulation).set(VIEW_SECURITIES, viewSecurities).set(ANNUALISED_RESULTS, annualisedResults)
				.set(TYPE_ID, typeId).getMo();
	}

	/**
	 * Create a new managed object for repository treatments
	 * @param portfLotId
	 * @param configId
	 * @param calculDate
	 * @param beginDate
	 * @param isMultiDate
	 * @param isSimulation
	 * @param viewSecurities
	 * @param typeId
	 */
	private static ManagedObject createEntityLotTreatmentMo(int portfLotId, int configId, Date calculDate, Date beginDate, Integer multiDatesFrequencyId, int[] periodIds, 
	        boolean usePeriodsSetting, Integer periodsSettingId, Integer periodGroupId, Boolean isMultiDate, boolean isSimulation, boolean viewSecurities, boolean annualisedResults,
	        int typeId) {

		// ENTITY_TYPE PORTFOLIO_GROUP makes the pre-processor read ENTITY_ID as a lot id and
		// resolve the lot into portfolios, unless the id equals PortfolioLotType.DEFAULT_ID.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 455).set(ENTITY_ID, portfLotId)
				.set(ENTITY_TYPE, TEntityTypeType.PORTFOLIO_GROUP).set(CALCUL_DATE, calculDate)
				.set(BEGIN_DATE, beginDate).set(FREQUENCY_ID, multiDatesFrequencyId)
				.set(PERIODS, CalcOptionPeriodsParamTranslation.initialise().writePeriods(periodIds))
				.set(CONFIG_ID, configId).set(USE_PERIODS_SETTING, usePeriodsSetting).set(PERIODS_SETTING, periodsSettingId).set(PERIODS_GROUP, periodGroupId)
				.set(FOR_MULTI_DATES, isMultiDate)
				.set(IS_SIMULATION, isSimulation).set(VIEW_SECURITIES, viewSecurities).set(ANNUALISED_RESULTS, annualisedResults)
				.set(TYPE_ID, typeId).getMo();
	}

	/**
	 * For repository
	 */
	public static AttribTreatment getAttribTreatment() {
		// Each call returns a new instance, but the instance holds no state and only hands out the
		// static fields, so all instances behave the same.
		return new ChainingAttribTreatmentType();
	}

	// ====================================== SUB CLASSES ======================================

	/**
	 * For pre processing treatments
	 */
	private static class ChainingPreProcessorFactory implements SequencePreProcessorFactory {
		
		/**
		 * The checks run in a fixed order. A non-default lot is resolved first; then the
		 * all-portfolios id; then the all-configs id or a set frequency goes to TreatmentsService.
		 * Anything else yields null.
		 */
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, 
		        TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, 
		        MessageCollector persistence) {

			Integer entityTypeId = treatmentMo.get(ChainingTreatmentType.ENTITY_TYPE);
			Integer frequencyId = treatmentMo.get(ChainingTreatmentType.FREQUENCY_ID);
			Integer configId = treatmentMo.get(ChainingTreatmentType.CONFIG_ID);
			// Any entity type other than PORTFOLIO, including null, is treated as a lot.
			boolean isPortf = IntegerUtils.equals(TEntityTypeType.PORTFOLIO, entityTypeId);

			// At most one of portfId and portfLotId is non-null, depending on isPortf.
			Integer portfId = isPortf ? treatmentMo.get(ChainingTreatmentType.ENTITY_ID) : null;
			Integer portfLotId = isPortf ? null : treatmentMo.get(ChainingTreatmentType.ENTITY_ID);

			// A lot equal to PortfolioLotType.DEFAULT_ID skips resolution. It then falls through
			// with portfId null, so only the config and frequency test can still apply.
			if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) { // Resolve portfolios in the lot for this entity

				PortfolioLotResolverStrategy resolverStrategy;

				// For a multi-dates launch the lot is resolved over the range from BEGIN_DATE to
				// CALCUL_DATE; otherwise only at CALCUL_DATE. Both lambdas read the dates from
				// treatmentMo only when the strategy is called.
				if (TreatmentsUtils.isMultiDatesLaunch(treatmentMo, ChainingTreatmentType.FREQUENCY_ID)) {

					resolverStrategy = (service, userId) -> service.resolveForPeriod(portfLotId, treatmentMo.get(ChainingTreatmentType.BEGIN_DATE), treatmentMo.get(ChainingTreatmentType.CALCUL_DATE), userId);
				} else {
					resolverStrategy = (service, userId) -> service.resolveAtDate(portfLotId, treatmentMo.get(ChainingTreatmentType.CALCUL_DATE), userId);
				}

				// The lot pre-processor gets the signature id stored on the managed object (455
				// when it was built here) together with the chosen resolver strategy.
				return EntityPortfolioLotPreProcessor
						.create(ChainingTreatmentType.ENTITY_ID, ChainingTreatmentType.ENTITY_TYPE, treatmentMo.get(ChainingTreatmentType.INSTANCE.getSignatureIdField()), resolverStrategy, servicesRepository, db);
			}

			// The constant sits on the left of equals, so this check also works when portfId is
			// null, as it is for lots.
			if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfId)) { // Resolve all the portfolios for this entity

				// This branch runs only for an entity of type PORTFOLIO whose id is the
				// all-portfolios id; it expands that entity through the ENTITY_ID and ENTITY_TYPE
				// fields.
				return AllPortfolioPreProcessor.createWithEntityType(ChainingTreatmentType.ENTITY_ID, ChainingTreatmentType.ENTITY_TYPE, db);

			} else if (TPortfConfigType.ALL_CONFIG_MO.getId().equals(configId) || frequencyId != null) {
				
				// Reached for a single portfolio or a default lot when the config is "all configs"
				// or a frequency is set. For example, configId -1 with frequencyId null reaches
				// here only if -1 is the ALL_CONFIG_MO id.
				TreatmentsService treatmentsService = servicesRepository.get(TreatmentsService.class);
				return treatmentsService.create(treatmentMo, 455, db, taskFunctorRepository, taskFunctorFactoryRepository, persistence);
			}

			// Reached, for example, for a single portfolio with a specific config and no
			// frequency.
			return null;
		}

	}


	/**
	 * Maps the generic attribution accessors onto this type's fields. Accessors for concepts this
	 * type does not declare return null, so callers must accept null from those.
	 */
	public static class ChainingAttribTreatmentType implements AttribTreatment {
		@Override
		public Field getPortfolioField() {
			// Returns ENTITY_ID even when the managed object targets a lot, in which case the
			// field holds the lot id rather than a portfolio id.
			return ChainingTreatmentType.ENTITY_ID;
		}

		@Override
		public DateField getCalculDateField() {
			return ChainingTreatmentType.CALCUL_DATE;
		}

		@Override
		public DateField getBeginDateField() {
			return ChainingTreatmentType.BEGIN_DATE;
		}

		@Override
		public BooleanField getRemakeCalculationField() {
			// This type declares no remake-calculation field.
			return null;
		}

		@Override
		public BooleanField getOnlyElementaryField() {
			// This type declares no only-elementary field.
			return null;
		}

		@Override
		public StringField getPeriodsField() {
			return ChainingTreatmentType.PERIODS;
		}

		@Override
		public BooleanField getUsePeriodSettingField() {
			return ChainingTreatmentType.USE_PERIODS_SETTING;
		}

		@Override
		public LinkField getPeriodSettingField() {
			return ChainingTreatmentType.PERIODS_SETTING;
		}

		@Override
		public LinkField getPeriodGroupField() {
			return ChainingTreatmentType.PERIODS_GROUP;
		}

		@Override
		public LinkField getConfigField() {
			return ChainingTreatmentType.CONFIG_ID;
		}

		@Override
		public LinkField getSaveModeField() {
			// This type declares no save-mode field.
			return null;
		}

		@Override
		public BooleanField getFromWorkflowField() {
			// This type declares no from-workflow field.
			return null;
		}

		@Override
		public LinkField getFrequencyField() {
			// This is the same field the pre-processor checks for null to decide delegation and
			// multi-dates lot resolution.
			return ChainingTreatmentType.FREQUENCY_ID;
		}

		@Override
		public BooleanField getForMultiDatesField() {
			// Defaults to false when the builder is given no value; both builder methods set it
			// from the isMultiDate argument.
			return ChainingTreatmentType.FOR_MULTI_DATES;
		}
	}
}
