/*
 * Defines an object type, marked as not stored in the database, for one date in a selection list,
 * keyed by the non-null date and carrying a selected flag.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;

class CurveDateType {


    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurveDate").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").setNullAllowed(false).asDate();
    public static final BooleanField SELECTED = FieldFactory.init(builder, "selected", "SELECTED").asBoolean();

    static {
        // With DATE as the only key, two instances with the same date share one key.
        builder.addKey(DATE);
    }

}
