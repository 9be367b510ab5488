/*
 * Defines the in-memory instrument-position table type, marked not in database, as a view over
 * InstrumentHoldingType. The static block creates each field from a property name and a column
 * name and makes ID the only key. It maps every other field to a field of InstrumentHoldingType
 * through TableModels.registerColumn and declares that type as the underlying one. Building the
 * default column layout waits for a postInit callback that calls InstrPositionTableInstances.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.typology.TCurrencyType;

public class InstrPositionTableType {
    
    /**
     * Must stay declared above INSTANCE, since static initializers run in text order and INSTANCE
     * is read from this builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrPositionTable").setNotInDatabase();
    
    /**
     * Assigned before the static block, so InstrumentHoldingType can read it during its own
     * initialization even while this class is still being initialized.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static final IntegerField ID;
    
    public static final DateField INSTR_POSITION_DATE;

    public static final IntegerField INSTR_POSITION_PTF;

    public static final DoubleField QUANTITY;

    public static final DoubleField VALUATION;
    
    public static final LinkField CURRENCY_ID;

    public static final DoubleField NET_VALUE;
    
    public static final DoubleField NET_VALUE_PERCENT;

    public static final DoubleField SELECTION;
    
    public static final IntegerField INSTRUMENT_ID;
    
    public static final IntegerField HOLDING_TYPE_ID;

    static {
        ID = FieldFactory.init(builder, "id", "ID").asInteger();

        INSTR_POSITION_DATE = FieldFactory.init(builder, "instrPositionDate",
                "INSTR_POSITION_DATE").asDate();

        INSTR_POSITION_PTF = FieldFactory.init(builder, "instrPositionPtf",
                "INSTR_POSITION_PTF").asInteger();
        
        QUANTITY = FieldFactory.init(builder, "quantity", "QUANTITY").asDouble();

        // The property is named position, but it maps to the holding's valuation in instrument
        // currency, which pairs with CURRENCY_ID below.
        VALUATION = FieldFactory.init(builder, "position", "POSITION").asDouble();
        
        CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

        NET_VALUE = FieldFactory.init(builder, "netValue", "NET_VALUE").asDouble();
        
        NET_VALUE_PERCENT = FieldFactory.init(builder, "netValuePercent",
                    "NET_VALUE_PERCENT").asDouble(DoubleFormat.PERCENT);

        SELECTION = FieldFactory.init(builder, "selection", "SELECTION").asDouble(DoubleFormat.PERCENT);

        INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").asInteger();

        HOLDING_TYPE_ID = FieldFactory.init(builder, "holdingTypeId", "HOLDING_TYPE_ID").asInteger();

        builder.addKey(ID);
        // This is the first use of InstrumentHoldingType in this class. If that class is not yet
        // initialized, its static block runs now and reads INSTANCE, which is already set.
        // INSTR_POSITION_PTF and INSTRUMENT_ID are plain integers here, while the holding fields
        // they map to are links.
        TableModels.registerColumn(INSTR_POSITION_DATE, InstrumentHoldingType.DATE);
        TableModels.registerColumn(INSTR_POSITION_PTF, InstrumentHoldingType.PORTF_ID);
        TableModels.registerColumn(QUANTITY, InstrumentHoldingType.QUANTITY);
        TableModels.registerColumn(VALUATION, InstrumentHoldingType.VALUATION_IN_INSTR_CUR);
        TableModels.registerColumn(CURRENCY_ID, InstrumentHoldingType.INSTR_CURRENCY_ID);
        TableModels.registerColumn(NET_VALUE, InstrumentHoldingType.NAV);
        TableModels.registerColumn(NET_VALUE_PERCENT, InstrumentHoldingType.PERCENT_NAV);
        TableModels.registerColumn(SELECTION, InstrumentHoldingType.SELECTION);
        TableModels.registerColumn(INSTRUMENT_ID, InstrumentHoldingType.INSTR_ID);
        TableModels.registerColumn(HOLDING_TYPE_ID, InstrumentHoldingType.HOLDING_TYPE_ID);

        TableModels.registerUnderlyingType(INSTANCE, InstrumentHoldingType.INSTANCE);

        // The callback is registered after every field is assigned, so whenever complete() runs,
        // the layout code finds them set.
        builder.postInit(new ObjectType.CompleteInit() {
            
            @Override
            public void complete() {
                InstrPositionTableInstances.registerAllInitialInstances();
            }
        });

    }

}
