/*
 * Defines the "kiidTreatment" treatment type. Its static fields declare the parameters through one
 * shared builder. The static block then registers the type with TreatmentsUtils: functor,
 * category, signature 276 with its parameter mappings, a translation for PERIODS, a cursor
 * updater, a display stringifier for ENTITY_ID and a sequence pre-processor factory. These
 * registrations run once, at class load, after every field above has been built. At launch the
 * nested factory reads the entity type from the treatment object and returns a lot pre-processor,
 * a multi-dates pre-processor fed through KIIDTotalReturnTreatment, or null.
 */
package com.brabetor.treatments.repository.perf;

import static com.brabetor.core.mo.MoLinkUtils.findTargetMo;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.getStringifier;
import static com.brabetor.core.sql.utils.DbUtils.isOptimizableDatabase;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.*;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.isMultiDatesLaunch;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.MutualExclusionByPass;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.perf.multidates.MultiDatesPreprocessor;
import com.brabetor.treatments.repository.perf.mutualexclusion.KIIDMutualExclusionByPass;
import com.brabetor.treatments.repository.processor.EntityBenchmarkLotPreProcessor;
import com.brabetor.treatments.repository.processor.EntityIndexLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.EntityPortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.FrequenciesParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

@Processes
public class KIIDTreatmentType {
	/**
	 * Declared first because each later static field is created from it. Java runs static
	 * initializers in textual order, so moving this line below a field would leave it null when
	 * that field is built.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("kiidTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();
	public static final LinkField ENTITY_TYPE = FieldFactory.init(builder, "entityType", "ENTITY_TYPE").asLink(TEntityTypeType.INSTANCE);
	/**
	 * BEGIN_DATE and the PERIODS, PERIODS_SETTING, PERIODS_GROUP, FREQUENCY_ID and
	 * SETTING_GROUP_ID_FILTER fields set nullAllowed. The entity fields, CALCUL_DATE and the two
	 * booleans do not.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(true).asDate();
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	public static final StringField PERIODS = FieldFactory.init(builder, "periods", "PERIODS").setNullAllowed(true).asString();
	public static final LinkField PERIODS_SETTING = FieldFactory.init(builder, "periodsSetting", "PERIODS_SETTING").setNullAllowed(true)
			.asLink(PeriodSettingType.INSTANCE);
	public static final LinkField PERIODS_GROUP = FieldFactory.init(builder, "periodsGroup", "PERIODS_GROUP").setNullAllowed(true)
			.asLink(PeriodLotType.INSTANCE);
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true)
			.asLink(TFrequencyType.INSTANCE);
	public static final LinkField SETTING_GROUP_ID_FILTER = FieldFactory.init(builder, "settingGroupIdFilter", "SETTING_GROUP_ID_FILTER")
			.setNullAllowed(true).asLink(SettingGroupType.INSTANCE);
	public static final BooleanField AT_VALUATION_DATES = FieldFactory.init(builder, "atValuationDates", "AT_VALUATION_DATES").asBoolean();
	public static final BooleanField SHOULD_STORE_SERIE = FieldFactory.init(builder, "shouldStoreSerie", "SHOULD_STORE_SERIE").asBoolean();

	static {
		// The anonymous subclass differs from the base functor only in getByPassFilter. That
		// method builds a KIIDMutualExclusionByPass from the treatment object and ignores the Db
		// argument.
		TreatmentsUtils.registerFunctor(INSTANCE, new AnonymousEntityTreatmentFunctor(ENTITY_ID, ENTITY_TYPE, TechUnitRightType.LAUNCH_TOTAL_RETURN,
				TreatmentDefinitionInstances.MO_KIID, MutualExclusionManager.BY_ENTITY) {
			@Override
			public MutualExclusionByPass getByPassFilter(ManagedObject treatmentMo, Db db) {
				return new KIIDMutualExclusionByPass(treatmentMo);
			}
		});
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_KIID, 0);
		// Signature 276 is also passed as a literal to the three lot pre-processors below, so a
		// change here must be made there too. Each registerParam pairs a field of this type with a
		// treatment parameter instance.
		TreatmentsUtils.registerNewSignature(276, INSTANCE)
				.registerParam(ENTITY_ID, ENTITY_MO)
				.registerParam(ENTITY_TYPE, ENTITY_TYPE_MO)
				.registerParam(SETTING_GROUP_ID_FILTER, SETTING_GROUP_FILTER_MO)
				.registerParam(BEGIN_DATE, BEGIN_DATE_MO)
				.registerParam(CALCUL_DATE, CALCUL_DATE_MO)
				.registerParam(PERIODS, PERIODS_MO)
				.registerParam(PERIODS_SETTING, PERIODS_SETTING_MO)
				.registerParam(PERIODS_GROUP, PERIODS_LOT_MO)
				.registerParam(FREQUENCY_ID, FREQUENCY_MO)
				.registerParam(AT_VALUATION_DATES, ADDITIONAL_VALUES_MO)
				.registerParam(SHOULD_STORE_SERIE, WITH_AUDIT_MO);
		// Values of PERIODS are handled by FrequenciesParamTranslation rather than used as plain
		// strings.
		TreatmentsUtils.registerParamTranslation(PERIODS, new FrequenciesParamTranslation());
		// The third argument is false here, while the purge treatment type registers the same
		// updater class with true.
		TreatmentsUtils.registerCursorUpdater(INSTANCE, new TotalReturnCursorUpdater(ENTITY_ID, ENTITY_TYPE, false));
		// Shows the entity by its own stringifier when it can be found in moSet. Otherwise it
		// falls back to the raw id text, so entity id 42 with no matching object displays as "42".
		FieldStringifiers.registerStringifier(ENTITY_ID, (treatmentMo, moSet) -> {
			ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentMo.get(ENTITY_TYPE));
			ManagedObject targetMo = findTargetMo(treatmentMo, ENTITY_ID, entityObjectType, moSet);
			if (targetMo == null) {
				return treatmentMo.get(ENTITY_ID).toString();
			}
			return getStringifier(entityObjectType).toString(targetMo, moSet);
		});
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
	}

	/**
	 * Chooses the pre-processor for each launch from the values stored on the treatment object.
	 * The ENTITY_TYPE checks are tried in order, and the multi-dates branch is reached only when
	 * the type is not 13, 15 or 52.
	 */
	private static class PreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
				TaskFunctorRepository treatmentTaskFunctorProvider, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
				MessageCollector callback) {
			// entity types: 13 portfolio, 15 benchmark, 52 index
			if (13 == treatmentMo.get(ENTITY_TYPE)) {
				// The two lambdas read ENTITY_ID and the dates from treatmentMo when the strategy
				// is invoked, not when it is created.
				PortfolioLotResolverStrategy resolverStrategy;
				// A multi-dates launch resolves portfolio lots over BEGIN_DATE to CALCUL_DATE.
				// Otherwise lots are resolved at CALCUL_DATE alone, and BEGIN_DATE, which may be
				// null, is not read.
				if (TreatmentsUtils.isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
					resolverStrategy = (service, userId) -> service.resolveForPeriod(treatmentMo.get(ENTITY_ID),
							treatmentMo.get(BEGIN_DATE), treatmentMo.get(CALCUL_DATE), userId);
				} else {
					resolverStrategy = (service, userId) -> service.resolveAtDate(treatmentMo.get(ENTITY_ID),
							treatmentMo.get(CALCUL_DATE), userId);
				}
				return EntityPortfolioLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, 276, resolverStrategy,
						servicesRepository, db);
			} else if (15 == treatmentMo.get(ENTITY_TYPE)) {
				return EntityBenchmarkLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, 276,
						servicesRepository, db);
			} else if(52 == treatmentMo.get(ENTITY_TYPE)){
				return EntityIndexLotPreProcessor.create(ENTITY_ID, ENTITY_TYPE, 276,
						servicesRepository, db);
			}
			else if (isOptimizableDatabase(db) && isMultiDatesLaunch(treatmentMo, FREQUENCY_ID)) {
				// Reached only for an entity type other than 13, 15 or 52, on a database that
				// isOptimizableDatabase accepts, for a multi-dates launch.
				return MultiDatesPreprocessor.create(new KIIDTotalReturnTreatment(), db, callback);
			}
			// Null is returned for any other combination, for example type 20 on a single-date
			// launch.
			return null;
		}

		/**
		 * Exposes this type's date, frequency and flag fields through the TotalReturnTreatment
		 * interface, so MultiDatesPreprocessor can read them from a KIID treatment object.
		 */
		private static class KIIDTotalReturnTreatment implements TotalReturnTreatment {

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
				return AT_VALUATION_DATES;
			}

			@Override
			public BooleanField getStoreSerieField() {
				return SHOULD_STORE_SERIE;
			}
		}
	}
}
