/*
 * Defines the treatment type that runs another, user-chosen treatment definition with a serialised
 * list of extra values. When the class is initialised, it registers the type's functor, category,
 * signature 59 and parameter translation. createTreatmentMo copies the target definition's id and
 * BY_PASS flag into the new MO. The functor later uses that id for a security-group access check
 * and the flag to choose the exclusion policy.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupAccess;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupCache;
import com.brabetor.treatments.ExclusionStatus;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.TreatmentMutualExclusionPolicy;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.exclusion.MutualExclusionManager;
import com.brabetor.treatments.repository.utils.AdditionalProcessParamTranslation;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Locale;

@Processes
public class AdditionalTreatmentsTreatmentType {
	
	private final static TreatmentTypeBuilder builder = new TreatmentTypeBuilder("additionalTreatments");
	
	public final static TreatmentType INSTANCE =  builder.getTreatmentType();
	
	/**
	 * Links to the treatment definition to run; that definition is also the object whose security
	 * group getAccess checks.
	 */
	public static final LinkField TREATMENT_ID =
			FieldFactory.init(builder, "treatmentId", "TREATMENT_ID")
			.asLink(TreatmentDefinitionType.INSTANCE);
	
	/**
	 * Holds the values serialised by AdditionalProcessParamTranslation, the same translator
	 * registered for this field below.
	 */
	public static final StringField PARAMETERS =
			FieldFactory.init(builder, "parameters", "PARAMETERS").asText();

	/**
	 * Copied from the target definition at creation time. TRUE switches the exclusion policy to
	 * NO_EXCLUSION, while false or null keep BY_ENTITY.
	 */
	public static final BooleanField BY_PASS =
			FieldFactory.init(builder, "byPass", "BY_PASS").asBoolean();
	
	public static final BooleanField IS_CHECK =
			FieldFactory.init(builder, "isCheck", "IS_CHECK").asBoolean();
	
	static {
		TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_RUN_ADDITIONNAL_PROCESS, 4);
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(TREATMENT_ID, TechUnitRightType.ADDITIONAL_PROCESS, TreatmentDefinitionInstances.MO_RUN_ADDITIONNAL_PROCESS) {
			
			@Override
			public Access getAccess(ManagedObject treatmentMo, ProfileManager profileManager, Locale locale, int userId, Db db, SecurityGroupCache securityGroupCache) {
				
				Integer treatmentId = treatmentMo.get(TREATMENT_ID);
				// Access is granted only if both the default functor access and the security-group
				// access for the linked definition grant it, as combined by AccessFactory.and.
				return AccessFactory.init(profileManager, locale)
						.and(super.getAccess(treatmentMo,profileManager, locale, userId, db, securityGroupCache), 
								new SecurityGroupAccess(userId, db, treatmentId, TreatmentDefinitionType.INSTANCE, securityGroupCache));
			}
			
			@Override
			public TreatmentMutualExclusionPolicy getMutualExclusionPolicy(ManagedObject currentTreatmentMo,
					Db db) {
				// The returned policy makes its choice on each check. It reads BY_PASS from the MO
				// passed to getMutualExclusionPolicy, not from the treatmentMo argument of check.
				return new TreatmentMutualExclusionPolicy()  {

					@Override
					public ExclusionStatus check(ManagedObject execMo,
							TreatmentFunctor functor, Db db,
							ManagedObject treatmentMo) {
						TreatmentMutualExclusionPolicy policy;
						// Boolean.TRUE.equals treats a null BY_PASS as false, so an unset flag
						// falls back to BY_ENTITY.
						if (Boolean.TRUE.equals(currentTreatmentMo.get(BY_PASS))) {
							policy = MutualExclusionManager.NO_EXCLUSION;
						} else {
							policy = MutualExclusionManager.BY_ENTITY;
						}
						return policy.check(execMo, functor, db, treatmentMo);
					}

					@Override
					public String getDescription() {
						return "If BY_PASS is activated: " + MutualExclusionManager.NO_EXCLUSION.getDescription() + " / Else: " + MutualExclusionManager.BY_ENTITY.getDescription();
					}
					
				};
			}
			
			@Override
			public boolean shouldOptimizeSequence() {
				return true;
			}
		});
		
		// Signature 59 maps TREATMENT_ID and PARAMETERS to their treatment parameters. BY_PASS and
		// IS_CHECK are set on MOs but are not registered as parameters here.
		TreatmentsUtils.registerNewSignature(59, INSTANCE)
		.registerParam(TREATMENT_ID, TreatmentParameterInstances.ADDITIONNAL_PROCESS_MO)
		.registerParam(PARAMETERS, TreatmentParameterInstances.ADDITIONAL_VALUES_MO);
		
		TreatmentsUtils.registerParamTranslation(PARAMETERS, new AdditionalProcessParamTranslation());
	}
	
	/**
	 * Builds a normal run rather than a check run.
	 */
	public static ManagedObject createTreatmentMo(ManagedObject treatmentDefMo, Object[] values) {
		return createTreatmentMo(treatmentDefMo, values, false);
	}
	
	/**
	 * treatmentDefMo must be a TreatmentDefinitionType MO whose ID and BY_PASS are read here. The
	 * signature id 59 must match the one registered above.
	 */
	public static ManagedObject createTreatmentMo(ManagedObject treatmentDefMo, Object[] values, boolean isCheck) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 59)
				.set(TREATMENT_ID, treatmentDefMo.get(TreatmentDefinitionType.ID))
				.set(BY_PASS, treatmentDefMo.get(TreatmentDefinitionType.BY_PASS))
				.set(IS_CHECK, isCheck)
				.set(PARAMETERS, AdditionalProcessParamTranslation.initialise().writeParams(values))
				.getMo();
	}
}
