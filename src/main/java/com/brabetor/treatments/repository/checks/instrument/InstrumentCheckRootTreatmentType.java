/*
 * Defines a treatment type with no parameter fields and, when the class is initialised, registers
 * a functor that reports the fixed entity type 107 and the entity id All_TEMPLATES_ID for any
 * treatment object, ignoring both the object and the database handle. It uses the same launch
 * right, treatment definition and entity type as InstrumentCheckTreatmentType, which reports a
 * single template's id instead.
 */
package com.brabetor.treatments.repository.checks.instrument;

import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

@Processes
public class InstrumentCheckRootTreatmentType {

    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("instrumentDataChecksRootTreatmentType");
    /**
     * Read from the builder, so the builder field must stay declared above it, because static
     * fields initialise in textual order.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    // Entity id standing for every check template at once
    public static final Integer All_TEMPLATES_ID = -1;

    static {
        TreatmentsUtils.registerFunctor(
                INSTANCE,
                new DefaultTreatmentFunctor(TechUnitRightType.LAUNCH_INSTRUMENT_DATA_CHECKS,
                                            TreatmentDefinitionInstances.MO_CHECK_INSTRUMENT_DATA) {
                    @Override
                    public Integer getEntityType(ManagedObject treatmentMo) {
                        return 107;
                    }

                    @Override
                    public Integer getEntityId(ManagedObject treatmentMo, Db db) {
                        return All_TEMPLATES_ID;
                    }
                }
        );
    }

}
