/*
 * Represents one cash flow of an instrument: a key of instrument id, date and flow type held in a
 * CashFlowPK, plus interest, principal, gross and net amounts and a settlement date. Instances
 * come either from the constructors or from of(), which copies a ManagedObject's fields and
 * reduces its flow type to interest or reimbursement. equals, hashCode and compareTo all delegate
 * to the key. Two flows with the same key but different amounts are therefore equal and sort
 * together, and a HashSet or TreeSet keeps only one of them.
 */
package com.brabetor.model.drim;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.instrument.CashFlowType;
import com.brabetor.metamodel.typology.TFlowTypeType;
import com.brabetor.model.drim.typology.TFlowType;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class CashFlow implements Serializable, Comparable {
    /**
     * Created eagerly so the constructors can fill the key through its setters. setPk may replace
     * it later, even with null.
     */
    CashFlowPK pk = new CashFlowPK();

    Double interestAmount;
    Double principalAmount;
    Double grossAmount;
    Double netAmount;
    Date settlementDate;

    public CashFlow() {
        super();
    }

    public CashFlow(final Integer instrID,final  TFlowType fLowType, final  Date d, final  Double mnt) {
        pk.setInstrId(instrID);
        pk.setFlowType(fLowType);
        pk.setDate(d);
        netAmount = mnt;
    }
    /**
     * Copies the three key fields into this object's own key instead of keeping the argument, so
     * later setter calls on the argument do not change this flow. All amounts stay null.
     */
    public CashFlow(CashFlowPK cashFlowPk) {
        pk.setInstrId(cashFlowPk.getInstrId());
        pk.setFlowType(cashFlowPk.getFlowType());
        pk.setDate(cashFlowPk.getDate());
    }
    /**
     * Only the date is set; the instrument id and flow type stay null.
     */
    public CashFlow(final Date d, final Double mnt) {
        pk.setDate(d);
        netAmount = mnt;
    }

    public static CashFlow of(final ManagedObject mo) {
        final CashFlowPK pk = new CashFlowPK();
        pk.instrId = mo.get(CashFlowType.INSTR_ID);
        // Any flow type id other than the interest type, null included, becomes a reimbursement.
        pk.flowType = (TFlowTypeType.INTEREST_TYPE.equals(mo.get(CashFlowType.FLOW_TYPE_ID)) ?
                TFlowType.FLOW_TYPE_INTEREST : TFlowType.FLOW_TYPE_REIMBURSEMENT);
        pk.date = mo.get(CashFlowType.DATE);
        final CashFlow cashFlow = new CashFlow();
        cashFlow.setPk(pk);
        cashFlow.interestAmount = mo.get(CashFlowType.INTEREST_AMOUNT);
        cashFlow.principalAmount = mo.get(CashFlowType.PRINCIPAL_AMOUNT);
        cashFlow.grossAmount = mo.get(CashFlowType.GROSS_AMOUNT);
        cashFlow.netAmount = mo.get(CashFlowType.NET_AMOUNT);
        cashFlow.settlementDate = mo.get(CashFlowType.CF_SETTLEMENT_DATE);
        return cashFlow;
    }

    /**
     * Calcule le total de la cash flow et le niveau net
     */
    public void computeTotalAmount()  {
        // Calcul du montant total
        if (interestAmount == null)
            grossAmount = principalAmount;
        // Gross falls back to whichever part is present. Interest null with principal 100.0 gives
        // 100.0, and when both are null gross ends up null.
        if (principalAmount == null)
            grossAmount = interestAmount;
        // With interest 10.0 and principal 100.0, gross becomes 110.0.
        if (interestAmount != null && principalAmount != null)
            grossAmount = interestAmount + principalAmount;
        // Net is overwritten with gross, discarding any net amount set earlier; no deduction is
        // applied.
        netAmount = grossAmount;
    }

    public Date getDate() {
        // Returns null when setPk has set the key to null.
        return (pk != null ? pk.getDate() : null);
    }

    public void setDate(Date date) {
        pk.setDate(date);
    }
    public String toString() {
        return pk + "," + netAmount;
    }

    /**
     * Compares keys only; the amounts and settlement date play no part.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CashFlow))
            return false;

        CashFlow cf = (CashFlow) obj;
        return pk.equals(cf.getPk());
    }

    public int hashCode() {
        return new HashCodeBuilder()
            .append(pk)
            .toHashCode();
    }
    /**
     * @return Returns the pk.
     */
    public CashFlowPK getPk() {
        return pk;
    }

    /**
     * @param pk
     *            The pk to set.
     */
    public void setPk(CashFlowPK pk) {
        this.pk = pk;
    }

    /**
     * @return Returns the interestAmountIBean.
     */
    public Double getInterestAmount() {
        return interestAmount;
    }

    /**
     * @param interestAmountIBean
     *            The interestAmountIBean to set.
     */
    public void setInterestAmount(Double interestAmountIBean) {
        interestAmount = interestAmountIBean;
    }

    /**
     * @return Returns the principalAmountIBean.
     */
    public Double getPrincipalAmount() {
        return principalAmount;
    }

    /**
     * @param principalAmountIBean
     *            The principalAmountIBean to set.
     */
    public void setPrincipalAmount(Double principalAmountIBean) {
        principalAmount = principalAmountIBean;
    }

    /**
     * @return Returns the grossAmount.
     */
    public Double getGrossAmount() {
        return grossAmount;
    }

    /**
     * @param grossAmount
     *            The grossAmount to set.
     */
    public void setGrossAmount(Double grossAmount) {
        this.grossAmount = grossAmount;
    }

    /**
     * @return Returns the netAmount.
     */
    public Double getNetAmount() {
        return netAmount;
    }

    /**
     * @param amount
     *            The netAmount to set.
     */
    public void setNetAmount(Double amount) {
        netAmount = amount;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Throws ClassCastException for an argument that is not a CashFlow; otherwise the order is
        // that of CashFlowPK.
        CashFlow other = ((CashFlow) o);
        return pk.compareTo(other.pk);
    }

}
