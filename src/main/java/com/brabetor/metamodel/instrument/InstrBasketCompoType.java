/*
 * Declares the metamodel of INSTR_BASKET_COMPO, where each row places one instrument in a basket
 * on a date, with a conversion factor, a flag and accrued interest. The fields register on the
 * shared builder in declaration order, and the static block then sets the key and its index.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;

public class InstrBasketCompoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrBasketCompo").setTableName("INSTR_BASKET_COMPO");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField BASKET_ID = FieldFactory.init(builder, "basketId", "BASKET_ID").asLink(InstrBasketType.INSTANCE);

    /**
     * Null is disallowed because DATE is a key column.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date", "BSKCP_DATE").setNullAllowed(false).asDate();

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTR_ID").asLink(InstrumentType.INSTANCE);

    public static final DoubleField CONV_FACTOR = FieldFactory.init(builder, "convFactor", "BSKCP_CONV_FACTOR").asDouble();
    public static final BooleanField OMCL_FLAG = FieldFactory.init(builder, "omclFlag", "BSKCP_OMCL_FLAG").asBoolean();

    public static final DoubleField BSKCP_ACCRUED_INT = FieldFactory.init(builder, "bskcpAccruedInt", "BSKCP_ACCRUED_INT").asDouble();

    static {
        // Keying on basket, date and instrument lets a basket's composition be recorded separately
        // for each date.
        builder.addKey(BASKET_ID);
        builder.addKey(DATE);
        builder.addKey(INSTRUMENT_ID);

        builder.createIndexFromPk();
    }

}
