/*
 * Holds one transaction as a flat array of values, with one slot per field of ATTRTransactionType.
 * Slot positions are assigned once, in a static map, when the class loads. A transaction is filled
 * from a ManagedObject, from field defaults, or by copying another. It is then read and written
 * through typed accessors that turn nulls into 0, -1 or null depending on the field kind. Finally
 * it is turned back into a ManagedObject, or pushed into an UpdateBuilder. comparesForAudit turns
 * the differences with a newer state into audit records; equals and hashCode use only the id,
 * while equalsAll compares the whole state.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.util.Comparators;
import com.brabetor.interfaces.datamgt.types.model.util.Equality;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two notions of sameness live side by side: equals and hashCode look only at the id, while
 * equalsAll from Equality looks at the whole state. Cloning goes through the copy constructor, not
 * Object.clone, so Cloneable only marks the type.
 */
public class Transaction implements Serializable, Cloneable, Equality, InstrInfosProvider {

    /**
     * Maps each ATTRTransactionType field to its slot in values, numbered 0 to n-1 in the order
     * getFields returns them. It is built once during class initialization, before any constructor
     * runs, and shared by all instances; nothing in this class writes to it afterwards, so every
     * values array has indexByField.size() slots.
     */
    private static final transient Map<Field, Integer> indexByField = register(new HashMap<Field, Integer>());

    /**
     * Change marker kept outside the field array. No field setter touches it; only setModified and
     * the copy constructor do. Being transient, it comes back as false after deserialization, even
     * if the serialized object was marked.
     */
    private transient boolean modified = false;

    /**
     * Raw field values addressed through indexByField, where null means unset. The typed getters
     * below turn null into 0, -1 or null depending on the field kind, so the same stored null can
     * read as different numbers.
     */
    private final Object[] values;

    /**
     * Link fields that getTransactionMo passes through unchanged, so a null in one of them stays
     * null in the built object instead of becoming -1 as other links do.
     */
    private static final List<LinkField> FIELD_TO_IGNORE = Arrays.asList(ATTRTransactionType.WEIGHTING_RULE_ID,
            ATTRTransactionType.ORIGINAL_TRADE_ID, ATTRTransactionType.TRANSACTION_DERIVATIVE_ID,
            ATTRTransactionType.CASH_INSTRUMENT_ID);

    /**
     * The one double field that getTransactionMo leaves as is, so a null net value in report
     * currency stays null rather than being written as 0.
     */
    private static final List<DoubleField> DOUBLE_FIELD_TO_IGNORE = Collections.singletonList(ATTRTransactionType.NET_VALUE_REPORT_CUR);

    /**
     * Starts each slot from its field's declared default value rather than null, so getters on a
     * fresh instance return those defaults after the usual null conversion; modified starts false.
     */
    public Transaction() {
        values = new Object[indexByField.size()];
        for (Map.Entry<Field, Integer> fieldIntegerEntry : indexByField.entrySet()) {
            Field field = fieldIntegerEntry.getKey();
            values[indexByField.get(field)] = field.getDefaultValue();
        }
    }

    /**
     * Constructeur d'après un MO
     * 
     * @param transactionMo
     *            : le mo de la transaction
     */
    public Transaction(ManagedObject transactionMo) {
        // Copies every field of the transaction type from the managed object as is, with no null
        // conversion. Slot layout matches because register iterates the same
        // ATTRTransactionType.INSTANCE.getFields(); modified stays false.
        values = new Object[indexByField.size()];
        for (Field field : ATTRTransactionType.INSTANCE.getFields()) {
            values[indexByField.get(field)] = transactionMo.get(field);
        }
    }

    /**
     * Constructeur par copie
     * 
     * @param toClone
     *            : la transaction à cloner
     */
    public Transaction(Transaction toClone) {
        // Copies the modified flag too, so a copy of a marked transaction is still marked.
        modified = toClone.modified;
        values = new Object[toClone.values.length];
        // Shallow copy: the array is new, but the objects it refers to, such as Date values, are
        // shared with the source. Mutating a Date through one transaction therefore shows in the
        // other, while replacing a slot through a setter does not.
        System.arraycopy(toClone.values, 0, values, 0, values.length);
    }

    /**
     * Builds a fresh ManagedObject from the current values and normalizes on the way out: null
     * doubles become 0, unset link fields become -1, and the id is forced to the given
     * transactionId. Stored values are not changed, so the transaction itself keeps its nulls.
     */
    public ManagedObject getTransactionMo(int transactionId) {
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(ATTRTransactionType.INSTANCE);
        for (Map.Entry<Field, Integer> entry : indexByField.entrySet()) {
            Field field = entry.getKey();
            Object value = values[entry.getValue()];
            // Example: a FREE_VALUE_1 slot holding null is written as 0.0, while a null
            // NET_VALUE_REPORT_CUR is written as null because it is in DOUBLE_FIELD_TO_IGNORE.
            // Non-null doubles pass through unchanged.
            if(field instanceof DoubleField && !DOUBLE_FIELD_TO_IGNORE.contains(field) && value == null) {
                value = 0d;
            }
            // Link values are re-read through getIntFromLink, so null becomes -1 and a non-null
            // value passes through. Fields in FIELD_TO_IGNORE skip this and keep their raw value,
            // null included, such as a missing cash instrument or weighting rule.
            if(field instanceof LinkField && !FIELD_TO_IGNORE.contains(field)) {
                value = getIntFromLink((LinkField)field);
            }
            builder.set(field, value);
        }
        // Set after the loop so it overrides whatever the loop wrote for ID; the transactionId
        // argument wins even when the ID slot already held a different value.
        builder.set(ATTRTransactionType.ID, transactionId);
        return builder.getMo();
    }

    /**
     * Met à jour un builder pour ajouter les modifications apportées à la transaction
     * 
     * @param updateBuilder
     */
    public void update(UpdateBuilder updateBuilder) {
        // Sends every registered field with its raw stored value, whether changed or not. Unlike
        // getTransactionMo, there is no conversion of null to 0 or -1 here, and the modified flag
        // is neither consulted nor reset.
        for (Map.Entry<Field, Integer> entry : indexByField.entrySet()) {
            Field field = entry.getKey();
            updateBuilder.update(field, values[entry.getValue()]);
        }
    }

    public int getTransactionId() {
        // Same value as getAttrdId: an unset id reads as 0 through getInt, not -1 as link fields
        // do.
        return getInt(ATTRTransactionType.ID);
    }

    public Integer getCashInstrumentId() {
        // Returned raw, so null means no cash instrument; there is no -1 substitution as in the
        // link getters.
        return getField(ATTRTransactionType.CASH_INSTRUMENT_ID);
    }

    public void setCashInstrumentId(Integer cashInstrumentId) {
        // Stored raw, so null is kept as null and 0 as 0, unlike the int link setters.
        setField(ATTRTransactionType.CASH_INSTRUMENT_ID, cashInstrumentId);
    }

    public int getActorId() {
        // Link-backed ids read as -1 when unset and are written through setIntFromLink, where 0
        // means no value. So setActorId(0) followed by getActorId() gives -1, not 0.
        return getIntFromLink(ATTRTransactionType.ACTOR_ID);
    }

    public void setActorId(int actorId) {
        // Passing 0 clears the actor: null if the field allows nulls, -1 otherwise.
        setIntFromLink(ATTRTransactionType.ACTOR_ID, actorId);
    }

