/*
 * Declares a firm check treatment with one link to a firm and a start and end date, registered as
 * signature 170. The static block registers a DefaultTreatmentFunctor keyed on FIRM_ID with the
 * right to launch a GIPS check, then registers the signature's three parameters. createTreatmentMo
 * fills all three fields and stamps signature 170, which must match the registered id for the
 * parameters to line up.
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
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class FirmCheckTreatmentType {
    /**
     * This must stay above INSTANCE and the fields, because static fields initialise in the order
     * they are written.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("FirmCheckTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // Null is passed in the second field slot, where the yield curve check passes its lot
        // field, so only FIRM_ID identifies the entity.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(FIRM_ID, null, TechUnitRightType.LAUNCH_GIPS_CHECK, TreatmentDefinitionInstances.MO_CHECK_FIRM, false));
        TreatmentsUtils.registerNewSignature(170, INSTANCE)
                .registerParam(FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    }


    /**
     * firmId is a primitive int that gets autoboxed, so FIRM_ID is never null here; the dates are
     * stored exactly as passed, null included.
     */
    public static ManagedObject createTreatmentMo(int firmId, Date startDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 170)
                .set(FIRM_ID, firmId)
                .set(START_DATE, startDate)
                .set(END_DATE, endDate)
                .getMo();
    }

}
