/*
 * Defines the in-memory holding type, marked not in database: one record per date, instrument,
 * portfolio and holding type. Each record carries quantity, valuations, net asset value figures
 * and a cross-currency value. Those four fields form its composite key, and the last step of the
 * static block ties it to InstrPositionTableType through a translation mapping.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.TranslationMapping;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.THoldingTypeType;

public class InstrumentHoldingType {

    /**
     * Declared before INSTANCE because static fields initialize in text order and INSTANCE comes
     * from this builder.
     */
    static private final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentHolding")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final DateField DATE;

    public static final LinkField INSTR_ID;
    
    public static final LinkField PORTF_ID;

    public static final LinkField HOLDING_TYPE_ID;

    public static final LinkField INSTR_CURRENCY_ID;

    public static final DoubleField PERCENT_NAV;

    public static final DoubleField NAV;

    public static final DoubleField QUANTITY;

    public static final DoubleField SELECTION;
    
    public static final DoubleField VALUATION_IN_INSTR_CUR;
    
    public static final DoubleField VALUATION_IN_PORTF_CUR;
    
    public static final DoubleField CROSS_CURRENCY;

    static {
        DATE = FieldFactory.init(builder, "date", "DATE").asDate();

        INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);

        PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

        HOLDING_TYPE_ID = FieldFactory.init(builder, "holdingTypeId", "HOLDING_TYPE_ID")
                .asLink(THoldingTypeType.INSTANCE);

        INSTR_CURRENCY_ID = FieldFactory.init(builder, "instrCurrencyId",
                "INSTR_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

        // PERCENT_NAV and SELECTION use the percent format, matching the columns
        // InstrPositionTableType maps onto them.
        PERCENT_NAV = FieldFactory.init(builder, "percentNav", "PERCENT_NAV")
                .asDouble(DoubleFormat.PERCENT);

        NAV = FieldFactory.init(builder, "nav", "NAV").asDouble();

        QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();
        
        SELECTION = FieldFactory.init(builder, "selection", "SELECTION").asDouble(DoubleFormat.PERCENT);

        VALUATION_IN_INSTR_CUR = FieldFactory.init(builder, "valuationInInstrCur",
                "VALUATION_IN_INSTR_CUR").asDouble();

        // VALUATION_IN_PORTF_CUR and CROSS_CURRENCY are the two fields here that
        // InstrPositionTableType maps no column to.
        VALUATION_IN_PORTF_CUR = FieldFactory.init(builder, "valuationInPortfCur",
                "VALUATION_IN_PORTF_CUR").asDouble();

        CROSS_CURRENCY = FieldFactory.init(builder, "crossCurrency", "CROSS_CURRENCY").asDouble();

        // Rows that share date, instrument and portfolio but differ in holding type are distinct,
        // since all four fields make up the key.
        builder.addKey(DATE);
        builder.addKey(INSTR_ID);
        builder.addKey(PORTF_ID);
        builder.addKey(HOLDING_TYPE_ID);

        // Kept last: reading InstrPositionTableType.INSTANCE may start that class's
        // initialization, whose static block reads the fields above, so they must already be
        // assigned.
        TranslationMapping.registerTranslationMapping(INSTANCE, InstrPositionTableType.INSTANCE);
    }

}
