/*
 * Builds and registers a treatment that launches the dispersion check between benchmark portfolios
 * for one firm, composite or composite lot over a start and end date. Every field is created on
 * the shared builder, and the static block then registers the launch functor, three signatures,
 * the check phase, launchable entities, a pre-processor factory and the extra return-setting
 * parameter. These registrations run when the class loads. createTreatmentMo turns an entity type
 * and id into a ManagedObject whose signature id and filled fields match one of the registered
 * signatures.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

@Processes
public class GipsBenchmarkPortfoliosDispersionTreatmentType {

    /**
     * Static initializers run top to bottom, so builder must stay above INSTANCE and every
     * FieldFactory.init call that receives it; moving it lower would hand them a null builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsBenchmarkPtfDispersion");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    /**
     * Each signature fills exactly one of the composite, composite lot and firm links and leaves
     * the other two unset.
     */
    public static final LinkField GIPS_COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField GIPS_COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    /**
     * Unlike the three entity fields, this one is declared with asSoftLink, and it takes the value
     * -1 when the four-argument createTreatmentMo is used.
     */
    public static final LinkField RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING").asSoftLink(CompositeReturnSettingType.INSTANCE);


    static {
        // The functor finds the entity from the composite, composite lot or firm field, in that
        // order.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
                        TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS,
                        TechUnitRightType.LAUNCH_GIPS_CHECK
                )
        );
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS, 3);
        // Each of the three signatures pairs one entity field with the same trailing START_DATE,
        // END_DATE and RETURN_SETTING parameters, so only the entity field tells them apart.
        TreatmentsUtils.registerNewSignature(216, INSTANCE)
                .registerParam(GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

        // Firm-level variant; createTreatmentMo picks it when the entity type equals
        // TEntityTypeType.FIRM.
        TreatmentsUtils.registerNewSignature(217, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

        // Signature id 2170 keeps the composite-lot variant apart from 216 and 217.
        TreatmentsUtils.registerNewSignature(2170, INSTANCE)
                .registerParam(GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

        TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsBenchmarkPortfoliosDispersionTreatmentType.class, ControlPhase.GIPS_CHECK);
        // Entity types 58 (firm) and 60 (composite)
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);
        // 216 is handed to the factory together with the firm, composite and lot fields.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new FirmAndCompositePreProcessorFactory(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, 216, false));
        // RETURN_SETTING is passed on as an extra parameter when the check is launched.
        TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, RETURN_SETTING);
    }

    /**
     * Only delegates with -1, so the entity-type dispatch and the exception for unknown types
     * apply unchanged.
     */
    public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate, Date endDate) {
        // -1 is stored as the return setting when the caller gives none.
        return createTreatmentMo(entityType, entityId, beginDate, endDate, -1);
    }


    /**
     * Entity type picks the signature: 58 gives 217 on FIRM_ID, 73 gives 2170 on the lot field, 60
     * gives 216 on the composite field. Each field set must match the parameters registered for
     * that id.
     */
    public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate, Date endDate, int withCaptetalMarketSetting) {
        // 58: firm
        if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), Integer.valueOf(entityType))) {
            // Worked case: entityType 58 with entityId 12 gives signature 217, FIRM_ID 12 and both
            // composite links unset; the firm test runs first, so it wins if the constants ever
            // overlap.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 217)
                    .set(FIRM_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(RETURN_SETTING, withCaptetalMarketSetting)
                    .getMo();

        // 73: composite lot
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), Integer.valueOf(entityType))) {
            // Composite lot branch: the id is written to GIPS_COMPOSITE_LOT_ID under signature
            // 2170, whose registered parameters name that same field.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 2170)
                    .set(GIPS_COMPOSITE_LOT_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(RETURN_SETTING, withCaptetalMarketSetting)
                    .getMo();
        // 60: composite
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), Integer.valueOf(entityType))) {
            // Composite branch: signature 216 is also the id handed to
            // FirmAndCompositePreProcessorFactory in the static block, so changing it here means
            // changing it there as well.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 216)
                    .set(GIPS_COMPOSITE_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(RETURN_SETTING, withCaptetalMarketSetting)
                    .getMo();
        }
        // Any other entity type, e.g. 59, ends here, and the message names the object type.
        throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityType) + " in createTreatmentMo() method.");
    }
}
