/*
 * Abstract serializable base for a portfolio transaction. It holds the attributes all subclasses
 * share (portfolio, instrument, type, currency, status, free fields, user and dates) with plain
 * accessors. Subclasses supply the date, the quantity, the portfolio-currency net amount, the
 * alive flag and the id. On top of the stored fields it offers predicates: isStatutActive and
 * isAlive test the status and alive codes, while equalsTransactionCategory, isRedemption and
 * isSubscription look through the transaction type to its category's external code. The category
 * checks call getTransactionType(), so a subclass override of that getter is honored.
 */
package com.brabetor.model.attr;

import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.model.drim.Portfolio;
import com.brabetor.model.drim.typology.TTransactionCategory;
import com.brabetor.model.drim.typology.TTransactionType;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractTransaction implements Serializable {

    /**
     * Status code that isStatutActive treats as inactive; any other statutId, null included,
     * counts as active.
     */
    private static final Integer INACTIVE_STATUS = Integer.valueOf(2);

    /**
     * Written by setId; the matching getter is abstract, so each subclass decides whether getId
     * returns this field.
     */
    protected Integer id;

    protected Integer statutId;

    protected Portfolio portfolio;

    protected ATTRInstrRef instrRef;

    protected Integer instrId;

    /**
     * Source of the category used by the category predicates; when it is null they all return
     * false.
     */
    protected TTransactionType transactionType;

    protected Integer currency;

    /**
     * Stored here and read directly by isAlive, even though getAliveFlag is left to subclasses.
     */
    protected Integer aliveFlag;

    protected Integer holdTypeId;

    protected Date freeDate1;

    protected Float freeValue1;

    protected Float freeValue2;

    /**
     * Date de saisie.
     */
    protected Date creationDate;

    protected String freeCarac1;

    protected String freeCarac2;

    protected String freeCarac3;

    protected String freeCarac4;

    /**
     * Holds the guest user id until setUser is called.
     */
    protected Integer user = TechUserType.GUEST_ID;

    protected Integer corpActionId;

    protected Integer weightingRuleId;

    /**
     * Indicateur de réévaluation, -1 par défaut.
     */
    protected Integer revaluationStatusId = Integer.valueOf(-1);

    /**
     * Date de comptabilisation de base
     */
    protected Date originalBookingDate;

    /**
     * Return date of the transaction.
     * 
     * @return date
     */
    public abstract Date getDate();

    /**
     * Return the quantity of the transaction.
     * 
     * @return getQuantity
     */
    public abstract Double getQuantity();

    /**
     * Prix du portefeuille fois le nombre de titres.
     */
    public abstract Double getNetPortfCur();

    /**
     * Return the AliveFlag of the transaction.
     * 
     * @return getAliveFlag
     */
    public abstract Integer getAliveFlag();

    /**
     * Return the id of the transaction.
     */
    public abstract Integer getId();

    /**
     * Update the id of the transaction.
     * 
     * @param id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return currency
     */
    public Integer getCurrency() {
        return currency;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    /**
     * @return instrument id.
     */
    public Integer getInstrId() {
        return instrId;
    }

    /**
     * Kept apart from instrRef: setting one does not update the other.
     */
    public void setInstrId(Integer instrId) {
        this.instrId = instrId;
    }

    /**
     * @return instr.
     */
    public ATTRInstrRef getInstrRef() {
        return instrRef;
    }

    public void setInstrRef(ATTRInstrRef instrument) {
        this.instrRef = instrument;
    }

    /**
     * @return portfolio
     */
    public Portfolio getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    /**
     * @return statut
     */
    public Integer getStatutId() {
        return statutId;
    }

    public void setStatutId(Integer statutId) {
        this.statutId = statutId;
    }

    /**
     * Calls equals on the constant, so a null statutId is accepted: statutId 2 gives false, while
     * 1 or null give true.
     */
    public boolean isStatutActive() {
        return !AbstractTransaction.INACTIVE_STATUS.equals(statutId);
    }

    /**
     * @return transaction type.
     */
    public TTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * @param transactionType
     */
    public void setTransactionType(TTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * This is the value isAlive compares against the ALIVE_MO id.
     */
    public void setAliveFlag(Integer alive) {
        this.aliveFlag = alive;
    }

    /**
     * @return vrai si la transaction est vivante.
     */
    public boolean isAlive() {
        // Reads the field, not the abstract getAliveFlag; a null flag or any code other than the
        // ALIVE_MO id yields false.
        return TAliveType.ALIVE_MO.getId().equals(aliveFlag);
    }

    /**
     * Return hold type id.
     * 
     * @return Hold type id.
     */
    public Integer getHoldTypeId() {
        return holdTypeId;
    }

    public void setHoldTypeId(Integer holdTypeId) {
        this.holdTypeId = holdTypeId;
    }

    /**
     * Return creation date.
     * 
     * @return creation date.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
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

    public String getFreeCarac4() {
        return freeCarac4;
    }

    public void setFreeCarac4(String freeCarac4) {
        this.freeCarac4 = freeCarac4;
    }

    public Date getFreeDate1() {
        return freeDate1;
    }

    public void setFreeDate1(Date freeDate1) {
        this.freeDate1 = freeDate1;
    }

    public Float getFreeValue1() {
        return freeValue1;
    }

    public void setFreeValue1(Float freeValue1) {
        this.freeValue1 = freeValue1;
    }

    public Float getFreeValue2() {
        return freeValue2;
    }

    public void setFreeValue2(Float freeValue2) {
        this.freeValue2 = freeValue2;
    }

    public Integer getWeightingRuleId() {
        return weightingRuleId;
    }

    public void setWeightingRuleId(Integer weightingRuleId) {
        this.weightingRuleId = weightingRuleId;
    }

    public Integer getRevaluationStatusId() {
        return revaluationStatusId;
    }

    public void setRevaluationStatusId(Integer revaluationStatusId) {
        this.revaluationStatusId = revaluationStatusId;
    }

    public Date getOriginalBookingDate() {
        return originalBookingDate;
    }

    public void setOriginalBookingDate(Date originalBookingDate) {
        this.originalBookingDate = originalBookingDate;
    }

    public Integer getUser() {
        return user;
    }

    public void setUser(Integer user) {
        this.user = user;
    }

    public Integer getCorpActionId() {
        return corpActionId;
    }

    public void setCorpActionId(Integer corpActionId) {
        this.corpActionId = corpActionId;
    }

    /**
     * False when the transaction has no type or the type has no category; otherwise the category's
     * external code is compared with extCode.
     */
    public boolean equalsTransactionCategory(String extCode) {
        TTransactionType type = getTransactionType();
        if (type != null) {
            TTransactionCategory category = type.getCategoryType();
            if (category != null) {
                // The category code is the receiver, so a null extCode argument simply yields
                // false.
                return category.getExtCode().equals(extCode);
            }
        }

        return false;
    }

    /**
     * True only when the category's external code equals the REDEMPTION category code.
     */
    public boolean isRedemption() {
        return isExtCodeEqualTo(TTransactionCategoryType.REDEMPTION.getCode());
    }

    /**
     * Same lookup as isRedemption, against the SUBSCRIPTION category code.
     */
    public boolean isSubscription() {
        return isExtCodeEqualTo(TTransactionCategoryType.SUBSCRIPTION.getCode());
    }

    /**
     * Walks type, then category, then external code; a missing link at any step gives false
     * instead of an exception.
     */
    private boolean isExtCodeEqualTo(String code) {
        TTransactionType transactionType = getTransactionType();
        if (transactionType != null) {
            TTransactionCategory categoryType = transactionType.getCategoryType();
            if (categoryType != null) {
                String extCode = categoryType.getExtCode();
                if (extCode != null) {
                    return extCode.equals(code);
                }
            }
        }

        return false;
    }
}
