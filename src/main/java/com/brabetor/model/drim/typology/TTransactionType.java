/*
 * Typology entry for transaction types that adds a category object, a cash flag, a paydown flag, a
 * related id, a sign and fee sign and fee type ids to the inherited typology fields. It has no
 * ManagedObject factory, so all of these are filled through setters.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractTypologyLg;

public class TTransactionType extends AbstractTypologyLg {

    /**
     * Holds a whole TTransactionCategory object rather than its id.
     */
    private TTransactionCategory categoryType;
    private Boolean ttCash;
    private Integer ttRelId;
    private Integer ttSign;
    /**
     * The two fee ids start at 0 and 1, while the other added fields start as null.
     */
    private Integer feesSignId = 0;
    private Integer feesTypeId = 1;

    /**
     * The getter and setter use the IsPaydown spelling, not the usual is-prefix form for Boolean
     * properties.
     */
    private Boolean isPaydown;

    public TTransactionCategory getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(TTransactionCategory categoryType) {
        this.categoryType = categoryType;
    }

    public Boolean getTtCash() {
        return ttCash;
    }

    public void setTtCash(Boolean ttCash) {
        this.ttCash = ttCash;
    }

    public Boolean getIsPaydown() {
        return isPaydown;
    }

    public void setIsPaydown(Boolean paydown) {
        isPaydown = paydown;
    }

    public Integer getTtRelId() {
        return ttRelId;
    }

    public void setTtRelId(Integer ttRelId) {
        this.ttRelId = ttRelId;
    }

    public Integer getTtSign() {
        return ttSign;
    }

    public void setTtSign(Integer ttSign) {
        this.ttSign = ttSign;
    }

    public Integer getFeesTypeId() {
        return feesTypeId;
    }

    public void setFeesTypeId(Integer feesTypeId) {
        this.feesTypeId = feesTypeId;
    }

    public Integer getFeesSignId() {
        return feesSignId;
    }

    public void setFeesSignId(Integer feesSignId) {
        this.feesSignId = feesSignId;
    }
}
