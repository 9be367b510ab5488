/*
 * Renders a date field of a managed object as its day-of-week text, using DateUtils with the
 * pattern EEEE.
 */
package com.brabetor.core.mo.utils.stringifier;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;

public class DayStringifier implements MoStringifier {

	private final DateField dateField;

	public DayStringifier(DateField dateField) {
		this.dateField = dateField;
	}

	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		// Any exception is caught and turned into an empty string, including the
		// NullPointerException from a null object.
		try {
			return DateUtils.format(mo.get(dateField), "EEEE");
		} catch (Exception e) {
			return "";
		}
	}
}