    public int getBrokerId() {
        // Same link convention as the actor: unset reads as -1.
        return getIntFromLink(ATTRTransactionType.BROKER_ID);
    }

    public void setBrokerId(int brokerId) {
        setIntFromLink(ATTRTransactionType.BROKER_ID, brokerId);
    }

    public int getCounterPartId() {
        return getIntFromLink(ATTRTransactionType.COUNTER_PART_ID);
    }

    public void setCounterPartId(int counterPartId) {
        setIntFromLink(ATTRTransactionType.COUNTER_PART_ID, counterPartId);
    }

    public int getCustodianId() {
        return getIntFromLink(ATTRTransactionType.CUSTODIAN_ID);
    }

    public void setCustodianId(int custodianId) {
        setIntFromLink(ATTRTransactionType.CUSTODIAN_ID, custodianId);
    }

    public int getFeesCurId() {
        // Fees currency is a link id, so an unset currency reads as -1, not 0.
        return getIntFromLink(ATTRTransactionType.FEES_CURRENCY_ID);
    }

    public void setFeesCurId(int feesCurId) {
        setIntFromLink(ATTRTransactionType.FEES_CURRENCY_ID, feesCurId);
    }

    public String getFreeCarac1() {
        // Free text is stored and returned raw; comparisons in this class treat null and empty as
        // the same value.
        return getField(ATTRTransactionType.FREE_CARAC_1);
    }

    public void setFreeCarac1(String freeCarac1) {
        // No trimming or normalization; the string is stored exactly as passed, null included.
        setField(ATTRTransactionType.FREE_CARAC_1, freeCarac1);
    }

    public String getFreeCarac2() {
        return getField(ATTRTransactionType.FREE_CARAC_2);
    }

    public void setFreeCarac2(String freeCarac2) {
        setField(ATTRTransactionType.FREE_CARAC_2, freeCarac2);
    }

    public String getFreeCarac3() {
        return getField(ATTRTransactionType.FREE_CARAC_3);
    }

    public void setFreeCarac3(String freeCarac3) {
        setField(ATTRTransactionType.FREE_CARAC_3, freeCarac3);
    }

    public String getFreeCarac4() {
        return getField(ATTRTransactionType.FREE_CARAC_4);
    }

    public void setFreeCarac4(String freeCarac4) {
        setField(ATTRTransactionType.FREE_CARAC_4, freeCarac4);
    }

    public Date getFreeDate1() {
        // The stored Date is returned by reference, so a caller that mutates it changes this
        // transaction's state without going through a setter.
        return getField(ATTRTransactionType.FREE_DATE_1);
    }

    public void setFreeDate1(Date freeDate1) {
        // Keeps the caller's Date instance, so later changes to that object by the caller also
        // change this transaction.
        setField(ATTRTransactionType.FREE_DATE_1, freeDate1);
    }

    public Date getFreeDate2() {
        return getField(ATTRTransactionType.FREE_DATE_2);
    }

    public void setFreeDate2(Date freeDate2) {
        setField(ATTRTransactionType.FREE_DATE_2, freeDate2);
    }

    public Date getFreeDate3() {
        return getField(ATTRTransactionType.FREE_DATE_3);
    }

    public void setFreeDate3(Date freeDate3) {
        setField(ATTRTransactionType.FREE_DATE_3, freeDate3);
    }

    public double getFreeValue1() {
        // Reads as 0 when the slot is null. The matching setter boxes a primitive, so a value
        // stored through it is never null, though it may be NaN.
        return getDouble(ATTRTransactionType.FREE_VALUE_1);
    }

    public void setFreeValue1(double freeValue1) {
        setField(ATTRTransactionType.FREE_VALUE_1, freeValue1);
    }

    public double getFreeValue2() {
        return getDouble(ATTRTransactionType.FREE_VALUE_2);
    }

    public void setFreeValue2(double freeValue2) {
        setField(ATTRTransactionType.FREE_VALUE_2, freeValue2);
    }

    public double getFreeValue3() {
        return getDouble(ATTRTransactionType.FREE_VALUE_3);
    }

    public void setFreeValue3(double freeValue3) {
        setField(ATTRTransactionType.FREE_VALUE_3, freeValue3);
    }

    /**
     * @return the 'marketId' property value.
     */
    public int getMarketId() {
        // Market id is backed by the MARKET_LOCATION_ID field; unset reads as -1.
        return getIntFromLink(ATTRTransactionType.MARKET_LOCATION_ID);
    }

    /**
     * @param marketId
     *            : the 'marketId' property value.
     */
    public void setMarketId(int marketId) {
        setIntFromLink(ATTRTransactionType.MARKET_LOCATION_ID, marketId);
    }

    /**
     * @return the 'reportingCurId' property value.
     */
    private int getReportingCurId() {
        // Private: used only by equalsAll. Unset reads as -1.
        return getIntFromLink(ATTRTransactionType.REPORT_CURRENCY_ID);
    }

    /**
     * @param reportingCur
     *            : the 'reportingCur' property value.
     */
    public void setReportingCurId(int reportingCur) {
        // Passing 0 clears the reporting currency to null or -1 depending on whether the field
        // allows nulls.
        setIntFromLink(ATTRTransactionType.REPORT_CURRENCY_ID, reportingCur);
    }

    /**
     * @return the 'settlementModeId' property value.
     */
    public int getSettlementModeId() {
        // Settlement mode is compared by equalsAll but never audited by comparesForAudit.
        return getIntFromLink(ATTRTransactionType.SETTLEMENT_MODE_ID);
    }

    /**
     * @param settlementModeId
     *            : the 'settlementModeId' property value.
     */
    public void setSettlementModeId(int settlementModeId) {
        setIntFromLink(ATTRTransactionType.SETTLEMENT_MODE_ID, settlementModeId);
    }

    /**
     * @return the 'techGuid' property value.
     */
    public int getTechGuid() {
        // techGuid is stored in the USER_ID field; unset reads as -1.
        return getIntFromLink(ATTRTransactionType.USER_ID);
    }

    /**
     * @param techGuid
     *            : the 'techGuid' property value.
     */
    public void setTechGuid(int techGuid) {
        // Writes USER_ID, so techGuid and the user id are the same slot.
        setIntFromLink(ATTRTransactionType.USER_ID, techGuid);
    }

    /**
     * @return the 'tradeAccruedIntAmount' property value.
     */
    public double getAttrdAccruedIntAmount() {
        // Null reads as 0, so an unset accrued interest amount and a zero one cannot be told apart
        // here.
        return getDouble(ATTRTransactionType.ACCRUED_INT_AMOUNT);
    }

    /**
     * @param tradeAccruedIntAmount
     *            : the 'tradeAccruedIntAmount' property value.
     */
    public void setAttrdAccruedIntAmount(double tradeAccruedIntAmount) {
        setField(ATTRTransactionType.ACCRUED_INT_AMOUNT, tradeAccruedIntAmount);
    }

    /**
     * @return the 'tradeAccruedIntAmountInstrCur' property value.
     */
    public double getAttrdAccruedIntAmountInstrCur() {
        return getDouble(ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR);
    }

    /**
     * @param tradeAccruedIntAmountInstrCur
     *            : the 'tradeAccruedIntAmountInstrCur' property value.
     */
    public void setAttrdAccruedIntAmountInstrCur(double tradeAccruedIntAmountInstrCur) {
        setField(ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR, tradeAccruedIntAmountInstrCur);
    }

    /**
     * @return the 'tradeAccruedIntRate' property value.
     */
    public double getAttrdAccruedIntRate() {
        return getDouble(ATTRTransactionType.ACCRUED_INT_RATE);
    }

