/*
 * Defines the TStastisticsLevel typology with three values: none (0), composite (1) and
 * compositePortfolio (2).
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TStastisticsLevelType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TStastisticsLevel", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    
    /**
     * These ids are private, so code outside this class reaches them only through the MO fields
     * below, for example MO_COMPOSITE_LEVEL for id 1.
     */
    private static final int NONE = 0;
    private static final int COMPOSITE_LEVEL = 1;
    private static final int COMPOSITE_AND_PORTFOLIO_LEVEL = 2;

    public static final MoTInternalTypology MO_NONE = new MoTInternalTypology(builder, NONE, "none");
    public static final MoTInternalTypology MO_COMPOSITE_LEVEL = new MoTInternalTypology(builder, COMPOSITE_LEVEL, "composite");
    public static final MoTInternalTypology MO_COMPOSITE_AND_PORTFOLIO_LEVEL = new MoTInternalTypology(builder, COMPOSITE_AND_PORTFOLIO_LEVEL, "compositePortfolio");

}
