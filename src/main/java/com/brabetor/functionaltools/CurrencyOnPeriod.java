/*
 * Pairs a currency id with a launch period. equals and hashCode combine both fields, so one
 * currency on two different periods gives two distinct entries in a set.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.util.period.Period;

import java.util.Objects;

public class CurrencyOnPeriod {
    private final Integer currencyId;
    private Period launchPeriod;

    public CurrencyOnPeriod(Integer currencyId, Period launchPeriod) {
        this.currencyId = currencyId;
        this.launchPeriod = launchPeriod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CurrencyOnPeriod that = (CurrencyOnPeriod) o;
        return Objects.equals(currencyId, that.currencyId) && Objects.equals(launchPeriod, that.launchPeriod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(currencyId, launchPeriod);
    }

    public Integer getCurrencyId() {
        return currencyId;
    }

    public Period getLaunchPeriod() {
        return launchPeriod;
    }

    /**
     * Changing the period changes hashCode, so an instance must not be updated while it is held in
     * a hash-based set or used as a map key.
     */
    void setLaunchPeriod(Period launchPeriod) {
        this.launchPeriod = launchPeriod;
    }

    @Override
    public String toString() {
        return "CurrencyOnPeriod{" +
            "currencyId=" + currencyId +
            ", launchPeriod=" + launchPeriod +
            '}';
    }
}