    /**
     * @param tradeAccruedIntRate
     *            : the 'tradeAccruedIntRate' property value.
     */
    public void setAttrdAccruedIntRate(double tradeAccruedIntRate) {
        setField(ATTRTransactionType.ACCRUED_INT_RATE, tradeAccruedIntRate);
    }

    /**
     * @return the 'tradeBrokerFee' property value.
     */
    public double getAttrdBrokerFee() {
        return getDouble(ATTRTransactionType.BROKER_FEE);
    }

    /**
     * @param tradeBrokerFee
     *            : the 'tradeBrokerFee' property value.
     */
    public void setAttrdBrokerFee(double tradeBrokerFee) {
        setField(ATTRTransactionType.BROKER_FEE, tradeBrokerFee);
    }

    /**
     * @return the 'tradeBrokerFeesRate' property value.
     */
    public double getAttrdBrokerFeesRate() {
        return getDouble(ATTRTransactionType.BROKER_FEES_RATE);
    }

    /**
     * @param tradeBrokerFeesRate
     *            : the 'tradeBrokerFeesRate' property value.
     */
    public void setAttrdBrokerFeesRate(double tradeBrokerFeesRate) {
        setField(ATTRTransactionType.BROKER_FEES_RATE, tradeBrokerFeesRate);
    }

    /**
     * @return the 'tradeCode' property value.
     */
    public String getAttrdCode() {
        // Returned raw and possibly null; equalsAll compares it with null and empty treated as
        // equal, and the audit does not track it.
        return getField(ATTRTransactionType.CODE);
    }

    /**
     * @param tradeCode
     *            : the 'tradeCode' property value.
     */
    public void setAttrdCode(String tradeCode) {
        setField(ATTRTransactionType.CODE, tradeCode);
    }

    /**
     * @return the 'tradeCommission' property value.
     */
    public double getAttrdCommission() {
        return getDouble(ATTRTransactionType.COMMISSION);
    }

    /**
     * @param tradeCommission
     *            : the 'tradeCommission' property value.
     */
    public void setAttrdCommission(double tradeCommission) {
        setField(ATTRTransactionType.COMMISSION, tradeCommission);
    }

    /**
     * @return the 'tradeNetInInstrCur' property value.
     */
    public double getAttrdNetInInstrCur() {
        return getDouble(ATTRTransactionType.NET_VALUE_INSTR_CUR);
    }

    /**
     * @param tradeNetInInstrCur
     *            : the 'tradeNetInInstrCur' property value.
     */
    public void setAttrdNetInInstrCur(double tradeNetInInstrCur) {
        setField(ATTRTransactionType.NET_VALUE_INSTR_CUR, tradeNetInInstrCur);
    }

    /**
     * @return the 'netInReportCur' property value.
     */
    public Double getAttrdNetInReportCur() {
        // Kept as a nullable Double, unlike the other amounts, so null stays distinguishable from
        // 0 here, in getTransactionMo and in both comparisons.
        return getField(ATTRTransactionType.NET_VALUE_REPORT_CUR);
    }

    /**
     * @param tradeNetInReportCur
     *            : the 'netInReportCur' property value.
     */
    public void setAttrdNetInReportCur(Double tradeNetInReportCur) {
        // Null is allowed and kept; it is the only amount setter that can store null.
        setField(ATTRTransactionType.NET_VALUE_REPORT_CUR, tradeNetInReportCur);
    }

    /**
     * @return the 'tradeOtherFeesQty' property value.
     */
    public double getAttrdOtherFeesQty() {
        return getDouble(ATTRTransactionType.OTHER_FEES_QTY);
    }

    /**
     * @param tradeOtherFeesQty
     *            : the 'tradeOtherFeesQty' property value.
     */
    public void setAttrdOtherFeesQty(double tradeOtherFeesQty) {
        setField(ATTRTransactionType.OTHER_FEES_QTY, tradeOtherFeesQty);
    }

    /**
     * @return the 'tradeUnitCostInstrCur' property value.
     */
    private double getAttrdUnitCostInstrCur() {
        // Private: read only by equalsAll, which is the only place the unit cost in instrument
        // currency is compared.
        return getDouble(ATTRTransactionType.UNIT_COST_INSTR_CUR);
    }

    /**
     * @param tradeUnitCostInstrCur
     *            : the 'tradeUnitCostInstrCur' property value.
     */
    public void setAttrdUnitCostInstrCur(double tradeUnitCostInstrCur) {
        setField(ATTRTransactionType.UNIT_COST_INSTR_CUR, tradeUnitCostInstrCur);
    }

    /**
     * @return the 'tradeUnitCostPortfCur' property value.
     */
    public double getAttrdUnitCostPortfCur() {
        return getDouble(ATTRTransactionType.UNIT_COST_PORTF_CUR);
    }

    /**
     * @param tradeUnitCostPortfCur
     *            : the 'tradeUnitCostPortfCur' property value.
     */
    public void setAttrdUnitCostPortfCur(double tradeUnitCostPortfCur) {
        setField(ATTRTransactionType.UNIT_COST_PORTF_CUR, tradeUnitCostPortfCur);
    }

    /**
     * @return the 'tradeVatAmt' property value.
     */
    public double getAttrdVatAmt() {
        return getDouble(ATTRTransactionType.VAT_MAT);
    }

    /**
     * @param tradeVatAmt
     *            : the 'tradeVatAmt' property value.
     */
    public void setAttrdVatAmt(double tradeVatAmt) {
        setField(ATTRTransactionType.VAT_MAT, tradeVatAmt);
    }

    public void setOriginalBookingDate(Date date) {
        // Audited by comparesForAudit through SelectedDate.compare and compared exactly in
        // equalsAll.
        setField(ATTRTransactionType.ORIGINAL_BOOKING_DATE, date);
    }

    public void setAttrdDate(Date date) {
        setField(ATTRTransactionType.DATE, date);
    }

    public void setInstrumentId(int instrumentId) {
        // Instrument is a link: 0 clears it, and getInstrumentId then reads -1.
        setIntFromLink(ATTRTransactionType.INSTRUMENT_ID, instrumentId);
    }

    public void setAttrdQuantity(double quantity) {
        // Boxes the primitive, so the quantity slot never holds null after this call.
        setField(ATTRTransactionType.QUANTITY, quantity);
    }

    public void setAttrdStltDate(Date settlementDate) {
        setField(ATTRTransactionType.SETTLEMENT_DATE, settlementDate);
    }

    public void setAttrdId(int transactionId) {
        // Goes through setInt, so 0 clears the id to null; getAttrdId then reads 0 again. The
        // round trip is consistent even though the slot holds null, not 0.
        setInt(ATTRTransactionType.ID, transactionId);
    }

    public void setNetSettlementIns(double netSettlementIns) {
        setField(ATTRTransactionType.NET_VALUE_SETTL_CUR, netSettlementIns);
    }

    public void setAttrdPrice(double price) {
        setField(ATTRTransactionType.PRICE, price);
    }

    public void setPortfCurId(int ptfCur) {
        // Portfolio currency uses link semantics, so 0 becomes null or -1.
        setIntFromLink(ATTRTransactionType.PORTF_CURRENCY_ID, ptfCur);
    }

    public void setTransactionTypeId(int transactionTypeId) {
        // Passing 0 clears the transaction type, and getTransactionTypeId then returns -1.
        setIntFromLink(ATTRTransactionType.TRANSACTION_TYPE_ID, transactionTypeId);
    }

