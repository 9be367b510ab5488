/*
 * Defines a purge treatment for GIPS composite checks over a date range, targeted at a composite,
 * a composite lot or a firm. The static block runs after the fields, so every field it passes is
 * already built. It registers a GIPS check functor, one signature per target type (each pairs one
 * link with the two dates) and a sequence pre-processor that receives the same three links.
 * createTreatmentMo is the entry point that picks the signature from an entity type and fills only
 * the matching link.
 */
package com.brabetor.treatments.repository.checks.purge.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.gips.GipsCheckTreatmentFunctor;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.END_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.FIRM_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.GIPS_COMPOSITE_MO;
import static com.brabetor.metamodel.tech.TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS;
import static com.brabetor.metamodel.typology.TEntityTypeType.getObjectTypeFromEntityType;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;

@Processes
public class PurgeCompositeChecksWithoutBenchmarkAssignedTreatmentType {

    /**
     * Must stay above INSTANCE and every field, because they all read it while the class
     * initialises.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeCompositeChecksWithoutBenchmarkAssignedTreatmentType");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

    public static final LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);

    public static final LinkField COMPOSITE_LOT_ID = init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);

    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

    /**
     * Depends on the fields above already being set, since Java runs static initialisers in
     * textual order.
     */
    static
    {
        // Receives all three link fields because each signature below fills only one of them,
        // leaving the other two unset.
        registerFunctor(INSTANCE,
                new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
                        MO_PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS,
                        LAUNCH_PURGE_CHECKS_RESULTS));

        // Signature 411 takes a composite plus the begin and end dates.
        registerNewSignature(411, INSTANCE).registerParam(COMPOSITE_ID, GIPS_COMPOSITE_MO)
                .registerParam(BEGIN_DATE, BEGIN_DATE_MO).registerParam(END_DATE, END_DATE_MO);
        // Signature 412 takes a composite lot plus the same dates.
        registerNewSignature(412, INSTANCE).registerParam(COMPOSITE_LOT_ID, GIPS_COMPOSITE_LOT_MO)
                .registerParam(BEGIN_DATE, BEGIN_DATE_MO).registerParam(END_DATE, END_DATE_MO);
        // Signature 413 takes a firm plus the same dates.
        registerNewSignature(413, INSTANCE).registerParam(FIRM_ID, FIRM_MO)
                .registerParam(BEGIN_DATE, BEGIN_DATE_MO).registerParam(END_DATE, END_DATE_MO);

        // Receives the same three links and 411, the composite signature registered above.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 411, false));
    }

    // The entity type id selects the signature: composite (411), composite lot (412) or firm (413)
    public static ManagedObject createTreatmentMo(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate){
        // Example: an entityTypeId equal to TEntityTypeType.COMPOSITE gives a treatment on
        // signature 411 with COMPOSITE_ID set to entityId, while COMPOSITE_LOT_ID and FIRM_ID stay
        // unset.
        if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE),entityTypeId)){
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 411)
                    .set(COMPOSITE_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP),entityTypeId)){
            // A COMPOSITE_GROUP entity is stored in the composite-lot link, so the type name and
            // the field name differ here.
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 412)
                    .set(COMPOSITE_LOT_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM),entityTypeId)){
            // Firm targets use signature 413, with only FIRM_ID and the dates set.
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 413)
                    .set(FIRM_ID, entityId)
                    .set(BEGIN_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }
        else{
            // Any other entity type is rejected, and the message names the object type mapped from
            // entityTypeId.
            throw new InvalidCodeException("Unhandled entity type : " + getObjectTypeFromEntityType(entityTypeId.intValue()) + " in createTreatmentMo() method.");
        }
    }

}
