/*
 * Mutable, serializable CashFlowParameters bean, filled either through the three-argument
 * constructor or field by field through setters.
 */
package com.brabetor.model.attr;

import java.io.Serializable;
import java.util.Date;

public class CashFlowParametersForScreen implements CashFlowParameters, Serializable {

    private Date firstCallDate;

    /**
     * Primitive double, so it can't be null; when unset it reads 0.0.
     */
    private double fixedInterestRate;

    private Integer couponFrequencyId;

    /**
     * Leaves the call date and frequency null and the rate at 0.0, the same answers as
     * CashFlowParameters.NULL.
     */
    public CashFlowParametersForScreen() {
        super();
    }

    /**
     * The date and frequency may be null; the rate is stored as given.
     */
    public CashFlowParametersForScreen(Date firstCallDate, double fixedInterestRate, Integer couponFrequencyId) {
        super();
        this.firstCallDate = firstCallDate;
        this.fixedInterestRate = fixedInterestRate;
        this.couponFrequencyId = couponFrequencyId;
    }

    @Override
    public Date getFirstCallDate() {
        return firstCallDate;
    }

    @Override
    public double getFixedInterestRate() {
        return fixedInterestRate;
    }

    @Override
    public Integer getCouponFrequencyId() {
        return couponFrequencyId;
    }

    public void setFirstCallDate(Date firstCallDate) {
        this.firstCallDate = firstCallDate;
    }

    public void setFixedInterestRate(double fixedInterestRate) {
        this.fixedInterestRate = fixedInterestRate;
    }

    public void setCouponFrequencyId(Integer couponFrequencyId) {
        this.couponFrequencyId = couponFrequencyId;
    }
}
