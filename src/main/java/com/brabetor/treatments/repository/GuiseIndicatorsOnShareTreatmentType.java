/*
 * Declares the guise indicator treatment that targets a share setting group instead of a
 * portfolio. At class initialization it registers a functor keyed on the group link and signature
 * 14. createTreatmentMo builds treatment objects with that signature, a group id and a calculation
 * date. This class registers no category and no sequence pre-processor.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class GuiseIndicatorsOnShareTreatmentType {
	private static final String TREATMENT_NAME = "guiseOnShareTreatment";
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(TREATMENT_NAME);
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	/**
	 * Links to a setting group. The functor below uses this field as its key, and signature 14
	 * maps it to the setting group parameter.
	 */
	public static final LinkField SHARE_GROUP_ID = FieldFactory.init(builder, "shareGroupId", "SHARE_GROUP_ID").asLink(SettingGroupType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	
	static {
		// Uses the same LAUNCH_GUISE right and MO_GUISE_INDICATOR definition as the portfolio
		// guise treatment, so one right governs both variants.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(SHARE_GROUP_ID, TechUnitRightType.LAUNCH_GUISE, TreatmentDefinitionInstances.MO_GUISE_INDICATOR));
		TreatmentsUtils.registerNewSignature(14, INSTANCE)
		.registerParam(SHARE_GROUP_ID, TreatmentParameterInstances.SETTING_GROUP_MO)
		.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);
	}
	
	/**
	 * shareGroupMo is an int id of the setting group, not a managed object. The id 14 must match
	 * the signature registered above.
	 */
	public static ManagedObject createTreatmentMo(int shareGroupMo, Date calculDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), 14)
				.set(SHARE_GROUP_ID, shareGroupMo).set(CALCUL_DATE, calculDate)
				.getMo();
	}
}
