/*
 * Declares the GIPS spread-of-return dispersion check as a treatment type that can target a firm,
 * a composite or a composite lot over a date range together with a composite return setting. The
 * static block runs after the field initializers. It registers a GipsCheckTreatmentFunctor over
 * the three entity links, three signatures that each add RETURN_SETTING to one entity link and the
 * dates, and a firm-and-composite pre-processor. The two createTreatmentMo overloads build a
 * managed object for one of those signatures, and the shorter one forwards -1 as the return
 * setting id.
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

/**
 * TreatmentType for the gips spread of return dispersion treatment.
 */
@Processes
public class GipsSpreadOfReturnDispersionTreatmentType {
    /**
     * Declared first so the field initializers below receive a built instance; its name keys this
     * treatment type.
     */
    private static final TreatmentTypeBuilder builder   = new TreatmentTypeBuilder("GipsSpreadOfReturnDispersion");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField        GIPS_COMPOSITE_ID            = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
            .asLink(GipsCompositeType.INSTANCE);

    /**
     * The upper-case name here is GIPS_COMPOSITE_LOT_ID, while the portfolio check in this package
     * uses COMPOSITE_LOT_ID for its composite lot field. Each treatment type builds its own fields
     * through its own builder.
     */
    public static final LinkField        GIPS_COMPOSITE_LOT_ID        = FieldFactory.init(builder, "compositeLotId", "GIPS_COMPOSITE_LOT_ID")
            .asLink(CompositeLotType.INSTANCE);
    public static final LinkField        FIRM_ID                      = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField        START_DATE                   = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField        END_DATE                     = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    /**
     * This is the only field made with asSoftLink rather than asLink. It is also the one parameter
     * that every signature in this class adds beyond the entity link and the dates.
     */
    public static final LinkField        RETURN_SETTING               = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING").asSoftLink(CompositeReturnSettingType.INSTANCE);


    static {
        // The functor gets the firm, composite and composite lot links, then the treatment
        // definition, then the launch right, in that order. It does not take the dates or
        // RETURN_SETTING.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
                TreatmentDefinitionInstances.MO_CHECK_DISPERSION_SPREAD_OF_RETURN, TechUnitRightType.LAUNCH_GIPS_CHECK));
        // Category 3 is the same value the other two checks in this package register for their
        // definitions.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_SPREAD_OF_RETURN, 3);

        // Composite allowed entity type
        TreatmentsUtils.registerNewSignature(223, INSTANCE)
            .registerParam(GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
            .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
            .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
            .registerParam(RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

        // Firm allowed entity type
        TreatmentsUtils.registerNewSignature(224, INSTANCE)
        .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);


        // Composite Lot allowed entity type
        TreatmentsUtils.registerNewSignature(2240, INSTANCE)
                .registerParam(GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam(RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

        // Registered as a composite-level check for the GIPS_CHECK phase, with the class passed
        // alongside the treatment type.
        TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsSpreadOfReturnDispersionTreatmentType.class, ControlPhase.GIPS_CHECK);
        // Only 58 and 60 are passed here, where the portfolio check adds a third argument of 1.
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);

        // The pre-processor gets the three entity links and 223, the composite signature id. That
        // id has to stay in step with registerNewSignature(223) and with the COMPOSITE branch of
        // createTreatmentMo. The false flag is forwarded as is; the unassigned-composite check
        // passes true to the same factory.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, 
                GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, 223, false));

        // RETURN_SETTING is registered again here as an additional check parameter, on top of its
        // place in each of the three signatures.
        TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, RETURN_SETTING);
    }

    /**
     * Create the a managed object of type {@link GipsSpreadOfReturnDispersionTreatmentType#INSTANCE}.
     * You can choose the entity to check and the period.
     * 
     * @param entityTypeId type of the entity to be treat
     * @param entityId to be treat
     * @param beginDate for the check
     * @param endDate for check
     * @return the treatment managed object
     */    
    public static ManagedObject createTreatmentMo(final int entityTypeId, final int entityId, final Date beginDate, final Date endDate) {
        // Lets callers that have no return setting id reuse the full overload. -1 is stored in
        // RETURN_SETTING exactly as any other id would be.
        return createTreatmentMo(entityTypeId, entityId, beginDate, endDate, -1);
    }

    /**
     * Create the a managed object of type {@link GipsSpreadOfReturnDispersionTreatmentType#INSTANCE}.
     * You can choose the entity to check and the period.
     * 
     * @param entityTypeId type of the entity to be treat
     * @param entityId to be treat
     * @param beginDate for the check
     * @param endDate for check
     * @param returnSettingId return setting
     * @return the treatment managed object
     */    
    public static ManagedObject createTreatmentMo(final int entityTypeId, final int entityId, final Date beginDate, final Date endDate, final int returnSettingId) {
        // The entity type code picks the signature and the link: FIRM gives 224 with FIRM_ID,
        // COMPOSITE_GROUP gives 2240 with GIPS_COMPOSITE_LOT_ID, and COMPOSITE gives 223 with
        // GIPS_COMPOSITE_ID. Each of these matches a registerNewSignature call, and every branch
        // also sets both dates and the return setting.
        ManagedObject result;
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            // GIPS firm
            result = ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 224)
                    .set(FIRM_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(RETURN_SETTING, returnSettingId)
                    .getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            // GIPS composite lot
            result = ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 2240)
                    .set(GIPS_COMPOSITE_LOT_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(RETURN_SETTING, returnSettingId)
                    .getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            // GIPS composite
            result = ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 223)
                    .set(GIPS_COMPOSITE_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .set(RETURN_SETTING, returnSettingId)
                    .getMo();
        } else {
            // Codes with no branch above, including the portfolio and portfolio group codes that
            // the portfolio check accepts, throw here instead of returning an object.
            throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
        }

        // Each branch that returns normally assigns result exactly once, so it is non-null here.
        return result;
    }
}
