/*
 * Defines a metamodel object type for single preview messages that is marked as not stored in the
 * database. Its key is a non-null integer result id, and it also holds a string value of up to 255
 * characters and a nullable integer status. The status values are plain int constants from -1 to
 * 2.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Type definition for preview single messages.
 * 
 */
class PreviewMessageType {

    // object type
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PreviewMessageType").setNotInDatabase();
    public static final ObjectType         INSTANCE       = builder.getObjectType();

    // Fields
    public static final IntegerField       ID             = FieldFactory.init(builder, "resultId", "RESULT_ID").setNullAllowed(false).asInteger();
    public static final StringField        RESULT_VALUE   = FieldFactory.init(builder, "resultValue", "RESULT_VALUE").asString(255);
    public static final IntegerField       STATUS_ID      = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asInteger();
    
    // Values
    public static final int                STATUS_UNDEFINED = -1;
    public static final int                STATUS_ERROR   = 0;
    public static final int                STATUS_WARNING = 1;
    public static final int                STATUS_INFO    = 2;
    
    // initialisation
    static {
    	// Static initialisers run in textual order, so ID already exists when it is registered
    	// here as the key.
    	builder.addKey(ID);
    }
}
