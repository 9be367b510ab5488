package com.brabetor.client.composites.gips.results.compositeresults;

import java.util.Date;
import java.util.List;

/**
 * Starts a GIPS composite results calculation for single composites or a composite group, either
 * up to one end month or over a month range.
 */
public interface GipsReturnsAndStatisticsFunctor {
	/**
	 * Calculate the complete chain for the specified dates.
	 *
	 * @param date           End month.
	 * @param remakeCalculation  Remake or not Gips calculation result.
	 * @param selectedCompositeIds  The selected GIPS compositeIds.
	 * @param selectedGroupId The selected GIPS composite group.
	 */
	void calculate(Date date, boolean remakeCalculation, List<Integer> selectedCompositeIds, Integer selectedGroupId);

	/**
	 * Calculate the complete chain for the specified dates.
	 *
	 * @param beginDate           Begin month.
	 * @param endDate           End month.
	 * @param remakeCalculation  Remake or not Gips calculation result.
	 * @param selectedCompositeIds  The selected GIPS compositeIds.
	 * @param selectedGroupId The selected GIPS composite group.
	 */
	void calculate(Date beginDate, Date endDate, boolean remakeCalculation, List<Integer> selectedCompositeIds, Integer selectedGroupId);
}
