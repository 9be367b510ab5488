/*
 * Wraps another filter to attach a selected check-date value. Evaluation passes straight through,
 * while XML output and operand reporting gain a checkDate entry.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.Date;

public class CheckDateComparisonXmlFilter implements XmlFilter {
    private final XmlFilter filter;
    private final String checkDateSelected;

    CheckDateComparisonXmlFilter(final XmlFilter filter, final String expectedValue) {
        this.filter = filter;
        this.checkDateSelected = expectedValue;
    }

    @Override
    public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {
        return this.filter.accept(entityId, portfShareId, date);
    }

    @Override
    public void serializeXml(XmlFilterWriter writer) throws Exception {
        // The attribute, named by CHECK_DATE, is written before the wrapped filter serializes, so
        // it precedes whatever element the wrapped filter enters.
        writer.addAttribute(ComparisonXmlFilter.CHECK_DATE.getName(), this.checkDateSelected);
        this.filter.serializeXml(writer);
    }
    
	@Override
	public OperandsByOperation getOperandsByOperation() {
		// The wrapped filter's operands are passed to a new OperandsByOperation, and the check
		// date is then added to it.
		final OperandsByOperation operandsByOperation = new OperandsByOperation<Object>(this.filter.getOperandsByOperation());
        operandsByOperation.setCheckDateSelected(this.checkDateSelected);
        return operandsByOperation;
	}
}
