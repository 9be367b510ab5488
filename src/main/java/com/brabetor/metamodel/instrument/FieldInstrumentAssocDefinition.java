/*
 * Pairs fields of ATTRInstrumentType with the matching fields of InstrumentType so callers can
 * translate in either direction. The static block fills two inverse maps through the typed
 * registerFieldAssoc overloads. It also fills a third map for the three underlying-instrument
 * fields, all of which correspond to the single UNDER_INSTR attribute and are told apart by an
 * underlying type code from UnderInstrType. UNDER_INSTR is never registered in the plain maps, so
 * getInstrumentField and getAttrInstrFieldWithUnderInstr check for the underlying case first and
 * fall back to the plain maps otherwise. Every lookup returns null for a field with no registered
 * pair.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FieldInstrumentAssocDefinition {

    /**
     * This map and the next are inverses only while every entry goes in through
     * registerFieldAssoc. A put on one map alone makes lookups in the two directions disagree.
     */
    final static Map<Field, Field> attrInstrFieldByInstrField = new HashMap<>();
    final static Map<Field, Field> instrFieldByAttrInstrField = new HashMap<>();
    /**
     * Keyed by instrument field. The values carry the shared UNDER_INSTR attribute and the type
     * code that selects each entry.
     */
    private static final Map<Field, InstrUnderlyingAssociation> underlyingAssocByInstrField = new HashMap<>();

    static {
        registerFieldAssoc(ATTRInstrumentType.NAME, InstrumentType.NAME);
        // Paired fields need not share a name: CODE maps to INTERNAL_CODE here, and THIRD_PARTY_ID
        // maps to ISSUER_ID below.
        registerFieldAssoc(ATTRInstrumentType.CODE, InstrumentType.INTERNAL_CODE);
        registerFieldAssoc(ATTRInstrumentType.INSTR_TYPE_ID, InstrumentType.INSTR_TYPE_ID);
        registerFieldAssoc(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID, InstrumentType.INSTR_CATEGORY_TYPE_ID);

        registerFieldAssoc(ATTRInstrumentType.CURRENCY_ID, InstrumentType.CURRENCY_ID);
        registerFieldAssoc(ATTRInstrumentType.EXCLUDED_SECURITY_CHECK, InstrumentType.EXCLUDED_SECURITY_CHECK);
        registerFieldAssoc(ATTRInstrumentType.COUNTRY_ID, InstrumentType.COUNTRY_ID);
        registerFieldAssoc(ATTRInstrumentType.QUOTE_TYPE_ID, InstrumentType.QUOTE_TYPE_ID);
        registerFieldAssoc(ATTRInstrumentType.THIRD_PARTY_ID, InstrumentType.ISSUER_ID);
        registerFieldAssoc(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID, InstrumentType.FIXED_INCOME_CATEGORY_ID);

        registerFieldAssoc(ATTRInstrumentType.MARKET_ID, InstrumentType.MARKET_ID);
        registerFieldAssoc(ATTRInstrumentType.FACE_VALUE, InstrumentType.FACE_VALUE);
        registerFieldAssoc(ATTRInstrumentType.FACE_VALUE_CUR_ID, InstrumentType.FACE_VALUE_CUR_ID);
        registerFieldAssoc(ATTRInstrumentType.MATURITY_DATE, InstrumentType.MATURITY_DATE);
        registerFieldAssoc(ATTRInstrumentType.STRIKE_PRICE, InstrumentType.OPT_STRIKE_PRICE);
        registerFieldAssoc(ATTRInstrumentType.OPTION_TYPE, InstrumentType.OPTION_TYPE_ID);
        registerFieldAssoc(ATTRInstrumentType.ISSUE_DATE, InstrumentType.ISSUE_DATE);

        registerFieldAssoc(ATTRInstrumentType.INDEX_ID, InstrumentType.INDEX_ID);
        registerFieldAssoc(ATTRInstrumentType.BOND_ISSUE_GUAR, InstrumentType.BOND_ISSUE_GUARANTEED);
        registerFieldAssoc(ATTRInstrumentType.BOND_TYPE_ID, InstrumentType.BOND_TYPE_ID);

        registerFieldAssoc(ATTRInstrumentType.BOND_WH_TAX_RATE, InstrumentType.BOND_WITHHOLDING_TAX_RATE);
        registerFieldAssoc(ATTRInstrumentType.COUPON_CONV_TYPE, InstrumentType.COUPON_CONV_TYPE_ID);
        registerFieldAssoc(ATTRInstrumentType.GUARANTOR_T_ID, InstrumentType.GUARANTOR_T_ID);
        registerFieldAssoc(ATTRInstrumentType.FIRST_INTEREST_DATE, InstrumentType.FIRST_INTEREST_DATE);
        registerFieldAssoc(ATTRInstrumentType.LOWER_PART_BASIS, InstrumentType.LOWER_PART_BASIS);
        registerFieldAssoc(ATTRInstrumentType.UPPER_PART_BASIS, InstrumentType.UPPER_PART_BASIS);
        registerFieldAssoc(ATTRInstrumentType.RATE_ADD_FACTOR, InstrumentType.RATE_ADD_FACTOR);
        registerFieldAssoc(ATTRInstrumentType.RATE_MAX, InstrumentType.RATE_MAX);
        registerFieldAssoc(ATTRInstrumentType.RATE_MIN, InstrumentType.RATE_MIN);
        registerFieldAssoc(ATTRInstrumentType.RATE_MULT_FACTOR, InstrumentType.RATE_MULT_FACTOR);
        registerFieldAssoc(ATTRInstrumentType.RATE_TYPE_ID, InstrumentType.RATE_TYPE_ID);
        registerFieldAssoc(ATTRInstrumentType.REDEMPTION_TYPE_ID, InstrumentType.REDEMPTION_TYPE_ID);
        registerFieldAssoc(ATTRInstrumentType.SWAP_LEG_REF, InstrumentType.SWAP_LEG_REF);
        registerFieldAssoc(ATTRInstrumentType.INFLATION_LINK_MODEL, InstrumentType.INFLATION_LINK_MODEL_ID);

        registerFieldAssoc(ATTRInstrumentType.EMBEDDED_OPTION_ID, InstrumentType.EMBEDDED_OPTION_ID);

        registerFieldAssoc(ATTRInstrumentType.CASH_FLOW_FLAG, InstrumentType.CASH_FLOW_FLAG);

        registerFieldAssoc(ATTRInstrumentType.HEAD_STOCK_ID, InstrumentType.HEAD_STOCK_ID);
        registerFieldAssoc(ATTRInstrumentType.BENCH_ID, InstrumentType.BENCH_ID);

        registerFieldAssoc(ATTRInstrumentType.INSTRUMENT_OFFSET_ID, InstrumentType.INSTRUMENT_OFFSET_ID);

        registerFieldAssoc(ATTRInstrumentType.VINTAGE_YEAR, InstrumentType.VINTAGE_YEAR);
        registerFieldAssoc(ATTRInstrumentType.MARGIN, InstrumentType.MARGIN);
        registerFieldAssoc(ATTRInstrumentType.SETTLEMENT_DATE, InstrumentType.SETTLEMENT_DATE);

        registerFieldAssoc(ATTRInstrumentType.FACTSET_CODE, InstrumentType.FACTSET_CODE);
        registerFieldAssoc(ATTRInstrumentType.FACTSET_REGIONAL_CODE, InstrumentType.FACTSET_REGIONAL_CODE);

        // several instrument fields share the single UNDER_INSTR attribute, told apart by underlying type
        underlyingAssocByInstrField.put(InstrumentType.UNDERL_INDEX_ID,
                                        new InstrUnderlyingAssociation(InstrumentType.UNDERL_INDEX_ID, ATTRInstrumentType.UNDER_INSTR,
                                                                       UnderInstrType.UNDER_TYPE_INDEX.getType()));
        underlyingAssocByInstrField.put(InstrumentType.UNDERL_BASKET_ID,
                                        new InstrUnderlyingAssociation(InstrumentType.UNDERL_BASKET_ID, ATTRInstrumentType.UNDER_INSTR,
                                                                       UnderInstrType.UNDER_TYPE_BASKET.getType()));
        underlyingAssocByInstrField.put(InstrumentType.UNDERL_INSTR_ID,
                                        new InstrUnderlyingAssociation(InstrumentType.UNDERL_INSTR_ID, ATTRInstrumentType.UNDER_INSTR,
                                                                       UnderInstrType.UNDER_TYPE_INSTR.getType()));

    }

    /**
     * One overload per field class makes the compiler reject a pair whose two sides have different
     * field types. If either field is registered twice, put overwrites that side but leaves the
     * earlier entry in the other map.
     */
    private static void registerFieldAssoc(BooleanField attrInstrField, BooleanField instrumentField) {

        instrFieldByAttrInstrField.put(attrInstrField, instrumentField);
        attrInstrFieldByInstrField.put(instrumentField, attrInstrField);
    }

    private static void registerFieldAssoc(DoubleField attrInstrField, DoubleField instrumentField) {

        instrFieldByAttrInstrField.put(attrInstrField, instrumentField);
        attrInstrFieldByInstrField.put(instrumentField, attrInstrField);
    }

    private static void registerFieldAssoc(LinkField attrInstrField, LinkField instrumentField) {

        instrFieldByAttrInstrField.put(attrInstrField, instrumentField);
        attrInstrFieldByInstrField.put(instrumentField, attrInstrField);
    }

    private static void registerFieldAssoc(IntegerField attrInstrField, IntegerField instrumentField) {

        instrFieldByAttrInstrField.put(attrInstrField, instrumentField);
        attrInstrFieldByInstrField.put(instrumentField, attrInstrField);
    }

    private static void registerFieldAssoc(StringField attrInstrField, StringField instrumentField) {

        instrFieldByAttrInstrField.put(attrInstrField, instrumentField);
        attrInstrFieldByInstrField.put(instrumentField, attrInstrField);
    }

    private static void registerFieldAssoc(DateField attrInstrField, DateField instrumentField) {

        instrFieldByAttrInstrField.put(attrInstrField, instrumentField);
        attrInstrFieldByInstrField.put(instrumentField, attrInstrField);
    }

    /**
     * Returns null for UNDER_INSTR, because it has no single instrument field, and for any
     * unregistered field.
     */
    public static Field getInstrField(Field attrInstrField) {
        return instrFieldByAttrInstrField.get(attrInstrField);
    }

    public static Field getAttrInstrField(Field instrField) {
        return attrInstrFieldByInstrField.get(instrField);
    }

    /**
     * The stored values are always non-null objects, so this gives the same result as a plain get.
     */
    public static InstrUnderlyingAssociation getInstrUnderlyingAssociation(Field instrField) {
        if (underlyingAssocByInstrField.keySet().contains(instrField)) {
            return underlyingAssocByInstrField.get(instrField);
        } else {
            return null;
        }
    }

    /**
     * Scans the three associations and returns the first whose type equals the argument.
     * Integer.equals compares by value, so boxed codes outside the small-integer cache still
     * match. If two associations shared a code, the one returned would depend on HashMap iteration
     * order.
     */
    public static InstrUnderlyingAssociation getUnderlyingAssoc(Integer underlyingType) {

        Collection<InstrUnderlyingAssociation> multipleAssocInstrFields = underlyingAssocByInstrField.values();
        for (InstrUnderlyingAssociation instrUnderlyingAssociation : multipleAssocInstrFields) {
            if (instrUnderlyingAssociation.getUnderlyingType().equals(underlyingType)) {
                return instrUnderlyingAssociation;
            }
        }
        return null;
    }

    /**
     * underTypeId matters only for UNDER_INSTR, which resolves through UnderInstrType. For
     * example, UNDER_INSTR with the basket code should give UNDERL_BASKET_ID, while NAME gives
     * InstrumentType.NAME whatever underTypeId is. Objects.equals lets a null attrInstrField fall
     * through to the plain lookup instead of throwing.
     */
    public static Field getInstrumentField(Field attrInstrField, Integer underTypeId) {
        Field instrumentField;
        if (Objects.equals(ATTRInstrumentType.UNDER_INSTR, attrInstrField)) {
            instrumentField = UnderInstrType.getInstrumentField(underTypeId);
        } else {
            instrumentField = FieldInstrumentAssocDefinition.getInstrField(attrInstrField);
        }
        return instrumentField;
    }

    /**
     * Reverse of getInstrumentField: UNDERL_INDEX_ID, UNDERL_BASKET_ID and UNDERL_INSTR_ID all
     * give UNDER_INSTR through their association. Any other field uses the plain inverse map.
     */
    public static Field getAttrInstrFieldWithUnderInstr(Field instrField) {

        if (getInstrUnderlyingAssociation(instrField) != null) {
            return underlyingAssocByInstrField.get(instrField).getAttrAssocUnderlyingField();
        } else {
            return attrInstrFieldByInstrField.get(instrField);
        }
    }
}
