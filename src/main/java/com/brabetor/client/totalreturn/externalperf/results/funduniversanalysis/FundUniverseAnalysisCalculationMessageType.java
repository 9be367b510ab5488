/*
 * Declares an object type that is marked as not stored in the database and describes one fund
 * universe analysis calculation message. It has three fields: a non-null integer result id that
 * serves as its key, a string value of up to 255 characters, and a nullable integer status that
 * holds one of the four codes below.
 */
package com.brabetor.client.totalreturn.externalperf.results.funduniversanalysis;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class FundUniverseAnalysisCalculationMessageType {
    /**
     * Java runs static initializers in textual order, so the builder must stay declared above
     * INSTANCE and the field constants, because each of them reads it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "FundUniverseAnalysisCalculationMessageType").setNotInDatabase();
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
        builder.addKey(ID);
    }
}
