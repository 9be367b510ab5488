/*
 * Wraps another filter to attach a selected condition value. accept defers to the wrapped filter
 * unchanged, while XML output and operand reporting add a condition entry.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.Date;

public class ConditionComparisonXmlFilter implements XmlFilter {
    private final XmlFilter filter;
    private final String conditionSelected;

    ConditionComparisonXmlFilter(final XmlFilter filter, final String conditionSelected) {
        this.filter = filter;
        this.conditionSelected = conditionSelected;
    }

    @Override
    public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {
        return this.filter.accept(entityId, portfShareId, date);
    }

    @Override
    public void serializeXml(XmlFilterWriter writer) throws Exception {
        // The attribute, named by CONDITION, is written before the wrapped filter serializes
        // itself.
        writer.addAttribute(ComparisonXmlFilter.CONDITION.getName(), this.conditionSelected);
        this.filter.serializeXml(writer);
    }

    @Override
	public OperandsByOperation getOperandsByOperation() {
		// Builds new operands from the wrapped filter's operands and sets the selected condition
		// on them.
		final OperandsByOperation operandsByOperation = new OperandsByOperation<Object>(this.filter.getOperandsByOperation());
        operandsByOperation.setConditionSelected(this.conditionSelected);
        return operandsByOperation;
	}
}
