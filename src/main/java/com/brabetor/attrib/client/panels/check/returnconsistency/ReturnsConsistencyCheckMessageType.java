package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Meta data for returns consistency check messages (not stored in database)
 */
public class ReturnsConsistencyCheckMessageType {

    /**
     * The builder is shared by every field initializer below, so it must be declared first; static
     * initializers run in textual order and a later declaration would still be null here.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "ReturnsConsistencyCheckMessageType").setNotInDatabase();
    /** Object type of the messages */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /** Result ID */
    public static final IntegerField ID = FieldFactory.init(builder, "resultId", "RESULT_ID").setNullAllowed(false).asInteger();

    /** Result Value */
    public static final StringField RESULT_VALUE = FieldFactory.init(builder, "resultValue", "RESULT_VALUE").asString(255);

    /** Status ID */
    public static final IntegerField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asInteger();
    /** Undefined Status*/
    public static final int STATUS_UNDIFINED = -1;
    /** ERROR status */
    public static final int STATUS_ERROR = 0;
    /** Warning status */
    public static final int STATUS_WARNING = 1;
    /** INFO status */
    public static final int STATUS_INFO = 2;

    static {
        // The key is added only after ID is initialized, since this block runs after the field
        // initializers above it.
        builder.addKey(ID);
    }
}
