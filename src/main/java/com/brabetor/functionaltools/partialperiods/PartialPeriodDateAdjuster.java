package com.brabetor.functionaltools.partialperiods;

import com.brabetor.core.mo.ManagedObject;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A class in charge of computing the dates of the partial periods
 * 
 *         At the time the adjustments of beginDate and calculDate to the partial periods
 *         dates are called, the dates of the partial periods in the partialPeriodDescriptionMo should
 *         have been rounded to the nearest day and the partialPeriodDescriptionMo is sorted by begin date (for each partial period, the partial period descriptions extPerfPeriodMos should be sorted
 *         by begin date)
 *         The idea is that calculDate and beginDate should remain unchanged unless a partial period occurs for the considered period. In such a case, the beginDate and calculDate should be adjusted
 *         to the nearest partial period dates.
 *         
 */
public interface PartialPeriodDateAdjuster {

    /**
     * A null partial period date adjuster
     */
	public static PartialPeriodDateAdjuster NULL = new PartialPeriodDateAdjuster() {

		@Override
		public Date adjustBeginDate(Date beginDate, int periodId) {
			// With no partial periods, begin dates pass through unchanged for every period id.
			return beginDate;
		}

		@Override
		public Date adjustCalculDate(List<ManagedObject> extPerfPeriodMos) {
			// Callers must check hasPartialPeriods first, because this null adjuster cannot derive
			// a calcul date and throws instead.
			throw new UnsupportedOperationException("Unsupported method");
		}

		@Override
		public Set<Integer> getAdjustedPeriodIds() {
			// The empty set is consistent with hasPartialPeriods returning false, so callers
			// iterating the ids simply do nothing.
			return Collections.emptySet();
		}

		@Override
		public boolean hasPartialPeriods() {
			// False tells callers to keep the original beginDate and calculDate for every period.
			return false;
		}
    };
    
    /**
     * Adjust the beginDate of the periods. If the adjustment is applied to the first period, then the adjusted calculDate will correspond to the beginDate
     * 
     * @param beginDate
     * @param periodId
     * 
     * @return the adjusted beginDate
     */
    Date adjustBeginDate(Date beginDate, int periodId);

    /**
     * Adjust the calculDate of the periods
     * 
     * @param extPerfPeriodMos
     *            , the partial period descriptions for a given period
     * 
     * @return the adjusted calculDate.
     *         
     */
    Date adjustCalculDate(List<ManagedObject> extPerfPeriodMos);

    /**
     * 
     * @return the ids of the periods for which adjustments have occurred
     */
    Set<Integer> getAdjustedPeriodIds();
    
    /**
     * 
     * @return true if the periodMOs were adjusted. Hence beginDate and calculDate will change
     */
    boolean hasPartialPeriods();
}
