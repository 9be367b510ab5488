/*
 * Declares an in-memory object type, LocalBrinsonResult, kept out of the database and holding
 * three percent-formatted double fields for the portfolio, benchmark and excess return
 * differences.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.data;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class BrinsonResultType
{
    /**
     * Static initialisers run in textual order, so the builder must be declared before the fields
     * that register themselves on it, or init would receive null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LocalBrinsonResult").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final DoubleField DIFF_PTF_RETURN =
        init(builder, "diffPtfReturn", "DIFF_PTF_RETURN").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField DIFF_BMK_RETURN =
        init(builder, "diffBmkReturn", "DIFF_BMK_RETURN").asDouble(DoubleFormat.PERCENT);

    public static final DoubleField DIFF_EXCESS_RETURN =
        init(builder, "diffExcessReturn", "DIFF_EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);

}
