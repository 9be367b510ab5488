/*
 * Bond cash-flow inputs: first call date, fixed interest rate and coupon frequency id.
 */
package com.brabetor.model.attr;

import java.util.Date;

public interface CashFlowParameters {

    /**
     * NULL answers a null call date, a zero rate and a null frequency.
     */
    CashFlowParameters NULL = new CashFlowParameters() {

        @Override
        public Date getFirstCallDate() {
            return null;
        }

        @Override
        public double getFixedInterestRate() {
            return 0d;
        }

        @Override
        public Integer getCouponFrequencyId() {
            return null;
        }
    };

    Date getFirstCallDate();

    double getFixedInterestRate();

    Integer getCouponFrequencyId();
}
