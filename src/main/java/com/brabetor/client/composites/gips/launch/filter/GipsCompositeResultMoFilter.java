/*
 * Screens composite result objects by currency, return setting, reference slot and composite end
 * date, all joined in one AndFilter. The currency and return-setting checks read link fields on
 * the result itself. The end-date check looks up the result's composite in the ReadOnlyMoSet given
 * to the constructor. The setters mutate the sub-filters in place, so later accept calls use the
 * latest criteria, and a null criterion disables its check.
 */
package com.brabetor.client.composites.gips.launch.filter;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.util.Date;

public class GipsCompositeResultMoFilter implements MoFilter {

    private final CompositeResultsFilter currencyFilter = new CompositeResultsFilter(
                                                                        GipsCompositeResultType.CURRENCY_ID);

    private final CompositeResultsFilter returnSettingFilter = new CompositeResultsFilter(
                                                                        GipsCompositeResultType.RETURN_SETTING);

    private final ResultReferenceSlotMoFilter referenceSlotFilter = new ResultReferenceSlotMoFilter();
    private final EndDateMoFilter endDateFilter = new EndDateMoFilter();

    /**
     * Shares the sub-filter instances held in the fields, so the setters reach it without
     * rebuilding.
     */
    private final MoFilter totalFilter = new AndFilter(
                                        currencyFilter,
                                        returnSettingFilter,
                                        referenceSlotFilter,
                                        endDateFilter);

    private final ReadOnlyMoSet moSet;

    public GipsCompositeResultMoFilter(
                                        final ReadOnlyMoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public boolean accept(final ManagedObject compositeResultMo) {
        // Null is accepted up front because the end-date check would otherwise call get on it.
        if (compositeResultMo == null) {
            return true;
        }
        return totalFilter.accept(compositeResultMo);
    }

    public void updateCurrency(final Integer currencyId) {
        currencyFilter.update(currencyId);
    }

    public void updateReturnSetting(final Integer returnSettingId) {
        returnSettingFilter.update(returnSettingId);
    }

    public void updateReferenceSlotId(final Integer referenceSlotId) {
        referenceSlotFilter.update(referenceSlotId);
    }

    public void setEndDate(final Date theoricalEndDate) {
        endDateFilter.updateEndDate(theoricalEndDate);
    }

    /**
     * An inner, non-static class because it reads moSet from the enclosing filter to find each
     * result's composite.
     */
    private class EndDateMoFilter implements MoFilter {

        private Date theoricalEndDate;

        @Override
        public boolean accept(final ManagedObject mo) {
            if (theoricalEndDate == null) {
                return true;
            }
            // The result's COMPOSITE_ID becomes a single key of GipsCompositeType, which locates
            // the composite in the set.
            final ManagedObject compositeMo = moSet.findMo(
                                                    KeyBuilder.createSingle(
                                                            GipsCompositeType.INSTANCE,
                                                            mo.get(GipsCompositeResultType.COMPOSITE_ID)));
            // A result whose composite is not in the set is kept, just as one whose composite has
            // no end date.
            if (compositeMo == null) {
                return true;
            }
            final Date compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);
            if (compositeEndDate == null) {
                return true;
            }
            // Uses the same comparison as the composite filter: the composite end date is the
            // first argument of DateUtils.isAfterOrEquals and the chosen date the second.
            return DateUtils.isAfterOrEquals(compositeEndDate, theoricalEndDate);
        }

        public void updateEndDate(final Date theoricalEndDate) {
            this.theoricalEndDate = theoricalEndDate;
        }

    }

}