    public void setHoldingTypeId(int holdingTypeId) {
        setIntFromLink(ATTRTransactionType.HOLD_TYPE_ID, holdingTypeId);
    }

    public void setModified(boolean modified) {
        // The only explicit way to change the flag; the field setters do not call it, so callers
        // must mark the transaction themselves after editing.
        this.modified = modified;
    }

    public void setAtPtfId(int portfolioId) {
        // Portfolio link: 0 clears it, and getAtPtfId then reads -1.
        setIntFromLink(ATTRTransactionType.PORTFOLIO_ID, portfolioId);
    }

    public Date getAttrdDate() {
        return getField(ATTRTransactionType.DATE);
    }

    public Date getOriginalBookingDate() {
        return getField(ATTRTransactionType.ORIGINAL_BOOKING_DATE);
    }

    @Override
    public int getInstrumentId() {
        // Implements InstrInfosProvider; an unset instrument reads as -1.
        return getIntFromLink(ATTRTransactionType.INSTRUMENT_ID);
    }

    public double getAttrdQuantity() {
        return getDouble(ATTRTransactionType.QUANTITY);
    }

    public Date getAttrdStltDate() {
        return getField(ATTRTransactionType.SETTLEMENT_DATE);
    }

    public int getAttrdId() {
        // Also the sole input to equals and hashCode, so changing the id changes the transaction's
        // identity.
        return getInt(ATTRTransactionType.ID);
    }

    public double getNetSettlementIns() {
        return getDouble(ATTRTransactionType.NET_VALUE_SETTL_CUR);
    }

    public double getAttrdPrice() {
        return getDouble(ATTRTransactionType.PRICE);
    }

    public int getPortfCurId() {
        return getIntFromLink(ATTRTransactionType.PORTF_CURRENCY_ID);
    }

    public int getTransactionTypeId() {
        return getIntFromLink(ATTRTransactionType.TRANSACTION_TYPE_ID);
    }

    public int getHoldingTypeId() {
        return getIntFromLink(ATTRTransactionType.HOLD_TYPE_ID);
    }

    public boolean isModified() {
        // Reflects only what setModified and the copy constructor stored; it does not check the
        // values.
        return modified;
    }

    public int getAtPtfId() {
        return getIntFromLink(ATTRTransactionType.PORTFOLIO_ID);
    }

    public void setAttrdNetPortfCur(double netPortf) {
        setField(ATTRTransactionType.NET_VALUE_PORTF_CUR, netPortf);
    }

    public double getAttrdNetPortfCur() {
        return getDouble(ATTRTransactionType.NET_VALUE_PORTF_CUR);
    }

    public void setAttrdAliveFlag(int aliveStatus) {
        // Alive flag uses link semantics: setting 0 stores null or -1, and reading it back gives
        // -1, never 0.
        setIntFromLink(ATTRTransactionType.ALIVE_FLAG, aliveStatus);
    }

    public int getAttrdAliveFlag() {
        return getIntFromLink(ATTRTransactionType.ALIVE_FLAG);
    }

    public void setAttrdExpPortfCur(double expPtfCur) {
        setField(ATTRTransactionType.EXPO_VALUE_PORTF_CUR, expPtfCur);
    }

    public double getAttrdExpPortfCur() {
        return getDouble(ATTRTransactionType.EXPO_VALUE_PORTF_CUR);
    }

    public void setAttrdExpInstrCur(double expInstrCur) {
        setField(ATTRTransactionType.EXPO_VALUE_INSTR_CUR, expInstrCur);
    }

    public double getAttrdExpInstrCur() {
        return getDouble(ATTRTransactionType.EXPO_VALUE_INSTR_CUR);
    }

    public void setSettlCurId(int curSetl) {
        setIntFromLink(ATTRTransactionType.SETTL_CURRENCY_ID, curSetl);
    }

    public int getSettlCurId() {
        // Unset settlement currency reads as -1, and comparesForAudit records it as "-1".
        return getIntFromLink(ATTRTransactionType.SETTL_CURRENCY_ID);
    }

    public void setCurrencyId(int tradeCurrencyId) {
        setIntFromLink(ATTRTransactionType.CURRENCY_ID, tradeCurrencyId);
    }

    public int getCurrencyId() {
        return getIntFromLink(ATTRTransactionType.CURRENCY_ID);
    }

    public void setAttrdCancellingCode(String tradeCancellingCode) {
        setField(ATTRTransactionType.CANCELLING_CODE, tradeCancellingCode);
    }

    public String getAttrdCancellingCode() {
        return getField(ATTRTransactionType.CANCELLING_CODE);
    }

    public void setAttrdOrderCode(String tradeOrderCode) {
        setField(ATTRTransactionType.ORDER_CODE, tradeOrderCode);
    }

    public String getAttrdOrderCode() {
        return getField(ATTRTransactionType.ORDER_CODE);
    }

    public void setAttrdProfitLossPortfCur(double tradeProfitLossPortfCur) {
        setField(ATTRTransactionType.PNL_PORTF_CUR, tradeProfitLossPortfCur);
    }

    public double getAttrdProfitLossPortfCur() {
        return getDouble(ATTRTransactionType.PNL_PORTF_CUR);
    }

    public void setAttrdProfitLossInstrCur(double tradeProfitLossInstrCur) {
        setField(ATTRTransactionType.PNL_INSTR_CUR, tradeProfitLossInstrCur);
    }

    public double getAttrdProfitLossInstrCur() {
        return getDouble(ATTRTransactionType.PNL_INSTR_CUR);
    }

    public void setAttrdGrossStltCur(double tradeGrossSettlCur) {
        setField(ATTRTransactionType.GROSS_VALUE_SETTL_CUR, tradeGrossSettlCur);
    }

    public double getAttrdGrossStltCur() {
        return getDouble(ATTRTransactionType.GROSS_VALUE_SETTL_CUR);
    }

    public void setAttrdGrossPortfCur(double tradeGrossPortfCur) {
        setField(ATTRTransactionType.GROSS_VALUE_PORTF_CUR, tradeGrossPortfCur);
    }

    public double getAttrdGrossPortfCur() {
        return getDouble(ATTRTransactionType.GROSS_VALUE_PORTF_CUR);
    }

    public void setAttrdGrossInstrCur(double tradeGrossInstrCur) {
        setField(ATTRTransactionType.GROSS_VALUE_INSTR_CUR, tradeGrossInstrCur);
    }

    public double getAttrdGrossInstrCur() {
        return getDouble(ATTRTransactionType.GROSS_VALUE_INSTR_CUR);
    }

    public void setAttrdCrossCurrency(double crossQuote) {
        setField(ATTRTransactionType.CURRENCY_CROSS, crossQuote);
    }

    public double getAttrdCrossCurrency() {
        return getDouble(ATTRTransactionType.CURRENCY_CROSS);
    }

    public void setAttrdStltCrossCur(double settlCross) {
        // Boxes the primitive, so the slot holds a value even when 0 is passed.
        setField(ATTRTransactionType.SETTL_CURRENCY_CROSS, settlCross);
    }

    public double getAttrdStltCrossCur() {
        return getDouble(ATTRTransactionType.SETTL_CURRENCY_CROSS);
    }

    /**
     * @return the 'revaluationStatusId' property value.
     */
    public int getRevaluationStatusId() {
        // Read with link semantics, so a null slot gives -1.
        return getIntFromLink(ATTRTransactionType.REVALUATION_STATUS_ID);
    }

