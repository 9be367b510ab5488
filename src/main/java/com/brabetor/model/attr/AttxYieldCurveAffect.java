package com.brabetor.model.attr;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.rate.AttxYieldCurveAffectType;
import com.brabetor.model.drim.YieldCurve;
import com.brabetor.model.drim.typology.TCurrency;

import java.io.Serializable;
import java.util.Map;

/**
 * Assignment of yield, swap and real curves to a portfolio and currency, with identity taken from
 * id alone.
 */
public class AttxYieldCurveAffect implements Serializable {
    private Integer id;

    private Integer portfolioId;

    private TCurrency currency;

    private YieldCurve yieldCurve;
    private YieldCurve swapCurve;
    private YieldCurve realCurve;

    /**
     * Ids that are absent from the lookup maps leave the matching reference null without error.
     */
    public static AttxYieldCurveAffect of(final ManagedObject mo, final Map<Integer, TCurrency> currencyById,
            final Map<Integer, YieldCurve> curveById) {
        final AttxYieldCurveAffect dto = new AttxYieldCurveAffect();
        dto.id = mo.get(AttxYieldCurveAffectType.ID);
        dto.portfolioId = mo.get(AttxYieldCurveAffectType.PORTFOLIO_ID);
        dto.currency = currencyById.get(mo.get(AttxYieldCurveAffectType.CURRENCY_ID));
        dto.yieldCurve = curveById.get(mo.get(AttxYieldCurveAffectType.YIELD_CURVE_ID));
        dto.swapCurve = curveById.get(mo.get(AttxYieldCurveAffectType.SWAP_CURVE_ID));
        dto.realCurve = curveById.get(mo.get(AttxYieldCurveAffectType.REAL_CURVE_ID));

        return dto;
    }

    /**
     * Null references write null ids, so an unresolved curve is stored as unset rather than
     * failing.
     */
    public ManagedObjectBuilder toManagedObjectBuilder() {
        return ManagedObjectBuilder.init(AttxYieldCurveAffectType.INSTANCE)
                .set(AttxYieldCurveAffectType.ID, id)
                .set(AttxYieldCurveAffectType.PORTFOLIO_ID, portfolioId)
                .set(AttxYieldCurveAffectType.CURRENCY_ID, currency != null ? currency.getId() : null)
                .set(AttxYieldCurveAffectType.YIELD_CURVE_ID, yieldCurve != null ? yieldCurve.getId() : null)
                .set(AttxYieldCurveAffectType.SWAP_CURVE_ID, swapCurve != null ? swapCurve.getId() : null)
                .set(AttxYieldCurveAffectType.REAL_CURVE_ID, realCurve != null ? realCurve.getId() : null);
    }

    /**
     * @return the portfolioId
     */
    public Integer getPortfolioId() {
        return portfolioId;
    }

    /**
     * @return the currency
     */
    public TCurrency getCurrency() {
        return currency;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return the swapCurve
     */
    public YieldCurve getSwapCurve() {
        return swapCurve;
    }

    /**
     * @return the yieldCurve
     */
    public YieldCurve getYieldCurve() {
        return yieldCurve;
    }

    /**
     * @param id the portfolioId to set
     */
    public void setPortfolioId(Integer id) {
        this.portfolioId = id;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(TCurrency currency) {
        this.currency = currency;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @param swapCurve the swapCurve to set
     */
    public void setSwapCurve(YieldCurve swapCurve) {
        this.swapCurve = swapCurve;
    }

    /**
     * @param yieldCurve the yieldCurve to set
     */
    public void setYieldCurve(YieldCurve yieldCurve) {
        this.yieldCurve = yieldCurve;
    }

    /**
     * Equal when the same instance, or when both ids are non-null and match; two distinct unsaved
     * instances are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AttxYieldCurveAffect) {
            AttxYieldCurveAffect other = (AttxYieldCurveAffect) obj;
            Integer oid = other.getId();
            if (this.id != null && oid != null) {
                return this.id.equals(oid);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Unsaved instances all hash to -1, which stays consistent with equals since distinct
        // unsaved instances never compare equal.
        return id != null ? id.hashCode() : -1;
    }

    /**
     * @return the realCurve
     */
    public YieldCurve getRealCurve() {
        return realCurve;
    }

    /**
     * @param realCurve the realCurve to set
     */
    public void setRealCurve(YieldCurve realCurve) {
        this.realCurve = realCurve;
    }

}
