/*
 * Value key pairing a portfolio ID with a currency ID, with value-based equals and hashCode so it
 * can serve as a map or set key. Either part may be null.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.model.attr.AttxYieldCurveAffect;
import com.brabetor.model.drim.typology.TCurrency;

import java.io.Serializable;

public class AttxYieldCurveAffectKey implements Serializable {

    Integer entityId;
    Integer currencyId;

    public AttxYieldCurveAffectKey(AttxYieldCurveAffect affect) {
        // Takes the portfolio ID and the currency from the affect object. A null currency becomes
        // a null currencyId.
        this(affect.getPortfolioId(), affect.getCurrency());
    }

    private AttxYieldCurveAffectKey(Integer portfolioId, TCurrency currency) {
        this.entityId = portfolioId;
        this.currencyId = currency == null ? null : currency.getId();
    }

    @Override
    public boolean equals(Object newValue) {
        if (this == newValue) return true;
        if (newValue == null || getClass() != newValue.getClass()) return false;

        AttxYieldCurveAffectKey that = (AttxYieldCurveAffectKey) newValue;
        // Null-safe comparison: two null IDs are equal, while a null and a non-null ID are not.
        if (currencyId != null ? !currencyId.equals(that.currencyId) : that.currencyId != null) return false;
        if (entityId != null ? !entityId.equals(that.entityId) : that.entityId != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both IDs with a factor of 29. For example, entityId 3 and currencyId 7 give
        // 29*3+7 = 94, and null parts count as 0.
        int result = entityId != null ? entityId.hashCode() : 0;
        result = 29 * result + (currencyId != null ? currencyId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints both IDs joined by a comma, e.g. "3,7", with "null" for a missing part.
        return "" + entityId + "," + currencyId;
    }

}
