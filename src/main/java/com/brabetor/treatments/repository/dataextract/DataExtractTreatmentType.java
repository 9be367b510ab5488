/*
 * Defines the data extract treatment type. A builder named "dataExtract" declares the extract
 * fields, and a static block registers a category, a functor, one signature (387) and a
 * translation for PARAMETERS. The functor's access check also requires security-group access to
 * the chosen format template. Three public factory methods build ManagedObjects on that signature;
 * they differ in whether they add a file path and timeout, a timeout alone, or delivery settings.
 * Prompt values are written into PARAMETERS by serializeParameters and read back by
 * deserializeParameters, both through AdditionalProcessParamTranslation.
 */
package com.brabetor.treatments.repository.dataextract;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupAccess;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.AdditionalProcessParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

@Processes
public class DataExtractTreatmentType {

	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("dataExtract");

	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/**
	 * The selected extract format. It feeds the default functor's rights check and also the
	 * security-group check in getAccess.
	 */
	public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").asLink(DETemplateType.INSTANCE);
	/**
	 * Holds the prompt map serialized by serializeParameters; the static block registers a param
	 * translation for this field.
	 */
	public static final StringField PARAMETERS = FieldFactory.init(builder, "parameters", "PARAMETERS").asText();
	public static final LinkField DELIVERY_TYPE_ID = FieldFactory.init(builder, "deliveryTypeId", "DELIVERY_TYPE_ID").asLink(TDeliveryTypeType.INSTANCE);
	public static final IntegerField DELIVERY_ID = FieldFactory.init(builder, "deliveryId", "DELIVERY_ID").asInteger();
	/**
	 * TIMEOUT is set by the path and operation factories only; createTreatmentMoWithDelivery sets
	 * MAX_ROW but leaves TIMEOUT unset.
	 */
	public static final IntegerField TIMEOUT = FieldFactory.init(builder, "timeout", "TIMEOUT").asInteger();
	public static final IntegerField MAX_ROW = FieldFactory.init(builder, "maxRow", "MAX_ROW").asInteger();

	/**
	 * FILE_TYPE and COLUMN_SEPARATOR_TYPE are set by every factory method but are not among the
	 * parameters registered on signature 387.
	 */
	public static final StringField FILE_TYPE = FieldFactory.init(builder, "fileType", "FILE_TYPE").asString();
	public static final StringField COLUMN_SEPARATOR_TYPE = FieldFactory.init(builder, "columnSeparatorType", "COLUMN_SEPARATOR_TYPE").asString();
	/**
	 * Filled from Locale.getLanguage(); for example, Locale.FRANCE gives "fr".
	 */
	public static final StringField LANGUAGE = FieldFactory.init(builder, "language", "LANGUAGE").asString();

	/**
	 * File name and path are declared with a length argument of 20000 rather than the plain
	 * asString() used for the other string fields.
	 */
	public static final StringField FILE_NAME = FieldFactory.init(builder, "fileName", "FILE_NAME").asString(20000);
	public static final StringField FILE_PATH = FieldFactory.init(builder, "filePath", "FILE_PATH").asString(20000);

	static {

		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_DATA_EXTRACT, 4);

		// functor
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(FORMAT_ID, TechUnitRightType.DE_FORMAT_VIEWER, TreatmentDefinitionInstances.MO_DATA_EXTRACT) {
			// Access is the AND of the default functor's check and a SecurityGroupAccess on the
			// FORMAT_ID value against DETemplateType, so both must pass. The local variable named
			// treatmentId holds that format id.
			@Override
			public Access getAccess(final ManagedObject treatmentMo, final ProfileManager profileManager, final Locale locale, final int userId, final Db db,
					final SecurityGroupCache securityGroupCache) {
				final Integer treatmentId = treatmentMo.get(FORMAT_ID);
				return AccessFactory.init(profileManager, locale).and(super.getAccess(treatmentMo, profileManager, locale, userId, db, securityGroupCache),
						new SecurityGroupAccess(userId, db, treatmentId, DETemplateType.INSTANCE, securityGroupCache));
			}

			@Override
			public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject treatmentMo, Db db) {
				// Returns NO_EXCLUSION for every object and db, whatever the treatment's contents.
				return MutualExclusionManager.NO_EXCLUSION;
			}

