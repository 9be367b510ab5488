/*
 * Defines the system typology table T_ATTR_DATA_TYPE, which holds an integer id and a short label.
 * The static block makes the id the primary key and the label a functional key, then creates the
 * fixed rows. Each MoTAttrDataTypeType constructor adds its own row to the builder, so
 * constructing one is enough to register it.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * T_ATTR_DATA_TYPE typology table.
 */
public class TAttrDataTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAttrDataType")
            .setAsSystem()
            .setAsTypology()
            .setTableName("T_ATTR_DATA_TYPE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null because it is the primary key; the rows use -1 for the "-" row and 1 to 13 for the
     * rest.
     */
    public static final IntegerField AT_DATA_TYPE_ID = FieldFactory.init(builder, "atDataTypeId", "AT_DATA_TYPE_ID").setNullAllowed(false).asInteger();
    /**
     * Labels may be up to 20 characters; the longest fixed label, "PerfAttribution", has 15.
     */
    public static final StringField AT_DATA_TYPE_VALUE = FieldFactory.init(builder, "atDataTypeValue", "AT_DATA_TYPE_VALUE").asString(20);

    static {
        builder.addKey(AT_DATA_TYPE_ID);
        // The label is also a functional key, so labels need to stay distinct across rows.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{AT_DATA_TYPE_VALUE});

        builder.createIndexFromPk();

        // Fixed typology rows
        new MoTAttrDataTypeType(-1, "-");
    	// The created objects are not kept; each one is registered by its constructor, after the
    	// key and index set up above.
    	new MoTAttrDataTypeType(1, "Portfolio");
    	new MoTAttrDataTypeType(2, "Benchmark");
    	new MoTAttrDataTypeType(3, "Instrument");
    	new MoTAttrDataTypeType(4, "Index");
    	new MoTAttrDataTypeType(5, "PerfAttribution");
    	new MoTAttrDataTypeType(6, "Transaction");
    	new MoTAttrDataTypeType(7, "CashTransaction");
    	new MoTAttrDataTypeType(8, "NetValue");
    	new MoTAttrDataTypeType(9, "Holding");
    	new MoTAttrDataTypeType(10, "OST");
    	new MoTAttrDataTypeType(11, "Share");
    	new MoTAttrDataTypeType(12, "IndexQuote");
    	new MoTAttrDataTypeType(13, "Portfolio Lot");
    }

    public static class MoTAttrDataTypeType extends WritableManagedObject {

        public MoTAttrDataTypeType(int id, String value) {
            // The object is filled before builder.add(this), so the builder receives the row with
            // its id and label already set. Constructing one anywhere else also adds a row.
            super(INSTANCE);
            set(AT_DATA_TYPE_ID, id);
            set(AT_DATA_TYPE_VALUE, value);
            builder.add(this);
        }

        /**
         * Returns the id as an Integer read from the row.
         */
        public Integer getId() {
            return get(AT_DATA_TYPE_ID);
        }

    }

}
