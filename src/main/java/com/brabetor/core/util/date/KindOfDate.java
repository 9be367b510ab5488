/*
 * Lists calendar conditions: month, quarter and year ends, plus the seven weekdays. Each constant
 * carries a resource key for its display text. testDate passes the date to the matching DateUtils
 * predicate, so a caller can offer the kinds by their toString labels and then filter dates with
 * the chosen one.
 */
package com.brabetor.core.util.date;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.util.DateUtils;
import com.brabetor.resources.EnumWithResourceKey;

import java.util.Date;

import org.jetbrains.annotations.PropertyKey;

public enum KindOfDate implements EnumWithResourceKey {

	END_OF_MONTH("date.endOfMonth"), END_OF_QUARTER("date.endOfQuarter"), END_OF_YEAR("date.endOfYear"), 
	MONDAY("date.monday"), TUESDAY("date.tuesday"), WEDNESDAY("date.wednesday"),
	THURSDAY("date.thursday"), FRIDAY("date.friday"), SATURDAY("date.saturday"),
	SUNDAY("date.sunday");

	private final String key;
	
	KindOfDate(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

    /**
     * @see Enum#toString()
     */
	@Override
	public String toString() {
        // The label comes from the resource bundle, so it follows the loaded locale, not the
        // constant name.
        return ATRResource.getString(this.key);
    }

	public boolean testDate(Date date) {
		switch (this) {
			case END_OF_MONTH:
				return DateUtils.isEndOfMonth(date);
			case END_OF_QUARTER:
				return DateUtils.isQuarterEnd(date);
			case END_OF_YEAR:
				return DateUtils.isEndOfYear(date);
			case FRIDAY:
				return DateUtils.isFriday(date);
			case MONDAY:
				return DateUtils.isMonday(date);
			case SATURDAY:
				return DateUtils.isSaturday(date);
			case SUNDAY:
				return DateUtils.isSunday(date);
			case THURSDAY:
				return DateUtils.isThursday(date);
			case TUESDAY:
				return DateUtils.isTuesday(date);
			case WEDNESDAY:
				return DateUtils.isWednesday(date);
			// No constant reaches this while each one has a case; a constant added without a case
			// matches no date.
			default:
				return false;
		}
	}

}
