/*
 * Declares the return-of-capital-type internal typology with two values, recallable at 0 and
 * non-recallable at 1, each held as an int code and as a typology object built from it.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TReturnOfCapitalTypeType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TReturnOfCapitalType",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int RECALLABLE = 0;
    public static final int NON_RECALLABLE = 1;


    /**
     * The objects take their ids from the constants, so the two forms cannot drift apart.
     */
    public static final MoTInternalTypology MO_RECALLABLE = new MoTInternalTypology(builder, RECALLABLE, "recallable");
    public static final MoTInternalTypology MO_NON_RECALLABLE = new MoTInternalTypology(builder, NON_RECALLABLE, "nonRecallable");
}
