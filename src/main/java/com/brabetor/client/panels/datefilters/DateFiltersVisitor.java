/*
 * Callbacks for each date-filter choice: one date, a period, or none.
 */
package com.brabetor.client.panels.datefilters;

import java.util.Date;

public interface DateFiltersVisitor {
	void visitAtDate(Date date);
	void visitOnAPeriod(Date from, Date to);
	void visitNone();
}
