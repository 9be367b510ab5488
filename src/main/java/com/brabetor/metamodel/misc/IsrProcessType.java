/*
 * Describes the ISR_PROCESS table as an object type keyed by an integer id, with a short code, an
 * optional name and three optional weights. Its INSTANCE is the link target used by the
 * portfolio-process and UI-rating types, so loading either of them initialises this class.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class IsrProcessType
{
    private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("IsrProcess")).setTableName("ISR_PROCESS");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ISR_PROCESS_ID = FieldFactory.init(builder, "isrProcessId", "ISR_PROCESS_ID").setNullAllowed(false).asInteger();

    /**
     * The code is required and capped at 6 characters, while the name below may be null and runs
     * to 250.
     */
    public static final StringField ISR_PROCESS_CODE = FieldFactory.init(builder, "isrProcessCode", "ISR_PROCESS_CODE").setNullAllowed(false).asString(6);

    public static final StringField ISR_PROCESS_NAME = FieldFactory.init(builder, "isrProcessName", "ISR_PROCESS_NAME").setNullAllowed(true).asString(250);

    public static final DoubleField ISR_E_WEIGHT = FieldFactory.init(builder, "isrEWeight", "ISR_E_WEIGHT").setNullAllowed(true).asDouble();

    public static final DoubleField ISR_S_WEIGHT = FieldFactory.init(builder, "isrSWeight", "ISR_S_WEIGHT").setNullAllowed(true).asDouble();

    public static final DoubleField ISR_G_WEIGHT = FieldFactory.init(builder, "isrGWeight", "ISR_G_WEIGHT").setNullAllowed(true).asDouble();

    static
    {
        // The single integer id is the whole primary key, and the index is created only after that
        // key is set.
        builder.addKey(ISR_PROCESS_ID);
        builder.createIndexFromPk();
    }

}
