/*
 * Supplies the date window for production views; DEFAULT covers the two months up to the current
 * moment.
 */
package com.brabetor.attrib.client.panels.workflow;

import com.brabetor.core.util.DateUtils;

import java.util.Date;

public interface ProductionDateRange
{

	public static ProductionDateRange DEFAULT = new ProductionDateRange()
	{
		@Override
		public Date getFromDate()
		{
			// Recomputes the current time on each call, so the two getters may see slightly
			// different instants.
			return DateUtils.addMonths(getToDate(), -2);
		}

		@Override
		public Date getToDate()
		{
			return new Date();
		}
	};

	public Date getFromDate();

	public Date getToDate();
}
