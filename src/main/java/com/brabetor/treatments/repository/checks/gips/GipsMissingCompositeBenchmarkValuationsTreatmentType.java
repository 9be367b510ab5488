/*
 * Declares the GIPS check for missing composite benchmark valuations as a treatment type. It is
 * built like the account size check but adds a mandatory benchmark reference link. Static fields
 * create the type and its fields on one builder. The static block registers the functor, the
 * category, three signatures that each carry the reference, the GIPS check phase, the launchable
 * entities, the pre-processor, and the reference as an additional check parameter. Two
 * createTreatmentMo overloads map an entity type to a signature and a link field; the shorter
 * overload falls back to the reference default.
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
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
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
 * GIPS check treatment on missing composite benchmark valuations.
 */
@Processes
public class GipsMissingCompositeBenchmarkValuationsTreatmentType {

    /**
     * Must be initialised before the fields below, because each of them attaches to it through
     * FieldFactory.init.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsMissingCompositeBenchmarkValuations");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
    /**
     * This lot link uses the upper-case name COMPOSITE_LOT_ID, whereas the account size check
     * names its lot field GIPS_COMPOSITE_LOT_ID.
     */
    public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    /**
     * Null is disallowed and the default is -10; the four-argument createTreatmentMo passes the
     * same -10, so objects built with or without an explicit reference start from one value.
     */
    public static final LinkField REFERENCE_ID = FieldFactory.init(builder, "referenceId", "REFERENCE_ID")
            .setNullAllowed(false).setDefaultValue(-10).asLink(TConfigReferenceTypeType.INSTANCE);

    static {
        // Same functor class and argument order as the account size check: firm, composite,
        // composite lot, then this check's definition and the GIPS launch right.
        TreatmentsUtils.registerFunctor(INSTANCE,  new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, TreatmentDefinitionInstances.MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, TechUnitRightType.LAUNCH_GIPS_CHECK));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, 3);

        // signatures: 419 = composite, 420 = firm, 421 = composite lot
        TreatmentsUtils.registerNewSignature(419, INSTANCE).registerParam((Field) COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam((Field) REFERENCE_ID, TreatmentParameterInstances.BENCHMARK_REFERENCE_MO);

        // Every signature lists REFERENCE_ID after the date range, so each entity kind carries the
        // benchmark reference into the treatment.
        TreatmentsUtils.registerNewSignature(420, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam((Field) REFERENCE_ID, TreatmentParameterInstances.BENCHMARK_REFERENCE_MO);

        TreatmentsUtils.registerNewSignature(421, INSTANCE).registerParam((Field) COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
                .registerParam((Field) REFERENCE_ID, TreatmentParameterInstances.BENCHMARK_REFERENCE_MO);

        TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsMissingCompositeBenchmarkValuationsTreatmentType.class, ControlPhase.GIPS_CHECK);

        // entity types: 58 = firm, 60 = composite
        TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);

        // Seeded with the composite signature 419 and the same three links as the functor.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID, 419, false));

        // Registers REFERENCE_ID as an extra check parameter on top of its role in the three
        // signatures; neither of the other two checks here does this.
        TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, (Field) REFERENCE_ID);
    }


    /**
     * Convenience overload that delegates with referenceId -10, the same value as the REFERENCE_ID
     * default.
     */
    public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate) {
        return createTreatmentMo(entityTypeId, entityId, beginDate, endDate, -10);
    }

    /**
     * Uses the same branch order as the account size check, with signatures 420, 421 and 419 for
     * firm, composite group and composite, and writes referenceId to REFERENCE_ID in every branch.
     * For example, firm entity 7 with referenceId 3 gives signature 420, firmId 7 and referenceId
     * 3, while the four-argument overload would store -10 instead.
     */
    public static ManagedObject createTreatmentMo(int entityTypeId, int entityId, Date beginDate, Date endDate, int referenceId) {
        if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 420)
                    .set(FIRM_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate)
                    .set(REFERENCE_ID, referenceId).getMo();
        } else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE_GROUP, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 421)
                    .set(COMPOSITE_LOT_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate)
                    .set(REFERENCE_ID, referenceId).getMo();
        }  else if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
            return ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 419)
                    .set(COMPOSITE_ID, entityId)
                    .set((Field) START_DATE, beginDate)
                    .set((Field) END_DATE, endDate)
                    .set(REFERENCE_ID, referenceId).getMo();
        }
        // Entity types other than firm, composite group and composite throw here instead of
        // returning null.
        throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityTypeId) + " in createTreatmentMo() method.");
    }

}
