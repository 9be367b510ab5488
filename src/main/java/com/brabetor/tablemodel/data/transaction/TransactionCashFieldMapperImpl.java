/*
 * Maps fields of the unified transaction type onto fields of the cash transaction attribute type,
 * and copies values between them. A single static map, filled once when the class loads, drives
 * every method: single-field lookup, the key and value views, and convertTransactionMo. That
 * method copies each mapped value from a cash MO read from the database into a builder. The mapper
 * reports itself as cash and has no extended transaction type, so both extended-type methods
 * return null.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("nls")
public class TransactionCashFieldMapperImpl implements TransactionFieldMapper {

    /**
     * Keyed by TransactionType field, valued by ATTRTransactionCashType field. Several keys share
     * a value, so the values are not distinct. Iteration order is that of a HashMap, which is
     * unspecified.
     */
    private final static Map<Field, Field> oldFieldByTransactionField = new HashMap<>();

    static {
        oldFieldByTransactionField.put(TransactionType.TRANSACTION_ID, ATTRTransactionCashType.ID);
        oldFieldByTransactionField.put(TransactionType.PORTFOLIO_ID, ATTRTransactionCashType.PORTFOLIO_ID);
        oldFieldByTransactionField.put(TransactionType.INSTRUMENT_ID, ATTRTransactionCashType.INSTRUMENT_ID);
        oldFieldByTransactionField.put(TransactionType.DATE, ATTRTransactionCashType.TRADE_DATE);
        oldFieldByTransactionField.put(TransactionType.SETTLEMENT_DATE, ATTRTransactionCashType.SETTLEMENT_DATE);
        oldFieldByTransactionField.put(TransactionType.TRANSACTION_TYPE_ID, ATTRTransactionCashType.TRANSACTION_TYPE_ID);
        oldFieldByTransactionField.put(TransactionType.CURRENCY_ID, ATTRTransactionCashType.CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.ALIVE_FLAG, ATTRTransactionCashType.ALIVE_FLAG);

        // For cash, quantity, local valuation and local exposure all read the net value in
        // instrument currency, and the two base fields read the net value in portfolio currency.
        // For example, NET_VALUE_INSTR_CUR = 500 gives QUANTITY, VALO_LOCAL and EXPO_LOCAL each
        // 500.
        oldFieldByTransactionField.put(TransactionType.QUANTITY, ATTRTransactionCashType.NET_VALUE_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.VALO_LOCAL, ATTRTransactionCashType.NET_VALUE_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.VALO_BASE, ATTRTransactionCashType.NET_VALUE_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.EXPO_LOCAL, ATTRTransactionCashType.NET_VALUE_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.EXPO_BASE, ATTRTransactionCashType.NET_VALUE_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.NET_VALUE_REPORT_CUR, ATTRTransactionCashType.NET_VALUE_REPORT_CUR);

        // Values new
        oldFieldByTransactionField.put(TransactionType.REVALUATION_STATUS_ID, ATTRTransactionCashType.REVALUATION_STATUS_ID);
        oldFieldByTransactionField.put(TransactionType.HOLD_TYPE_ID, ATTRTransactionCashType.HOLD_TYPE_ID);
        oldFieldByTransactionField.put(TransactionType.LINKED_TRANSACTION, ATTRTransactionCashType.LINKED_TRANSACTION);
        oldFieldByTransactionField.put(TransactionType.WEIGHTING_RULE_ID, ATTRTransactionCashType.WEIGHTING_RULE_ID);
        oldFieldByTransactionField.put(TransactionType.CANCELLING_CODE, ATTRTransactionCashType.CANCELLING_CODE);
        oldFieldByTransactionField.put(TransactionType.ORIGINAL_BOOKING_DATE, ATTRTransactionCashType.ORIGINAL_BOOKING_DATE);

        // Values cash new
        oldFieldByTransactionField.put(TransactionType.STATUT_ID, ATTRTransactionCashType.AT_STATUT_ID);
        oldFieldByTransactionField.put(TransactionType.CASH_THIRD_PARTY_ID, ATTRTransactionCashType.THIRD_PARTY_ID);
        oldFieldByTransactionField.put(TransactionType.CASH_GROSS_QTY, ATTRTransactionCashType.GROSS_QTY);
        oldFieldByTransactionField.put(TransactionType.CASH_REPORT_CURRENCY_CROSS, ATTRTransactionCashType.REPORT_CURRENCY_CROSS);
        oldFieldByTransactionField.put(TransactionType.CASH_BANK_ACCOUNT, ATTRTransactionCashType.BANK_ACCOUNT);

        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_1, ATTRTransactionCashType.FREE_CARAC_1);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_2, ATTRTransactionCashType.FREE_CARAC_2);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_3, ATTRTransactionCashType.FREE_CARAC_3);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_4, ATTRTransactionCashType.FREE_CARAC_4);
        oldFieldByTransactionField.put(TransactionType.FREE_VALUE_1, ATTRTransactionCashType.FREE_VALUE_1);
        oldFieldByTransactionField.put(TransactionType.FREE_VALUE_2, ATTRTransactionCashType.FREE_VALUE_2);
        oldFieldByTransactionField.put(TransactionType.FREE_VALUE_3, ATTRTransactionCashType.FREE_VALUE_3);
        oldFieldByTransactionField.put(TransactionType.FREE_DATE_1, ATTRTransactionCashType.FREE_DATE_1);
        oldFieldByTransactionField.put(TransactionType.FREE_DATE_2, ATTRTransactionCashType.FREE_DATE_2);
        oldFieldByTransactionField.put(TransactionType.FREE_DATE_3, ATTRTransactionCashType.FREE_DATE_3);
        oldFieldByTransactionField.put(TransactionType.REPORT_CURRENCY_ID, ATTRTransactionCashType.REPORT_CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.CORP_ACTION_ID, ATTRTransactionCashType.CORP_ACTION_ID);
        oldFieldByTransactionField.put(TransactionType.CODE, ATTRTransactionCashType.CODE);
        oldFieldByTransactionField.put(TransactionType.CREATION_DATE, ATTRTransactionCashType.CREATION_DATE);

    }

    /**
     * The body is empty. Calling this static method forces the class to initialise, which runs the
     * static block and fills the map.
     */
    public static void initialise() {
    }

    @Override
    public Field getAttrTransactionField(Field transactionField) {
        // Returns null for any transaction field that has no cash mapping.
        return oldFieldByTransactionField.get(transactionField);
    }

    @Override
    public Collection<Field> getMappedAttrFields() {
        // This is a view backed by the map, not a copy. It contains repeats: NET_VALUE_INSTR_CUR
        // appears three times and NET_VALUE_PORTF_CUR twice.
        return oldFieldByTransactionField.values();
    }

    @Override
    public boolean isCash() {
        return true;
    }

    @Override
    public Collection<Field> getMappedFields() {
        // A view of the map's keys, backed by the map, listing every transaction field this mapper
        // can fill.
        return oldFieldByTransactionField.keySet();
    }

    @Override
    public Collection<Field> getMappedExtendedTransactionFields() {
        // Returns null, not an empty collection, so a caller that iterates over the result must
        // check for null first.
        return null;
    }

    @Override
    public ObjectType getAttrObjectType() {
        return ATTRTransactionCashType.INSTANCE;
    }

    @Override
    public ObjectType getExtendedTransaction() {
        return null;
    }

    @Override
    public void convertTransactionMo(ManagedObjectBuilder builder, ManagedObject cashTransactionFromDbMo, ManagedObject extendedTransactionMo) {
        // Sets every mapped key on the builder from its source field. A source field shared by
        // several keys is read once per key, so the same value lands on each of those fields.
        // Transaction fields that are not in the map are never set here.
        for (Map.Entry<Field, Field> entry : oldFieldByTransactionField.entrySet()) {
            Field cashTransactionFieldFromDb = entry.getValue();
            builder.set(entry.getKey(), cashTransactionFromDbMo.get(cashTransactionFieldFromDb));
        }

    }

}
