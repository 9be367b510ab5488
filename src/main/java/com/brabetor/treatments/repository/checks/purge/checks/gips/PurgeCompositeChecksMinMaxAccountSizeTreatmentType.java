/*
 * Defines the purge treatment type that checks minimum and maximum account size over a period, and
 * registers it when the class loads. Static fields describe the three scope links and the begin
 * and end dates. The static block then registers the functor, one signature per scope and a
 * sequence pre-processor. createTreatmentMo maps an entity type and id onto the matching signature
 * and fills only that scope's link plus both dates.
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
 * Purge treatment for checking Min/Max account size during the period.
 *
*/
@Processes
public class PurgeCompositeChecksMinMaxAccountSizeTreatmentType{

    /**
     * Declared first so that INSTANCE and the fields, which are initialised in textual order, see
     * a built builder rather than null.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeCompositeChecksMinMaxAccountSizeTreatmentType");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    
    public static final LinkField FIRM_ID  = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final LinkField COMPOSITE_ID  = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    static {
        // The functor receives every scope link, the min/max account size results definition and
        // the LAUNCH_PURGE_CHECKS_RESULTS right; it needs the fields above, so this block must
        // come after them.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(
                FIRM_ID,
                COMPOSITE_ID,
                COMPOSITE_LOT_ID,
                TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS,
                TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS));
        
        // Here 408 is the composite signature, 409 the composite lot and 410 the firm.
        // createTreatmentMo hard-codes the same numbers, so the two places must change together.
        TreatmentsUtils.registerNewSignature(408, INSTANCE)
        .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(409, INSTANCE)
        .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(410, INSTANCE)
        .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The pre-processor factory is given the composite signature id 408 and a false flag along
        // with the three links.
        TreatmentsUtils.registerSequencePreProcessor(
                INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 408, false));
    }
    
    /**
     * Unlike the sibling types, this method takes boxed Integers with the id first and the type
     * second, so swapping arguments at a call site would not be caught by the compiler. Example:
     * entityId 7 with type COMPOSITE gives signature 408, COMPOSITE_ID 7, and the begin and end
     * dates.
     */
    public static ManagedObject createTreatmentMo(final Integer entityId, final Integer entityTypeId,
            final Date beginDate, final Date endDate){
        // entity types: 60 composite, 73 composite lot, 58 firm
        if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), entityTypeId)) {
            // The composite test comes first here, but since each branch compares against a
            // different type, the order does not change which branch is chosen.
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 408).set(COMPOSITE_ID, entityId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 409).set(COMPOSITE_LOT_ID, entityId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 410).set(FIRM_ID, entityId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else {
            // Reached for any unhandled type. Should a null entityTypeId arrive here, intValue()
            // would throw a NullPointerException before the InvalidCodeException is built.
            throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId.intValue()) + " in createTreatmentMo() method.");
        }
    }
}
