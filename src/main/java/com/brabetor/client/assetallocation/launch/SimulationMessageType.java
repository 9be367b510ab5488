/*
 * Defines an object type that is not stored in the database, for simulation messages. Each message
 * has a required integer key, a text value of up to 255 characters and a nullable status id. The
 * static block makes ID the type's key once all fields exist.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

class SimulationMessageType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EquitySimulationMessageType").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "resultId", "RESULT_ID").setNullAllowed(false).asInteger();

    public static final StringField RESULT_VALUE = FieldFactory.init(builder, "resultValue", "RESULT_VALUE").asString(255);

    public static final IntegerField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asInteger();

    /**
     * Status codes run from -1 for undefined to 2 for info.
     */
    public static final int STATUS_UNDEFINED = -1;
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_INFO = 2;


    static {
        builder.addKey(ID);
    }

}
