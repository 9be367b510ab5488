/*
 * Defines the purge-treatments treatment type, which carries a link to a treatment definition plus
 * start and end dates. The static block registers the launch functor and signature 33, mapping
 * each field to its treatment parameter. createTreatmentMo then builds an instance stamped with
 * that same signature id.
 */
package com.brabetor.treatments.repository.purge;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeTreatmentsTreatmentType {
    /**
     * Declared first because Java runs static initialisers in textual order; INSTANCE and every
     * field below read builder and would see null if it came later.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeTreatmentsTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").asLink( TreatmentDefinitionType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor is configured with TREATMENT_ID as the entity field and
        // LAUNCH_PURGE_TREATMENT as the right, so the linked treatment definition is the entity
        // being purged.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(TREATMENT_ID, TechUnitRightType.LAUNCH_PURGE_TREATMENT, TreatmentDefinitionInstances.MO_PURGE_TREATMENT_INFO));
        TreatmentsUtils.registerNewSignature(33, INSTANCE)
                .registerParam(TREATMENT_ID, TreatmentParameterInstances.TREATEMENT_DEFINITION_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }

    public static ManagedObject createTreatmentMo(int treatmentId, Date beginDate, Date endDate) {
        // The signature id must stay 33 to match the registration above, otherwise the object
        // would not line up with the parameter mapping declared for these three fields.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 33)
                .set(TREATMENT_ID, treatmentId)
                .set(START_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }
}
