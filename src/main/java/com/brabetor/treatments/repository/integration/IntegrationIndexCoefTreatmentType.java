/*
 * Defines the index coefficient integration treatment, whose managed objects name either a single
 * composite index or an index lot, plus a date range and index class types. The static block
 * registers everything the treatment framework looks up for this type: functor, category, sequence
 * pre-processor factory, two signatures, a parameter translation, a cursor updater and a display
 * stringifier for INDEX_ID. createTreatmentMo builds a treatment object under signature 63 or 630
 * depending on whether a lot is targeted. At sequencing time the nested factory reads the same
 * fields to choose between lot expansion, all-indexes expansion or no pre-processing.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.AllIndexesPreProcessor;
import com.brabetor.treatments.repository.processor.IndexLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.IndexClassesParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class IntegrationIndexCoefTreatmentType {

	/* ------------------------------------ public DECLARATION */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("integrationIndexCoefTreatment");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * Left null on lot treatments (signature 630), so code reading it must handle null.
	 */
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
	/**
	 * Left null on single-index treatments (signature 63).
	 */
	public static final LinkField INDEX_LOT_ID = FieldFactory.init(builder, "indexLotId", "INDEX_LOT_ID").asLink(IndexLotType.INSTANCE);
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	/**
	 * Holds the class ids as a single string, produced from an int array by
	 * IndexClassesParamTranslation.writeIndexClassIds.
	 */
	public static final StringField INDEX_CLASS_TYPES = FieldFactory.init(builder, "indexClassTypes", "INDEX_CLASS_TYPES").asString();

	/* ------------------------------------ STATIC INITIALISATION */
	static {

		// The functor is given both the index and lot links, so either signature can be resolved,
		// plus the right required to launch the treatment.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(INDEX_ID, INDEX_LOT_ID, TechUnitRightType.LAUNCH_INDEX_ADJUST, TreatmentDefinitionInstances.MO_INTEGRATION_INDEX_COEF));

		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_INTEGRATION_INDEX_COEF, 1);

		// The factory is consulted per treatment object, and its choice depends on the lot and
		// index values stored on that object.
		TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IntegrationOSTVLBase100PreProcessorFactory());

		// Signature 63 takes a single index and signature 630 takes a lot; both share the date
		// range and index class parameters.
		TreatmentsUtils.registerNewSignature(63, INSTANCE).registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO).registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO).registerParam(INDEX_CLASS_TYPES, TreatmentParameterInstances.INDEX_CLASSES_MO);
		TreatmentsUtils.registerNewSignature(630, INSTANCE).registerParam(INDEX_LOT_ID, TreatmentParameterInstances.INDEX_LOT_MO).registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO).registerParam(INDEX_CLASS_TYPES, TreatmentParameterInstances.INDEX_CLASSES_MO);

		TreatmentsUtils.registerParamTranslation(INDEX_CLASS_TYPES, new IndexClassesParamTranslation());
		TreatmentsUtils.registerCursorUpdater(INSTANCE, new IndexAdjustmentResultCursorUpdater());

		// Returns an empty string for a null treatment, the locale's all-indices name for the
		// all-indices sentinel, and otherwise the linked composite index rendered by its
		// locale-specific stringifier.
		FieldStringifiers.registerStringifier(INDEX_ID, (treatmentMo, moSet) -> {
			if (treatmentMo == null) {
				return "";
			}

			if (CompositeIndexType.ALL_INDICES_ID_5.equals(treatmentMo.get(INDEX_ID))) {
				return ModelStringifier.getAllIndicesName(moSet.getCurrentLocale());
			} else {
				MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
				MoStringifier stringifier = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
				MoLinkStringifier moLinkStringifier = new MoLinkStringifier(INDEX_ID, stringifier);
				return moLinkStringifier.toString(treatmentMo, moSet);
			}
		});
	}

	/* ------------------------------------ PUBLIC METHODS */
	public static ManagedObject createTreatmentMo(int indexId, boolean isLot, int[] indexClassTypes, Date startDate, Date endDate) {
		// Example: indexId 12 with isLot true gives signature 630, INDEX_LOT_ID 12 and INDEX_ID
		// null; with isLot false it gives signature 63 and INDEX_ID 12.
		if (isLot) {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 630).set(INDEX_LOT_ID, indexId).set(INDEX_ID, (Integer) null).set(INDEX_CLASS_TYPES, IndexClassesParamTranslation.initialise().writeIndexClassIds(indexClassTypes)).set(START_DATE, startDate).set(END_DATE, endDate).getMo();
		} else {
			return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 63).set(INDEX_ID, indexId).set(INDEX_LOT_ID, (Integer) null).set(INDEX_CLASS_TYPES, IndexClassesParamTranslation.initialise().writeIndexClassIds(indexClassTypes)).set(START_DATE, startDate).set(END_DATE, endDate).getMo();
		}

	}

	/* ------------------------------------ NESTED CLASSES */

	private static class IntegrationOSTVLBase100PreProcessorFactory implements SequencePreProcessorFactory {

		/**
		 * Returning null means no pre-processor is used for the treatment.
		 */
		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
			Integer indexLotId = treatmentMo.get(INDEX_LOT_ID);

			// A lot equal to IndexLotType.DEFAULT_ID is handled like no lot and falls through to
			// the INDEX_ID check. The lot pre-processor is passed signature 63, the single-index
			// signature.
			if (indexLotId != null && !IndexLotType.DEFAULT_ID.equals(indexLotId)) {
				return IndexLotPreProcessor.create(INDEX_LOT_ID, INDEX_ID, 63, servicesRepository, db);
			} else if (CompositeIndexType.ALL_INDICES_ID_5.equals(treatmentMo.get(INDEX_ID))) {
				// Reached only when no non-default lot is set and INDEX_ID holds the all-indices
				// sentinel; the class types are passed along with it.
				return AllIndexesPreProcessor.create(INDEX_ID, INDEX_CLASS_TYPES, db);
			} else {
				return null;
			}
		}

	}
}
