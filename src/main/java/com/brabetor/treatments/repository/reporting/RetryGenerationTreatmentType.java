/*
 * Defines the treatment that reruns a report generation for an audit, optionally narrowed to one
 * audit detail. Field constants register on a shared builder, and two createTreatmentMo overloads
 * fill an MO under signature 36. When the class is initialised, the static block registers a
 * DefaultReportGeneratorFunctor for the retry definition. It also registers signature 36 with
 * audit, start date and audit detail parameters.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

/** Treatment de rejeu de generation: permet de spécifier en plus un audit detail (AUDIT_DETAILS_ID)
 */
@Processes
public class RetryGenerationTreatmentType {

    // ===================================================================================================================================================================
    // Fields
    // ===================================================================================================================================================================
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("retryGenerationTreatment");
    /**
     * Must be read after builder is created and before the fields below are declared, because
     * static initialisers run in textual order.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField AUDIT_ID = FieldFactory.init(builder, "auditId", "AUDIT_ID").asLink(RepAuditType.INSTANCE);
    /**
     * Left null when the two-argument createTreatmentMo overload is used.
     */
    public static final LinkField AUDIT_DETAILS_ID = FieldFactory.init(builder, "auditDetailsId", "AUDIT_DETAILS_ID").asLink(RepAuditDetailsType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final BooleanField IS_EXPRESS = FieldFactory.init(builder, "isExpress", "IS_EXPRESS").asBoolean();

    public static final StringField TICKET = FieldFactory.init(builder, "ticket", "TICKET").asText();

    // ===================================================================================================================================================================
    // MO Creation
    // ===================================================================================================================================================================
    public static ManagedObject createTreatmentMo(final Integer auditId, final Integer auditDetailsId, final boolean isExpress) {
        // Neither overload sets START_DATE, although signature 36 registers it as a parameter.
        // isExpress is a primitive, so IS_EXPRESS is always stored as true or false.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 36)
                .set(AUDIT_ID, auditId)
                .set(AUDIT_DETAILS_ID, auditDetailsId)
                .set(IS_EXPRESS, isExpress).getMo();
    }

    /**
     * Writes AUDIT_DETAILS_ID as null explicitly, and the cast gives that null a type so the set
     * call resolves. The result is the same as calling the three-argument overload with a null
     * auditDetailsId.
     */
    public static ManagedObject createTreatmentMo(final Integer auditId, final boolean isExpress) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 36)
                .set(AUDIT_ID, auditId)
                .set(AUDIT_DETAILS_ID, (Integer) null)
                .set(IS_EXPRESS, isExpress).getMo();
    }

    // ===================================================================================================================================================================
    // Auto Registrations
    // ===================================================================================================================================================================
    static {
        // Unlike ReportGeneratorTreatmentType, no category is registered here. The functor
        // receives the retry definition together with this class's own AUDIT_ID and IS_EXPRESS
        // constants.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultReportGeneratorFunctor(AUDIT_ID, TreatmentDefinitionInstances.MO_REPORT_RETRY_GENERATION, IS_EXPRESS));
        // Signature 36 is the value that both overloads set. AUDIT_DETAILS_ID is registered last,
        // after the start date.
        TreatmentsUtils.registerNewSignature(36, INSTANCE)
                .registerParam(AUDIT_ID, TreatmentParameterInstances.REP_AUDIT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(AUDIT_DETAILS_ID, TreatmentParameterInstances.REP_AUDIT_DETAILS_MO);
    }

}