			@Override
			public boolean shouldOptimizeSequence() {
				// A fixed true, independent of any treatment object.
				return true;
			}
		});

		// signatures
		TreatmentsUtils.registerNewSignature(Signatures.VALUE_VIEW_RUN_REPORT, INSTANCE)
				.registerParam(FORMAT_ID, TreatmentParameterInstances.DE_FORMAT_MO)
				.registerParam(PARAMETERS, TreatmentParameterInstances.DE_PROMPTS_MO)
				.registerParam(MAX_ROW, TreatmentParameterInstances.DE_MAX_ROW_MO)
				.registerParam(TIMEOUT, TreatmentParameterInstances.DE_TIMEOUT_MO)
				.registerParam(DELIVERY_TYPE_ID, TreatmentParameterInstances.DELIVERY_TYPE_MO)
				.registerParam(DELIVERY_ID, TreatmentParameterInstances.DELIVERY_MO)
				.registerParam(FILE_NAME, TreatmentParameterInstances.FILE_NAME_MO)
				.registerParam(LANGUAGE, TreatmentParameterInstances.LANGUAGE_MO)
				.registerParam(FILE_PATH, TreatmentParameterInstances.FILE_PATH_MO);

		// Uses the same AdditionalProcessParamTranslation class that serializeParameters and
		// deserializeParameters call directly.
		TreatmentsUtils.registerParamTranslation(PARAMETERS, new AdditionalProcessParamTranslation());
	}

	/**
	 * Path variant: sets FILE_PATH and TIMEOUT but no delivery fields. All three factories call
	 * locale.getLanguage(), so a null locale throws a NullPointerException.
	 */
	public static ManagedObject createTreatmentMoWithPath(final Integer formatId, final String fileType, final String columnSeparatorType,
														  final String fileName, final String filePath,
														  final Integer maxRows, final Integer timeout,
														  final Map<String, Serializable> promptsValuesByName, final Locale locale) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), Signatures.VALUE_VIEW_RUN_REPORT)
				.set(DataExtractTreatmentType.FORMAT_ID, formatId)
				.set(DataExtractTreatmentType.FILE_TYPE, fileType)
				.set(DataExtractTreatmentType.COLUMN_SEPARATOR_TYPE, columnSeparatorType)
				.set(DataExtractTreatmentType.MAX_ROW, maxRows)
				.set(DataExtractTreatmentType.TIMEOUT, timeout)
				.set(DataExtractTreatmentType.FILE_NAME, fileName)
				.set(DataExtractTreatmentType.FILE_PATH, filePath)
				.set(DataExtractTreatmentType.PARAMETERS, serializeParameters(promptsValuesByName))
				.set(DataExtractTreatmentType.LANGUAGE, locale.getLanguage())
				.getMo();
	}

	/**
	 * Operation variant: identical to createTreatmentMoWithPath except that FILE_PATH is left
	 * unset.
	 */
	public static ManagedObject createTreatmentMoForOperation(final Integer formatId, final String fileType, final String columnSeparatorType,
															  final String fileName, final Integer maxRows, final Integer timeout,
															  final Map<String, Serializable> promptsValuesByName, final Locale locale) {
		return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), Signatures.VALUE_VIEW_RUN_REPORT)
				.set(DataExtractTreatmentType.FORMAT_ID, formatId)
				.set(DataExtractTreatmentType.FILE_TYPE, fileType)
				.set(DataExtractTreatmentType.COLUMN_SEPARATOR_TYPE, columnSeparatorType)
				.set(DataExtractTreatmentType.MAX_ROW, maxRows)
				.set(DataExtractTreatmentType.TIMEOUT, timeout)
				.set(DataExtractTreatmentType.FILE_NAME, fileName)
				.set(DataExtractTreatmentType.PARAMETERS, serializeParameters(promptsValuesByName))
				.set(DataExtractTreatmentType.LANGUAGE, locale.getLanguage())
				.getMo();
	}

	/**
	 * Delivery variant: sets DELIVERY_TYPE_ID and DELIVERY_ID instead of a path, and takes no
	 * timeout argument.
	 */
	public static ManagedObject createTreatmentMoWithDelivery(final Integer formatId, final String fileType, final String columnSeparatorType,
															  final String fileName,
															  final Integer deliveryTypeId, final Integer deliveryId, final Integer maxRows,
															  final Map<String, Serializable> promptsValuesByName, final Locale locale) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), Signatures.VALUE_VIEW_RUN_REPORT)
				.set(DataExtractTreatmentType.FORMAT_ID, formatId)
				.set(DataExtractTreatmentType.FILE_TYPE, fileType)
				.set(DataExtractTreatmentType.COLUMN_SEPARATOR_TYPE, columnSeparatorType)
				.set(DataExtractTreatmentType.FILE_NAME, fileName)
				.set(DataExtractTreatmentType.MAX_ROW, maxRows)
				.set(DataExtractTreatmentType.DELIVERY_TYPE_ID, deliveryTypeId)
				.set(DataExtractTreatmentType.DELIVERY_ID, deliveryId)
				.set(DataExtractTreatmentType.PARAMETERS, serializeParameters(promptsValuesByName))
				.set(DataExtractTreatmentType.LANGUAGE, locale.getLanguage())
				.getMo();
	}

	/**
	 * Wraps the map in a one-element Object array, and deserializeParameters takes element 0 back
	 * out. Both sides must keep this single-slot layout.
	 */
	private static String serializeParameters(final Map<String, Serializable> promptsValuesByName) {
		return AdditionalProcessParamTranslation.initialise().writeParams(new Object[] {promptsValuesByName});
	}

	public static Map<String, Serializable> deserializeParameters(ManagedObject treatmentMo) {
		Object[] objects = AdditionalProcessParamTranslation.initialise().readParams(treatmentMo.get(PARAMETERS));
		// Unchecked cast of element 0, the slot that serializeParameters fills with the prompt
		// map.
		return (Map<String, Serializable>) objects[0];
	}

	/**
	 * Holds the signature id 387, the only signature this type registers and the one all three
	 * factory methods stamp on their objects.
	 */
	static class Signatures {

		public static final int VALUE_VIEW_RUN_REPORT= 387;
	}

}
