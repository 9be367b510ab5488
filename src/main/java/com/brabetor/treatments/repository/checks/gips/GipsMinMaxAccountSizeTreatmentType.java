/*
 * Defines the GIPS minimum/maximum account size check as a treatment type. Static fields create
 * the type and its link and date fields on one shared builder. The static block then registers the
 * functor, the category, three parameter signatures, the GIPS check phase, the launchable entities
 * and the sequence pre-processor. Registration runs during static initialisation, which happens
 * the first time the class is initialised. The fields are declared above the static block, so they
 * are already set when it registers them. createTreatmentMo turns an entity type, an entity id and
 * a date range into a treatment object whose signature id matches the kind of entity.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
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
 * GIPS check treatment on minimum / maximum account size.
 */
@Processes
public class GipsMinMaxAccountSizeTreatmentType {

    /**
     * Shared builder that every field below attaches to; it must be declared first because the
     * following static initialisers pass it to FieldFactory.init.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsMinMaxAccountSize");
    /**
     * Public handle passed to every registration in the static block and used as the template for
     * ManagedObjectBuilder in createTreatmentMo.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * Each link pairs a property name with an upper-case name and the metamodel type it points to;
     * the composite, composite lot and firm links each back one of the signatures below.
     */
    public static final LinkField GIPS_COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField GIPS_COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor receives the firm, composite and composite lot links in that order, together
        // with the min/max account size definition and the GIPS launch right.
        TreatmentsUtils.registerFunctor(INSTANCE,  new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, TreatmentDefinitionInstances.MO_CHECK_MIN_MAX_ACCOUNT_SIZE, TechUnitRightType.LAUNCH_GIPS_CHECK));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MIN_MAX_ACCOUNT_SIZE, 3);

        // signatures: 227 = composite, 228 = firm, 2280 = composite lot
        TreatmentsUtils.registerNewSignature(227, INSTANCE).registerParam((Field) GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(228, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(2280, INSTANCE).registerParam((Field) GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Registers the class itself as a composite check in the GIPS_CHECK control phase.
        TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsMinMaxAccountSizeTreatmentType.class, ControlPhase.GIPS_CHECK);

        // entity types: 58 = firm, 60 = composite
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);

        // The pre-processor gets the same three links as the functor, plus the composite signature
        // 227.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, 227, false));
    }


    /**
     * The entity type picks both the signature id and the link field that receives entityId, while
     * the dates always go to START_DATE and END_DATE. For example, entityTypeId equal to
     * TEntityTypeType.COMPOSITE with entityId 15 fails the firm and composite-group tests and
     * yields signature 227 with compositeId 15.
     */
    public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 228)
                    .set(FIRM_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            // A composite group is stored on the composite lot link under signature 2280, the lot
            // signature registered in the static block.
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 2280)
                    .set(GIPS_COMPOSITE_LOT_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate).getMo();
        }  else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 227)
                    .set(GIPS_COMPOSITE_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate).getMo();
        }
        // Any other entity type, currency included, ends here with an exception instead of a null
        // return.
        throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
    }

}
