/*
 * Declares the restructuring internal typology, a yes-or-no pair where restructuring is 1 and
 * not-restructuring is 0, with both values created in the static block from these codes.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRestructuringType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TRestructuring",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Note the order: the positive value has code 1 and its negation has 0.
     */
    public static final int RESTRUCTURING = 1;
    public static final int NOT_RESTRUCTURING = 0;

    // the values register themselves with the builder
    static
    {
        new MoTInternalTypology(builder, RESTRUCTURING, "restructuring");
        new MoTInternalTypology(builder, NOT_RESTRUCTURING, "notRestructuring");
    }
}
