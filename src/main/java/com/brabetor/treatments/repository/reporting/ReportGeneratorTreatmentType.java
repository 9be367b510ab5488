/*
 * Defines the report generation treatment for one audit, run from a start date with express,
 * workflow and validation flags. The builder collects the field declarations into INSTANCE, and
 * createTreatmentMo fills them under signature 35. When the class is initialised, the static block
 * hands the type to a DefaultReportGeneratorFunctor, places its definition in category 4 and
 * registers signature 35 with its audit and start date parameters.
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
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

@Processes
public class ReportGeneratorTreatmentType {


    // ===================================================================================================================================================================
    // Fields
    // ===================================================================================================================================================================
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("reportGeneratorTreatment");
    /**
     * Must be read after builder is created and before the fields below are declared, because
     * static initialisers run in textual order.
     */
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField AUDIT_ID = FieldFactory.init(builder, "auditId", "AUDIT_ID").asLink(RepAuditType.INSTANCE);

    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    /**
     * This is the flag field handed to DefaultReportGeneratorFunctor in the static block, next to
     * AUDIT_ID.
     */
    public static final BooleanField IS_EXPRESS = FieldFactory.init(builder, "isExpress", "IS_EXPRESS").asBoolean();
    public static final BooleanField FOR_WORKFLOW = FieldFactory.init(builder, "forWorkflow", "FOR_WORKFLOW").asBoolean();

    public static final BooleanField HAS_TO_BE_VALIDATED = FieldFactory.init(builder, "hasToBeValidated", "HAS_TO_BE_VALIDATED").asBoolean();

    public static final StringField TICKET = FieldFactory.init(builder, "ticket", "TICKET").asText();

    // ===================================================================================================================================================================
    // MO Creation
    // ===================================================================================================================================================================
    public static ManagedObject createTreatmentMo(final Integer auditId, final Date startDate, final boolean isExpress, final boolean forWorkflow, final Boolean hasToBeValidated) {
        // Signature 35 matches the registration below. Only AUDIT_ID and START_DATE are registered
        // parameters; the three flags are stored on the MO without being listed there. isExpress
        // and forWorkflow are primitives, so they are always true or false, but hasToBeValidated
        // is a Boolean and may be stored as null.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 35)
                .set(AUDIT_ID, auditId)
                .set(START_DATE, startDate)
                .set(IS_EXPRESS, isExpress)
                .set(FOR_WORKFLOW, forWorkflow)
                .set(HAS_TO_BE_VALIDATED, hasToBeValidated).getMo();
    }

    // ===================================================================================================================================================================
    // Auto Registrations
    // ===================================================================================================================================================================
    static {
        // The same functor class, given this type's own audit and express fields, also serves
        // RetryGenerationTreatmentType with the retry definition.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultReportGeneratorFunctor(AUDIT_ID, TreatmentDefinitionInstances.MO_REPORT_GENERATION, IS_EXPRESS));
        // Category 4 is shared with the report-from-template definition in
        // ReportFromTemplateTreatmentType.
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_REPORT_GENERATION, 4);
        TreatmentsUtils.registerNewSignature(35, INSTANCE)
                .registerParam(AUDIT_ID, TreatmentParameterInstances.REP_AUDIT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO);
    }

}
