/*
 * Declares the total return simulation message as an object type that is kept out of the database.
 * It has a non-null integer result id as its key, a string value capped at 255 characters, and a
 * nullable integer status taking one of the four codes from -1 to 2.
 */
package com.brabetor.client.totalreturn.externalperf.results.simulation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TotalReturnSimulationMessageType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "TotalReturnSimulationMessageType").setNotInDatabase();
    /**
     * INSTANCE is read from the builder before the fields are added, so it depends on the builder,
     * not on field order.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder,
            "resultId", "RESULT_ID").setNullAllowed(false)
            .asInteger();
    public static final StringField RESULT_VALUE = FieldFactory.init(builder,
            "resultValue", "RESULT_VALUE").asString(255);
    public static final IntegerField STATUS_ID = FieldFactory.init(builder,
            "statusId", "STATUS_ID").setNullAllowed(true)
            .asInteger();

    public static final int STATUS_UNDIFINED = -1;
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_INFO = 2;

    static {
        // Runs after all field initializers above, so ID is already built when it is made the
        // type's key.
        builder.addKey(ID);
    }
}
