/*
 * Holds one cash transaction as a flat array of field values, with one slot per field of
 * ATTRTransactionCashType and a static map from each field to its slot, built once when the class
 * loads. Instances are filled from field defaults, from a ManagedObject, or from serialized bytes.
 * They are written back either as a new ManagedObject carrying a given id or as column updates on
 * an UpdateBuilder. Typed getters and setters all go through getField and setField, and the int
 * helpers map 0 and null onto the NO_DATA marker for link fields. comparesForAudit turns the
 * differences between a before and an after instance into audit records, while equals and hashCode
 * look only at the id and equalsAll compares the content.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.interfaces.datamgt.types.model.util.Comparators;
import com.brabetor.interfaces.datamgt.types.model.util.Equality;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CashTransaction implements Serializable, Cloneable, Equality, InstrInfosProvider {

    /**
     * Marker for a missing link value: getIntFromLink returns it when a slot holds null, and
     * setIntFromLink stores it in place of 0 when the field does not allow null.
     */
    public static final int NO_DATA = -1;

    /**
     * Maps each field to its slot in values. register gives each field the map size at the moment
     * it is added, so the first field listed by ATTRTransactionCashType gets 0, the second gets 1,
     * and so on. The map size therefore equals the array length each instance allocates. The map
     * is static, so all instances share one layout.
     */
    private static final transient Map<Field, Integer> indexByField = register(new HashMap<Field, Integer>());

    /**
     * Dirty flag kept apart from the field values. The setters never change it; only setModified
     * and the copy constructor do. Being transient, it reads false on an instance restored by Java
     * serialization.
     */
    private transient boolean modified = false;

    /**
     * Lives outside values, so getCashTransactionMo and update never write it and clone does not
     * carry it, though equalsAll does compare it.
     */
    private String codeLinked;

    /**
     * Kept outside values like codeLinked: it is not persisted, not copied by clone and not
     * compared by equalsAll.
     */
    private int portfolioCurrencyId;

    /**
     * Also outside values; equalsAll compares it through getInstrLinkedId, but a clone leaves it
     * at 0.
     */
    private int instrLinkedId;

    /**
     * Contiendra qu'une seule version de chaque valeur de Field. De plus, la
     * position dans ce tableau est donné par indexByField
     */
    private final Object[] values;

    /**
     * Starts every slot at its field's default value, looking the index up through the map so each
     * default lands in that field's own slot.
     */
    public CashTransaction() {
        super();
        values = new Object[indexByField.size()];
        Iterator<Map.Entry<Field, Integer>> iterator = indexByField.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Field, Integer> fieldIdxMapElt = iterator.next();
            Field field = fieldIdxMapElt.getKey();
            values[indexByField.get(field).intValue()] = field.getDefaultValue();
        }
    }

    /**
     * Copies the value of each ATTRTransactionCashType field from the given object into that
     * field's slot, so the instance mirrors the object, including its id.
     */
    public CashTransaction(final ManagedObject cashTransactionMo) {
        super();
        values = new Object[indexByField.size()];
        for (Field field : ATTRTransactionCashType.INSTANCE.getFields()) {
            values[indexByField.get(field).intValue()] = cashTransactionMo.get(field);
        }
    }

    /**
     * Rebuilds the ManagedObject from Java-serialized bytes, resolving its type through the
     * BrabetorTypesRepository, then delegates to the ManagedObject constructor; stream and
     * class-loading errors propagate to the caller.
     */
    public CashTransaction(final byte[] cashTransactionByte) throws IOException, ClassNotFoundException {

        this(MoSerializer.deserializeOneMo(
                new ObjectInputStream(new ByteArrayInputStream(cashTransactionByte)), BrabetorTypesRepository.get()));

    }

    /**
     * Backs clone: copies the modified flag and the slot array element by element, so both
     * instances share the same Date and other value objects, but replacing a slot in one leaves
     * the other untouched. The fields outside values keep their defaults, null and 0.
     */
    private CashTransaction(CashTransaction toClone) {
        super();
        this.modified = toClone.modified;
        this.values = new Object[toClone.values.length];
        System.arraycopy(toClone.values, 0, this.values, 0, this.values.length);
    }

    /**
     * Builds a new ManagedObject of the cash transaction type from every slot.
     */
    public ManagedObject getCashTransactionMo(final int transactionId) {

        ManagedObjectBuilder builder = ManagedObjectBuilder.init(ATTRTransactionCashType.INSTANCE);
        Iterator<Map.Entry<Field, Integer>> iterator = indexByField.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Field, Integer> fieldIdxMapElt = iterator.next();
            @SuppressWarnings("unchecked")
            Field<Object> field = fieldIdxMapElt.getKey();
            builder.set(field, values[fieldIdxMapElt.getValue()]);
        }
        // Set after the loop so the given id overrides whatever id the slot holds; for example, an
        // instance read with id 12 and called with 40 produces an object with id 40.
        builder.set(ATTRTransactionCashType.ID, transactionId);
        return builder.getMo();
    }

    /**
     * Writes every slot as a column update, ID included; empty slots are passed as null values.
     */
    public void update(final UpdateBuilder updateBuilder) {
        Iterator<Map.Entry<Field, Integer>> iterator = indexByField.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Field, Integer> fieldIdxMapElt = iterator.next();
            @SuppressWarnings("unchecked")
            Field<Object> field = fieldIdxMapElt.getKey();
            updateBuilder.update(field, values[fieldIdxMapElt.getValue()]);
        }
    }

    /**
     * Reads ID through getInt, so a null id comes back as 0; getCashTransactionId returns the same
     * value.
     */
    public int getTransactionId() {
        return getInt(ATTRTransactionCashType.ID);
    }

    /**
     * Stores the value in USER_ID, with the same 0 handling as the other link setters.
     */
    public void setTechGuid(int _techGuid) {
        setIntFromLink(ATTRTransactionCashType.USER_ID, _techGuid);
    }

    /**
     * Reads the same HOLD_TYPE_ID slot that setHoldingTypeId writes.
     */
    public int getHoldTypeId() {
        return getIntFromLink(ATTRTransactionCashType.HOLD_TYPE_ID);
    }

    /**
     * Uses setInt, so 0 clears the id to null rather than storing NO_DATA, and getInt then reads
     * it back as 0.
     */
    public void setCashTransactionId(final int cashTransactionId) {
        setInt(ATTRTransactionCashType.ID, cashTransactionId);
    }

    /**
     * Link setters go through setIntFromLink. For example, setInstrumentId(0) stores null if
     * INSTRUMENT_ID allows null and -1 otherwise, and getInstrumentId returns -1 in both cases, so
     * 0 never reads back as 0.
     */
    public void setInstrumentId(final int instrumentId) {
        setIntFromLink(ATTRTransactionCashType.INSTRUMENT_ID, instrumentId);
    }

    public void setPortfolioId(final int portfolioId) {
        setIntFromLink(ATTRTransactionCashType.PORTFOLIO_ID, portfolioId);
    }

    /**
     * The quantity is held in NET_VALUE_INSTR_CUR; the primitive is boxed into a Double in the
     * slot.
     */
    public void setQuantity(final double quantity) {
        setField(ATTRTransactionCashType.NET_VALUE_INSTR_CUR, quantity);
    }

    public void setSettlementDate(final Date settlementDate) {
        setField(ATTRTransactionCashType.SETTLEMENT_DATE, settlementDate);
    }

    public void setTradeDate(final Date tradeDate) {
        setField(ATTRTransactionCashType.TRADE_DATE, tradeDate);
    }

    public void setTransactionLinked(final String transactionLinked) {
        setField(ATTRTransactionCashType.LINKED_TRANSACTION, transactionLinked);
    }

    public void setNetPortfolioCurrency(final double netPortfolioCurrency) {
        setField(ATTRTransactionCashType.NET_VALUE_PORTF_CUR, netPortfolioCurrency);
    }

    /**
     * Takes a boxed Double, so null may be stored, and getNetReportingCurrency hands that null
     * back instead of 0.
     */
    public void setNetReportingCurrency(final Double netReportingCurrency) {
        setField(ATTRTransactionCashType.NET_VALUE_REPORT_CUR, netReportingCurrency);
    }

    public void setCurrencyId(final int currencyId) {
        setIntFromLink(ATTRTransactionCashType.CURRENCY_ID, currencyId);
    }

    public void setTransactionTypeId(final int transactionTypeId) {
        setIntFromLink(ATTRTransactionCashType.TRANSACTION_TYPE_ID, transactionTypeId);
    }

    public void setHoldingTypeId(final int holdingTypeId) {
        setIntFromLink(ATTRTransactionCashType.HOLD_TYPE_ID, holdingTypeId);
    }

    /**
     * Only callers set the flag; none of the field setters touch it.
     */
    public void setModified(final boolean modifiedFlag) {
        this.modified = modifiedFlag;
    }

    public void setAliveStatus(final int aliveStatus) {
        setIntFromLink(ATTRTransactionCashType.ALIVE_FLAG, aliveStatus);
    }

    public void setStatutId(final int statutId) {
        setIntFromLink(ATTRTransactionCashType.T_STATUS_ID, statutId);
    }

    public int getCashTransactionId() {
        return getInt(ATTRTransactionCashType.ID);
    }

    public int getInstrumentId() {
        return getIntFromLink(ATTRTransactionCashType.INSTRUMENT_ID);
    }

    public int getPortfolioId() {
        return getIntFromLink(ATTRTransactionCashType.PORTFOLIO_ID);
    }

    /**
     * Reads through getDouble, so an empty slot gives 0 rather than null.
     */
    public double getQuantity() {
        return getDouble(ATTRTransactionCashType.NET_VALUE_INSTR_CUR);
    }

    public Date getSettlementDate() {
        return getField(ATTRTransactionCashType.SETTLEMENT_DATE);
    }

    public Date getTradeDate() {
        return getField(ATTRTransactionCashType.TRADE_DATE);
    }

    public String getTransactionLinked() {
        return getField(ATTRTransactionCashType.LINKED_TRANSACTION);
    }

    public double getNetPortfolioCurrency() {
        return getDouble(ATTRTransactionCashType.NET_VALUE_PORTF_CUR);
    }

    /**
     * Unlike getNetPortfolioCurrency, this returns the slot as it is, so callers must handle null.
     */
    public Double getNetReportingCurrency() {
        return getField(ATTRTransactionCashType.NET_VALUE_REPORT_CUR);
    }

    public int getCurrencyId() {
        return getIntFromLink(ATTRTransactionCashType.CURRENCY_ID);
    }

    public int getTransactionTypeId() {
        return getIntFromLink(ATTRTransactionCashType.TRANSACTION_TYPE_ID);
    }

    public boolean isModified() {
        return modified;
    }

    public int getAliveStatus() {
        return getIntFromLink(ATTRTransactionCashType.ALIVE_FLAG);
    }

    public int getStatutId() {
        return getIntFromLink(ATTRTransactionCashType.T_STATUS_ID);
    }

    /**
     * Private; within this class it is read only by equalsAll, as are getRepCross and getGrossQty.
     */
    private String getBankAccount() {
        return getField(ATTRTransactionCashType.BANK_ACCOUNT);
    }

    private double getRepCross() {
        return getDouble(ATTRTransactionCashType.REPORT_CURRENCY_CROSS);
    }

    private double getGrossQty() {
        return getDouble(ATTRTransactionCashType.GROSS_QTY);
    }

    /**
     * Returns the raw slot, so null when no cancelling code is set.
     */
    String getCancellingCode() {
        return getField(ATTRTransactionCashType.CANCELLING_CODE);
    }

    /**
     * Returns the boxed slot, so null means no rule; setWeightingRuleId accepts null to clear it.
     */
    public Integer getWeightingRuleId() {
        return getField(ATTRTransactionCashType.WEIGHTING_RULE_ID);
    }

    public void setWeightingRuleId(Integer weightingRuleId) {
        setField(ATTRTransactionCashType.WEIGHTING_RULE_ID, weightingRuleId);
    }

    public Date getOriginalBookingDate() {
        return getField(ATTRTransactionCashType.ORIGINAL_BOOKING_DATE);
    }

    public void setOriginalBookingDate(Date originalBookingDate) {
        setField(ATTRTransactionCashType.ORIGINAL_BOOKING_DATE, originalBookingDate);
    }

    /**
     * Any exception from the copy constructor yields null instead of propagating, and callers must
     * cast the result back to CashTransaction.
     */
    public Object clone() {
        try {
            return new CashTransaction(this);
        } catch (Exception e) {
            return null;
        }
    }

    public int getRevaluationStatusId() {
        return getIntFromLink(ATTRTransactionCashType.REVALUATION_STATUS_ID);
    }

    public void setRevaluationStatusId(int revaluationStatusId) {
        setIntFromLink(ATTRTransactionCashType.REVALUATION_STATUS_ID, revaluationStatusId);
    }

    /**
     * Comparaison de l'objet courant qui est un objet instantan vers un objet
     * passé en paramètre qui est supposé représenter le même mais après
     * modification.
     *
     * @param newCash      objet à comparer avec this
     */
    public List<ManagedObject> comparesForAudit(final CashTransaction newCash, final boolean isLinkedTransaction,
                                                Integer userId) {
        // Each check below that finds a difference appends one audit record holding the old and
        // new values as text, tagged with newCash's id and the changed field. Records follow the
        // order of the checks, and equal versions give an empty list.
        List<ManagedObject> auditMos = new ArrayList<>();
        // A null newCash yields an empty list, not null.
        if (newCash == null) {
            return auditMos;
        }
        if (this.getTransactionTypeId() != newCash.getTransactionTypeId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.TRANSACTION_TYPE_ID, Integer.toString(this.getTransactionTypeId()),
                    Integer.toString(newCash.getTransactionTypeId()), userId));

        }
        if (this.getInstrumentId() != newCash.getInstrumentId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.INSTRUMENT_ID, Integer.toString(this.getInstrumentId()),
                    Integer.toString(newCash.getInstrumentId()), userId));
        }
        // Quantity goes through Comparators.equals, while the portfolio and reporting amounts
        // below go through DoubleUtils.equals; whatever tolerance applies is decided inside those
        // helpers.
        if (!Comparators.equals(this.getQuantity(), newCash.getQuantity())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.NET_VALUE_INSTR_CUR,
                    TransactionAuditUtils.getAuditValue(this.getQuantity()),
                    TransactionAuditUtils.getAuditValue(newCash.getQuantity()), userId));
        }
        // Dates are compared through SelectedDate.compare, and each audit value is formatted by
        // TransactionAuditUtils.getAuditValue.
        if (SelectedDate.compare(this.getTradeDate(), newCash.getTradeDate()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION, ATTRTransactionCashType.TRADE_DATE,
                    TransactionAuditUtils.getAuditValue(this.getTradeDate()),
                    TransactionAuditUtils.getAuditValue(newCash.getTradeDate()), userId));
        }
        if (SelectedDate.compare(this.getSettlementDate(), newCash.getSettlementDate()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION, ATTRTransactionCashType.SETTLEMENT_DATE,
                    TransactionAuditUtils.getAuditValue(this.getSettlementDate()),
                    TransactionAuditUtils.getAuditValue(newCash.getSettlementDate()), userId));
        }
        if (!DoubleUtils.equals(this.getNetPortfolioCurrency(), newCash.getNetPortfolioCurrency())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.NET_VALUE_PORTF_CUR,
                    TransactionAuditUtils.getAuditValue(this.getNetPortfolioCurrency()),
                    TransactionAuditUtils.getAuditValue(newCash.getNetPortfolioCurrency()), userId));
        }
        if (!DoubleUtils.equals(this.getNetReportingCurrency(), newCash.getNetReportingCurrency())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.NET_VALUE_REPORT_CUR,
                    TransactionAuditUtils.getAuditValue(this.getNetReportingCurrency()),
                    TransactionAuditUtils.getAuditValue(newCash.getNetReportingCurrency()), userId));
        }
        // Link ids are compared after getIntFromLink, so a null slot and a stored NO_DATA both
        // read -1 and count as unchanged.
        if (this.getAliveStatus() != newCash.getAliveStatus()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION, ATTRTransactionCashType.ALIVE_FLAG,
                    Integer.toString(this.getAliveStatus()), Integer.toString(newCash.getAliveStatus()), userId));
        }
        if (this.getRevaluationStatusId() != newCash.getRevaluationStatusId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.REVALUATION_STATUS_ID,
                    Integer.toString(this.getRevaluationStatusId()),
                    Integer.toString(newCash.getRevaluationStatusId()), userId));
        }
        // Null-aware string comparison: null against null is no change, and null against a value
        // is a change in either direction.
        if (this.getTransactionLinked() == null ? newCash.getTransactionLinked() != null
                : !this.getTransactionLinked().equals(newCash.getTransactionLinked())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.LINKED_TRANSACTION, StringUtils.toString(this.getTransactionLinked()),
                    StringUtils.toString(newCash.getTransactionLinked()), userId));
        }
        if (this.getPortfolioId() != newCash.getPortfolioId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION, ATTRTransactionCashType.PORTFOLIO_ID,
                    Integer.toString(this.getPortfolioId()), Integer.toString(newCash.getPortfolioId()), userId));
        }
        // A currency change is recorded only when isLinkedTransaction is false; for a linked
        // transaction a differing currency adds nothing.
        if (this.getCurrencyId() != newCash.getCurrencyId() && !isLinkedTransaction) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION, ATTRTransactionCashType.CURRENCY_ID,
                    Integer.toString(this.getCurrencyId()), Integer.toString(newCash.getCurrencyId()), userId));
        }
        if (!Utils.equals(this.getWeightingRuleId(), newCash.getWeightingRuleId())) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION, ATTRTransactionCashType.WEIGHTING_RULE_ID,
                    StringUtils.toString(this.getWeightingRuleId()),
                    StringUtils.toString(newCash.getWeightingRuleId()), userId));
        }
        if (SelectedDate.compare(this.getOriginalBookingDate(), newCash.getOriginalBookingDate()) != 0) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.ORIGINAL_BOOKING_DATE,
                    TransactionAuditUtils.getAuditValue(this.getOriginalBookingDate()),
                    TransactionAuditUtils.getAuditValue(newCash.getOriginalBookingDate()), userId));
        }
        // HOLD_TYPE_ID is checked last, so its record, if any, ends the list.
        if (this.getHoldTypeId() != newCash.getHoldTypeId()) {
            auditMos.add(TransactionAuditUtils.createAuditMo(newCash.getCashTransactionId(),
                    TEntityTypeType.CASH_TRANSACTION,
                    ATTRTransactionCashType.HOLD_TYPE_ID,
                    Integer.toString(this.getHoldTypeId()),
                    Integer.toString(newCash.getHoldTypeId()), userId));
        }
        return auditMos;
    }

    public void setCodeLinked(String codeLinked) {
        this.codeLinked = codeLinked;
    }

    public String getCodeLinked() {
        return codeLinked;
    }

    public void setInstrLinkedId(int instrLinkedId) {
        this.instrLinkedId = instrLinkedId;
    }

    /**
     * Private; read only by equalsAll.
     */
    private int getInstrLinkedId() {
        return instrLinkedId;
    }

    /**
     * A transaction counts as linked when its LINKED_TRANSACTION slot is neither null nor "0":
     * null and "0" give false, while "512" gives true. It reads the stored slot, not codeLinked.
     */
    public boolean isLinkedTransaction() {
        return getTransactionLinked() != null && !"0".equals(getTransactionLinked());
    }

    public int getPortfolioCurrencyId() {
        return portfolioCurrencyId;
    }

    public void setPortfolioCurrencyId(final int portfolioCurrencyId) {
        this.portfolioCurrencyId = portfolioCurrencyId;
    }

    /**
     * Identity is the transaction id alone, read through getInt, so two instances whose id slot is
     * null both read 0 and compare equal. Use equalsAll to compare content.
     */
    public boolean equals(Object o) {
        if (!(o instanceof CashTransaction)) {
            return false;
        }
        CashTransaction cash = (CashTransaction) o;
        return cash.getCashTransactionId() == this.getCashTransactionId();

    }

    /**
     * Consistent with equals: derived from the transaction id alone.
     */
    public int hashCode() {
        // The hash follows the id slot, so an instance held in a hash-based collection must not
        // have its id changed through setCashTransactionId while it is there.
        return getCashTransactionId();
    }

    /**
     * Runs equals first, so the cast below only happens for a CashTransaction with the same id;
     * after that it stops at the first field that differs.
     */
    public boolean equalsAll(Object o) {
        if (!equals(o)) {
            return false;
        }
        CashTransaction cash = (CashTransaction) o;

        if (this.getAliveStatus() != cash.getAliveStatus()) {
            return false;
        }
        // Covers codeLinked and instrLinkedId, which live outside values, but never
        // portfolioCurrencyId or the modified flag.
        if (!Utils.equals(this.getCodeLinked(), cash.getCodeLinked())) {
            return false;
        }
        if (this.getCurrencyId() != cash.getCurrencyId()) {
            return false;
        }
        if (this.getInstrLinkedId() != cash.getInstrLinkedId()) {
            return false;
        }
        if (this.getInstrumentId() != cash.getInstrumentId()) {
            return false;
        }
        if (!Comparators.equals(this.getNetPortfolioCurrency(), cash.getNetPortfolioCurrency())) {
            return false;
        }
        if (!DoubleUtils.equals(this.getNetReportingCurrency(), cash.getNetReportingCurrency())) {
            return false;
        }
        if (this.getPortfolioId() != cash.getPortfolioId()) {
            return false;
        }
        if (!Comparators.equals(this.getQuantity(), cash.getQuantity())) {
            return false;
        }
        if (SelectedDate.compare(this.getSettlementDate(), cash.getSettlementDate()) != 0) {
            return false;
        }
        if (SelectedDate.compare(this.getTradeDate(), cash.getTradeDate()) != 0) {
            return false;
        }
        if (!Utils.equals(this.getTransactionLinked(), cash.getTransactionLinked())) {
            return false;
        }
        if (this.getTransactionTypeId() != cash.getTransactionTypeId()) {
            return false;
        }
        if (!Comparators.equals(this.getGrossQty(), cash.getGrossQty())) {
            return false;
        }
        if (!Comparators.equals(this.getRepCross(), cash.getRepCross())) {
            return false;
        }
        if (!Utils.equals(this.getBankAccount(), cash.getBankAccount())) {
            return false;
        }
        if (!Utils.equals(this.getCancellingCode(), cash.getCancellingCode())) {
            return false;
        }
        // Revaluation status and hold type ids are compared as boxed ints through helper methods
        // here, unlike the == checks on the other link ids above.
        if (!Comparators.equals(this.getRevaluationStatusId(), cash.getRevaluationStatusId())) {
            return false;
        }
        if (!Utils.equals(this.getWeightingRuleId(), cash.getWeightingRuleId())) {
            return false;
        }
        if (!Utils.equals(this.getHoldTypeId(), cash.getHoldTypeId())) {
            return false;
        }
        return SelectedDate.compare(this.getOriginalBookingDate(), cash.getOriginalBookingDate()) == 0;
    }

    @SuppressWarnings("unchecked")
    private <T> T getField(final Field<T> field) {
        // The field must be one registered in indexByField; for any other field the lookup gives
        // null, and unboxing it as an array index throws NullPointerException.
        Integer index = indexByField.get(field);
        // Unchecked cast: a slot holding a different type than the field declares only fails where
        // the caller uses the result.
        return (T) values[index];
    }

    private <T> void setField(final Field<T> field, T value) {
        Integer index = indexByField.get(field);
        values[index] = value;
    }

    /**
     * Runs once during class initialisation to fill indexByField, so the order returned by
     * getFields decides every slot index.
     */
    private static Map<Field, Integer> register(final Map<Field, Integer> fieldInstrContainerByName) {
        for (Field field : ATTRTransactionCashType.INSTANCE.getFields()) {
            register(field, fieldInstrContainerByName);
        }

        return fieldInstrContainerByName;
    }

    private static void register(final Field field, final Map<Field, Integer> fieldInstrContainerByName) {
        // The index is the map size before insertion, which gives consecutive numbers starting at
        // 0.
        fieldInstrContainerByName.put(field, fieldInstrContainerByName.size());
    }

    /* Utils */

    private int getIntFromLink(final Field fieldName) {
        // A missing link value reads as NO_DATA, so callers can tell it apart from a real id.
        Integer intValue = (Integer) getField(fieldName);
        if (intValue == null) {
            return NO_DATA;
        }
        return intValue;
    }

    /**
     * A missing value reads as 0, unlike getIntFromLink.
     */
    private int getInt(final Field fieldName) {
        Integer intValue = (Integer) getField(fieldName);
        if (intValue == null) {
            return 0;
        }
        return intValue;
    }

    /**
     * A null slot reads as 0.0, so an unset amount and a zero amount look the same to callers.
     */
    private double getDouble(final Field fieldName) {
        Double doubleValue = (Double) getField(fieldName);
        if (doubleValue == null) {
            return 0;
        }
        return doubleValue;
    }

    /**
     * 0 is treated as no value: it is stored as null when the field allows null and as NO_DATA
     * otherwise. Every other number, negatives included, is stored unchanged.
     */
    private void setIntFromLink(final Field<Integer> fieldName, final int intValue) {
        Integer value = null;
        if (intValue != 0) {
            value = intValue;
        } else if (!fieldName.isNullAllowed()) {
            value = NO_DATA;
        }
        setField(fieldName, value);
    }

    /**
     * 0 becomes null whether or not the field allows null; other values are stored as given.
     */
    private void setInt(final Field<Integer> fieldName, final int intValue) {
        Integer value = null;
        if (intValue != 0) {
            value = intValue;
        }
        setField(fieldName, value);
    }

}
