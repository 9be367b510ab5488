/*
 * Declares the pooled-fund-type internal typology, whose two values, with codes 0 and 1, are
 * created in the static block below against the shared builder and are kept in no field of this
 * class.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TPooledFundTypeType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPooledFundType",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Codes start at 0, and the block below passes these constants, so changing one changes the id
     * given to that value.
     */
    public static final int LIMITED_DISTRIBUTION = 0;
    public static final int BROAD_DISTRIBUTION = 1;

    // the values register themselves with the builder
    static
    {
        new MoTInternalTypology(builder, LIMITED_DISTRIBUTION, "limitedDistribution");
        new MoTInternalTypology(builder, BROAD_DISTRIBUTION, "broadDistribution");
    }

}
