/*
 * Defines the purge treatment type that checks for missing composite benchmark valuations, and
 * registers it with the treatment framework when the class loads. The fields give three
 * alternative scope links plus start and end dates. The static block registers a GIPS check
 * functor, three signatures that each take one scope link with both dates, and a sequence
 * pre-processor. createTreatmentMo chooses the signature matching the given entity type and fills
 * that scope's link and the dates.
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
 * Purge treatment for checking if there are missing composite benchmark valuations.
 *
*/
@Processes
public class PurgeCompositeChecksMissingCompositeBenchmarkValuationsTreatmentType{

    /**
     * Must stay the first static field, because INSTANCE and every field below are initialised in
     * textual order from it.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeCompositeChecksMissingCompositeBenchmarkValuations");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField FIRM_ID  = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    static {
        // Unlike the other purge checks in this package, this functor is given the
        // LAUNCH_GIPS_CHECK right, along with all three scope links and the
        // missing-benchmark-valuations definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(
                FIRM_ID,
                COMPOSITE_ID,
                COMPOSITE_LOT_ID,
                TreatmentDefinitionInstances.MO_PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS,
                TechUnitRightType.LAUNCH_GIPS_CHECK));
        
        // The numbering differs from the sibling types: 434 is composite, 435 is firm and 436 is
        // composite lot. createTreatmentMo repeats these literals, so edits must be made in both
        // places.
        TreatmentsUtils.registerNewSignature(434, INSTANCE)
        .registerParam(COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(435, INSTANCE)
        .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(436, INSTANCE)
        .registerParam(COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The pre-processor factory is given the composite signature id 434, the three links and a
        // false flag.
        TreatmentsUtils.registerSequencePreProcessor(
                INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 434, false));

    }
    
    /**
     * Takes type first, then id. Example: FIRM with entityId 3 yields signature 435 with FIRM_ID 3
     * and both dates, leaving the composite and lot links unset.
     */
    public static ManagedObject createTreatmentMo(final int entityTypeId, final int entityId, final Date beginDate, final Date endDate) {
        // entity types: 58 firm, 73 composite lot, 60 composite
        if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), Integer.valueOf(entityTypeId))) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 435).set(FIRM_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();            
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), Integer.valueOf(entityTypeId))) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 436).set(COMPOSITE_LOT_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();
        } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), Integer.valueOf(entityTypeId))) {
            return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 434).set(COMPOSITE_ID, entityId).set(START_DATE, beginDate).set(END_DATE, endDate).getMo();            
        } else {
            // Any type other than firm, composite lot or composite throws an InvalidCodeException
            // naming the looked-up object type, so callers get no object for other scopes.
            throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
        }
    }
}
