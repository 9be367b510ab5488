/*
 * Declares the metamodel of the CASH_FLOW table, one row per cash flow of an instrument. Each
 * static field registers one column on the shared builder as the static initializers run top to
 * bottom. The static block runs after every field exists, so it can name fields when it defines
 * the key and its index.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFlowTypeType;

public class CashFlowType {

    /**
     * Declared first because every field below passes it to FieldFactory.init, and static
     * initializers run in textual order; moving it lower would leave those calls with a null
     * builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CashFlow").setTableName("CASH_FLOW");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Links each flow to its owning instrument and is the first key column.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID")
        .asLink(InstrumentType.INSTANCE);

    /**
     * Null is disallowed because DATE is a key column.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date", "CF_DATE").setNullAllowed(false).asDate();

    public static final LinkField FLOW_TYPE_ID = FieldFactory.init(builder, "flowTypeId", "FLOW_TYPE_ID").asLink(TFlowTypeType.INSTANCE);

    public static final DoubleField NET_AMOUNT = FieldFactory.init(builder, "netAmount", "CF_NET_AMOUNT").asDouble();
    public static final DoubleField PRINCIPAL_AMOUNT = FieldFactory.init(builder, "principalAmount", "CF_PRINCIPAL_AMOUNT").asDouble();
    public static final DoubleField GROSS_AMOUNT = FieldFactory.init(builder, "grossAmount", "CF_GROSS_AMOUNT").asDouble();
    public static final DoubleField INTEREST_AMOUNT = FieldFactory.init(builder, "interestAmount", "CF_INTEREST_AMOUNT").asDouble();

    public static final DoubleField CF_CREDIT_TAX = FieldFactory.init(builder, "cfCreditTax", "CF_CREDIT_TAX").asDouble();
    public static final DoubleField CF_REMAIN_FACE_VALUE = FieldFactory.init(builder, "cfRemainFaceValue", "CF_REMAIN_FACE_VALUE").asDouble();

    public static final DateField CF_SETTLEMENT_DATE = FieldFactory.init(builder, "settlementDate", "CF_SETTLEMENT_DATE").asDate();

    public static final DoubleField CF_PROBABILITY = FieldFactory.init(builder, "cfProbability", "CF_PROBABILITY").asDouble();
    public static final DoubleField CF_REDEMPTION_PREMIUM = FieldFactory.init(builder, "cfRedemptionPremium", "CF_REDEMPTION_PREMIUM")
        .asDouble();

    /**
     * Unlike the key columns, the currency may be null.
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true)
        .asLink(TCurrencyType.INSTANCE);

    public static final DoubleField CF_COUPON_RATE = FieldFactory.init(builder, "cfCouponRate", "CF_COUPON_RATE").asDouble();
    public static final DoubleField CF_REMAIN_QUANTITY = FieldFactory.init(builder, "cfRemainQuantity", "CF_REMAIN_QUANTITY").asDouble();

    public static final DateField CF_EFFECT_DATE = FieldFactory.init(builder, "cfEffectDate", "CF_EFFECT_DATE").asDate();

    static {
        // The key order is instrument, flow type, then date, which is not the order the fields are
        // declared in.
        builder.addKey(INSTR_ID);
        builder.addKey(FLOW_TYPE_ID);
        builder.addKey(DATE);

        // Placed after the three addKey calls because it builds the index from the primary key.
        builder.createIndexFromPk();
    }

}
