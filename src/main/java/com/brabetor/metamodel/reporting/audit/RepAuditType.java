/*
 * Declares the persistence metamodel for REP_AUDIT, one row per reporting generation run. A row
 * holds the linked generation, a mandatory start and optional end date-time, and targeted and
 * processed counts for formats and deliveries. It also holds a status link and message, exception
 * and serialized-message text. What started the run is recorded as either a nullable user link or
 * a nullable workflow task execution link declared with asSoftLongLink. Field constants register
 * on the shared builder in source order, and the static block afterwards sets the key and the
 * stringifier.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

public class RepAuditType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepAudit").setTableName(("REP_AUDIT"));
    /**
     * RepAuditDetailsType.AUDIT_ID reads this during its own class initialization to link detail
     * rows back to an audit.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Non-null integer key, declared as primary key and indexed in the static block.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_AUDIT_ID").setNullAllowed(false).asInteger();

    /**
     * Identifiant de la génération
     */
    public static final LinkField GENERATION_ID = FieldFactory.init(builder, "generationId", "GENERATION_ID").asLink(RepGenerationType.INSTANCE);


    /**
     * Date de début de la génération
     */
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").setNullAllowed(false).asDateTime();

    /**
     * Date de fin de la génération
     */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDateTime();

    /**
     * Using to monitor reporting generation status.
     **/
    public static final IntegerField NUMBER_OF_TARGETED_FORMAT = FieldFactory.init(builder, "numberOfTargetedFormat", "NUMBER_OF_TARGETED_FORMAT").asInteger();

    /**
     * Using to monitor reporting generation status.
     **/
    public static final IntegerField NUMBER_OF_PROCESSED_FORMAT = FieldFactory.init(builder, "numberOfProcessedFormat", "NUMBER_OF_PROCESSED_FORMAT").asInteger();

    /**
     * Using to monitor reporting generation status.
     **/
    public static final IntegerField NUMBER_OF_TARGETED_DELIVERY = FieldFactory.init(builder, "numberOfTargetedDelivery", "NUMBER_OF_TARGETED_DELIVERY").asInteger();

    /**
     * Using to monitor reporting generation status.
     **/
    public static final IntegerField NUMBER_OF_PROCESSED_DELIVERY = FieldFactory.init(builder, "numberOfProcessedDelivery", "NUMBER_OF_PROCESSED_DELIVERY").asInteger();


    /**
     * Statut de la génération
     */
    public static final LinkField STATUS_ID = FieldFactory.init(builder, "status", "STATUS").asLink(TStatusType.INSTANCE);

    /**
     * Message informatif.
     */
    public static final StringField MESSAGE_VALUE = FieldFactory.init(builder, "messageValue", "MESSAGE_VALUE").asString(255);
    /**
     * Exception value.
     */
    public static final StringField EXCEPTION_VALUE = FieldFactory.init(builder, "exceptionValue", "EXCEPTION_VALUE").asText();
    /**
     * Serialized message.
     */
    public static final StringField SERIALIZED_MESSAGE = FieldFactory.init(builder, "serializedMessage", "SERIALIZED_MESSAGE").asText();



     /**
     * L’identifiant de l’utilisateur ayant lancé la génération (null si générée depuis un workflow)
     */


    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);


	/**
	 * L’identifiant du workflow taskExec qui a déclenché cette génération de rendu
	 */
	public static final LongLinkField WF_TASK_EXEC_ID = FieldFactory.init(builder, "wfTaskExecId", "WF_TASK_EXEC_ID").setNullAllowed(true).asSoftLongLink(WFTaskExecType.INSTANCE);
	
    static {
        // Must stay after the field declarations: static initializers run top to bottom, so ID and
        // GENERATION_ID are non-null only from here on.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Renders an audit through the stringifier of its linked generation. The GENERATION_ID
        // declaration has already read RepGenerationType.INSTANCE, which initializes that class
        // before its stringifier is fetched.
        TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(GENERATION_ID, TypeStringifiers.getStringifier(RepGenerationType.INSTANCE)));
    }
}
