/*
 * Defines a treatment whose MOs point at an audit row, optionally at one of its detail rows, and
 * carry an express flag. The static block registers DefaultReportGeneratorFunctor with AUDIT_ID as
 * the entity link and IS_EXPRESS as the queue switch. As a result, access follows the audit's
 * generation, and the flag routes the job to the express or the normal reporting queue. Both
 * factories stamp signature 34, the only signature registered here.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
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

@Processes
public class ReportDeliveryTreatmentType {
    /**
     * Declared before INSTANCE and the fields, because all of them are built from it during static
     * initialisation.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("reportDeliveryTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField AUDIT_ID =
            FieldFactory.init(builder, "auditId", "AUDIT_ID").asLink(RepAuditType.INSTANCE);
    public static final LinkField AUDIT_DETAILS_ID =
            FieldFactory.init(builder, "auditDetailsId", "AUDIT_DETAILS_ID").asLink(RepAuditDetailsType.INSTANCE);

    public static final BooleanField IS_EXPRESS = FieldFactory.init(builder, "isExpress", "IS_EXPRESS").asBoolean();

    public static final StringField TICKET = FieldFactory.init(builder, "ticket", "TICKET").asText();

    static {
        // AUDIT_ID must link to an audit whose GENERATION_ID matches exactly one generation row;
        // otherwise the functor's access check throws while loading it.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultReportGeneratorFunctor(AUDIT_ID,
                TreatmentDefinitionInstances.MO_REPORT_DELIVERY, IS_EXPRESS));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_REPORT_DELIVERY, 4);

        // Signature 34 takes the audit link and the audit-details link.
        TreatmentsUtils.registerNewSignature(34, INSTANCE).registerParam(AUDIT_ID, TreatmentParameterInstances.REP_AUDIT_MO)
                .registerParam(AUDIT_DETAILS_ID, TreatmentParameterInstances.REP_AUDIT_DETAILS_MO);
    }

    /**
     * Targets one detail row of the audit; auditDetailsId may also be null, which gives the same
     * MO as the two-argument overload.
     */
    public static ManagedObject createTreatmentMo(Integer auditId, Integer auditDetailsId, boolean isExpress) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 34)
                .set(AUDIT_ID, auditId)
                .set(AUDIT_DETAILS_ID, auditDetailsId)
                .set(IS_EXPRESS, isExpress)
                .getMo();
    }

    /**
     * Whole-audit form: AUDIT_DETAILS_ID is set explicitly to null, and the express flag still
     * picks the queue.
     */
    public static ManagedObject createTreatmentMo(Integer auditId, boolean isExpress) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 34)
                .set(AUDIT_ID, auditId)
                .set(AUDIT_DETAILS_ID, (Integer) null)
                .set(IS_EXPRESS, isExpress)
                .getMo();
    }
}
