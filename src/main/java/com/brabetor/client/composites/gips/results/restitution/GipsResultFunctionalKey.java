package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.FunctionalKey;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

import java.util.Date;
import java.util.Objects;

/**
 * Identifies a GIPS composite result by its meaning rather than by its id, so that tree nodes
 * match across reloads and between results loaded and results created in the session: the
 * composite, the portfolio, the currency, the return type and the reference slot, plus the period
 * when the results are at one date (one column per period) or the theoretical end date otherwise
 * (one column per date). A null result (the tree root) gives a key with every part null, so all
 * roots are equal.
 */
public class GipsResultFunctionalKey implements FunctionalKey {

    private final Integer compositeId;
    private final Integer portfolioId;
    private final Integer currencyId;
    private final Integer isNetReturn;
    private final Integer referenceSlotId;
    private final Integer periodId;
    private final Date theoreticalEndDate;

    public GipsResultFunctionalKey(ManagedObject gipsCompositeResultMo, boolean atOneDate) {
        if (gipsCompositeResultMo == null) {
            compositeId = null;
            portfolioId = null;
            currencyId = null;
            isNetReturn = null;
            referenceSlotId = null;
            periodId = null;
            theoreticalEndDate = null;
        } else {
            compositeId = gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
            portfolioId = gipsCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID);
            currencyId = gipsCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID);
            isNetReturn = gipsCompositeResultMo.get(GipsCompositeResultType.IS_NET_RETURN);
            referenceSlotId = gipsCompositeResultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID);
            periodId = atOneDate ? (Integer) gipsCompositeResultMo.get(GipsCompositeResultType.FREQUENCY_ID) : null;
            theoreticalEndDate = atOneDate ? null : (Date) gipsCompositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GipsResultFunctionalKey that = (GipsResultFunctionalKey) o;
        return Objects.equals(compositeId, that.compositeId)
                && Objects.equals(portfolioId, that.portfolioId)
                && Objects.equals(currencyId, that.currencyId)
                && Objects.equals(isNetReturn, that.isNetReturn)
                && Objects.equals(referenceSlotId, that.referenceSlotId)
                && Objects.equals(periodId, that.periodId)
                // Compared by time so that a java.sql.Date and a java.util.Date of the same day match.
                && Objects.equals(theoreticalEndDate == null ? null : theoreticalEndDate.getTime(),
                        that.theoreticalEndDate == null ? null : that.theoreticalEndDate.getTime());
    }

    @Override
    public int hashCode() {
        return Objects.hash(compositeId, portfolioId, currencyId, isNetReturn, referenceSlotId, periodId,
                theoreticalEndDate == null ? null : theoreticalEndDate.getTime());
    }
}
