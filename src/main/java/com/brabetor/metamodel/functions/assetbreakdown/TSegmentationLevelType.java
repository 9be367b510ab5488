/*
 * Declares the internal typology TSegmentationLevel through InternalTypologyTypeBuilder, exposing
 * its ID and EXT_CODE fields and creating nine values: codes 0 to 7 with matching ids, plus id -1
 * with code "all".
 */
package com.brabetor.metamodel.functions.assetbreakdown;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TSegmentationLevelType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TSegmentationLevel",
            40);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Only MO_ALL and MO_1 keep a reference: MO_ALL is public, while MO_1 is visible inside this
     * package only.
     */
    public static final MoTInternalTypology MO_ALL = new MoTInternalTypology(builder, -1, "all");
    static final MoTInternalTypology MO_1 = new MoTInternalTypology(builder, 1, "1");

    static {
        // These values are built only for what their constructors do with the builder, since the
        // created objects are not stored anywhere.
        new MoTInternalTypology(builder, 0, "0");
        new MoTInternalTypology(builder, 2, "2");
        new MoTInternalTypology(builder, 3, "3");
        new MoTInternalTypology(builder, 4, "4");
        new MoTInternalTypology(builder, 5, "5");
        new MoTInternalTypology(builder, 6, "6");
        new MoTInternalTypology(builder, 7, "7");
    }
}
