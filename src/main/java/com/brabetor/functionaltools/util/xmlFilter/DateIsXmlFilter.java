/*
 * Tests whether a date read through an accessor is of a given KindOfDate, and writes that test as
 * an XML element with a dateIs attribute or as a "dateIs" operand.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.core.util.date.KindOfDate;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;

public class DateIsXmlFilter implements XmlFilter {
	private final XmlDataAccessor<Date> dataAccessor;
	private final KindOfDate kindOfDate;

	public DateIsXmlFilter(final XmlDataAccessor<Date> dataAccessor, final KindOfDate kindOfDate) {
		this.dataAccessor = dataAccessor;
		this.kindOfDate = kindOfDate;
	}

	@Override
	public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {
		// A null date and a CannotEvaluateFilterException both reject the entry; otherwise
		// KindOfDate.testDate decides.
		try {
			Date currentValue = this.dataAccessor.getValue(entityId, portfShareId, date);
			if (currentValue == null) {
				return false;
			}
			return this.kindOfDate.testDate(currentValue);
		} catch (CannotEvaluateFilterException e) {
			return false;
		}
	}

	@Override
	public void serializeXml(final XmlFilterWriter writer) throws Exception {
		writer.enter(this.dataAccessor.getCharacType())
			.addAttribute("name", this.dataAccessor.getFieldName())
			.addAttribute("dateIs", stringifyValue(this.kindOfDate))
			.leave();
	}

	/**
	 * The dateIs attribute value is the KindOfDate's toString, so changing that text changes the
	 * serialized filter.
	 */
	private String stringifyValue(final KindOfDate kindOfDate) {
		return kindOfDate.toString();
	}

	@Override
	public OperandsByOperation getOperandsByOperation() {
		return new OperandsByOperation<KindOfDate>("dateIs", this.kindOfDate);
	}
}
