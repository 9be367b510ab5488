/*
 * Declares the checkClassificationIndexUdSegmentTreatment treatment type and builds instances of
 * it. The private builder creates the type, and each static field adds one parameter field to it
 * through FieldFactory. The static block then registers a functor keyed on INDEX_ID, a parameter
 * signature numbered 3, and a display stringifier for the index link. Field initialisers run in
 * textual order before the static block, so INSTANCE and every field exist before the
 * registrations use them. createTreatmentMo fills in all of these fields under signature 3.
 */
package com.brabetor.treatments.repository.checks.classification;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class CheckClassificationIndexUdSegmentTreatmentType {

	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("checkClassificationIndexUdSegmentTreatment");
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * The stringifier registered below also treats CompositeIndexType.ALL_INDICES_ID_5 in this
	 * link as meaning all indices.
	 */
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
	public static final LinkField UDSEGMENT_ID = FieldFactory.init(builder, "UdSegmentId", "UDSEGMENT_ID").asLink(UdSegmentType.INSTANCE);
	public static final BooleanField ONLY_ERROR = FieldFactory.init(builder, "onlyError", "ONLY_ERROR").asBoolean();
	public static final BooleanField USE_HEAD_STOCK_CHARACTERISTICS = FieldFactory.init(builder, "useHeadStockCharacteristics", "USE_HEAD_STOCK_CHARACTERISTICS").asBoolean();
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();



	static {

		// INDEX_ID is handed to the functor together with the classification-check launch right
		// and the classification-check treatment definition.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(INDEX_ID, TechUnitRightType.LAUNCH_CLASSIFICATION_CHECK, TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION));

		// Signature number 3 must equal the value createTreatmentMo writes into the signature id
		// field. Each registerParam call pairs a field with its parameter definition.
		TreatmentsUtils.registerNewSignature(3, INSTANCE)
				.registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO)
				.registerParam(UDSEGMENT_ID, TreatmentParameterInstances.CLASSIFICATION_MO)
				.registerParam(ONLY_ERROR, TreatmentParameterInstances.ONLY_ERROR_MO)
				.registerParam(USE_HEAD_STOCK_CHARACTERISTICS, TreatmentParameterInstances.USE_HEAD_STOCK_CHARACTERISTICS_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Shows the "all indices" label for the special id, otherwise the linked index description
		FieldStringifiers.registerStringifier(INDEX_ID, new MoStringifier() {
			@Override
			public String toString(ManagedObject treatmentMo, ReadOnlyMoSet moSet) {
				// A null treatment MO gives an empty label instead of failing on the get calls
				// below.
				if (treatmentMo == null) {
					return "";
				} else if (CompositeIndexType.ALL_INDICES_ID_5.equals(treatmentMo.get(INDEX_ID))) {
					return ModelStringifier.getAllIndicesName(moSet.getCurrentLocale());
				} else {
					// Both the description handler and the all-indices label use the locale of
					// moSet, so the text follows the current user's language.
					final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
					final MoStringifier stringifier = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
					// Wrapping the index stringifier in a MoLinkStringifier makes it read INDEX_ID
					// from the treatment MO and describe the linked index rather than the
					// treatment.
					final MoLinkStringifier moLinkStringifier = new MoLinkStringifier(INDEX_ID, stringifier);
					return moLinkStringifier.toString(treatmentMo, moSet);
				}
			}
		});
	}


	/**
	 * The ids are primitive ints, so both links are always set. Passing ALL_INDICES_ID_5 as
	 * indexId shows up as the all-indices label. The dates are stored exactly as they are passed.
	 */
	public static ManagedObject createTreatmentMo(int indexId, int udSegmentId, boolean onlyError, boolean useHeadStockCharacteristics, Date startDate, Date endDate){
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 3)
				.set(INDEX_ID, indexId)
				.set(UDSEGMENT_ID, udSegmentId)
				.set(ONLY_ERROR, onlyError)
				.set(USE_HEAD_STOCK_CHARACTERISTICS, useHeadStockCharacteristics)
				.set(START_DATE, startDate)
				.set(END_DATE, endDate)
				.getMo();
	}
}
