/*
 * Defines the instrument integration treatment, which covers either every instrument or one bucket
 * of instruments. Its fields select new or modified instruments, primary and mixed sources, a
 * bucket id range and a previous integration date. A parent object is built under signature 51,
 * and createBucketTreatmentMo derives bucket objects from it under signature 510, which adds the
 * bucket bounds and the date. At sequencing time the registered pre-processor hands the object and
 * its signature id to TreatmentsService. The registered functor reads FIRST_BUCKET_INSTRUMENT_ID
 * to decide which entity a run concerns.
 */
package com.brabetor.treatments.repository.integration.instrument;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.TreatmentsService;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

/**
 * A treatment type to integrate instruments. It may integrate all the
 * instruments or a range of them.
 */
@Processes
public class IntegrationInfoCentreTreatmentType {

	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("IntegrationInfoCentreTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	public static final BooleanField ONLY_NEW_INSTRUMENT = FieldFactory.init(builder, "onlyNewInstrument", "ONLY_NEW_INSTRUMENT").asBoolean();
	public static final BooleanField ONLY_MODIFIED_INSTRUMENT_SCOPE = FieldFactory.init(builder, "onlyModifiedInstrumentScope", "ONLY_MODIFIED_INSTRUMENT_SCOPE").asBoolean();
	public static final BooleanField PROCESS_PRIMARY_SOURCES = FieldFactory.init(builder, "processPrimarySources", "PROCESS_PRIMARY_SOURCES").asBoolean();
	public static final BooleanField PROCESS_ALL_MIXED_SOURCES = FieldFactory.init(builder, "processAllMixedSources", "PROCESS_ALL_MIXED_SOURCES").asBoolean();
	/**
	 * Stores the source ids as one string formatted by TreatmentsUtils.getFormatedArray from an
	 * int array.
	 */
	public static final StringField MIXED_SOURCE_IDS = FieldFactory.init(builder, "mixedSourceIds", "MIXED_SOURCE_IDS").asString();
	public static final IntegerField FIRST_BUCKET_INSTRUMENT_ID = FieldFactory.init(builder, "firstBucketInstrumentId", "FIRST_BUCKET_INSTRUMENT_ID").asInteger();
	public static final IntegerField LAST_BUCKET_INSTRUMENT_ID = FieldFactory.init(builder, "lastBucketInstrumentId", "LAST_BUCKET_INSTRUMENT_ID").asInteger();
	public static final DateField PREVIOUS_INTEGRATION_DATE = FieldFactory.init(builder, "previousIntegrationDate", "PREVIOUS_INTEGRATION_DATE").asDateTime();
	/**
	 * Defaults to false. It is not registered as a parameter of either signature and is set only
	 * through createTreatmentMo.
	 */
	public static final BooleanField FROM_WORKFLOW = FieldFactory.init(builder, "fromWorkflow", "FROM_WORKFLOW").setDefaultValue(false).asBoolean();

	static {
		TreatmentsUtils.registerFunctor(INSTANCE, new IntegrationInstrumentTreatmentFunctor());

		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_INSTRUMENT_INTEGRATION, 2);

		// Passes the object's own signature id to the service. For objects built here that id is
		// 51 for a parent and 510 for a bucket.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, (treatmentMo, servicesRepository, db, provider, taskFunctorFactoryRepository, messageCollector) -> {
			int signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
			return servicesRepository.get(TreatmentsService.class).create(treatmentMo, signatureId, db, provider, taskFunctorFactoryRepository, messageCollector);
		});

		// Signature 51 carries only the scope and source options. Signature 510 repeats them and
		// adds the bucket bounds and the previous integration date.
		TreatmentsUtils.registerNewSignature(51, INSTANCE)
				.registerParam(ONLY_NEW_INSTRUMENT, TreatmentParameterInstances.ONLY_NEW_INSTRUMENT_MO)
				.registerParam(ONLY_MODIFIED_INSTRUMENT_SCOPE, TreatmentParameterInstances.ONLY_MODIFIED_INSTRUMENT_SCOPE_MO)
				.registerParam(PROCESS_PRIMARY_SOURCES, TreatmentParameterInstances.PROCESS_PRIMARY_SOURCES_MO)
				.registerParam(PROCESS_ALL_MIXED_SOURCES, TreatmentParameterInstances.PROCESS_ALL_MIXED_SOURCES_MO)
				.registerParam(MIXED_SOURCE_IDS, TreatmentParameterInstances.MIXED_SOURCE_IDS_MO);

		TreatmentsUtils.registerNewSignature(510, INSTANCE)
				.registerParam(ONLY_NEW_INSTRUMENT, TreatmentParameterInstances.ONLY_NEW_INSTRUMENT_MO)
				.registerParam(ONLY_MODIFIED_INSTRUMENT_SCOPE, TreatmentParameterInstances.ONLY_MODIFIED_INSTRUMENT_SCOPE_MO)
				.registerParam(PROCESS_PRIMARY_SOURCES, TreatmentParameterInstances.PROCESS_PRIMARY_SOURCES_MO)
				.registerParam(PROCESS_ALL_MIXED_SOURCES, TreatmentParameterInstances.PROCESS_ALL_MIXED_SOURCES_MO)
				.registerParam(MIXED_SOURCE_IDS, TreatmentParameterInstances.MIXED_SOURCE_IDS_MO)
				.registerParam(FIRST_BUCKET_INSTRUMENT_ID, TreatmentParameterInstances.FIRST_BUCKET_INSTRUMENT_MO)
				.registerParam(LAST_BUCKET_INSTRUMENT_ID, TreatmentParameterInstances.LAST_BUCKET_INSTRUMENT_MO)
				.registerParam(PREVIOUS_INTEGRATION_DATE, TreatmentParameterInstances.PREVIOUS_INTEGRATION_DATE_MO);
	}

	/**
	 * Create an unsaved treatmentMo
	 */
	public static ManagedObject createTreatmentMo(boolean onlyNewInstruments, final boolean isScopeModifiedOnly, final boolean processPrimarySources, final boolean processAllMixedSources, final int[] mixedSourceIds, boolean fromWorkflow) {
		// Bucket bounds and the previous integration date are not set here; they are added only by
		// createBucketTreatmentMo.
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 51)
				.set(ONLY_NEW_INSTRUMENT, onlyNewInstruments)
				.set(ONLY_MODIFIED_INSTRUMENT_SCOPE, isScopeModifiedOnly)
				.set(PROCESS_PRIMARY_SOURCES, processPrimarySources)
				.set(PROCESS_ALL_MIXED_SOURCES, processAllMixedSources)
				.set(MIXED_SOURCE_IDS, TreatmentsUtils.getFormatedArray(mixedSourceIds))
				.set(FROM_WORKFLOW, fromWorkflow)
				.getMo();
	}

	/**
	 * Clone the parent treatmentMo for a bucket of instruments
	 */
	public static ManagedObject createBucketTreatmentMo(final ManagedObject parentTreatmentMo, final Integer beginInstrumentId, final Integer endInstrumentId, final Date integrationDate) {
		// Only the signature id and the three bucket fields are set on the builder taken from the
		// parent. Example: a parent with signature 51 and bounds 100 to 199 gives signature 510,
		// FIRST 100, LAST 199.
		return parentTreatmentMo.cloneBuilder().set(INSTANCE.getSignatureIdField(), 510)
				.set(FIRST_BUCKET_INSTRUMENT_ID, beginInstrumentId)
				.set(LAST_BUCKET_INSTRUMENT_ID, endInstrumentId)
				.set(PREVIOUS_INTEGRATION_DATE, integrationDate)
				.getMo();
	}
}
