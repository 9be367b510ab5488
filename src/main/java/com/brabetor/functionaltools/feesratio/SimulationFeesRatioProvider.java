/*
 * Fee ratio provider that always yields one constant ratio, starting at DateUtils.MIN_DATE,
 * whatever the period or market values. It reports the TER check as OK and ignores the
 * missing-value flag.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.util.DateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SimulationFeesRatioProvider implements FeesRatioProvider {

	private final List<FeesRatio> feesRatios;

	public SimulationFeesRatioProvider(final double feesRatio) {
		this.feesRatios = Collections.singletonList(new FeesRatio(DateUtils.MIN_DATE, feesRatio));
	}

	@Override
	public FeesCheck hasTerFeesRatio(final Date beginDate, final Date endDate) {
		return OK;
	}

	@Override
	public void setFeesRatioValueMissing(final boolean feesRatioValueMissing) {
		// do nothing
	}

	@Override
	public List<FeesRatio> getSortedFeesRatios(final FeesService.MarketValueProvider marketValueProvider, final Date periodBeginDate,
			final Date periodEndDate) {
		// The same single-element list is returned on every call; Collections.singletonList cannot
		// be modified.
		return feesRatios;
	}

}
