/*
 * Defines the system metamodel type for treatment results, stored in table TREATMENT_RESULT,
 * through one static builder. Each result has a value, a message (as a link, a key and serialized
 * text), a status and start and end dates. It also holds two exception strings and a new-result
 * flag, and may link to a treatment execution through EXEC_ID. The static block makes RESULT_ID
 * the key and adds two indexes: one from that key and one on EXEC_ID.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TStatusType;

public class TreatmentResultType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentResult")
            .setTableName("TREATMENT_RESULT")
            .setAsSystem()
            .asDocumentable(DocCategory.PROCESSES);

    public static final ObjectType INSTANCE = builder.getObjectType();
    
    /**
     * This, MSG_KEY and both exception strings are bounded at 255 characters, unlike
     * SERIALIZED_MSG.
     */
    public static final StringField RESULT_VALUE =
            FieldFactory.init(builder, "resultValue", "RESULT_VALUE").asString(255);
    public static final StringField MSG_KEY =
            FieldFactory.init(builder, "msgKey", "MSG_KEY").asString(255);
    /**
     * The primary key is a non-null long. The static block registers it as the key and builds an
     * index from it.
     */
    public static final LongField ID =
            FieldFactory.init(builder, "resultId", "RESULT_ID").setNullAllowed(false).asLong();
    /**
     * This nullable link to TMsgType is kept beside the free-form MSG_KEY string.
     */
    public static final LinkField MESSAGE_ID =
            FieldFactory.init(builder, "messageId", "MSG_ID").setNullAllowed(true).asLink(TMsgType.INSTANCE);
    public static final IntegerField RESULT_ENTITY_ID =
            FieldFactory.init(builder, "resultEntityId", "RESULT_ENTITY_ID").asInteger();
    public static final LinkField STATUS_ID =
            FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);
    public static final DateField TREAT_START_DATE =
            FieldFactory.init(builder, "treatStartDate", "RESULT_BEG_DATE").asDate();
    public static final DateField TREAT_END_DATE =
            FieldFactory.init(builder, "treatEndDate", "RESULT_END_DATE").asDate();
    /**
     * This nullable long-valued link ties the result to a TreatmentExecType row. The static block
     * indexes it for lookups by execution.
     */
    public static final LongLinkField EXEC_ID =
            FieldFactory.init(builder, "treatmentExecutionId", "EXEC_ID").setNullAllowed(true).asLongLink(TreatmentExecType.INSTANCE);
    public static final StringField RESULT_EXCEPTION_1 =
            FieldFactory.init(builder, "resultException1", "RESULT_EXCEPTION").asString(255);
    public static final StringField RESULT_EXCEPTION_2 =
            FieldFactory.init(builder, "resultException2", "RESULT_EXCEPTION2").asString(255);
    public static final BooleanField RESULT_IS_NEW =
            FieldFactory.init(builder, "isnew", "RESULT_IS_NEW").asBoolean();
    /**
     * Defined with asText instead of a length-bounded asString, so the 255 limit of the other
     * strings is not applied here.
     */
    public static final StringField SERIALIZED_MSG =
            FieldFactory.init(builder, "serializedMessage", "SERIALIZED_MSG").asText();


    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // The second, named index covers only EXEC_ID and serves queries for all results of one
        // execution.
        builder.createIndex("TREATMENT_RESULT_IDX1").add(EXEC_ID);
    }
}
