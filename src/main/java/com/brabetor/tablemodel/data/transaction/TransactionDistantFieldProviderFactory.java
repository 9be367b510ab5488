/*
 * Maps the instrument columns of CashStockTransactionTableType to the ATTRInstrumentType fields
 * they are read from, keyed by table field name. The map is filled once in a static block and
 * shared by every instance. create hands it to the injected StringifierProviderFactory to build a
 * stringifier provider, and the static getters let callers resolve one distant field or collect
 * all instrument fields.
 */
package com.brabetor.tablemodel.data.transaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.tablemodel.data.InstrumentStringifierProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TransactionDistantFieldProviderFactory implements TableModels.FieldStringifierProviderFactory {

    /**
     * Keyed by name rather than Field, so any Field with a matching name resolves; the issuer
     * column reads THIRD_PARTY_ID.
     */
    private static final Map<String, Field> tableFieldByModelField = new HashMap<String, Field>();

    static {
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_CODE.getName(), ATTRInstrumentType.CODE);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_NAME.getName(), ATTRInstrumentType.NAME);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_TYPE.getName(), ATTRInstrumentType.INSTR_TYPE_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_QUOTE_TYPE_ID.getName(), ATTRInstrumentType.QUOTE_TYPE_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_CURRENCY_ID.getName(), ATTRInstrumentType.CURRENCY_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_CREATION_DATE.getName(), ATTRInstrumentType.CREATION_DATE);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_COUNTRY_ID.getName(), ATTRInstrumentType.COUNTRY_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_MARKET_ID.getName(), ATTRInstrumentType.MARKET_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.FIXED_INCOME_CATEGORY_ID.getName(), ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.EMBEDDED_OPTION_ID.getName(), ATTRInstrumentType.EMBEDDED_OPTION_ID);
        tableFieldByModelField.put(CashStockTransactionTableType.INSTR_ISSUER_ID.getName(), ATTRInstrumentType.THIRD_PARTY_ID);

    }

    private final StringifierProviderFactory stringifierProviderFactory;

    public TransactionDistantFieldProviderFactory(StringifierProviderFactory factory) {
        this.stringifierProviderFactory = factory;
    }

    @Override
    public TableModels.FieldStringifierProvider create(MoDescriptionHandler descriptionHandler) {
        // The shared static map itself is passed, not a copy.
        return stringifierProviderFactory.createStringifierProvider(descriptionHandler, tableFieldByModelField);
    }

    public static Field getDistantField(Field tableModelField) {
        // Returns null for a table field without an instrument counterpart.
        return tableFieldByModelField.get(tableModelField.getName());
    }

    public static Collection<Field> getAttrInstrumentFields() {
        // A view backed by the static map, holding the instrument fields to load for the table.
        return tableFieldByModelField.values();
    }

    static interface StringifierProviderFactory {

        InstrumentStringifierProvider createStringifierProvider(MoDescriptionHandler descriptionHandler,
                Map<String, Field> fieldByModelField);
    }
}
