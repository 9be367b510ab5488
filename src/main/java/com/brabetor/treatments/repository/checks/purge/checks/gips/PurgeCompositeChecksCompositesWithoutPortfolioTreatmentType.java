/*
 * Defines the purge treatment type for the check on composites without a portfolio, and registers
 * it with the treatment framework when the class loads. The static initialiser builds the link and
 * date fields and registers a GIPS check functor. It then registers three signatures, each pairing
 * one scope link (composite, composite lot or firm) with the start and end dates, and finally a
 * sequence pre-processor. createTreatmentMo turns an entity type and id into a treatment object
 * whose signature id matches the one scope field it fills, so callers choose a scope by entity
 * type rather than by signature number.
 */
package com.brabetor.treatments.repository.checks.purge.checks.gips;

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
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.gips.GipsCheckTreatmentFunctor;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

/**
 * functional checks
 * Purge treatment for checking all composites have a portfolio.
 *
*/
@Processes
public class PurgeCompositeChecksCompositesWithoutPortfolioTreatmentType{

    /**
     * The builder has to be the first static field: static initialisers run in textual order, and
     * INSTANCE and every field below read it, so moving it lower would leave them seeing null.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeCompositeChecksCompositesWithoutPortfolio");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    
    /**
     * Only one of these three scope links is filled in any object from createTreatmentMo; which
     * one depends on the entity type and always matches the signature id set alongside it.
     */
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField FIRM_ID  = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    static {
        // This block must follow the field declarations because it passes those fields as
        // arguments. The functor receives all three scope links together with this check's
        // definition and the LAUNCH_PURGE_CHECKS_RESULTS right.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 
                TreatmentDefinitionInstances.MO_PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS));

        // Signature ids 445 (composite), 446 (composite lot) and 447 (firm) are repeated as
        // literals in createTreatmentMo. Changing one here without changing it there would produce
        // objects whose signature names a different scope field from the one filled.
        TreatmentsUtils.registerNewSignature(445, INSTANCE)
        .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(446, INSTANCE)
        .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(447, INSTANCE)
        .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The pre-processor factory is given all three links, the composite signature id 445 and a
        // false flag.
        TreatmentsUtils.registerSequencePreProcessor(
                INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 445, false));

    }

    /**
     * Arguments come type first, then id, which is the reverse of the min/max account size
     * variant. For example, COMPOSITE_GROUP with entityId 12 yields signature 446 with
     * COMPOSITE_LOT_ID 12 and both dates set.
     */
    public static ManagedObject createTreatmentMo(final int entityTypeId, final int entityId, final Date beginDate, final Date endDate) {
        // entity types: 58 firm, 73 composite lot, 60 composite
        if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), Integer.valueOf(entityTypeId))) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 447).set(FIRM_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();            
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), Integer.valueOf(entityTypeId))) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 446).set(COMPOSITE_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), Integer.valueOf(entityTypeId))) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 445).set(COMPOSITE_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();			
        } else {
            // Any entity type other than these three ends here with an InvalidCodeException naming
            // the looked-up object type, so no object is returned for an unsupported scope.
            throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
        }
    }
}
