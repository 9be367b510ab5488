/*
 * Contract for supplying a share's fees ratios over a period and for reporting, through a
 * FeesCheck, whether a fees ratio is available, together with the share and date tied to a
 * failure.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;
import java.util.List;

public interface FeesRatioProvider {
    
    void setFeesRatioValueMissing(boolean feesRatioValueMissing); 
    
    List<FeesRatio> getSortedFeesRatios(FeesService.MarketValueProvider marketValueProvider, Date periodBeginDate, Date periodEndDate);
    /**
     * The default drops the fee category and falls back to the three-argument lookup, so the
     * category has no effect unless an implementation overrides it.
     */
    default List<FeesRatio> getSortedFeesRatios(FeesService.MarketValueProvider marketValueProvider, Date periodBeginDate, Date periodEndDate, int feeCategoryId) {
        return getSortedFeesRatios(marketValueProvider, periodBeginDate, periodEndDate) ;
    }

    FeesCheck hasTerFeesRatio(Date beginDate, Date endDate);
    
    public interface FeesCheck {
        boolean hasFeesRatio();
        boolean isFeesRatioValueMissing();
        ManagedObject erroneousShareMo();
        Date getErroneousDate();
    }

    /**
     * Shared check reporting a ratio present, no value missing, and a null share and date.
     */
    FeesCheck OK = new FeesCheck() {

        @Override
        public boolean hasFeesRatio() {
            return true;
        }

        @Override
        public boolean isFeesRatioValueMissing() {
            return false;
        }

        @Override
        public ManagedObject erroneousShareMo() {
            return null;
        }

        @Override
        public Date getErroneousDate() {
            return null;
        }
    };
}
