/*
 * Declares the metamodel type for the ATTX_FRWRD_RATES table, with link fields to a currency, a
 * composite index and an instrument reference. All of it is built in one static block on a shared
 * builder. The builder initializer comes first in the text, so it is already set when the block
 * runs.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.typology.TCurrencyType;

public class AttxForwardRatesType
{

    public static final ObjectType INSTANCE;

    public static final LinkField CURRENCY_ID;

    public static final LinkField INDEX_ID;

    public static final LinkField FORWARD_CONTRACT_ID;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "AttxFrwrdRates" ).setTableName(
            "ATTX_FRWRD_RATES" );
    static
    {
        INSTANCE = builder.getObjectType();

        CURRENCY_ID = FieldFactory.init( builder, "currencyId", "CURRENCY_ID" ).asLink( TCurrencyType.INSTANCE );
        INDEX_ID = FieldFactory.init( builder, "indexId", "INDEX_ID" ).asLink( CompositeIndexType.INSTANCE );
        FORWARD_CONTRACT_ID = FieldFactory.init( builder, "contractId", "FORWARD_CONTRACT_ID" ).asLink(
                ATTRInstrRefType.INSTANCE );

        // Only CURRENCY_ID goes into the key, and the primary-key index is built from that key
        // after it is added.
        builder.addKey( AttxForwardRatesType.CURRENCY_ID );
        builder.createIndexFromPk();
    }

}