    /**
     * @param revaluationStatusId
     *            : the 'revaluationStatusId' property value.
     */
    public void setRevaluationStatusId(int revaluationStatusId) {
        // Written raw with setField, not setIntFromLink, so 0 is stored as 0 and read back as 0;
        // only a null slot reads as -1.
        setField(ATTRTransactionType.REVALUATION_STATUS_ID, revaluationStatusId);
    }

    /**
     * @param statusId
     *            : the 'statutId' property value.
     */
    public void setStatutId(int statusId) {
        // Also written raw, so 0 stays 0; getStatutId returns -1 only for a null slot.
        setField(ATTRTransactionType.STATUT_ID, statusId);
    }

    /**
     * @return the 'statutId' property value.
     */
    public int getStatutId() {
        return getIntFromLink(ATTRTransactionType.STATUT_ID);
    }

    private Integer getOriginalTradeId() {
        // Returns a boxed int from getIntFromLink, so the result is never null: an unset original
        // trade reads as -1. The comparisons then see -1 on both sides, and the audit writes it as
        // "-1", not "".
        return getIntFromLink(ATTRTransactionType.ORIGINAL_TRADE_ID);
    }

    public double getAttrdFeesAmntStltCur() {
        return getDouble(ATTRTransactionType.FEES_AMOUNT_SETTL_CUR);
    }

    public void setAttrdFeesAmntStltCur(double attrdFeesAmntStltCur) {
        setField(ATTRTransactionType.FEES_AMOUNT_SETTL_CUR, attrdFeesAmntStltCur);
    }

    public Integer getWeightingRuleId() {
        // Returned raw, so null means no weighting rule; getTransactionMo also keeps it raw
        // because it is in FIELD_TO_IGNORE.
        return getField(ATTRTransactionType.WEIGHTING_RULE_ID);
    }

    public void setWeightingRuleId(Integer weightingRuleId) {
        setField(ATTRTransactionType.WEIGHTING_RULE_ID, weightingRuleId);
    }

