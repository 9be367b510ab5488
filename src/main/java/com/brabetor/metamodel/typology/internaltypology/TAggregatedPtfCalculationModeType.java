/*
 * Defines the aggregated-portfolio calculation-mode typology with two values, mix with id 1 and
 * separate with id 2. Both are registered on the static builder while the class initialises.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TAggregatedPtfCalculationModeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAggregatedPtfCalculationMode", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * The ids are copied into the managed objects at class initialisation, so the objects keep 1
     * and 2 whatever these fields hold later.
     */
    private static int MIX = 1;
    private static int SEPARATE = 2;

    public static final MoTInternalTypology MO_MIX = new MoTInternalTypology(builder, MIX, "mix");
    public static final MoTInternalTypology MO_SEPARATE = new MoTInternalTypology(builder, SEPARATE, "separate");
}
