/*
 * Holds one position record as a serializable bean whose identity lives wholly in an
 * ATTRHoldingPK: equals and hashCode delegate to the key, and the hold type id is read and written
 * through it rather than kept in a field of its own. The other members are plain getters and
 * setters over nullable numeric, date and text values, many paired as InstrCur and PortfCur
 * variants. The default constructor creates an empty key so the key-delegating methods work at
 * once on a new instance. toString builds a short label from the key's portfolio, instrument, date
 * and type.
 */
package com.brabetor.model.attr;

import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.tech.TechUserType;

import java.io.Serializable;
import java.util.Date;

public class ATTRHolding implements Serializable {

    /**
     * Identity of the holding; equals, hashCode, toString and the hold type accessors all
     * dereference it, so if setPk sets it to null, each of those throws NullPointerException.
     */
    private ATTRHoldingPK pk;

    private Double quantity;
    private Double valuInPortfCur;
    private Double valuInInstrCur;
    private Double price;

    private Double crossCur;
    private Double expInPortfCur;
    private Double expInInstrCur;
    private Double weight;

    private Date freeDate1;

    private Double freeValue1;

    private Double freeValue2;

    private Date creationDate;

    private String freeCarac1;
    private String freeCarac2;
    private String freeCarac3;

    /**
     * Starts at TechUserType.GUEST_ID, so a freshly built holding carries a user id even if
     * setUser is never called.
     */
    private Integer user = TechUserType.GUEST_ID;

    private Integer statutId;
    private Integer valuationMethodType;
    private Double accruedIntRate;
    private Date quoteOfficialDate;
    private Double avrgCostInstrCur;
    private Double avrgCostPortfCur;
    private Double intAmountInstrCur;
    private Double intAmountPortfCur;
    private Double pnlInstrCur;
    private Double pnlPortfCur;
    private Double premiumInstrCur;
    private Double premiumPortfCur;
    private Double underInstrQuote;
    private Double instrDelta;
    private Double instrYtm;
    private Double cashWeight;
    private Double expWeight;
    private Double unitCostPortfCur;
    private Double unistCostInstrCur;
    private Integer portfCurId;
    private Integer sourceHoldingId;
    private Integer marketLocation;
    private Integer instrCurId;

    /**
     * Starts at -1 rather than null, so a holding whose revaluation status was never set still
     * reports a number.
     */
    private Integer revaluationStatusId = -1;

