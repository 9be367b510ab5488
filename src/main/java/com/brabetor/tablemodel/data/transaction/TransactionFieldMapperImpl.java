/*
 * Links the fields of TransactionType to the fields of ATTRTransactionType and of its extended
 * type, and copies values from those objects into a transaction builder. A static initialiser
 * fills two shared maps once, when the class loads. The first map is a fixed table from
 * TransactionType fields to ATTRTransactionType fields. The second holds every field of the
 * extended type, mapped to itself, if such a type exists. The getters expose these maps, and
 * convertTransactionMo walks both to set builder values from a database object and an optional
 * extended object.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances hold no state of their own: every answer comes from the two static maps, so all
 * instances behave the same.
 */
public class TransactionFieldMapperImpl implements TransactionFieldMapper
{
    /**
     * Keys are TransactionType fields and values are ATTRTransactionType fields. HashMap gives no
     * fixed iteration order, so callers of the views must not rely on order.
     */
    private static final Map<Field, Field> oldFieldByTransactionField;

    /**
     * Each entry's key and value are the same field of the extended type, not a TransactionType
     * field. convertTransactionMo finds the matching TransactionType field by name at copy time.
     */
    private static final Map<Field, Field> extendedFieldByTransactionField;

    static
    {
        oldFieldByTransactionField = new HashMap<>();
        extendedFieldByTransactionField = new HashMap<>();
        oldFieldByTransactionField.put(TransactionType.TRANSACTION_ID, ATTRTransactionType.ID);
        oldFieldByTransactionField.put(TransactionType.PORTFOLIO_ID, ATTRTransactionType.PORTFOLIO_ID);
        oldFieldByTransactionField.put(TransactionType.INSTRUMENT_ID, ATTRTransactionType.INSTRUMENT_ID);
        oldFieldByTransactionField.put(TransactionType.CASH_INSTRUMENT_ID, ATTRTransactionType.CASH_INSTRUMENT_ID);
        oldFieldByTransactionField.put(TransactionType.DATE, ATTRTransactionType.DATE);
        oldFieldByTransactionField.put(TransactionType.SETTLEMENT_DATE, ATTRTransactionType.SETTLEMENT_DATE);
        oldFieldByTransactionField.put(TransactionType.TRANSACTION_TYPE_ID, ATTRTransactionType.TRANSACTION_TYPE_ID);
        oldFieldByTransactionField.put(TransactionType.CURRENCY_ID, ATTRTransactionType.CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.ALIVE_FLAG, ATTRTransactionType.ALIVE_FLAG);
        oldFieldByTransactionField.put(TransactionType.QUANTITY, ATTRTransactionType.QUANTITY);
        oldFieldByTransactionField.put(TransactionType.REVALUATION_STATUS_ID, ATTRTransactionType.REVALUATION_STATUS_ID);
        oldFieldByTransactionField.put(TransactionType.HOLD_TYPE_ID, ATTRTransactionType.HOLD_TYPE_ID);
        oldFieldByTransactionField.put(TransactionType.PRICE, ATTRTransactionType.PRICE);
        // From here the paired names differ, so only this table links them and a lookup by name
        // would miss them.
        oldFieldByTransactionField.put(TransactionType.VALO_LOCAL, ATTRTransactionType.NET_VALUE_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.VALO_BASE, ATTRTransactionType.NET_VALUE_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.EXPO_LOCAL, ATTRTransactionType.EXPO_VALUE_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.EXPO_BASE, ATTRTransactionType.EXPO_VALUE_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.WEIGHTING_RULE_ID, ATTRTransactionType.WEIGHTING_RULE_ID);
        oldFieldByTransactionField.put(TransactionType.CANCELLING_CODE, ATTRTransactionType.CANCELLING_CODE);
        oldFieldByTransactionField.put(TransactionType.ORIGINAL_BOOKING_DATE, ATTRTransactionType.ORIGINAL_BOOKING_DATE);
        oldFieldByTransactionField.put(TransactionType.STATUT_ID, ATTRTransactionType.STATUT_ID);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_1, ATTRTransactionType.FREE_CARAC_1);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_2, ATTRTransactionType.FREE_CARAC_2);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_3, ATTRTransactionType.FREE_CARAC_3);
        oldFieldByTransactionField.put(TransactionType.FREE_CARAC_4, ATTRTransactionType.FREE_CARAC_4);
        oldFieldByTransactionField.put(TransactionType.FREE_VALUE_1, ATTRTransactionType.FREE_VALUE_1);
        oldFieldByTransactionField.put(TransactionType.FREE_VALUE_2, ATTRTransactionType.FREE_VALUE_2);
        oldFieldByTransactionField.put(TransactionType.FREE_VALUE_3, ATTRTransactionType.FREE_VALUE_3);
        oldFieldByTransactionField.put(TransactionType.FREE_DATE_1, ATTRTransactionType.FREE_DATE_1);
        oldFieldByTransactionField.put(TransactionType.FREE_DATE_2, ATTRTransactionType.FREE_DATE_2);
        oldFieldByTransactionField.put(TransactionType.FREE_DATE_3, ATTRTransactionType.FREE_DATE_3);
        oldFieldByTransactionField.put(TransactionType.REPORT_CURRENCY_ID, ATTRTransactionType.REPORT_CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.CORP_ACTION_ID, ATTRTransactionType.CORP_ACTION_ID);
        oldFieldByTransactionField.put(TransactionType.CODE, ATTRTransactionType.CODE);
        oldFieldByTransactionField.put(TransactionType.CREATION_DATE, ATTRTransactionType.CREATION_DATE);
        oldFieldByTransactionField.put(TransactionType.REC_MODIF_DATE, ATTRTransactionType.REC_MODIF_DATE);

        // Keys with the ST_ prefix map to ATTR fields without it; for example, ST_VALUE_DATE pairs
        // with VALUE_DATE.
        oldFieldByTransactionField.put(TransactionType.ST_VALUE_DATE, ATTRTransactionType.VALUE_DATE);
        oldFieldByTransactionField.put(TransactionType.ST_STOCK_CONTRIB_DATE, ATTRTransactionType.STOCK_CONTRIB_DATE);
        oldFieldByTransactionField.put(TransactionType.ST_NET_VALUE_SETTLT_CUR, ATTRTransactionType.NET_VALUE_SETTL_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_ACCRUED_INT_AMOUNT, ATTRTransactionType.ACCRUED_INT_AMOUNT);
        oldFieldByTransactionField.put(TransactionType.ST_ACCRUED_INT_AMOUNT_INSTR_CUR, ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_GROSS_VALUE_PORTF_CUR, ATTRTransactionType.GROSS_VALUE_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_GROSS_VALUE_INSTR_CUR, ATTRTransactionType.GROSS_VALUE_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_GROSS_VALUE_SETTL_CUR, ATTRTransactionType.GROSS_VALUE_SETTL_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_CURRENCY_CROSS, ATTRTransactionType.CURRENCY_CROSS);
        oldFieldByTransactionField.put(TransactionType.ST_SETTL_CURRENCY_CROSS, ATTRTransactionType.SETTL_CURRENCY_CROSS);
        oldFieldByTransactionField.put(TransactionType.ST_PORTF_CURRENCY_ID, ATTRTransactionType.PORTF_CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.ST_SETTL_CURRENCY_ID, ATTRTransactionType.SETTL_CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.ST_ACCRUED_INT_RATE, ATTRTransactionType.ACCRUED_INT_RATE);
        oldFieldByTransactionField.put(TransactionType.ST_SIGN, ATTRTransactionType.SIGN);
        oldFieldByTransactionField.put(TransactionType.ST_ORIGINAL_TRADE_ID, ATTRTransactionType.ORIGINAL_TRADE_ID);
        oldFieldByTransactionField.put(TransactionType.ST_ORDER_CODE, ATTRTransactionType.ORDER_CODE);
        oldFieldByTransactionField.put(TransactionType.ST_SETTLEMENT_MODE_ID, ATTRTransactionType.SETTLEMENT_MODE_ID);
        oldFieldByTransactionField.put(TransactionType.ST_ACTOR_ID, ATTRTransactionType.ACTOR_ID);
        oldFieldByTransactionField.put(TransactionType.ST_CUSTODIAN_ID, ATTRTransactionType.CUSTODIAN_ID);
        oldFieldByTransactionField.put(TransactionType.ST_MARKET_LOCATION_ID, ATTRTransactionType.MARKET_LOCATION_ID);
        oldFieldByTransactionField.put(TransactionType.ST_COUNTER_PART_ID, ATTRTransactionType.COUNTER_PART_ID);
        oldFieldByTransactionField.put(TransactionType.ST_COMMISSION, ATTRTransactionType.COMMISSION);
        oldFieldByTransactionField.put(TransactionType.ST_VAT_MAT, ATTRTransactionType.VAT_MAT);
        // This key has no ST_ prefix, unlike its neighbours, and pairs with the ATTR field of the
        // same name.
        oldFieldByTransactionField.put(TransactionType.NET_VALUE_REPORT_CUR, ATTRTransactionType.NET_VALUE_REPORT_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_PREMIUM_PORTF_CUR, ATTRTransactionType.PREMIUM_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_PREMIUM_INSTR_CUR, ATTRTransactionType.PREMIUM_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_UNIT_COST_PORTF_CUR, ATTRTransactionType.UNIT_COST_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_UNIT_COST_INSTR_CUR, ATTRTransactionType.UNIT_COST_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_PNL_PORTF_CUR, ATTRTransactionType.PNL_PORTF_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_PNL_INSTR_CUR, ATTRTransactionType.PNL_INSTR_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_FEES_CURRENCY_ID, ATTRTransactionType.FEES_CURRENCY_ID);
        oldFieldByTransactionField.put(TransactionType.ST_GLOBAL_FEES, ATTRTransactionType.GLOBAL_FEES);
        oldFieldByTransactionField.put(TransactionType.ST_OTHER_FEES_QTY, ATTRTransactionType.OTHER_FEES_QTY);
        oldFieldByTransactionField.put(TransactionType.ST_FEES_AMOUNT_SETTL_CUR, ATTRTransactionType.FEES_AMOUNT_SETTL_CUR);
        oldFieldByTransactionField.put(TransactionType.ST_BROKER_ID, ATTRTransactionType.BROKER_ID);
        oldFieldByTransactionField.put(TransactionType.ST_BROKER_FEE, ATTRTransactionType.BROKER_FEE);
        oldFieldByTransactionField.put(TransactionType.ST_BROKER_FEES_RATE, ATTRTransactionType.BROKER_FEES_RATE);

        oldFieldByTransactionField.put(TransactionType.ST_TRANSACTION_DERIVATIVE_ID, ATTRTransactionType.TRANSACTION_DERIVATIVE_ID);

        // The extended fields go into their own map, so they cannot overwrite any entry of the
        // fixed table above.
        addFieldsOfExtendedTransactionType();
    }

    // Calling this loads the class and so builds the static mappings.
    public static void initialise()
    {
    }

    @Override
    public Field getAttrTransactionField(Field transactionField)
    {
        // Returns null for any field outside the fixed table, including fields that exist only on
        // the extended type.
        return oldFieldByTransactionField.get(transactionField);
    }

    @Override
    public Collection<Field> getMappedAttrFields()
    {
        // A view backed by the static map, not a copy; it holds the ATTR side of every fixed pair.
        return oldFieldByTransactionField.values();
    }

    @Override
    public Collection<Field> getMappedFields()
    {
        // A view of the fixed table's keys; it does not include extended-type fields.
        return oldFieldByTransactionField.keySet();
    }

    @Override
    public boolean isCash()
    {
        // This mapper always reports a non-cash transaction.
        return false;
    }

    @Override
    public ObjectType getAttrObjectType()
    {
        return ATTRTransactionType.INSTANCE;
    }

    @Override
    public ObjectType getExtendedTransaction()
    {
        // May be null, as the static setup allows; in that case getMappedExtendedTransactionFields
        // is empty.
        return ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);
    }

    @Override
    public Collection<Field> getMappedExtendedTransactionFields()
    {
        // Returns the extended-type fields that survived the date filter; the collection is empty
        // when there is no extended type.
        return extendedFieldByTransactionField.values();
    }

    @Override
    public void convertTransactionMo(ManagedObjectBuilder builder, ManagedObject transactionFromDbMo, ManagedObject extendedTransactionMo)
    {
        // The fixed table is never empty, so transactionFromDbMo is always dereferenced here and
        // must not be null. Each ATTR value read from it is stored under the paired
        // TransactionType field.
        for (Map.Entry<Field, Field> entry : oldFieldByTransactionField.entrySet())
        {
            Field transactionFieldFromDb = entry.getValue();
            builder.set(entry.getKey(), transactionFromDbMo.get(transactionFieldFromDb));
        }
        for (Map.Entry<Field, Field> extendedEntry : extendedFieldByTransactionField.entrySet())
        {
            // A null extended object skips every extended entry, so the builder then receives only
            // the fixed-table values. The check sits inside the loop, so an empty map never
            // reaches it.
            if (extendedTransactionMo == null)
            {
                continue;
            }
            // Looks up the TransactionType field with the same name as the extended field. For
            // example, an extended field named X is written under TransactionType's field X.
            Field transactionField = TransactionType.INSTANCE.getField(extendedEntry.getValue().getName());
            // Runs after the fixed loop, so if a resolved field is also a key of the fixed table,
            // the extended value replaces the one set there.
            builder.set(transactionField, extendedTransactionMo.get(extendedEntry.getValue()));
        }
    }

    private static void addFieldsOfExtendedTransactionType()
    {
        // Runs once, from the static initialiser, so later changes to the extended model are not
        // reflected in the map.
        ObjectType extendedType = ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);

        if (extendedType == null)
        {
            // With no extended type, the map stays empty and the second loop in
            // convertTransactionMo sets nothing.
            return;
        }
        for (Field field : extendedType.getFields())
        {
            // Creation and modification dates of the extended type are not mapped.
            if (field instanceof DateField dateField)
            {
                // Only these two flags exclude a field. Other date fields, and fields of any other
                // kind, fall through and are mapped.
                if (dateField.isCreationDate() || dateField.isModificationDate())
                {
                    continue;
                }
            }
            // An identity entry, whose key and value are the same field. Only the value is used
            // when copying, and it is both the name source and the read field.
            extendedFieldByTransactionField.put(field, field);
        }
    }
}
