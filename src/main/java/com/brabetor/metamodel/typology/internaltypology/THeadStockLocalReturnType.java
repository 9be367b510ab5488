/*
 * Defines the THeadStockLocalReturn typology with two constants, hybrid return at id 1 and
 * head-stock currency at id 2, both built from one shared builder.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THeadStockLocalReturnType {

    /**
     * No constant uses id 0, and these private ids are exposed only through MO_HYBRID_RETURN and
     * MO_HEAD_STOCK_CURRENCY.
     */
    private static final int HYBRID_RETURN_ID = 1;
    private static final int HEAD_STOCK_CURRENCY_ID = 2;

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("THeadStockLocalReturn", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final MoTInternalTypology MO_HYBRID_RETURN = new MoTInternalTypology(builder, HYBRID_RETURN_ID,
            "hybrid.return");
    public static final MoTInternalTypology MO_HEAD_STOCK_CURRENCY = new MoTInternalTypology(builder, HEAD_STOCK_CURRENCY_ID,
            "headStock.currency");
}
