/*
 * Builds three default column layouts for the stock/cash transaction table and registers each with
 * the table model type under INSTANCE. registerAllInitialInstances is the single entry point and
 * calls one builder per layout. Each builder creates a TableModelInstance with a numeric id and a
 * French and an English label, appends column fields from CashStockTransactionTableType one by
 * one, and then passes the instance to TableModelInstanceType.addInstance. Only the combined
 * stock/cash layout (1800) is also registered as the static default model.
 */
package com.brabetor.tablemodel.data.transaction;

import static com.brabetor.tablemodel.data.transaction.CashStockTransactionTableType.*;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

class CashStockTransactionTableInstances {

    /**
     * Builds and registers the layouts with ids 1800, 1801 and 1802 in that order. Nothing here
     * guards against a second call, which would repeat all three registrations with the same ids.
     */
    public static void registerAllInitialInstances() {
        createDefaultStockCashModelInstance();
        createDefaultCashModelInstance();
        createDefaultStockModelInstance();
    }

    private static void createDefaultStockCashModelInstance() {
        // This is the widest layout. It puts cash-side columns (IS_CASH, CASH_INSTRUMENT_ID) next
        // to stock-side ones (QUANTITY, ST_PRICE), along with booking, revaluation, hold and
        // cancelling columns.
        TableModelInstance defaultStockCashModelInstance = new TableModelInstance(
                1800, "Défaut Matière/Espèce", "Default Stock/Cash"); //$NON-NLS-1$ //$NON-NLS-2$

        defaultStockCashModelInstance.add(TRANSACTION_ID);
        defaultStockCashModelInstance.add(IS_CASH);
        defaultStockCashModelInstance.add(PORTFOLIO_ID);
        defaultStockCashModelInstance.add(INSTR_ID);
        defaultStockCashModelInstance.add(CASH_INSTRUMENT_ID);
        defaultStockCashModelInstance.add(TRANS_DATE);
        defaultStockCashModelInstance.add(TRANS_SETTLEMENT_DATE);
        defaultStockCashModelInstance.add(ORIGINAL_BOOKING_DATE);
        defaultStockCashModelInstance.add(TRANSACTION_TYPE_ID);
        defaultStockCashModelInstance.add(LINKED_TRANSATION);
        defaultStockCashModelInstance.add(CURRENCY_ID);
        defaultStockCashModelInstance.add(QUANTITY);
        defaultStockCashModelInstance.add(ST_PRICE);
        defaultStockCashModelInstance.add(VALO_BASE);
        defaultStockCashModelInstance.add(VALO_LOCAL);
        defaultStockCashModelInstance.add(REVALUATION_STATUS_ID);
        defaultStockCashModelInstance.add(HOLD_TYPE_ID);
        defaultStockCashModelInstance.add(CANCELLING_CODE);
        TableModelInstanceType.addInstance(defaultStockCashModelInstance, INSTANCE);
        // Only this layout is passed to registerStaticDefaultModel. The cash and stock layouts are
        // added as instances but never become the static default.
        TableModelInstanceUtils.registerStaticDefaultModel(defaultStockCashModelInstance, INSTANCE);
    }

    private static void createDefaultCashModelInstance() {
        // This cash-only layout has no QUANTITY or ST_PRICE column. In their place it adds
        // ST_PORTF_CURRENCY_ID, CASH_BANK_ACCOUNT and WEIGHTING_RULE_ID.
        TableModelInstance defaulCashModelInstance = new TableModelInstance(
                1801, "Défaut Espèce", "Default Cash"); //$NON-NLS-1$ //$NON-NLS-2$

        defaulCashModelInstance.add(TRANSACTION_ID);
        defaulCashModelInstance.add(IS_CASH);
        defaulCashModelInstance.add(INSTR_ID);
        defaulCashModelInstance.add(TRANSACTION_TYPE_ID);
        defaulCashModelInstance.add(TRANS_DATE);
        defaulCashModelInstance.add(VALO_LOCAL);
        defaulCashModelInstance.add(VALO_BASE);
        defaulCashModelInstance.add(ST_PORTF_CURRENCY_ID);
        defaulCashModelInstance.add(LINKED_TRANSATION);
        defaulCashModelInstance.add(CURRENCY_ID);
        defaulCashModelInstance.add(CASH_BANK_ACCOUNT);
        defaulCashModelInstance.add(WEIGHTING_RULE_ID);
        TableModelInstanceType.addInstance(defaulCashModelInstance, INSTANCE);
    }

    private static void createDefaultStockModelInstance() {
        // This stock-only layout starts with INSTR_CODE and has neither TRANSACTION_ID nor
        // IS_CASH. It adds exposure columns (EXPO_LOCAL, EXPO_BASE), the currency cross, the
        // settlement-currency net value and INSTR_TYPE.
        TableModelInstance defaulStockModelInstance = new TableModelInstance(
                1802, "Défaut Matière", "Default Stock"); //$NON-NLS-1$ //$NON-NLS-2$

        defaulStockModelInstance.add(INSTR_CODE);
        defaulStockModelInstance.add(INSTR_ID);
        defaulStockModelInstance.add(CASH_INSTRUMENT_ID);
        defaulStockModelInstance.add(TRANS_DATE);
        defaulStockModelInstance.add(TRANSACTION_TYPE_ID);
        defaulStockModelInstance.add(CURRENCY_ID);
        defaulStockModelInstance.add(QUANTITY);
        defaulStockModelInstance.add(ST_PRICE);
        defaulStockModelInstance.add(ST_CURRENCY_CROSS);
        defaulStockModelInstance.add(ST_NET_VALUE_SETTLMENT_CUR);
        defaulStockModelInstance.add(VALO_LOCAL);
        defaulStockModelInstance.add(VALO_BASE);
        defaulStockModelInstance.add(EXPO_LOCAL);
        defaulStockModelInstance.add(EXPO_BASE);
        defaulStockModelInstance.add(INSTR_TYPE);
        TableModelInstanceType.addInstance(defaulStockModelInstance, INSTANCE);
    }

}