    /**
     * Creating the key here means equals, hashCode and setHoldTypeId can run on a new holding
     * without a prior setPk call.
     */
    public ATTRHolding() {
        pk = new ATTRHoldingPK();
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getValuInInstrCur() {
        return valuInInstrCur;
    }

    public Double getValuInPortfCur() {
        return valuInPortfCur;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setValuInInstrCur(Double valuInInstrCur) {
        this.valuInInstrCur = valuInInstrCur;
    }

    public void setValuInPortfCur(Double valuInPortfCur) {
        this.valuInPortfCur = valuInPortfCur;
    }

    public ATTRHoldingPK getPk() {
        return pk;
    }

    /**
     * Replacing the key changes equals and hashCode, so a holding already stored in a HashSet or
     * used as a HashMap key can no longer be found there after this call.
     */
    public void setPk(ATTRHoldingPK pk) {
        this.pk = pk;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object obj) {
        // Two holdings are equal exactly when their keys are equal, whatever their quantities,
        // prices or other values; the instanceof test returns false for null and lets subclasses
        // compare equal to this class.
        if (obj instanceof ATTRHolding) {
            return pk.equals(((ATTRHolding) obj).getPk());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the key, matching equals, so equal holdings always share a hash code.
        return pk.hashCode();
    }


    public Double getCrossCur() {
        return crossCur;
    }

    public void setCrossCur(Double crossCur) {
        this.crossCur = crossCur;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getExpInInstrCur() {
        return expInInstrCur;
    }

    public void setExpInInstrCur(Double expInInstrCur) {
        this.expInInstrCur = expInInstrCur;
    }

    public Double getExpInPortfCur() {
        return expInPortfCur;
    }

    public void setExpInPortfCur(Double expInPortfCur) {
        this.expInPortfCur = expInPortfCur;
    }

    public Date getFreeDate1() {
        return freeDate1;
    }

    public void setFreeDate1(Date freeDate1) {
        this.freeDate1 = freeDate1;
    }

    public Double getFreeValue1() {
        return freeValue1;
    }

    public void setFreeValue1(Double freeValue1) {
        this.freeValue1 = freeValue1;
    }

    public Double getFreeValue2() {
        return freeValue2;
    }

    public void setFreeValue2(Double freeValue2) {
        this.freeValue2 = freeValue2;
    }


    public Integer getUser() {
        return user;
    }

    public void setUser(Integer user) {
        this.user = user;
    }


    public String getFreeCarac1() {
        return freeCarac1;
    }

    public void setFreeCarac1(String freeCarac1) {
        this.freeCarac1 = freeCarac1;
    }

    public String getFreeCarac2() {
        return freeCarac2;
    }

    public void setFreeCarac2(String freeCarac2) {
        this.freeCarac2 = freeCarac2;
    }

    public String getFreeCarac3() {
        return freeCarac3;
    }

    public void setFreeCarac3(String freeCarac3) {
        this.freeCarac3 = freeCarac3;
    }

    public Double getAccruedIntRate() {
        return accruedIntRate;
    }

    public void setAccruedIntRate(Double accruedIntRate) {
        this.accruedIntRate = accruedIntRate;
    }

    public Double getAvrgCostInstrCur() {
        return avrgCostInstrCur;
    }

    public void setAvrgCostInstrCur(Double avrgCostInstrCur) {
        this.avrgCostInstrCur = avrgCostInstrCur;
    }

    public Double getAvrgCostPortfCur() {
        return avrgCostPortfCur;
    }

    public void setAvrgCostPortfCur(Double avrgCostPortfCur) {
        this.avrgCostPortfCur = avrgCostPortfCur;
    }

    public Double getCashWeight() {
        return cashWeight;
    }

    public void setCashWeight(Double cashWeight) {
        this.cashWeight = cashWeight;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Double getExpWeight() {
        return expWeight;
    }

    public void setExpWeight(Double expWeight) {
        this.expWeight = expWeight;
    }

    public Integer getInstrCurId() {
        return instrCurId;
    }

    public void setInstrCurId(Integer instrCurId) {
        this.instrCurId = instrCurId;
    }

    public Double getInstrDelta() {
        return instrDelta;
    }

    public void setInstrDelta(Double instrDelta) {
        this.instrDelta = instrDelta;
    }

    public Double getInstrYtm() {
        return instrYtm;
    }

    public void setInstrYtm(Double instrYtm) {
        this.instrYtm = instrYtm;
    }

    public Double getIntAmountInstrCur() {
        return intAmountInstrCur;
    }

    public void setIntAmountInstrCur(Double intAmountInstrCur) {
        this.intAmountInstrCur = intAmountInstrCur;
    }

    public Double getIntAmountPortfCur() {
        return intAmountPortfCur;
    }

    public void setIntAmountPortfCur(Double intAmountPortfCur) {
        this.intAmountPortfCur = intAmountPortfCur;
    }

    public Integer getMarketLocation() {
        return marketLocation;
    }

    public void setMarketLocation(Integer marketLocation) {
        this.marketLocation = marketLocation;
    }

    public Double getPnlInstrCur() {
        return pnlInstrCur;
    }

    public void setPnlInstrCur(Double pnlInstrCur) {
        this.pnlInstrCur = pnlInstrCur;
    }

    public Double getPnlPortfCur() {
        return pnlPortfCur;
    }

    public void setPnlPortfCur(Double pnlPortfCur) {
        this.pnlPortfCur = pnlPortfCur;
    }

    public Integer getPortfCurId() {
        return portfCurId;
    }

    public void setPortfCurId(Integer portfCurId) {
        this.portfCurId = portfCurId;
    }

    public Double getPremiumInstrCur() {
        return premiumInstrCur;
    }

    public void setPremiumInstrCur(Double premiumInstrCur) {
        this.premiumInstrCur = premiumInstrCur;
    }

    public Double getPremiumPortfCur() {
        return premiumPortfCur;
    }

    public void setPremiumPortfCur(Double premiumPortfCur) {
        this.premiumPortfCur = premiumPortfCur;
    }

    public Date getQuoteOfficialDate() {
        return quoteOfficialDate;
    }

    public void setQuoteOfficialDate(Date quoteOfficialDate) {
        this.quoteOfficialDate = quoteOfficialDate;
    }

    public Integer getSourceHoldingId() {
        return sourceHoldingId;
    }

    public void setSourceHoldingId(Integer sourceHoldingId) {
        this.sourceHoldingId = sourceHoldingId;
    }

    public Integer getStatutId() {
        return statutId;
    }

    public void setStatutId(Integer statutId) {
        this.statutId = statutId;
    }

    public Double getUnderInstrQuote() {
        return underInstrQuote;
    }

    public void setUnderInstrQuote(Double underInstrQuote) {
        this.underInstrQuote = underInstrQuote;
    }

    public Double getUnistCostInstrCur() {
        return unistCostInstrCur;
    }

    public void setUnistCostInstrCur(Double unistCostInstrCur) {
        this.unistCostInstrCur = unistCostInstrCur;
    }

    public Double getUnitCostPortfCur() {
        return unitCostPortfCur;
    }

    public void setUnitCostPortfCur(Double unitCostPortfCur) {
        this.unitCostPortfCur = unitCostPortfCur;
    }

    public Integer getValuationMethodType() {
        return valuationMethodType;
    }

    public void setValuationMethodType(Integer valuationMethodType) {
        this.valuationMethodType = valuationMethodType;
    }

    // The holding type is stored in the primary key
    public Integer getHoldTypeId() {
        return getPk().getHoldTypeId();
    }

    /**
     * Writes straight into the key, so changing the type also changes equality and the hash code,
     * with the same lookup consequences as setPk.
     */
    public void setHoldTypeId(Integer holdTypeId) {
        getPk().setHoldTypeId(holdTypeId);
    }

    public Integer getRevaluationStatusId() {
        return revaluationStatusId;
    }

    public void setRevaluationStatusId(Integer revaluationStatusId) {
        this.revaluationStatusId = revaluationStatusId;
    }

    @Override
    public String toString() {
        // Each key part is optional: the portfolio and the date parts are left out when null, the
        // instrument part falls back to the key's instrId when no instrument object is set, and
        // the type part is left out when null; for example portfolio P1, no instrument, instrId
        // 42, no date and type 3 give " Portfolio='P1' Instrument='42 Type=3".
        StringBuilder buffer = new StringBuilder();
        if (pk.getPortfolio() != null) {
            buffer.append(" Portfolio='").append(pk.getPortfolio().getName());
        }
        buffer.append("' Instrument='");
        if (pk.getInstrument() != null) {
            buffer.append(pk.getInstrument().getName());
        } else {
            buffer.append(pk.getInstrId());
        }
        // The closing quote after the instrument is written only together with the date, so
        // without a date the instrument text is left unquoted at its end.
        if (pk.getDate() != null) {
            buffer.append("' Date=").append(DateUtils.formatTime(pk.getDate()));
        }
        if (pk.getHoldTypeId() != null) {
            buffer.append(" Type=").append(pk.getHoldTypeId());
        }
        return buffer.toString();
    }
}
