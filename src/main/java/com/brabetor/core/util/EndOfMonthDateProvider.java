/*
 * Walks backward from endDate through month-end dates. The first hasPrevious call returns true
 * without moving, so getDate gives endDate itself. Each later call steps to the previous month's
 * last day and reports whether that date is on or after beginDate, and a null beginDate stops the
 * walk after endDate.
 */
package com.brabetor.core.util;

import java.util.Calendar;
import java.util.Date;

public class EndOfMonthDateProvider {

	private final Date beginDate;
	private final Calendar calendar;
	
	private boolean isFirst = true;
	
	public EndOfMonthDateProvider( Date beginDate, Date endDate ) {
		this.beginDate = beginDate;
		
		calendar = Calendar.getInstance();
		calendar.setTime( endDate );
	}

	public boolean hasPrevious() {
		
		if ( isFirst ) {
			isFirst = false;
			return true;
		}
		
		if ( beginDate == null ) {
			return false;
		}
		
		int currentDayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );
		// Subtracting the current day of month lands on the previous month's last day; 15 March
		// moves to the end of February.
		calendar.add( Calendar.DAY_OF_MONTH, -currentDayOfMonth );
		
		Date previousDate = calendar.getTime();
		return DateUtils.isAfterOrEquals( previousDate, beginDate );
	}
	
	public Date getDate() {
		return calendar.getTime();
	}
	
}
