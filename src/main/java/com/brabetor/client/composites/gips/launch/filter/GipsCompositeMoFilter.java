/*
 * Screens composite-and-setting objects by currency, return setting, reference slot, missing
 * results and composite end date, with all five checks joined in one AndFilter. Callers change
 * each criterion through the update and setEndDate methods, which mutate the sub-filters in place,
 * so the combined filter sees the new values on the next accept without being rebuilt. A null
 * criterion leaves its check passing everything. The missing-results check asks the
 * ResultAggregator about the MoSet passed to the constructor, so it is an inner class that reads
 * those fields from the enclosing instance.
 */
package com.brabetor.client.composites.gips.launch.filter;

import com.brabetor.client.composites.gips.launch.ResultAggregator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.CompositeAndSettingType;

import java.util.Date;

public class GipsCompositeMoFilter implements MoFilter {

    private final CompositeAndSettingFieldFilter currencyFilter = new CompositeAndSettingFieldFilter(
                                                                        CompositeAndSettingType.CURRENCY_ID);

    private final CompositeAndSettingFieldFilter returnSettingFilter = new CompositeAndSettingFieldFilter(
                                                                        CompositeAndSettingType.RETURN_SETTING_ID);

    private final EndDateMoFilter endFilter = new EndDateMoFilter();

    private final ReferenceSlotMoFilter referenceSlotFilter = new ReferenceSlotMoFilter();

    private final MissingResultsMoFilter missingResultsFilter = new MissingResultsMoFilter();

    /**
     * Holds the same final instances as the fields above, so calls on those fields take effect
     * here directly.
     */
    private final MoFilter totalFilter = new AndFilter(
                                        currencyFilter,
                                        returnSettingFilter,
                                        referenceSlotFilter,
                                        missingResultsFilter,
                                        endFilter);

    private final ResultAggregator resultAggregator;

    private final MoSet moSet;

    public GipsCompositeMoFilter(
                                final ResultAggregator resultAggregator,
                                final MoSet moSet) {
        this.resultAggregator = resultAggregator;
        this.moSet = moSet;
    }

    @Override
    public boolean accept(final ManagedObject mo) {
        // A null object is accepted before the sub-filters run, since EndDateMoFilter would call
        // get on it once an end date is set.
        if (mo == null) {
            return true;
        }
        return totalFilter.accept(mo);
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

    public void updateShowMissingResult(final Boolean showMissingResults) {
        missingResultsFilter.update(showMissingResults);
    }

    public void setEndDate(final Date theoricalEndDate) {
        endFilter.updateEndDate(theoricalEndDate);
    }

    /**
     * Passes every object while no date is set, and also passes a composite with no end date.
     * Otherwise it compares the object's composite end date with the chosen date through
     * DateUtils.isAfterOrEquals, with the composite date as the first argument.
     */
    private static class EndDateMoFilter implements MoFilter {

        private Date theoricalEndDate;

        @Override
        public boolean accept(final ManagedObject mo) {
            if (theoricalEndDate == null) {
                return true;
            }
            final Date compositeEndDate = mo.get(CompositeAndSettingType.COMPOSITE_END_DATE);
            if (compositeEndDate == null) {
                // A composite without end date is kept
                return true;
            }
            return DateUtils.isAfterOrEquals(compositeEndDate, theoricalEndDate);
        }

        public void updateEndDate(final Date theoricalEndDate) {
            this.theoricalEndDate = theoricalEndDate;
        }

    }

    /**
     * When the selection is TRUE, keeps only objects for which the aggregator reports no result in
     * moSet, with null as the second argument. A null or FALSE selection lets everything through.
     */
    private class MissingResultsMoFilter implements MoFilter {

        private Boolean selected;

        void update(final Boolean isSelected) {
            this.selected = isSelected;
        }

        @Override
        public boolean accept(final ManagedObject compositeAndSettingMo) {
            // Boolean.TRUE.equals accepts a null selection and treats it as not selected, so no
            // unboxing error can occur.
            if (Boolean.TRUE.equals(selected)) {
                return !resultAggregator.hasResult(compositeAndSettingMo, null, moSet);
            }
            return true;
        }

    }
}
