/*
 * Defines the expiry-point typology type with ten rows, ids 1 to 10, whose codes run from
 * "expiry1" to "expiry10". The ids are public constants, while the objects are built in a static
 * block and not kept in fields. Because the builder and its fields are declared above the static
 * block, they are ready before any row is built.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TExpiryPointType {
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TExpiryPoint", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * The ids start at 1 and each code's number matches its id. For example, EXPIRY_7_ID is 7 and
     * is paired with "expiry7".
     */
    public static final int EXPIRY_1_ID = 1;
    public static final int EXPIRY_2_ID = 2;
    public static final int EXPIRY_3_ID = 3;
    public static final int EXPIRY_4_ID = 4;
    public static final int EXPIRY_5_ID = 5;
    public static final int EXPIRY_6_ID = 6;
    public static final int EXPIRY_7_ID = 7;
    public static final int EXPIRY_8_ID = 8;
    public static final int EXPIRY_9_ID = 9;
    public static final int EXPIRY_10_ID = 10;

    static {
        new MoTInternalTypology(builder, EXPIRY_1_ID, "expiry1");
        new MoTInternalTypology(builder, EXPIRY_2_ID, "expiry2");
        new MoTInternalTypology(builder, EXPIRY_3_ID, "expiry3");
        new MoTInternalTypology(builder, EXPIRY_4_ID, "expiry4");
        new MoTInternalTypology(builder, EXPIRY_5_ID, "expiry5");
        new MoTInternalTypology(builder, EXPIRY_6_ID, "expiry6");
        new MoTInternalTypology(builder, EXPIRY_7_ID, "expiry7");
        new MoTInternalTypology(builder, EXPIRY_8_ID, "expiry8");
        new MoTInternalTypology(builder, EXPIRY_9_ID, "expiry9");
        new MoTInternalTypology(builder, EXPIRY_10_ID, "expiry10");
    }
}
