/*
 * Declares a metamodel object type for spread audit results, built from a builder marked as not
 * stored in the database. Each public DoubleField constant registers itself on that shared builder
 * as its static initializer runs. Price fields use the SIMPLE double format and effect fields use
 * the BP format. Callers reach the type through INSTANCE and individual values through the field
 * constants. The class holds only static state.
 */
package com.brabetor.metamodel.results.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;

public class AttxSpreadAuditResultsType {
    /**
     * Every field initializer below uses this builder, so it must be initialized first. Java runs
     * static initializers in textual order, and placing it at the top guarantees that order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttxSpreadAuditResultsType").setNotInDatabase();
    /**
     * INSTANCE is read from the builder before any field is registered. Reordering these
     * declarations changes when getObjectType is called relative to field registration.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Each field passes two names to FieldFactory.init, a camel-case one and an upper-case one,
     * then fixes its value format with asDouble. Every price field from here through
     * SPECIFIC_SPREAD_PRICE uses DoubleFormat.SIMPLE.
     */
    public static final DoubleField INITIAL_PRICE = FieldFactory.init(builder, "initialPrice", "INITIAL_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CARRY_PRICE = FieldFactory.init(builder, "carryPrice", "CARRY_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField ROLLDOWN_PRICE = FieldFactory.init(builder, "rolldownPrice", "ROLLDOWN_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField LONG_TERM_SHIFT_PRICE = FieldFactory.init(builder, "longTermShiftPrice", "LONG_TERM_SHIFT_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField SHORT_TERM_SHIFT_PRICE = FieldFactory.init(builder, "shortTermShiftPrice", "SHORT_TERM_SHIFT_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CURVE_PRICE1 = FieldFactory.init(builder, "curvePrice1", "CURVE_PRICE1")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CURVE_PRICE2 = FieldFactory.init(builder, "curvePrice2", "CURVE_PRICE2")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CURVE_PRICE3 = FieldFactory.init(builder, "curvePrice3", "CURVE_PRICE3")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CURVE_PRICE4 = FieldFactory.init(builder, "curvePrice4", "CURVE_PRICE4")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CURVE_PRICE5 = FieldFactory.init(builder, "curvePrice5", "CURVE_PRICE5")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField CURVE_PRICE6 = FieldFactory.init(builder, "curvePrice6", "CURVE_PRICE6")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField SWAP_SPREAD_PRICE = FieldFactory.init(builder, "swapSpreadPrice", "SWAP_SPREAD_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField SYST_SPREAD_PRICE = FieldFactory.init(builder, "systSpreadPrice", "SYST_SPREAD_PRICE")
            .asDouble(DoubleFormat.SIMPLE);
    public static final DoubleField SPECIFIC_SPREAD_PRICE = FieldFactory.init(builder, "specificSpreadPrice", "SPECIFIC_SPREAD_PRICE")
            .asDouble(DoubleFormat.SIMPLE);

    /**
     * From here to the end, every field uses DoubleFormat.BP instead of SIMPLE, so moving a field
     * between the two groups changes how its value is formatted.
     */
    public static final DoubleField CURRENCY_EFFECT = FieldFactory.init(builder, "currencyEffect", "CURRENCY_EFFECT")
            .asDouble(DoubleFormat.BP);

    /**
     * The camel-case name is shortened to expectedCurEffect, unlike the constant name. Code that
     * looks this field up by that string must use the short form, and the same applies to
     * unexpectedCurEffect below.
     */
    public static final DoubleField EXPECTED_CURRENCY_EFFECT = FieldFactory.init(builder, "expectedCurEffect", "EXPECTED_CURRENCY_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField UNEXPECTED_CURRENCY_EFFECT = FieldFactory.init(builder, "unexpectedCurEffect", "UNEXPECTED_CURRENCY_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CROSS_CURRENCY_EFFECT = FieldFactory.init(builder, "crossCurrencyEffect", "CROSS_CURRENCY_EFFECT")
            .asDouble(DoubleFormat.BP);

    /**
     * TOTAL_CARRY_EFFECT is declared as its own stored field. Nothing in this class derives it
     * from the three carry components that follow.
     */
    public static final DoubleField TOTAL_CARRY_EFFECT = FieldFactory.init(builder, "totalCarryEffect", "TOTAL_CARRY_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField GOV_CARRY_EFFECT = FieldFactory.init(builder, "govCarryEffect", "GOV_CARRY_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField INFLATION_CARRY_EFFECT = FieldFactory.init(builder, "inflationCarryEffect", "INFLATION_CARRY_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField SPREAD_CARRY_EFFECT = FieldFactory.init(builder, "spreadCarryEffect", "SPREAD_CARRY_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField ROLLDOWN_EFFECT = FieldFactory.init(builder, "rolldownEffect", "ROLLDOWN_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField ROLLDOWN_SPREAD_EFFECT = FieldFactory.init(builder, "rolldownSpreadEffect", "ROLLDOWN_SPREAD_EFFECT")
            .asDouble(DoubleFormat.BP);

    /**
     * LONG_TERM_SHIFT_EFFECT and SHORT_TERM_SHIFT_EFFECT share names with the two shift price
     * fields, but they sit in different groups here.
     */
    public static final DoubleField LONG_TERM_SHIFT_EFFECT = FieldFactory.init(builder, "longTermShiftEffect", "LONG_TERM_SHIFT_EFFECT")
            .asDouble(DoubleFormat.BP);

    /**
     * The six numbered curve effects share their index with CURVE_PRICE1 to CURVE_PRICE6, so each
     * index pairs a SIMPLE price with a BP effect.
     */
    public static final DoubleField TOTAL_CURVE_EFFECT = FieldFactory.init(builder, "totalCurveEffect", "TOTAL_CURVE_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField SHORT_TERM_SHIFT_EFFECT = FieldFactory.init(builder, "shortTermShiftEffect", "SHORT_TERM_SHIFT_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CURVE_EFFECT1 = FieldFactory.init(builder, "curveEffect1", "CURVE_EFFECT1")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CURVE_EFFECT2 = FieldFactory.init(builder, "curveEffect2", "CURVE_EFFECT2")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CURVE_EFFECT3 = FieldFactory.init(builder, "curveEffect3", "CURVE_EFFECT3")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CURVE_EFFECT4 = FieldFactory.init(builder, "curveEffect4", "CURVE_EFFECT4")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CURVE_EFFECT5 = FieldFactory.init(builder, "curveEffect5", "CURVE_EFFECT5")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField CURVE_EFFECT6 = FieldFactory.init(builder, "curveEffect6", "CURVE_EFFECT6")
            .asDouble(DoubleFormat.BP);

    /**
     * The spread effects likewise share names with SWAP_SPREAD_PRICE, SYST_SPREAD_PRICE and
     * SPECIFIC_SPREAD_PRICE. TOTAL_SPREAD_EFFECT has no matching price field.
     */
    public static final DoubleField TOTAL_SPREAD_EFFECT = FieldFactory.init(builder, "totalSpreadEffect", "TOTAL_SPREAD_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField SWAP_SPREAD_EFFECT = FieldFactory.init(builder, "swapSpreadEffect", "SWAP_SPREAD_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField SYST_SPREAD_EFFECT = FieldFactory.init(builder, "systSpreadEffect", "SYST_SPREAD_EFFECT")
            .asDouble(DoubleFormat.BP);
    public static final DoubleField SPECIFIC_SPREAD_EFFECT = FieldFactory.init(builder, "specificSpreadEffect", "SPECIFIC_SPREAD_EFFECT")
            .asDouble(DoubleFormat.BP);

};
