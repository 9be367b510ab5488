/*
 * Defines the fund-in-fund residual mode typology. Three rows (smooth, isolate, ignore, with ids 0
 * to 2) are built against one shared builder, which also supplies the object type and its ID and
 * EXT_CODE fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFundInFundResidualModeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFundInFundResidualMode", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * These ids are private, so outside code reaches the rows only through the MO_ fields below.
     */
    private static final int SMOOTH = 0;
    private static final int ISOLATE = 1;
    private static final int IGNORE = 2;

    /**
     * These rows must come after builder in the file, because static fields initialize in textual
     * order.
     */
    public static final MoTInternalTypology MO_SMOOTH = new MoTInternalTypology(builder, SMOOTH, "smooth");
    public static final MoTInternalTypology MO_ISOLATE = new MoTInternalTypology(builder, ISOLATE, "isolate");
    public static final MoTInternalTypology MO_IGNORE = new MoTInternalTypology(builder, IGNORE, "ignore");

}
