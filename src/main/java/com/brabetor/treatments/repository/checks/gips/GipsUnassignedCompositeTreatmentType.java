/*
 * Declares the GIPS unassigned composite check as a treatment type with firm, composite and
 * composite lot links and a date range, but no return setting. The static block registers a
 * GipsCheckTreatmentFunctor and three signatures: 200 for a composite, 211 for a firm and 2110 for
 * a composite lot. It also registers a firm-and-composite pre-processor keyed on signature 200.
 * createTreatmentMo takes no entity type code; a boolean picks either the composite lot signature
 * or the composite signature.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

/**
 * TreatmentType for unassigned composite.
 */
@Processes
public class GipsUnassignedCompositeTreatmentType {
    /**
     * Declared before the fields so FieldFactory.init receives it already set; its name keys this
     * treatment type.
     */
    private static final TreatmentTypeBuilder builder   = new TreatmentTypeBuilder("GipsUnassignedComposite");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * The link field names match those of the dispersion check, but they are built on this class's
     * own builder and are separate field objects.
     */
    public static final LinkField        GIPS_COMPOSITE_ID            = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
            .asLink(GipsCompositeType.INSTANCE);
    public static final LinkField        GIPS_COMPOSITE_LOT_ID        = FieldFactory.init(builder, "compositeLotId", "GIPS_COMPOSITE_LOT_ID")
            .asLink(CompositeLotType.INSTANCE);
    public static final LinkField        FIRM_ID                      = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    /**
     * Both dates appear in all three signatures and are set by both branches of createTreatmentMo.
     */
    public static final DateField        START_DATE                   = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField        END_DATE                     = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // Same functor class and argument order as the dispersion check, with this check's
        // treatment definition in place of the dispersion one.
        TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
                TreatmentDefinitionInstances.MO_CHECK_UNASSIGNED_COMPOSITE, TechUnitRightType.LAUNCH_GIPS_CHECK));
        // Category 3 is shared with the other two checks in this package.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_UNASSIGNED_COMPOSITE, 3);

     // Composite allowed entity type
        TreatmentsUtils.registerNewSignature(200, INSTANCE)
            .registerParam(GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
            .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
            .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Firm allowed entity type
        TreatmentsUtils.registerNewSignature(211, INSTANCE)
        .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Composite Lot allowed entity type
        TreatmentsUtils.registerNewSignature(2110, INSTANCE)
                .registerParam(GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Same factory as the dispersion check, but keyed on this class's composite signature 200
        // and with true in place of false. Changing the composite signature id means updating it
        // here, in registerNewSignature(200) and in the else branch of createTreatmentMo.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, GIPS_COMPOSITE_ID,
                GIPS_COMPOSITE_LOT_ID, 200, true));
    }

    /**
     * Defaults to the composite signature by passing isLot as false.
     */
    public static ManagedObject createTreatmentMo(final int entityId, final Date beginDate, final Date endDate) {
        return createTreatmentMo(entityId, beginDate, endDate, false);
    }
    /**
     * The caller has to say whether entityId is a composite lot, because nothing here checks which
     * kind of entity the id belongs to.
     */
    public static ManagedObject createTreatmentMo(final int entityId, final Date beginDate, final Date endDate, boolean isLot) {
        // The null start is always overwritten, since both branches assign result.
        ManagedObject result = null;
        // When isLot is true the id is stored as a composite lot with signature 2110.
        if (isLot) {
            // treated on the composite lot signature
            result = ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 2110)
                    .set(GIPS_COMPOSITE_LOT_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        } else {
            // With isLot false, the id is stored in GIPS_COMPOSITE_ID under signature 200. For
            // example, createTreatmentMo(42, begin, end) yields signature 200 with
            // GIPS_COMPOSITE_ID 42 and no lot or firm link. This method builds only the 200 and
            // 2110 signatures, never 211.
            result = ManagedObjectBuilder.init(INSTANCE)
                    .set(INSTANCE.getSignatureIdField(), 200)
                    .set(GIPS_COMPOSITE_ID, entityId)
                    .set(START_DATE, beginDate)
                    .set(END_DATE, endDate)
                    .getMo();
        }

        // Always non-null, because each branch assigns it.
        return result;
    }
}
