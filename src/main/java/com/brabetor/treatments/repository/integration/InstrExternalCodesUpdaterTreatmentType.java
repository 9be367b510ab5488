/*
 * Defines a treatment type that works on one instrument plus a boolean flag, and registers it when
 * the class loads. INSTRUMENT_ID links to InstrumentType, and USE_RECOPY_DATE is a boolean
 * defaulting to true. The static block registers a functor built on INSTRUMENT_ID under the
 * INFO_CENTRE right, files the definition under category 2, and registers signature 381.
 * createTreatmentMo writes the same 381 along with both fields, so that literal appears in two
 * places that must agree.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

@Processes
public class InstrExternalCodesUpdaterTreatmentType {

    private static final TreatmentTypeBuilder builder =
            new TreatmentTypeBuilder("InstrExternalCodesUpdaterTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    public static final LinkField INSTRUMENT_ID =
            FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").asLink(InstrumentType.INSTANCE);
    /**
     * The default of true only matters for objects built some other way, because createTreatmentMo
     * always sets this flag explicitly.
     */
    public static final BooleanField USE_RECOPY_DATE =
            FieldFactory.init(builder, "useRecopyDate", "USE_RECOPY_DATE")
                    .setDefaultValue(true)
                    .asBoolean();

    /**
     * Both fields are always filled from the arguments; nothing here checks that instrumentId
     * refers to an existing instrument.
     */
    public static ManagedObject createTreatmentMo(int instrumentId, boolean useRecopyDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 381)
                .set(INSTRUMENT_ID, instrumentId)
                .set(USE_RECOPY_DATE, useRecopyDate)
                .getMo();
    }

    static {

        DefaultTreatmentFunctor functor = new DefaultTreatmentFunctor(INSTRUMENT_ID, TechUnitRightType.INFO_CENTRE, TreatmentDefinitionInstances.MO_INSTR_EXTERNAL_CODES_UPDATER);
        TreatmentsUtils.registerFunctor(INSTANCE, functor);

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_INSTR_EXTERNAL_CODES_UPDATER, 2);

        // Signature 381 binds only INSTRUMENT_ID to a treatment parameter; USE_RECOPY_DATE gets no
        // parameter binding, so it travels only inside the treatment object.
        TreatmentsUtils.registerNewSignature(381, INSTANCE)
                .registerParam(INSTRUMENT_ID, TreatmentParameterInstances.INSTRUMENT_MO);
    }

}
