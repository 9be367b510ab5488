/*
 * Defines the TIndexFilteredMethod typology with three constants: unknown at id -1, official at 1
 * and customized at 2.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TIndexFilteredMethodType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TIndexFilteredMethod", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * No constant takes id 0, and unknown sits at -1, below the other two ids.
     */
    public static final MoTInternalTypology MO_UNKNOWN = new MoTInternalTypology(builder, -1, "unknown");
    public static final MoTInternalTypology MO_OFFICIAL = new MoTInternalTypology(builder, 1, "official");
    public static final MoTInternalTypology MO_CUSTOMIZED = new MoTInternalTypology(builder, 2, "customized");
}
