/*
 * Declares the fields of the total-return treatment type and, in its static initializer, registers
 * how the treatment runs. The registrations are a per-entity functor with a mutual-exclusion
 * bypass, a parameter signature that maps each field to a parameter definition, translations for
 * the periods and indicators strings, a cursor updater, a display stringifier for the entity id,
 * and a sequence preprocessor factory. For each launched treatment object, the factory picks a
 * preprocessor from the entity type and launch mode, or returns null. Static initializers run in
 * textual order, so every field constant exists before the static block uses it.
 */
package com.brabetor.treatments.repository.perf;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.FieldStringifiers.registerStringifier;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.getStringifier;
import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_TOTAL_RETURN;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ADDITIONAL_VALUES_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.CALCUL_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.CONFIG_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_TYPE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.FREQUENCY_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.INDICATORS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.LAUNCH_STATISTICS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.LAUNCH_TOTAL_RETURN_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.LIFE_PERIODS_MODE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PERIODS_LOT_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PERIODS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PERIODS_SETTING_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.SETTING_GROUP_FILTER_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.WITH_AUDIT_MO;
import static com.brabetor.treatments.exclusion.MutualExclusionManager.BY_ENTITY;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerCursorUpdater;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerParamTranslation;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerSequencePreProcessor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.utils.DbUtils;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.perf.multidates.MultiDatesPreprocessor;
import com.brabetor.treatments.repository.perf.mutualexclusion.TotalReturnMutualExclusionByPass;
import com.brabetor.treatments.repository.processor.EntityBenchmarkLotPreProcessor;
import com.brabetor.treatments.repository.processor.EntityIndexLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.EntityPortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.FrequenciesParamTranslation;
import com.brabetor.treatments.repository.utils.IndicatorsParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

@Processes
public class TotalReturnTreatmentType {

	/**
	 * Because static initializers run top to bottom, this builder exists before INSTANCE and
	 * before every field below that passes it to init.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("totalReturnTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final IntegerField ENTITY_ID = init(builder, "entityId", "ENTITY_ID").asInteger();
	public static final LinkField ENTITY_TYPE = init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);

	/**
	 * Nullable, unlike CALCUL_DATE; the portfolio-group resolver reads it only in the multi-date
	 * branch.
	 */
	public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").asDate();
	public static final IntegerField PORTF_CONFIG_ID = init(builder, "portfConfigId", "PORTF_CONFIG_ID").asInteger();

	/**
	 * PERIODS, PERIODS_SETTING and PERIODS_GROUP are three nullable ways of supplying periods: an
	 * explicit string, a period-setting link and a period-lot link.
	 */
	public static final StringField PERIODS = init(builder, "periods", "PERIODS").setNullAllowed(true).asString();
	public static final LinkField PERIODS_SETTING = init(builder, "periodsSetting", "PERIODS_SETTING").setNullAllowed(true).asLink(PeriodSettingType.INSTANCE);
	public static final LinkField PERIODS_GROUP = init(builder, "periodsGroup", "PERIODS_GROUP").setNullAllowed(true).asLink(PeriodLotType.INSTANCE);

	public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
	public static final LinkField SETTING_GROUP_ID_FILTER = init(builder, "settingGroupIdFilter", "SETTING_GROUP_ID_FILTER").setNullAllowed(true)
			.asLink(SettingGroupType.INSTANCE);
	public static final StringField INDICATORS = init(builder, "indicators", "INDICATORS").setNullAllowed(true).asString();
	/**
	 * These booleans and the ones below are not marked nullable, unlike most of the optional
	 * fields above.
	 */
	public static final BooleanField LIFE_PERIODS_MODE = init(builder, "lifePeriodsMode", "LIFE_PERIODS_MODE").asBoolean();

	public static final BooleanField LAUNCH_TOTAL_RETURN = init(builder, "launchTotalReturn", "LAUNCH_TOTAL_RETURN").asBoolean();
	public static final BooleanField LAUNCH_STATISTICS = init(builder, "launchStatistics", "LAUNCH_STATISTICS").asBoolean();

