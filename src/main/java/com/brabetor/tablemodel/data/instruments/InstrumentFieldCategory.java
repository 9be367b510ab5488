/*
 * Groups instrument attribute fields into lists: general characteristics, additional
 * characteristics with an optional underlying instrument, and fixed-income attributes. Each call
 * builds a new array, so a caller can change what it gets without affecting later calls.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstrumentFieldCategory {

    /**
     * Returns the 12 general characteristic fields in this fixed order.
     */
    public static Field[] getATTRInstrumentCharac() {
        return new Field[] {
                ATTRInstrumentType.NAME,
                ATTRInstrumentType.CODE,
                ATTRInstrumentType.FACTSET_CODE,
                ATTRInstrumentType.INSTR_TYPE_ID,
                ATTRInstrumentType.QUOTE_TYPE_ID,
                ATTRInstrumentType.CURRENCY_ID,
                ATTRInstrumentType.MARKET_ID,
                ATTRInstrumentType.THIRD_PARTY_ID,
                ATTRInstrumentType.COUNTRY_ID,
                ATTRInstrumentType.EFFECT_DATE,
                ATTRInstrumentType.EXCLUDED_SECURITY_CHECK,
                ATTRInstrumentType.SETTLEMENT_DATE,
        };
    }

    public static Field[] getATTRInstrumentAdditionalCharac(boolean displayUnderlyingInstr) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // add below would throw UnsupportedOperationException.
        List<Field> fieldList = new ArrayList<>(Arrays.asList(
                ATTRInstrumentType.MATURITY_DATE,
                ATTRInstrumentType.FIRST_INTEREST_DATE,
                ATTRInstrumentType.FACE_VALUE_CUR_ID,
                ATTRInstrumentType.ISSUE_DATE,
                ATTRInstrumentType.FACE_VALUE,
                ATTRInstrumentType.RATE_TYPE_ID,
                ATTRInstrumentType.BENCH_ID,
                ATTRInstrumentType.INFLATION_LINK_MODEL,
                ATTRInstrumentType.INDEX_ID,
                ATTRInstrumentType.STRIKE_PRICE,
                ATTRInstrumentType.OPTION_TYPE,
                ATTRInstrumentType.INSTRUMENT_OFFSET_ID,
                ATTRInstrumentType.SWAP_LEG_REF,
                ATTRInstrumentType.MARGIN
        ));

        // With false the result holds the 14 fields above; with true it holds 15, with UNDER_INSTR
        // last.
        if (displayUnderlyingInstr) {
            fieldList.add(ATTRInstrumentType.UNDER_INSTR);
        }
        // A zero-length array argument lets toArray allocate one of the right size.
        return fieldList.toArray(new Field[0]);
    }

    public static Field[] getATTRInstrumentFixedIncome() {
        return new Field[] {
                ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID,
                ATTRInstrumentType.EMBEDDED_OPTION_ID
        };
    }

}
