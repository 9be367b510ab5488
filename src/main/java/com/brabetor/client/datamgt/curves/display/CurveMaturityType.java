/*
 * Defines an object type, marked as not stored in the database, for one maturity value, keyed by
 * the non-null double maturity.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

class CurveMaturityType {


    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurveMaturity").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final DoubleField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY").setNullAllowed(false).asDouble();


    static {
        builder.addKey(MATURITY);
    }

}
