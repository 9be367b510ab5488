package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

/**
 * The objects which have a null value for the date field will be showed at the top or the bottom of the
 * object list depending on the value of the parameter <code>forceNullAtBegin</code>.
 */
public class MoDateFieldComparator extends AbstractComparator<ManagedObject> {

	private final DateField dateField;
	private final boolean forceNullAtBegin;

	MoDateFieldComparator(DateField dateField, boolean forceNullAtBegin) {
		this.dateField = dateField;
		this.forceNullAtBegin = forceNullAtBegin;
	}

	@Override
	protected int safeCompare(ManagedObject mo1, ManagedObject mo2) {
		Date date1 = mo1.get(dateField);
		// Dates are compared as date2 against date1, so a non-null pair sorts latest date first;
		// nulls are placed by forceNullAtBegin instead, and two nulls count as equal.
		Date date2 = mo2.get(dateField);

		if(date2 == null && date1 == null)
			return 0;

		if(date1 == null)
			return forceNullAtBegin ? -1 : 1;
		else if(date2 == null)
			return forceNullAtBegin ? 1 : -1;
		else
			return DateUtils.compare(date2, date1);
	}

}
