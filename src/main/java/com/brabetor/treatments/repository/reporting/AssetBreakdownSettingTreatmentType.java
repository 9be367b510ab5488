/*
 * Defines the asset-breakdown treatment launched for one asset-breakdown setting at a calculation
 * date. The static block registers its functor, signature 2 with the setting and date parameters,
 * and an AssetBreakdownSettingCursorUpdater. That updater moves the cursors of every portfolio
 * linked to the setting. createTreatmentMo builds a treatment object for signature 2.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class AssetBreakdownSettingTreatmentType {

	/**
	 * Must precede INSTANCE and the fields, since static initializers run in textual order and
	 * each of them reads the builder.
	 */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("assetBreakdownSettingTreatment");
	
	public static final TreatmentType INSTANCE = builder.getTreatmentType();
	
	/**
	 * Links to AssetBreakdownSettingType. This field is both the functor's entity field and the
	 * field the cursor updater reads the setting id from.
	 */
	public static final LinkField SETITNG_ID = FieldFactory.init(builder, "settingId", "SETITNG_ID").asLink(AssetBreakdownSettingType.INSTANCE);
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
	
	static {
		
		// Uses the same launch right and treatment definition as the portfolio variant, with the
		// setting field as the only entity field.
		TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(SETITNG_ID, TechUnitRightType.LAUNCH_ASSET_BREAKDOWN, TreatmentDefinitionInstances.MO_ASSET_BREAKDOWN));
		
		// setting
		TreatmentsUtils.registerNewSignature(2, INSTANCE)
			.registerParam(SETITNG_ID, TreatmentParameterInstances.ASSET_BREAKDOWN_SETTING_MO)
			.registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO);

		
		TreatmentsUtils.registerCursorUpdater(INSTANCE, new AssetBreakdownSettingCursorUpdater(SETITNG_ID));
	}
	
	/**
	 * Signature id 2 must match the registerNewSignature call above; entityId is taken as a
	 * setting id.
	 */
	public static ManagedObject createTreatmentMo(int entityId, Date calculDate) {
		
		return ManagedObjectBuilder.init(INSTANCE)
						.set(INSTANCE.getSignatureIdField(), 2)
						.set(SETITNG_ID, entityId)
						.set(CALCUL_DATE, calculDate)
						.getMo();
	}
	
	
}