	public static final BooleanField AT_VALUATION_DATES = init(builder, "atValuationDates", "AT_VALUATION_DATES").asBoolean();

	public static final BooleanField SHOULD_STORE_SERIE = init(builder, "shouldStoreSerie", "SHOULD_STORE_SERIE").asBoolean();

	// Propriété système activant la création parallèle des setting groups
	public static final String PARALLEL_SETTING_GROUP_PROPERTY = "com.brabetor.parallel.setting.group";
	
	static {
		TreatmentsUtils.registerCategory(MO_TOTAL_RETURN, 0);
		// The functor takes the entity id and type fields, the launch right and BY_ENTITY
		// exclusion; the anonymous subclass only replaces the bypass filter.
		registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.LAUNCH_TOTAL_RETURN, MO_TOTAL_RETURN, BY_ENTITY) {

			@Override
			public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
				// A new bypass object is built for each call from the treatment object alone; the
				// db argument is not used here.
				return new TotalReturnMutualExclusionByPass(treatmentMo);
			}

		});
		// Each registerParam pairs a field with a parameter definition, and the names need not
		// match: AT_VALUATION_DATES maps to ADDITIONAL_VALUES_MO and SHOULD_STORE_SERIE to
		// WITH_AUDIT_MO.
		registerNewSignature(274, INSTANCE)
				.registerParam(ENTITY_ID, ENTITY_MO)
				.registerParam(ENTITY_TYPE, ENTITY_TYPE_MO)
				.registerParam(SETTING_GROUP_ID_FILTER, SETTING_GROUP_FILTER_MO)
				.registerParam(BEGIN_DATE, BEGIN_DATE_MO)
				.registerParam(CALCUL_DATE, CALCUL_DATE_MO)
				.registerParam(PORTF_CONFIG_ID, CONFIG_MO)
				.registerParam(PERIODS, PERIODS_MO)
				.registerParam(PERIODS_SETTING, PERIODS_SETTING_MO)
				.registerParam(PERIODS_GROUP, PERIODS_LOT_MO)
				.registerParam(FREQUENCY_ID, FREQUENCY_MO)
				.registerParam(AT_VALUATION_DATES, ADDITIONAL_VALUES_MO)
				.registerParam(SHOULD_STORE_SERIE, WITH_AUDIT_MO)
				.registerParam(INDICATORS, INDICATORS_MO)
				.registerParam(LIFE_PERIODS_MODE, LIFE_PERIODS_MODE_MO)
				.registerParam(LAUNCH_TOTAL_RETURN, LAUNCH_TOTAL_RETURN_MO)
				.registerParam(LAUNCH_STATISTICS, LAUNCH_STATISTICS_MO);

		// Only the two string fields, PERIODS and INDICATORS, get a parameter translation; every
		// other field is registered without one.
		registerParamTranslation(PERIODS, new FrequenciesParamTranslation());
		registerParamTranslation(INDICATORS, new IndicatorsParamTranslation());

		// The cursor updater receives the entity id and type plus both launch flags, so it can
		// tell which of the two computations was requested.
		registerCursorUpdater(INSTANCE, new TotalReturnCursorUpdater(ENTITY_ID, ENTITY_TYPE, LAUNCH_TOTAL_RETURN, LAUNCH_STATISTICS));

		// Resolves the entity's object type from ENTITY_TYPE, then looks up the linked object in
		// moSet and renders it with that type's stringifier.
		registerStringifier(ENTITY_ID, (treatmentMo, moSet) -> {
			ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
			ManagedObject targetMo = MoLinkUtils.findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
			// If the target is not in the set, the raw id is shown instead; for example, entity id
			// 42 with no matching object renders as "42".
			if (targetMo == null) {
				return treatmentMo.get(ENTITY_ID).toString();
			}
			return getStringifier(entityObjectType).toString(targetMo, moSet);
		});

		registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * Called once per launched treatment object; returns a preprocessor chosen from the entity
	 * type, or null when no case matches.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			// The signature id is read from the treatment object and handed on to the lot
			// preprocessors and to the service delegation.
			int signature = treatmentMo.get(INSTANCE.getSignatureIdField());
			int entityType = treatmentMo.get(ENTITY_TYPE);
			// The three group types are tested first and each returns, so the setting-group and
			// multi-date checks below run only for other entity types.
			if (TEntityTypeType.PORTFOLIO_GROUP == entityType) {
				PortfolioLotResolverStrategy resolverStrategy;
				// The frequency field decides between resolving the portfolio lot over a period
				// and resolving it at a single date.
				if (TreatmentsUtils.isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
					// The lambda reads the fields from treatmentMo when it is invoked, not when it
					// is created, and resolves over BEGIN_DATE through CALCUL_DATE.
					resolverStrategy = (service, userId) -> service.resolveForPeriod(
							treatmentMo.get(ENTITY_ID), treatmentMo.get(BEGIN_DATE), treatmentMo.get(CALCUL_DATE), userId);
				} else {
					// For a single-date launch, only CALCUL_DATE is used and BEGIN_DATE is
					// ignored.
					resolverStrategy = (service, userId) -> service.resolveAtDate(
							treatmentMo.get(ENTITY_ID), treatmentMo.get(CALCUL_DATE), userId);
				}
				return EntityPortfolioLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, signature, resolverStrategy, servicesRepository, db);
			} else if (TEntityTypeType.BENCHMARK_GROUP == entityType) {
				return EntityBenchmarkLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, signature, servicesRepository, db);
			} else if (TEntityTypeType.INDEX_GROUP == entityType) {
				return EntityIndexLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, signature, servicesRepository, db);
			}
			
			// Pour un setting group (31), si la propriété com.brabetor.parallel.setting.group vaut true,
			// le traitement est délégué au TreatmentsService.
			if (TEntityTypeType.SETTING_GROUP == entityType && "true".equalsIgnoreCase(System.getProperty(PARALLEL_SETTING_GROUP_PROPERTY))) {
				// Both conditions must hold; if the property is absent or is anything other than a
				// case-insensitive "true", a setting group falls through to the checks below.
				return servicesRepository.get(TreatmentsService.class).create(treatmentMo, signature, db, provider, taskFunctorFactoryRepository, messageCollector);
			}
			
			// A multi-date launch gets this preprocessor only on a database that DbUtils reports
			// as optimizable; otherwise control reaches the null return.
			if (DbUtils.isOptimizableDatabase(db) && TreatmentsUtils.isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
				return MultiDatesPreprocessor.create(new TotalReturnTreatmentImpl(), db, messageCollector);
			}
			// For example, a setting group with the property unset and a single-date launch
			// matches no branch and gets null here.
			return null;
		}

		/**
		 * Stateless adapter that exposes this type's field constants to the multi-date
		 * preprocessor; a new instance is created on each qualifying call.
		 */
		private static class TotalReturnTreatmentImpl implements TotalReturnTreatment {
			@Override
			public DateField getCalculDateField() {
				return CALCUL_DATE;
			}

			@Override
			public DateField getBeginDateField() {
				return BEGIN_DATE;
			}

			@Override
			public LinkField getFrequencyField() {
				return FREQUENCY_ID;
			}

			@Override
			public BooleanField getValuationDateField() {
				// The valuation-dates flag comes from AT_VALUATION_DATES, which the signature maps
				// to ADDITIONAL_VALUES_MO.
				return AT_VALUATION_DATES;
			}

			@Override
			public BooleanField getStoreSerieField() {
				// The store-series flag comes from SHOULD_STORE_SERIE, which the signature maps to
				// WITH_AUDIT_MO.
				return SHOULD_STORE_SERIE;
			}
		}

	}
}
