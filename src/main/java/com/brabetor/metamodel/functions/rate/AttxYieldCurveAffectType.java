/*
 * Declares the metamodel type for the ATTX_YIELD_CURVE_AFFECT table, whose rows tie an optional
 * portfolio and an optional currency to a yield curve, plus a swap curve and a real curve that may
 * be empty. A static block creates every field on one builder and then declares the integer id as
 * the key.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

public class AttxYieldCurveAffectType
{

    public static final ObjectType INSTANCE;

    public static final IntegerField ID;

    public static final LinkField PORTFOLIO_ID;

    public static final LinkField CURRENCY_ID;

    public static final LinkField YIELD_CURVE_ID;

    public static final LinkField SWAP_CURVE_ID;

    public static final LinkField REAL_CURVE_ID;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "AttxYieldCurveAffect" ).setTableName(
            "ATTX_YIELD_CURVE_AFFECT" );
    static
    {
    	INSTANCE = builder.getObjectType();

        // The id is the only field here declared with setNullAllowed(false), and it is the sole
        // key column.
        ID = FieldFactory.init( builder, "id", "AYCA_ID" ).setNullAllowed( false ).asInteger();
        PORTFOLIO_ID = FieldFactory
                .init( builder, "portfolioId", "ATPTF_ID" ).setNullAllowed( true ).asLink( PortfolioType.INSTANCE );
        CURRENCY_ID = FieldFactory
                .init( builder, "currencyId", "CURRENCY_ID" ).setNullAllowed( true ).asLink( TCurrencyType.INSTANCE );
        // Unlike the other links, the main curve link is created without a setNullAllowed call, so
        // its nullability is whatever the builder uses by default; all three curve links point at
        // YieldCurveType.
        YIELD_CURVE_ID = FieldFactory.init( builder, "yieldCurveId", "YIELD_CURVE_ID" ).asLink(
                YieldCurveType.INSTANCE );
        SWAP_CURVE_ID = FieldFactory.init( builder, "swapCurveId", "SWAP_CURVE_ID" ).setNullAllowed( true ).asLink(
                YieldCurveType.INSTANCE );
        REAL_CURVE_ID = FieldFactory.init( builder, "realCurveId", "REAL_CURVE_ID" ).setNullAllowed( true ).asLink(
                YieldCurveType.INSTANCE );

        builder.addKey( AttxYieldCurveAffectType.ID );
        builder.createIndexFromPk();
    }

}