    @Override
    public Object clone() {
        // Delegates to the copy constructor, so the result shares element objects with this one.
        // Any exception yields null instead of propagating.
        try {
            return new Transaction(this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Renvoie la liste des propriétés différentes avec l'objet passé en paramètre avec leur valeur initiale et finale
     * 
     * @param newTrans
     * @param userId
     * @return
     */
    public List<ManagedObject> comparesForAudit(Transaction newTrans, int userId) {
        // Builds one audit object for each property whose value differs, in the fixed order of the
        // checks below; an empty list means no audited property changed. Properties not checked
        // here, such as actor, broker, fees and VAT, never produce entries.
        List<ManagedObject> auditMos = new ArrayList<ManagedObject>();

        // A null new state yields an empty list rather than an error.
        if (newTrans == null) {
            return auditMos;
        }

        // type d'entité "transaction"
        int entityTypeId = TEntityTypeType.TRANSACTION;

        // Ids compare with != on the getter results, so two unset values (-1 and -1) count as
        // equal. Values are written as decimal strings; each entry carries this transaction's id,
        // with the old value first and the new value second.
        if (getTransactionTypeId() != newTrans.getTransactionTypeId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.TRANSACTION_TYPE_ID, Integer.toString(getTransactionTypeId()),
                    Integer.toString(newTrans.getTransactionTypeId()), userId));
        }
        if (getInstrumentId() != newTrans.getInstrumentId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.INSTRUMENT_ID, Integer.toString(getInstrumentId()),
                    Integer.toString(newTrans.getInstrumentId()), userId));
        }
        if (getAtPtfId() != newTrans.getAtPtfId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.PORTFOLIO_ID, Integer.toString(getAtPtfId()),
                    Integer.toString(newTrans.getAtPtfId()), userId));
        }

        // Dates go through SelectedDate.compare and TransactionAuditUtils.getAuditValue, so what
        // counts as a change and how it is displayed are decided there.
        if (SelectedDate.compare(getAttrdDate(), newTrans.getAttrdDate()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.DATE, TransactionAuditUtils.getAuditValue(getAttrdDate()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdDate()), userId));
        }
        if (SelectedDate.compare(getAttrdStltDate(), newTrans.getAttrdStltDate()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.SETTLEMENT_DATE, TransactionAuditUtils.getAuditValue(getAttrdStltDate()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdStltDate()), userId));
        }
        // Amounts compare through Comparators.equals with 1e-8 as the extra argument. A null
        // amount is read as 0 by getDouble, so a change from null to 0 is not recorded.
        if (!Comparators.equals(getAttrdQuantity(), newTrans.getAttrdQuantity(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.QUANTITY, TransactionAuditUtils.getAuditValue(getAttrdQuantity()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdQuantity()), userId));
        }
        if (!Comparators.equals(getAttrdNetPortfCur(), newTrans.getAttrdNetPortfCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.NET_VALUE_PORTF_CUR, TransactionAuditUtils.getAuditValue(getAttrdNetPortfCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdNetPortfCur()), userId));
        }
        if (!Comparators.equals(getNetSettlementIns(), newTrans.getNetSettlementIns(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.NET_VALUE_SETTL_CUR, TransactionAuditUtils.getAuditValue(getNetSettlementIns()),
                    TransactionAuditUtils.getAuditValue(newTrans.getNetSettlementIns()), userId));
        }
        if (!Comparators.equals(getAttrdNetInInstrCur(), newTrans.getAttrdNetInInstrCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.NET_VALUE_INSTR_CUR, TransactionAuditUtils.getAuditValue(getAttrdNetInInstrCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdNetInInstrCur()), userId));
        }
        // Example: settlement currency moving from unset to 12 records "-1" as the old value and
        // "12" as the new one.
        if (getSettlCurId() != newTrans.getSettlCurId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.SETTL_CURRENCY_ID, Integer.toString(getSettlCurId()),
                    Integer.toString(newTrans.getSettlCurId()), userId));
        }
        if (getCurrencyId() != newTrans.getCurrencyId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.CURRENCY_ID, Integer.toString(getCurrencyId()),
                    Integer.toString(newTrans.getCurrencyId()), userId));
        }
        if (!Comparators.equals(getAttrdCrossCurrency(), newTrans.getAttrdCrossCurrency(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.CURRENCY_CROSS, TransactionAuditUtils.getAuditValue(getAttrdCrossCurrency()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdCrossCurrency()), userId));
        }
        if (!Comparators.equals(getAttrdPrice(), newTrans.getAttrdPrice(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.PRICE, TransactionAuditUtils.getAuditValue(getAttrdPrice()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdPrice()), userId));
        }
        if (!Comparators.equals(getAttrdAccruedIntRate(), newTrans.getAttrdAccruedIntRate(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.ACCRUED_INT_RATE, TransactionAuditUtils.getAuditValue(getAttrdAccruedIntRate()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdAccruedIntRate()), userId));
        }
        if (!Comparators.equals(getAttrdAccruedIntAmount(), newTrans.getAttrdAccruedIntAmount(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.ACCRUED_INT_AMOUNT, TransactionAuditUtils.getAuditValue(getAttrdAccruedIntAmount()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdAccruedIntAmount()), userId));
        }
        if (!Comparators.equals(getAttrdAccruedIntAmountInstrCur(), newTrans.getAttrdAccruedIntAmountInstrCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.ACCRUED_INT_AMOUNT_INSTR_CUR,
                    TransactionAuditUtils.getAuditValue(getAttrdAccruedIntAmountInstrCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdAccruedIntAmountInstrCur()), userId));
        }
        if (!Comparators.equals(getAttrdStltCrossCur(), newTrans.getAttrdStltCrossCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.SETTL_CURRENCY_CROSS, TransactionAuditUtils.getAuditValue(getAttrdStltCrossCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdStltCrossCur()), userId));
        }
        if (!Comparators.equals(getAttrdGrossInstrCur(), newTrans.getAttrdGrossInstrCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.GROSS_VALUE_INSTR_CUR, TransactionAuditUtils.getAuditValue(getAttrdGrossInstrCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdGrossInstrCur()), userId));
        }
        if (!Comparators.equals(getAttrdGrossPortfCur(), newTrans.getAttrdGrossPortfCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.GROSS_VALUE_PORTF_CUR, TransactionAuditUtils.getAuditValue(getAttrdGrossPortfCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdGrossPortfCur()), userId));
        }
        if (!Comparators.equals(getAttrdGrossStltCur(), newTrans.getAttrdGrossStltCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.GROSS_VALUE_SETTL_CUR, TransactionAuditUtils.getAuditValue(getAttrdGrossStltCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdGrossStltCur()), userId));
        }
        if (!Comparators.equals(getAttrdProfitLossInstrCur(), newTrans.getAttrdProfitLossInstrCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.PNL_INSTR_CUR, TransactionAuditUtils.getAuditValue(getAttrdProfitLossInstrCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdProfitLossInstrCur()), userId));
        }
        if (!Comparators.equals(getAttrdProfitLossPortfCur(), newTrans.getAttrdProfitLossPortfCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.PNL_PORTF_CUR, TransactionAuditUtils.getAuditValue(getAttrdProfitLossPortfCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdProfitLossPortfCur()), userId));
        }
        // Strings go through stringsAreNotEqual, so null and empty are one value. A null is then
        // written as an empty string by getStringifiedValue.
        if (stringsAreNotEqual(getAttrdOrderCode(), newTrans.getAttrdOrderCode())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.ORDER_CODE, getStringifiedValue(getAttrdOrderCode()),
                    getStringifiedValue(newTrans.getAttrdOrderCode()), userId));
        }
        if (stringsAreNotEqual(getAttrdCancellingCode(), newTrans.getAttrdCancellingCode())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.CANCELLING_CODE, getStringifiedValue(getAttrdCancellingCode()),
                    getStringifiedValue(newTrans.getAttrdCancellingCode()), userId));
        }
        if (!Comparators.equals(getAttrdExpInstrCur(), newTrans.getAttrdExpInstrCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.EXPO_VALUE_INSTR_CUR, TransactionAuditUtils.getAuditValue(getAttrdExpInstrCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdExpInstrCur()), userId));
        }
        if (!Comparators.equals(getAttrdExpPortfCur(), newTrans.getAttrdExpPortfCur(), 1e-8)) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.EXPO_VALUE_PORTF_CUR, TransactionAuditUtils.getAuditValue(getAttrdExpPortfCur()),
                    TransactionAuditUtils.getAuditValue(newTrans.getAttrdExpPortfCur()), userId));
        }
        // Alive flag values are written as integers; a cleared flag shows as "-1".
        if (getAttrdAliveFlag() != newTrans.getAttrdAliveFlag()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.ALIVE_FLAG, Integer.toString(getAttrdAliveFlag()),
                    Integer.toString(newTrans.getAttrdAliveFlag()), userId));
        }
        // The weighting rule is a nullable Integer compared with Utils.equals; null is recorded as
        // an empty string.
        if (!Utils.equals(getWeightingRuleId(), newTrans.getWeightingRuleId())) {
            String weightingRule = getStringifiedValue(getWeightingRuleId());
            String newWeightingRule = getStringifiedValue(newTrans.getWeightingRuleId());
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.WEIGHTING_RULE_ID,
                    weightingRule, newWeightingRule, userId));
        }
        // Compared as ints after link conversion, so a stored 0 and an unset slot (-1) differ.
        if (getRevaluationStatusId() != newTrans.getRevaluationStatusId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.REVALUATION_STATUS_ID, Integer.toString(getRevaluationStatusId()),
                    Integer.toString(newTrans.getRevaluationStatusId()), userId));
        }
        if (!Utils.equals(getOriginalTradeId(), newTrans.getOriginalTradeId())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId,
                    ATTRTransactionType.ORIGINAL_TRADE_ID, getStringifiedValue(getOriginalTradeId()),
                    getStringifiedValue(newTrans.getOriginalTradeId()), userId));
        }
        // The original booking date is audited with the same SelectedDate rule as the trade date.
        if (SelectedDate.compare(getOriginalBookingDate(), newTrans.getOriginalBookingDate()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.ORIGINAL_BOOKING_DATE,
                    TransactionAuditUtils.getAuditValue(getOriginalBookingDate()),
                    TransactionAuditUtils.getAuditValue(newTrans.getOriginalBookingDate()), userId));
        }
        if (stringsAreNotEqual(getFreeCarac1(), newTrans.getFreeCarac1())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_CARAC_1,
                    getStringifiedValue(getFreeCarac1()), getStringifiedValue(newTrans.getFreeCarac1()), userId));
        }
        if (stringsAreNotEqual(getFreeCarac2(), newTrans.getFreeCarac2())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_CARAC_2,
                    getStringifiedValue(getFreeCarac2()), getStringifiedValue(newTrans.getFreeCarac2()), userId));
        }
        if (stringsAreNotEqual(getFreeCarac3(), newTrans.getFreeCarac3())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_CARAC_3,
                    getStringifiedValue(getFreeCarac3()), getStringifiedValue(newTrans.getFreeCarac3()), userId));
        }
        if (stringsAreNotEqual(getFreeCarac4(), newTrans.getFreeCarac4())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_CARAC_4,
                    getStringifiedValue(getFreeCarac4()), getStringifiedValue(newTrans.getFreeCarac4()), userId));
        }
        // The three free dates follow the same rule as the trade and settlement dates.
        if (SelectedDate.compare(getFreeDate1(), newTrans.getFreeDate1()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_DATE_1,
                    TransactionAuditUtils.getAuditValue(getFreeDate1()),
                    TransactionAuditUtils.getAuditValue(newTrans.getFreeDate1()), userId));
        }
        if (SelectedDate.compare(getFreeDate2(), newTrans.getFreeDate2()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_DATE_2,
                    TransactionAuditUtils.getAuditValue(getFreeDate2()),
                    TransactionAuditUtils.getAuditValue(newTrans.getFreeDate2()), userId));
        }
        if (SelectedDate.compare(getFreeDate3(), newTrans.getFreeDate3()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_DATE_3,
                    TransactionAuditUtils.getAuditValue(getFreeDate3()),
                    TransactionAuditUtils.getAuditValue(newTrans.getFreeDate3()), userId));
        }
        // Free values use the two-argument Comparators.equals, without the 1e-8 of the other
        // amounts. getFreeValue turns NaN into null before DoubleUtils.toString, while a null slot
        // has already become 0 in getDouble.
        if (!Comparators.equals(getFreeValue1(), newTrans.getFreeValue1())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_VALUE_1,
                    DoubleUtils.toString(getFreeValue(getFreeValue1())), DoubleUtils.toString(getFreeValue(newTrans.getFreeValue1())), userId));
        }
        if (!Comparators.equals(getFreeValue2(), newTrans.getFreeValue2())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_VALUE_2,
                    DoubleUtils.toString(getFreeValue(getFreeValue2())), DoubleUtils.toString(getFreeValue(newTrans.getFreeValue2())), userId));
        }
        if (!Comparators.equals(getFreeValue3(), newTrans.getFreeValue3())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.FREE_VALUE_3,
                    DoubleUtils.toString(getFreeValue(getFreeValue3())), DoubleUtils.toString(getFreeValue(newTrans.getFreeValue3())), userId));
        }
        // The nullable net value in report currency is passed boxed to DoubleUtils.equals and
        // DoubleUtils.toString, null included.
        if(!DoubleUtils.equals(getAttrdNetInReportCur(), newTrans.getAttrdNetInReportCur())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.NET_VALUE_REPORT_CUR,
                    DoubleUtils.toString(getAttrdNetInReportCur()), DoubleUtils.toString(newTrans.getAttrdNetInReportCur()), userId));
        }
        // Holding type changes are written as ints, with an unset type shown as "-1".
        if(getHoldingTypeId() != newTrans.getHoldingTypeId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(getAttrdId(), entityTypeId, ATTRTransactionType.HOLD_TYPE_ID,
                    Integer.toString(getHoldingTypeId()), Integer.toString(newTrans.getHoldingTypeId()), userId));
        }

        return auditMos;
    }

    /**
     * Transforme l'object spécifié en String et gère le cas où l'objet est à null
     * 
     * @param value
     * @return
     */
    private String getStringifiedValue(Integer value) {
        // Gives an empty string for null, so the audit never receives null as a before or after
        // value.
        String stringifiedValue = "";
        if (value != null) {
            stringifiedValue = StringUtils.toString(value);
        }
        return stringifiedValue;
    }

    /**
     * Transforme l'object spécifié en String et gère le cas où l'objet est à null
     * 
     * @param value
     * @return
     */
    private String getStringifiedValue(String value) {
        // Same null handling as the Integer overload, for text properties.
        String stringifiedValue = "";
        if (value != null) {
            stringifiedValue = StringUtils.toString(value);
        }
        return stringifiedValue;
    }

    /**
     * Transforme freeValue en un double nullable
     * 
     * @param freeValue
     * @return
     */
    private Double getFreeValue(double freeValue) {
        // Example: NaN gives null and 2.5 gives a boxed 2.5. Only a stored NaN maps to null,
        // because getDouble has already turned a null slot into 0.
        return Double.isNaN(freeValue) ? null : freeValue;
    }

    /***
     * le test d'égalité ne concerne que l'identifiant.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, and it accepts subclasses, so a subclass instance with the
        // same id compares equal.
        if (!(obj instanceof Transaction)) {
            return false;
        }
        Transaction transaction = (Transaction) obj;
        // Both ids are read through getInt, so two transactions without an id (both 0) are equal.
        return transaction.getAttrdId() == getAttrdId();
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id alone, 0 when unset. Changing the id of a transaction
        // that is already in a hash set, or used as a map key, leaves it under its old hash there.
        return getAttrdId();
    }

    /***
     * le test d'égalité concerne l'identifiant et l'ensemble des propriétés de la transaction
     */
    @Override
    public boolean equalsAll(Object obj) {
        // Delegates the type and id check to equals, which also ensures that the cast below
        // succeeds.
        if (!equals(obj)) {
            return false;
        }
        Transaction transaction = (Transaction) obj;

        // Each property returns false at the first difference; the order only affects how early
        // the method stops. Doubles here use the two-argument Comparators.equals, not the 1e-8
        // form used by the audit.
        if (getAttrdAliveFlag() != transaction.getAttrdAliveFlag()) {
            return false;
        }
        if (!Comparators.equals(getAttrdCrossCurrency(), transaction.getAttrdCrossCurrency())) {
            return false;
        }
        if (getSettlCurId() != transaction.getSettlCurId()) {
            return false;
        }
        if (getSettlementModeId() != transaction.getSettlementModeId()) {
            return false;
        }
        // Dates are compared with Utils.equals, not SelectedDate.compare as in the audit, so the
        // two methods decide date equality in different code.
        if (!Utils.equals(getAttrdDate(), transaction.getAttrdDate())) {
            return false;
        }
        if (!Comparators.equals(getAttrdExpInstrCur(), transaction.getAttrdExpInstrCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdExpPortfCur(), transaction.getAttrdExpPortfCur())) {
            return false;
        }
        if (getInstrumentId() != transaction.getInstrumentId()) {
            return false;
        }
        // The cash instrument is a nullable Integer, so null and a value differ here.
        if (!Utils.equals(getCashInstrumentId(), transaction.getCashInstrumentId())) {
            return false;
        }
        if (!Comparators.equals(getAttrdNetPortfCur(), transaction.getAttrdNetPortfCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdQuantity(), transaction.getAttrdQuantity())) {
            return false;
        }
        if (!Utils.equals(getAttrdStltDate(), transaction.getAttrdStltDate())) {
            return false;
        }
        if (getTransactionTypeId() != transaction.getTransactionTypeId()) {
            return false;
        }
        if (getCurrencyId() != transaction.getCurrencyId()) {
            return false;
        }
        if (!Comparators.equals(getAttrdPrice(), transaction.getAttrdPrice())) {
            return false;
        }
        if (!Comparators.equals(getAttrdCrossCurrency(), transaction.getAttrdCrossCurrency())) {
            return false;
        }
        if (getReportingCurId() != transaction.getReportingCurId()) {
            return false;
        }
        if (!Comparators.equals(getAttrdGrossInstrCur(), transaction.getAttrdGrossInstrCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdGrossPortfCur(), transaction.getAttrdGrossPortfCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdGrossStltCur(), transaction.getAttrdGrossStltCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdFeesAmntStltCur(), transaction.getAttrdFeesAmntStltCur())) {
            return false;
        }
        if (!Comparators.equals(getNetSettlementIns(), transaction.getNetSettlementIns())) {
            return false;
        }
        if (!Comparators.equals(getAttrdProfitLossInstrCur(), transaction.getAttrdProfitLossInstrCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdProfitLossPortfCur(), transaction.getAttrdProfitLossPortfCur())) {
            return false;
        }
        if (stringsAreNotEqual(getAttrdOrderCode(), transaction.getAttrdOrderCode())) {
            return false;
        }
        if (stringsAreNotEqual(getAttrdCancellingCode(), transaction.getAttrdCancellingCode())) {
            return false;
        }
        // Link ids arrive as ints with -1 for unset, so two unset parties compare equal.
        if (!Comparators.equals(getActorId(), transaction.getActorId())) {
            return false;
        }
        if (!Comparators.equals(getBrokerId(), transaction.getBrokerId())) {
            return false;
        }
        if (!Comparators.equals(getCounterPartId(), transaction.getCounterPartId())) {
            return false;
        }
        if (!Comparators.equals(getCustodianId(), transaction.getCustodianId())) {
            return false;
        }
        if (!Comparators.equals(getFeesCurId(), transaction.getFeesCurId())) {
            return false;
        }
        // Free text follows the null-equals-empty rule of stringsAreNotEqual.
        if (stringsAreNotEqual(getFreeCarac1(), transaction.getFreeCarac1())) {
            return false;
        }
        if (stringsAreNotEqual(getFreeCarac2(), transaction.getFreeCarac2())) {
            return false;
        }
        if (stringsAreNotEqual(getFreeCarac3(), transaction.getFreeCarac3())) {
            return false;
        }
        if (stringsAreNotEqual(getFreeCarac4(), transaction.getFreeCarac4())) {
            return false;
        }
        if (!Utils.equals(getFreeDate1(), transaction.getFreeDate1())) {
            return false;
        }
        if (!Utils.equals(getFreeDate2(), transaction.getFreeDate2())) {
            return false;
        }
        if (!Utils.equals(getFreeDate3(), transaction.getFreeDate3())) {
            return false;
        }
        // Free values use the same comparison as the audit's free value checks.
        if (!Comparators.equals(getFreeValue1(), transaction.getFreeValue1())) {
            return false;
        }
        if (!Comparators.equals(getFreeValue2(), transaction.getFreeValue2())) {
            return false;
        }
        if (!Comparators.equals(getFreeValue3(), transaction.getFreeValue3())) {
            return false;
        }
        if (!Comparators.equals(getMarketId(), transaction.getMarketId())) {
            return false;
        }
        if (!Comparators.equals(getPortfCurId(), transaction.getPortfCurId())) {
            return false;
        }
        if (!Comparators.equals(getReportingCurId(), transaction.getReportingCurId())) {
            return false;
        }
        if (!Comparators.equals(getTechGuid(), transaction.getTechGuid())) {
            return false;
        }
        if (!Comparators.equals(getAttrdAccruedIntAmount(), transaction.getAttrdAccruedIntAmount())) {
            return false;
        }
        if (!Comparators.equals(getAttrdAccruedIntAmountInstrCur(), transaction.getAttrdAccruedIntAmountInstrCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdAccruedIntRate(), transaction.getAttrdAccruedIntRate())) {
            return false;
        }
        if (!Comparators.equals(getAttrdBrokerFee(), transaction.getAttrdBrokerFee())) {
            return false;
        }
        if (!Comparators.equals(getAttrdBrokerFeesRate(), transaction.getAttrdBrokerFeesRate())) {
            return false;
        }
        // The trade code is compared here, but comparesForAudit does not track it.
        if (stringsAreNotEqual(getAttrdCode(), transaction.getAttrdCode())) {
            return false;
        }
        if (!Comparators.equals(getAttrdCommission(), transaction.getAttrdCommission())) {
            return false;
        }
        if (!Comparators.equals(getAttrdNetInInstrCur(), transaction.getAttrdNetInInstrCur())) {
            return false;
        }
        // The boxed Doubles go to DoubleUtils.equals, so null on one side only is handled there
        // rather than becoming 0.
        if(!DoubleUtils.equals(getAttrdNetInReportCur(), transaction.getAttrdNetInReportCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdOtherFeesQty(), transaction.getAttrdOtherFeesQty())) {
            return false;
        }
        if (!Comparators.equals(getAttrdUnitCostInstrCur(), transaction.getAttrdUnitCostInstrCur())) {
            return false;
        }
        if (!Comparators.equals(getAttrdVatAmt(), transaction.getAttrdVatAmt())) {
            return false;
        }
        // Both weighting rules may be null; Utils.equals receives them boxed.
        if (!Utils.equals(getWeightingRuleId(), transaction.getWeightingRuleId())) {
            return false;
        }
        if (!Comparators.equals(getRevaluationStatusId(), transaction.getRevaluationStatusId())) {
            return false;
        }
        // Statut ids are autoboxed ints read with link semantics, so null reads as -1.
        if (!Utils.equals(getStatutId(), transaction.getStatutId())) {
            return false;
        }
        if (!Utils.equals(getOriginalTradeId(), transaction.getOriginalTradeId())) {
            return false;
        }
        if (!Utils.equals(getAttrdNetInReportCur(), transaction.getAttrdNetInReportCur())) {
            return false;
        }
        if(!Utils.equals(getHoldingTypeId(), transaction.getHoldingTypeId())) {
            return false;
        }
        // The last check decides the result directly.
        return Utils.equals(getOriginalBookingDate(), transaction.getOriginalBookingDate());
    }

    /**
     * Compare deux valeur
     * 
     * @param first
     * @param second
     * @return vrai si les deux valeurs sont différentes
     */
    private boolean stringsAreNotEqual(String first, String second) {
        // Emptiness is decided by StringUtils.isEmptyString. (null, null) gives false; one empty
        // and one non-empty value gives true; two non-empty values fall through to case-sensitive
        // equals, so ("A", "a") gives true.
        boolean isFirstEmpty = StringUtils.isEmptyString(first);
        boolean isSecondEmpty = StringUtils.isEmptyString(second);
        if (isFirstEmpty && isSecondEmpty) {
            return false;
        }
        if (isFirstEmpty || isSecondEmpty) {
            return true;
        }
        return !first.equals(second);
    }

    private <T> T getField(Field<T> field) {
        // Unchecked cast: a stored object of another type only surfaces as a ClassCastException
        // where the caller uses the result. A field missing from indexByField gives a null index,
        // and unboxing it throws NullPointerException.
        Integer index = indexByField.get(field);
        return (T) values[index];
    }

    private <T> void setField(Field<T> field, T value) {
        Integer index = indexByField.get(field);
        // Same index lookup as getField, and the same NullPointerException for an unregistered
        // field; no type or null check is made on the value.
        values[index] = value;
    }

    /**
     * Called once, from the initializer of indexByField; numbering follows getFields order.
     */
    private static Map<Field, Integer> register(Map<Field, Integer> fieldInstrContainerByName) {
        for (Field field : ATTRTransactionType.INSTANCE.getFields()) {
            register(field, fieldInstrContainerByName);
        }
        return fieldInstrContainerByName;
    }

    private static void register(Field field, Map<Field, Integer> fieldInstrContainerByName) {

        // The next index is the current map size, so fields get 0, 1, 2 and so on in turn. This
        // needs each field to appear once: a repeated field would be put again at the current
        // size, which is an index equal to the array length.
        fieldInstrContainerByName.put(field, fieldInstrContainerByName.size());
    }

    /**
     * Link convention: null reads as -1, so callers cannot tell an unset value from a stored -1.
     */
    private int getIntFromLink(Field<Integer> field) {
        Integer intValue = getField(field);
        if (intValue == null) {
            return -1;
        }
        return intValue;
    }

    /**
     * Null reads as 0; this pairs with setInt, which stores 0 as null.
     */
    private int getInt(Field<Integer> field) {
        Integer intValue = getField(field);
        if (intValue == null) {
            return 0;
        }
        return intValue;
    }


    /**
     * Null reads as 0.0, so an unset amount and a zero amount look the same to callers.
     */
    private double getDouble(Field<Double> fieldName) {
        Double doubleValue = getField(fieldName);
        if (doubleValue == null) {
            return 0;
        }
        return doubleValue;
    }

    /**
     * Example: 5 stores 5; 0 stores null when the field allows nulls and -1 otherwise; -1 stores
     * -1. Reading back through getIntFromLink gives 5, -1 and -1.
     */
    private void setIntFromLink(Field<Integer> fieldName, int intValue) {
        Integer value = null;
        if (intValue != 0) {
            value = intValue;
        } else if (!fieldName.isNullAllowed()) {
            value = -1;
        }
        setField(fieldName, value);
    }


    /**
     * Unlike setIntFromLink, 0 always becomes null, whatever isNullAllowed says.
     */
    private void setInt(Field<Integer> fieldName, int intValue) {
        Integer value = null;
        if (intValue != 0) {
            value = intValue;
        }
        setField(fieldName, value);
    }

}
