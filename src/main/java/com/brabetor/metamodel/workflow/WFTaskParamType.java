/*
 * Declares the WFTaskParam object type, stored in table WF_TASK_PARAM, as static fields built one
 * after another on a single shared builder. Every column except the integer key ID is nullable.
 * The link columns are soft links to report generations, tasks, report templates, treatment
 * definitions, formats and processes. Java runs the static block after all field initializers, so
 * the key, index, code field and functional key are registered only once every field exists.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

public class WFTaskParamType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskParam").setTableName("WF_TASK_PARAM");
    /**
     * INSTANCE is taken before any field is declared. WFTaskType links here, and
     * GENERATION_TASK_ID below links back to WFTaskType. So whichever class initializes first, the
     * other reads an already assigned INSTANCE instead of null.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final StringField TECH_CODE = FieldFactory.init(builder, "techCode", "TECH_CODE").setNullAllowed(true).asString(40);
    public static final LinkField GENERATION_ID = FieldFactory.init(builder, "generationId", "GENERATION_ID").setNullAllowed(true).asSoftLink(RepGenerationType.INSTANCE);
    public static final BooleanField GENERATION_VALIDATION = FieldFactory.init(builder, "generationValidation", "GENERATION_VALIDATION").setNullAllowed(true).asBoolean();
    public static final LinkField GENERATION_TASK_ID = FieldFactory.init(builder, "generationTaskId", "GENERATION_TASK_ID").setNullAllowed(true).asSoftLink(WFTaskType.INSTANCE);
    public static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true).asSoftLink(RepTemplateType.INSTANCE);
    public static final LinkField ADDITIONAL_ID = FieldFactory.init(builder, "additionalId", "ADDITIONAL_ID").setNullAllowed(true).asSoftLink(TreatmentDefinitionType.INSTANCE);
    public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").setNullAllowed(true).asSoftLink(DIFormatType.INSTANCE);
    public static final LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "PROCESS_ID").setNullAllowed(true).asSoftLink(WFProcessType.INSTANCE);
    /**
     * The Java constant is VALIDATION_EMAILS, but the field name given to the builder is emails,
     * with column EMAILS, stored as text.
     */
    public static final StringField VALIDATION_EMAILS = FieldFactory.init(builder, "emails", "EMAILS").setNullAllowed(true).asText();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setCodeField(builder, TECH_CODE);

        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, TECH_CODE);

    }
}
